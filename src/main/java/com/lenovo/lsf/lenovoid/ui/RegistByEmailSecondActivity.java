/*
 * Email registration step where the user enters the verification code sent to the account.
 * onCreate reads rid, appPackageName and current_account from the launching intent, wires the
 * views, starts a 60-second countdown on the resend link and fills the tips text. When the
 * verification view calls onCaptchaEntered with isLoadAnimation set, the activity opens
 * RegistByEmailThirdActivity for request 10020. A RESULT_OK reply to that request carrying st and
 * ttl is passed on to this activity's caller, and this activity finishes. A resend goes onClick →
 * resendCode → ResendCodeTask. A CloseSdkReceiver for CLOSE_SDK_ALL_ACTIVITIES is registered in
 * onResume and unregistered in onDestroy.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ResendCodeCallback;
import com.lenovo.lsf.lenovoid.receiver.CloseSdkReceiver;
import com.lenovo.lsf.lenovoid.ui.widget.LenovoIDVerificationView;
import common.ResourceHelper;
import support.CodeSender;
import support.CountDownTimerButton;
import support.CountryCodeUtil;
import support.LoadingDialogHelper;
import support.LogHelper;
import support.VerificationViewListener;

/**
 * 注册时，输入验证码界面
 */
public class RegistByEmailSecondActivity extends BaseActivity implements View.OnClickListener, VerificationViewListener, ResendCodeCallback {

    private TextView titleView;
    private ImageButton backButton;
    TextView resendCodeView;
    private TextView tipsView;
    TextView voiceCodeView;
    private RelativeLayout titleLayout;
    /**
     * Time of the last click that onClick accepted; clicks less than 500 ms from it are dropped.
     */
    private long lastClickTime;

    /**
     * Nothing in the shown code sets this, so onCreate defaults it to "email". It picks the tips
     * template and decides whether the voice-code link stays in the layout.
     */
    private String accountType;
    private String currentAccount;
    LenovoIDVerificationView verifyCodeView;
    String tips;
    /**
     * Snapshot of currentAccount taken when the resend link is clicked; resendCode passes it to
     * the task.
     */
    private String resendAccount;
    /**
     * Guard for resendCode: a new task starts only while this is null. onDestroy cancels it.
     */
    ResendCodeTask resendCodeTask;
    private String rid;
    /**
     * Filled from the "pwd" extra when the next screen returns result 140, and sent back there as
     * "pwd" on the next launch, where it prefills both password fields.
     */
    private String password;
    String captcha;
    private String appPackageName;
    private CodeSender verifyCodeSender;
    CountDownTimerButton countDownTimer;
    private CloseSdkReceiver closeReceiver;
    CodeSender fallbackSender;

    /* 0 显示等待对话框，1 关闭等待对话框 */
    static void toggleLoadingDialog(RegistByEmailSecondActivity activity, int action, String message) {
        // The message name is looked up as a string resource. Action 0 shows the dialog, 1
        // dismisses it, and any other value does nothing.
        if (action == 0) {
            LoadingDialogHelper.show(activity, ResourceHelper.getResourceId(activity, "string", message));
        } else if (action == 1) {
            LoadingDialogHelper.dismiss();
        }
    }

