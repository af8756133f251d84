/*
 * Loads two locally stored config files into the engine. The upload-switch file sets the query
 * flag. The scale file stores its raw JSON, sets the maximum, start and end scales, and may then
 * revise the query flag. The files are read in that order because the second step checks the flag
 * set by the first. Any failure is logged, and the loader still returns null.
 */
package com.valvario;

import android.content.Context;
import android.util.Log;

import com.calrorix.android.contacts.block.DisposeSpamEngine;
import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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
        InputStream switchInput = null;
        InputStream scaleInput = null;
        try {
            switchInput = NovoFileUtil.openLatestInputFile(context, "spam_upload_switch.cfg");
            if (switchInput != null) {
                // The buffer is sized from available() and filled by a single read. The bytes are
                // decoded with the platform default charset.
                byte[] b = new byte[switchInput.available()];
                switchInput.read(b);
                String jsonUploadMsg = new String(b);
                JSONObject json = new JSONObject(jsonUploadMsg);
                DisposeSpamEngine.setQueryEnabled(engine, json.optBoolean("query"));
            }
            scaleInput = NovoFileUtil.openLatestInputFile(context, "spam_scale.cfg");
            if (scaleInput != null) {
                byte[] b = new byte[scaleInput.available()];
                scaleInput.read(b);
                String jsonScaleMsg = new String(b);
                // The raw JSON is stored in the engine first and then read back for parsing.
                DisposeSpamEngine.setLastNumber(engine, jsonScaleMsg);
                JSONObject json = new JSONObject(DisposeSpamEngine.getLastNumber(engine));
                // getDouble throws when a key is missing, which skips the remaining settings.
                // Values already assigned, such as scaleMax, stay set.
                DisposeSpamEngine.scaleMax = json.getDouble("max");
                DisposeSpamEngine.setMinScale(engine, json.getDouble("start"));
                DisposeSpamEngine.setLowThreshold( engine, json.getDouble("end") );
                // 查询已开启时，按scale配置更新query开关并保存到本地
                if (DisposeSpamEngine.isQueryEnabled(engine)) {
                    // optBoolean defaults to false, so a scale file without "query" switches
                    // querying off. Because this only runs while querying is on, this file can
                    // turn querying off but never on.
                    DisposeSpamEngine.setQueryEnabled(engine, json.optBoolean("query"));
                    DisposeSpamEngine.saveUploadSwitch(engine, DisposeSpamEngine.isQueryEnabled(engine), context);
                }
            }
        } catch (Exception e) {
            Log.e(DisposeSpamEngine.getTag(), e.toString());
        } finally {
            // Both streams are closed in finally whether parsing succeeded or not. A failure to
            // close is only logged.
            if (scaleInput != null) {
                try {
                    scaleInput.close();
                } catch (IOException e) {
                    Log.e(DisposeSpamEngine.getTag(), e.toString());
                }
            }
            if (switchInput != null) {
                try {
                    switchInput.close();
                } catch (IOException e) {
                    Log.e(DisposeSpamEngine.getTag(), e.toString());
                }
            }
        }
        return null;
    }
}
