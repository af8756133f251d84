package com.valvario;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrorix.sdk.yellow.YellowPageEngine;

public class YellowPageHandler extends Handler {

    final YellowPageEngine engine;

    public YellowPageHandler(YellowPageEngine engine, Looper looper) {
        super(looper);
        this.engine = engine;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20001:
            case 20002:
            case 20003:
                ((TagParser) msg.obj).run();
            default:
                return;
        }
    }
}