    /*
     * 重新发送验证码
     */
    final void resendCode() {
        // A click while a task is still referenced starts nothing, so repeated clicks cannot
        // launch parallel resends.
        if (resendCodeTask == null) {
            resendCodeTask = new ResendCodeTask(this);
            resendCodeTask.execute(resendAccount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogHelper.log("PsSendCommonVerificationCodeActivity", "protected void onCreate()");
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_verification_code"));
        Intent intent = getIntent();
        rid = intent.getStringExtra("rid");
        appPackageName = intent.getStringExtra("appPackageName");
        currentAccount = intent.getStringExtra("current_account");
        // accountType is still empty at this point, so this branch sets "email" and the else
        // branch below runs.
        if (TextUtils.isEmpty(accountType)) {
            accountType = "email";
        }
        titleLayout = (RelativeLayout) findViewById(ResourceHelper.getViewId(this, "id", "title_layout"));
        titleLayout.setOnClickListener(this);
        backButton = (ImageButton) findViewById(ResourceHelper.getViewId(this, "id", "base_title_imb"));
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(ResourceHelper.getViewId(this, "id", "tv_title"));
        tipsView = (TextView) findViewById(ResourceHelper.getViewId(this, "id", "tv_phone_or_email_tips"));
        resendCodeView = (TextView) findViewById(ResourceHelper.getViewId(this, "id", "tv_resend_code"));
        resendCodeView.setOnClickListener(this);
        voiceCodeView = (TextView) findViewById(ResourceHelper.getViewId(this, "id", "tv_voice_code"));
        voiceCodeView.setVisibility(View.INVISIBLE);
        verifyCodeView = (LenovoIDVerificationView) findViewById(ResourceHelper.getViewId(this, "id", "verify_code"));
        verifyCodeView.setOnListener(this);
        verifyCodeSender = new CodeSender(this);
        // Runs 60000 ms in 1000 ms ticks (60 ticks) on the resend link, reporting to
        // onCountdownChanged on this activity.
        countDownTimer = new CountDownTimerButton(resendCodeView, 60000L, 1000L, false, this);
        countDownTimer.setCountdownListener(this);
        countDownTimer.start();
        fallbackSender = new CodeSender(this);
        titleView.setText(ResourceHelper.getResourceId(this, "string", "verifycode_common"));
        if ("phone".equalsIgnoreCase(accountType)) {
            String tipsBase = getString(ResourceHelper.getResourceId(this, "string", "string_phone_sms_code"));
            tipsView.setText(tipsBase.replace("@", CountryCodeUtil.getCountryCode() + currentAccount));
        } else {
            String tipsBase = getString(ResourceHelper.getResourceId(this, "string", "verify_lenovo_email_tips"));
            tipsView.setText(tipsBase.replace("@", currentAccount));
            voiceCodeView.setVisibility(View.GONE);
        }
        // Sets up a keypad focus chain: back button → code view → resend link → voice link going
        // down, and the reverse going up.
        backButton.setNextFocusDownId(ResourceHelper.getViewId(this, "id", "verify_code"));
        verifyCodeView.setNextFocusDownId(ResourceHelper.getViewId(this, "id", "tv_resend_code"));
        resendCodeView.setNextFocusDownId(ResourceHelper.getViewId(this, "id", "tv_voice_code"));
        voiceCodeView.setNextFocusUpId(ResourceHelper.getViewId(this, "id", "tv_resend_code"));
        resendCodeView.setNextFocusUpId(ResourceHelper.getViewId(this, "id", "verify_code"));
        verifyCodeView.setNextFocusUpId(ResourceHelper.getViewId(this, "id", "base_title_imb"));
    }

    @Override
    protected void onDestroy() {

        // The task and countdown are stopped before super.onDestroy so neither calls back into a
        // finished activity. The receiver registered in onResume is released here.
        if (resendCodeTask != null) {
            resendCodeTask.cancel(true);
            resendCodeTask = null;
        }
        if (verifyCodeSender != null) {
            verifyCodeSender = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Input focus is requested only when the code view is showing, so returning to the screen
        // puts the cursor back in the code field.
        if (verifyCodeView.getVisibility() == View.VISIBLE) {
            verifyCodeView.requestInputFocus();
        }
        // Registered only once, because onResume runs on every return to the screen and a second
        // registration would add a duplicate receiver.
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

        // RESULT_OK for request 10020 means the password step finished. Its st and ttl are
        // forwarded with ret=true, so the caller receives them as if from this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10020 && data != null) {
                String st = data.getStringExtra("st");
                String ttl = data.getStringExtra("ttl");
                Intent intent = new Intent();
                intent.putExtra("ret", true);
                intent.putExtra("st", st);
                intent.putExtra("ttl", ttl);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (resultCode == 140){
            password = data.getStringExtra("pwd");
            ResourceHelper.showToast(RegistByEmailSecondActivity.this,ResourceHelper.getResourceId(this, "string", "string_wrong_captcha"));
        }
    }

    @Override
    public void onBackPressed() {

        // Any exception thrown by the default back handling is swallowed, so pressing back never
        // crashes the screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            // Ignore
        }
    }

    /* 触发输入验证码 */
    @Override
    public void onCaptchaEntered(String code,
                                 boolean isLoadAnimation) {
        // The next step opens only when the verification view passes isLoadAnimation as true;
        // otherwise the entered code is ignored here. The request code 10020 ties the reply to
        // onActivityResult.
        if (isLoadAnimation) {
            Intent intent = new Intent(this, RegistByEmailThirdActivity.class);
            intent.putExtra("account", currentAccount);
            intent.putExtra("captcha", code);
            intent.putExtra("rid", rid);
            intent.putExtra("appPackageName", appPackageName);
            intent.putExtra("pwd",password);
            startActivityForResult(intent, 10020);
        }
    }

    /* 控制倒计时 */
    @Override
    public void onCountdownChanged(boolean running) {

        // The running flag is ignored. Every call hides the voice link and resets the resend
        // link's text.
        voiceCodeView.setVisibility(View.INVISIBLE);
        resendCodeView.setText(ResourceHelper.getResourceId(this, "string", "common_msg_recode"));
    }

    @Override
    public void onClick(View view) {

        long currentTimeMillis = System.currentTimeMillis();
        // The 500 ms debounce uses an absolute difference, so a clock that moved backwards also
        // blocks clicks. For example, with the last click at 1000, a click at 1300 is dropped and
        // one at 1600 is accepted.
        if (Math.abs(currentTimeMillis - lastClickTime) < 500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        if (isFinishing()) {
            return;
        }
        int id = view.getId();
        // The back button goes straight to the superclass handler inside the same try block that
        // onBackPressed uses.
        if (id == ResourceHelper.getViewId(this, "id", "base_title_imb")) {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                // Ignore
            }
            return;
        } else if (id == ResourceHelper.getViewId(this, "id", "tv_resend_code")) {
            // Checks run in order — network first, then account validity — and each failure shows
            // its own message before any task starts.
            if (!ResourceHelper.isNetworkAvailable(this)) {
                ResourceHelper.showNetworkError(this);
                return;
            }
            resendAccount = currentAccount;
            if (!ResourceHelper.isValidAccount(resendAccount)) {
                ResourceHelper.showInvalidAccount(this);
                return;
            }
            resendCode();
        }

    }


}
