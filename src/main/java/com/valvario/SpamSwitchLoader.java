package com.valvario;

import android.content.Context;
import android.util.Log;

import com.calrorix.android.contacts.block.DisposeSpamEngine;
import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Reads the upload switch and scale settings from local config files. It always returns null; any
 * exception is only logged.
 */
public class SpamSwitchLoader implements Callable<Void> {
    final DisposeSpamEngine engine;
    final Context context;
    public SpamSwitchLoader(DisposeSpamEngine engine, Context context) {
        this.engine = engine;
        this.context = context;
    }
    @Override
    public Void call(){
        return loadSpamConfig();
    }
    public Void loadSpamConfig(){
        InputStream input1 = null;
        InputStream input2 = null;
        try {
            input1 = NovoFileUtil.openLatestInputFile(context, "spam_upload_switch.cfg");
            if (input1 != null) {
                byte[] b = new byte[input1.available()];
                input1.read(b);
                String jsonUploadMsg = new String(b);
                JSONObject json = new JSONObject(jsonUploadMsg);
                // optBoolean gives false when "query" is absent, so a file without that key turns
                // querying off.
                DisposeSpamEngine.setQueryEnabled(engine, json.optBoolean("query"));
            }
            input2 = NovoFileUtil.openLatestInputFile(context, "spam_scale.cfg");
            if (input2 != null) {
                byte[] b = new byte[input2.available()];
                input2.read(b);
                String jsonScaleMsg = new String(b);
                // The raw scale text is handed to the engine before any key is read, so this runs
                // even when a later getDouble throws.
                DisposeSpamEngine.setLastNumber(engine, jsonScaleMsg);
                JSONObject json = new JSONObject(DisposeSpamEngine.getLastNumber(engine));
                // getDouble throws on a missing or non-numeric key; the catch then skips the
                // remaining setters and leaves the earlier ones applied.
                DisposeSpamEngine.scaleMax = json.getDouble("max");
                DisposeSpamEngine.setMinScale(engine, json.getDouble("start"));
                DisposeSpamEngine.setLowThreshold( engine, json.getDouble("end") );
                // 查询已开启时，按scale配置更新query开关并保存到本地
                if (DisposeSpamEngine.isQueryEnabled(engine)) {
                    // This branch runs only while querying is on, so the scale file can keep the
                    // switch on or clear it, but never turn it on.
                    DisposeSpamEngine.setQueryEnabled(engine, json.optBoolean("query"));
                    DisposeSpamEngine.saveUploadSwitch(engine, DisposeSpamEngine.isQueryEnabled(engine), context);
                }
            }
        } catch (Exception e) {
            Log.e(DisposeSpamEngine.getTag(), e.toString());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (input2 != null) {
                try {
                    input2.close();
                } catch (IOException e) {
                    Log.e(DisposeSpamEngine.getTag(), e.toString());
                }
            }
            if (input1 != null) {
                try {
                    input1.close();
                } catch (IOException e) {
                    Log.e(DisposeSpamEngine.getTag(), e.toString());
                }
            }
        }
        return null;
    }
}
