/*
 * Final email-registration step, where the user picks and confirms a password. onCreate reads
 * account, captcha, rid, appPackageName and pwd from the intent; a pwd value prefills both fields
 * and enables the next button. The next button checks the password against a fixed chain of rules
 * and then starts RegisterTask, at most one while it is referenced. A RESULT_OK reply to request
 * 1000 has its st and ttl passed back to the previous screen. A CloseSdkReceiver is registered in
 * onResume and unregistered in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import common.ResourceHelper;
import support.LoadingDialogHelper;

public class RegistByEmailThirdActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    EditText passwordEdit;
    EditText passwordAgainEdit;
    private RelativeLayout passwordLayout;
    private RelativeLayout passwordAgainLayout;
    private Button showPasswordButton;
    private Button showPasswordAgainButton;
    /**
     * Whether the first field currently shows its text. It starts false, matching the visible-icon
     * background set in onCreate, and each tap on b_showPW flips it.
     */
    private boolean passwordVisible;
    private boolean passwordAgainVisible;
    private long lastClickTime;
    /**
     * Guard for the next button: a new task starts only while this is null. onDestroy cancels it.
     */
    RegisterTask registerTask;
    Button nextButton;
    /**
     * These fields are package-private, so same-package classes that receive this activity, such
     * as the task and listeners built below, can reach them.
     */
    String account;
    String captcha;
    String rid;
    String appPackageName;
    /**
     * Password handed back from the earlier step. When it is non-null, onCreate prefills both
     * fields with it.
     */
    private String password;
    private CloseSdkReceiver closeReceiver;

    /* 0 显示等待对话框，1 关闭等待对话框 */
    static void toggleLoadingDialog(RegistByEmailThirdActivity activity, int action, String message) {
        // Action 0 shows a dialog whose text is the string resource named by message, 1 dismisses
        // it, and any other value does nothing.
        if (action == 0) {
            LoadingDialogHelper.show(activity, ResourceHelper.getResourceId(activity, "string", message));
        } else if (action == 1) {
            LoadingDialogHelper.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_setting_password_layout"));
        account = getIntent().getStringExtra("account");
        captcha = getIntent().getStringExtra("captcha");
        rid = getIntent().getStringExtra("rid");
        appPackageName = getIntent().getStringExtra("appPackageName");
        password = getIntent().getStringExtra("pwd");
        backButton = (ImageButton) findViewById(ResourceHelper.getViewId(this, "id", "base_title_imb"));
        backButton.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "id", "et_password"));
        passwordAgainEdit = (EditText) findViewById(ResourceHelper.getViewId(this, "id", "et_password_agian"));
        showPasswordButton = (Button) findViewById(ResourceHelper.getViewId(this, "id", "b_showPW"));
        showPasswordAgainButton = (Button) findViewById(ResourceHelper.getViewId(this, "id", "b_showPW_again"));
        showPasswordButton.setOnClickListener(this);
        showPasswordAgainButton.setOnClickListener(this);
        showPasswordButton.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                "password_visible_icon_selector"));
        showPasswordAgainButton.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                "password_visible_icon_selector"));
        passwordLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(this, "id", "re_password"));
        passwordAgainLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(this, "id", "re_password_agian"));
        nextButton = (Button) findViewById(ResourceHelper.getViewId(this, "id", "bt_login_next_or_login"));
        nextButton.setOnClickListener(this);
        // Each focus listener is given its own edit and the layout around it, so each field's
        // focus handling applies to its own container.
        passwordEdit.setOnFocusChangeListener(new PasswordFocusListener(this, passwordEdit, passwordLayout));
        passwordAgainEdit.setOnFocusChangeListener(new PasswordFocusListener(this, passwordAgainEdit, passwordAgainLayout));
        passwordLayout.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "edite_background"));
        passwordAgainLayout.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "edite_background"));
        passwordEdit.setOnKeyListener(new PasswordKeyListener(this));
        passwordAgainEdit.setOnKeyListener(new PasswordAgainKeyListener(this));
        // Both fields get the same text with the cursor at the end, and the next button is
        // enabled, selected and given white text without waiting for input.
        if (password != null) {
            passwordEdit.setText(password);
            passwordEdit.setSelection(password.length());
            passwordAgainEdit.setText(password);
            passwordAgainEdit.setSelection(password.length());
            nextButton.setEnabled(true);
            nextButton.setSelected(true);
            nextButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            // Posted on passwordEdit with a 500 ms delay, and only when nothing was prefilled.
            passwordEdit.postDelayed(new ShowKeyboardRunnable(this), 500);
        }

        // The watchers are added after the prefill, so the setText calls above do not trigger
        // them.
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
        passwordAgainEdit.addTextChangedListener(new PasswordAgainTextWatcher(this));
        backButton.setNextFocusDownId(ResourceHelper.getViewId(this, "id", "et_password"));

    }

    @Override
    protected void onDestroy() {
        // The running task is cancelled before teardown, and the receiver from onResume is
        // released.
        if (registerTask != null) {
            registerTask.cancel(true);
            registerTask = null;
        }
        if (closeReceiver != null ) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the screen; the null check keeps the receiver
        // registered only once.
        if (closeReceiver == null) {
            closeReceiver = new CloseSdkReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("CLOSE_SDK_ALL_ACTIVITIES");
            this.registerReceiver(closeReceiver, intentFilter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 with RESULT_OK returns st and ttl, which are re-wrapped with ret=true. The
        // previous screen waits for this on request 10020.
        if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
            String st = data.getStringExtra("st");
            String ttl = data.getStringExtra("ttl");
            Intent intent = new Intent();
            intent.putExtra("ret", true);
            intent.putExtra("st", st);
            intent.putExtra("ttl", ttl);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        long currTime = System.currentTimeMillis();
        // 限制响应间隔时间
        if (Math.abs(currTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currTime;
        if (isFinishing()) {
            return;
        }
        int id = view.getId();
        // 回退
        if (id == ResourceHelper.getViewId(this, "id", "base_title_imb")) {
            onBackPressed();
            return;
        }
        // 下一步
        if (id == ResourceHelper.getViewId(this, "id", "bt_login_next_or_login")) {
            String passwordStr = passwordEdit.getText().toString();
            // Both fields must be equal and non-empty. For example, "abc"/"abc" passes this check,
            // while "" and "" is rejected even though the two are equal.
            boolean passwordSame = passwordStr.equals(passwordAgainEdit.getText().toString()) && !passwordStr.equals("") && passwordStr.length() != 0;
            if (!passwordSame) {
                // 输入密码两次不一致
                ResourceHelper.showToast(this,
                        ResourceHelper.getResourceId(this, "string", "erro_password"));
                return;
            }

            // The network check comes after the match check, so a mismatch is reported even when
            // offline.
            if (!ResourceHelper.isNetworkAvailable(this)) {
                // 网络连接异常
                ResourceHelper.showNetworkError(this);
                return;
            }
            // Rejects leading or trailing whitespace; for example, " Abcd123" fails.
            if (ResourceHelper.matches(passwordEdit.getText().toString(), "(^\\s+.*)|(.*\\s+$)")) {
                ResourceHelper.showToastByName(this, "check_password_space_first_last");
                return;
            }
            // Rejects any character above \xff, such as a CJK character, before the narrower
            // allowed-set check below.
            if (ResourceHelper.matches(passwordEdit.getText().toString(), "^.*[^\\x00-\\xff].*$")) {
                ResourceHelper.showToastByName(this, "check_password_special");
                return;
            }

            // Rejects anything outside letters, digits, whitespace and the listed punctuation,
            // even inside \x00-\xff. For example, "é" (\xe9) passes the previous check but fails
            // here.
            if (ResourceHelper.matches(passwordEdit.getText().toString(),
                    "^.*[^a-zA-Z0-9\\s\\{\\}\\[\\]\\(\\)\\|\\/~#?!@$%^`&*\\\\+=\\\\.,<>\"';:_-].*$")) {
                ResourceHelper.showToastByName(this, "check_password_special");
                return;
            }
            // Rejects any character repeated three or more times in a row. "Abc111de" fails, while
            // "Abc11de2" passes.
            if (ResourceHelper.matches(passwordEdit.getText().toString(),
                    "^.*(.)\\1{2,}.*$")) {
                ResourceHelper.showToastByName(this, "check_password_repeat");
                return;
            }
            // Requires 8–20 allowed characters that mix at least three of the groups upper-case,
            // lower-case, digits and symbols, with whitespace counted as a symbol. Each lookahead
            // rules out one two-group mix. So "abcd1234" and "ABCDabcd" fail, while "Abcd1234" and
            // "abcd12#$" pass.
            if (!ResourceHelper.matches(passwordEdit.getText().toString(),
                    "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\s\\{\\}\\[\\]\\(\\)\\|\\/~#?!@$%^`&*\\\\+=\\\\.,<>\"';:_-]+$)(?![a-z0-9]+$)(?![a-z\\s\\{\\}\\[\\]\\(\\)\\|\\/~#?!@$%^`&*\\\\+=\\\\.,<>\"';:_-]+$)(?![0-9\\s\\{\\}\\[\\]\\(\\)\\|\\/~#?!@$%^`&*\\\\+=\\\\.,<>\"';:_-]+$)[a-zA-Z0-9\\s\\{\\}\\[\\]\\(\\)\\|\\/~#?!@$%^`&*\\\\+=\\\\.,<>\"';:_-]{8,20}$")) {
                ResourceHelper.showToastByName(this, "check_password_rules");
                return;
            }
            // All rules passed. The task starts only when none is referenced, so a double tap
            // cannot submit twice.
            if (registerTask == null) {
                registerTask = new RegisterTask(this);
                registerTask.execute();
            }
            return;
        }
        // 显示密码
        if (id == ResourceHelper.getViewId(this, "id", "b_showPW")) {
            // Switching the input type toggles between masked and plain text, and the icon shows
            // the action the next tap performs.
            if (passwordVisible) {// 隐藏
                passwordEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordEdit.setTypeface(passwordEdit.getTypeface());
                showPasswordButton
                        .setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                                "password_visible_icon_selector"));
                passwordVisible = false;
            } else {// 显示
                passwordEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordEdit.setTypeface(passwordEdit.getTypeface());
                showPasswordButton
                        .setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                                "password_invisible_icon_selector"));
                passwordVisible = true;
            }
            // Puts the cursor at the end of the text after the input type changes.
            passwordEdit.setSelection(passwordEdit.getText().length());
            return;
        }
        // 显示第二次输入框密码
        if(id == ResourceHelper.getViewId(this, "id", "b_showPW_again")) {
            if (passwordAgainVisible) {// 隐藏
                passwordAgainEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordAgainEdit.setTypeface(passwordAgainEdit.getTypeface());
                showPasswordAgainButton
                        .setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                                "password_visible_icon_selector"));
                passwordAgainVisible = false;
            } else {// 显示
                passwordAgainEdit
                        .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordAgainEdit.setTypeface(passwordAgainEdit.getTypeface());
                showPasswordAgainButton
                        .setBackgroundResource(ResourceHelper.getResourceId(this, "drawable",
                                    "password_invisible_icon_selector"));
                passwordAgainVisible = true;
            }
            passwordAgainEdit.setSelection(passwordAgainEdit.getText().length());
        }
    }
}
