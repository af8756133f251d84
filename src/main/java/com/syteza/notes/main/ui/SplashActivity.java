/*
 * Shows a splash screen whose enter button closes it and whose image is hidden whenever the
 * activity runs in multi-window mode.
 */
package com.syteza.notes.main.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.syteza.notes.common.base.BaseJavaActivity;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.ActivitySplashBinding;

public class SplashActivity extends BaseJavaActivity<ActivitySplashBinding> implements View.OnClickListener {
    private static final String TAG = SplashActivity.class.getSimpleName();

    public static final String SPLASH_TRY = "splashTry";

    private ImageView splashImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarBg(R.color.rl_splash_bg);
        setContentView(R.layout.activity_splash);
        binding.tvSplashEnter.setOnClickListener(this);
        binding.tvSplashTry.setOnClickListener(this);
        splashImage = binding.ivSplash;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isInMultiWindowMode exists only from API 24, so on older devices the image keeps its
        // layout visibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        if (isInMultiWindowMode()) {
            // hide the splash image in multi-window mode
            splashImage.setVisibility(View.GONE);
        } else {
            splashImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Enter closes the screen; the try button has a listener but triggers no action.
        int viewId = v.getId();
        if (viewId == R.id.tv_splash_enter) {
            finish();
        } else if (viewId == R.id.tv_splash_try) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            // hide the splash image in multi-window mode
            splashImage.setVisibility(View.GONE);
        } else {
            splashImage.setVisibility(View.VISIBLE);
        }
    }
}
