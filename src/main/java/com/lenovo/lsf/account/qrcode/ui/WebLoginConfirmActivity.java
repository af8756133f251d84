/*
 * Shows a confirm screen for a web login: the scanned code arrives as the qrcode_value extra, and
 * the confirm and cancel controls each start a background task with the account rid. The back
 * control reports a stats event and closes the screen. Clicks closer than one second to the last
 * accepted click are ignored.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.ui.BaseActivity;

import p1.AccountHelper;
import p1.StatsTracker;
import q1.ResourceHelper;

public class WebLoginConfirmActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;
    private TextView cancelView;
    private TextView backView;
    private long lastClickTime;
    String qrCodeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // getStringExtra yields null when the extra is absent, so qrCodeValue can be null.
        qrCodeValue = intent.getStringExtra("qrcode_value");
        setContentView(ResourceHelper.getResourceId(this,"layout","activity_weblogin_confirm"));
        confirmButton = (Button) this.findViewById(ResourceHelper.getIdentifier(this,"id","btn_weblogin_confirm"));// 确定
        cancelView = (TextView) this.findViewById(ResourceHelper.getIdentifier(this,"id","tv_weblogin_cancel"));// 取消
        backView = (TextView) this.findViewById(ResourceHelper.getIdentifier(this,"id","iv_qrocde_back"));// 返回
        confirmButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //防连点
        long currentTime = System.currentTimeMillis();
        // The window is measured from the last accepted click, since ignored clicks do not update
        // lastClickTime: clicks at t, t+600 and t+1200 ms run the first and third. lastClickTime
        // starts at 0, so the first click passes.
        boolean isClickTooFast = (Math.abs(currentTime - lastClickTime) < 1000)? true: false;
        if(isClickTooFast){
            return;
        }
        lastClickTime = currentTime;

        int id = v.getId();
        // Ids are resolved by name at run time, so they are compared in an if-else chain rather
        // than a switch on constants.
        if (id == (ResourceHelper.getIdentifier(this,"id","btn_weblogin_confirm"))) {
            String rid = AccountHelper.getRid(this);
            new ConfirmLoginTask(this, rid).execute();
        } else if(id == ResourceHelper.getIdentifier(this,"id","tv_weblogin_cancel")) {
            String rid = AccountHelper.getRid(this);
            new CancelLoginTask(this, rid).execute();
        } else if(id == ResourceHelper.getIdentifier(this,"id","iv_qrocde_back")){
            StatsTracker.getInstance().report(false,"USS-C0257");
            finish();
        }
    }
}
