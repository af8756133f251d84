/*
 * Splash screen with two actions: "enter" just closes it, and "try" opens EditActivity with a
 * "splashTry" extra and then closes it. The splash image is hidden in multi-window mode; this is
 * checked on resume and on every mode change.
 */
package com.syteza.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imgSplash;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both actions finish the splash, so pressing back afterwards does not return to it.
        if (id == R.id.tv_splash_enter) {
            finish();
        } else if (id == R.id.tv_splash_try) {
            Intent intent = new Intent();
            // Extra whose key and value are both "splashTry"; it tells EditActivity that it was
            // opened from this screen.
            intent.putExtra("splashTry", "splashTry");
            intent.setClass(this, EditActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(R.color.rl_splash_bg);
        setContentView(R.layout.activity_splash);

        TextView tvEnter = findViewById(R.id.tv_splash_enter);
        tvEnter.setOnClickListener(this);

        TextView tvTry = findViewById(R.id.tv_splash_try);
        tvTry.setOnClickListener(this);

        imgSplash = findViewById(R.id.iv_splash);

        showCtaPromptIfNeeded();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            imgSplash.setVisibility(View.GONE);
        } else {
            imgSplash.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check is repeated on resume because onMultiWindowModeChanged fires only on a change,
        // not for an activity that was already in multi-window mode when it started.
        if (isInMultiWindowMode()) {
            imgSplash.setVisibility(View.GONE);
        } else {
            imgSplash.setVisibility(View.VISIBLE);
        }

    }
}
