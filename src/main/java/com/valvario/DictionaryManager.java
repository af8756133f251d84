package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.utils.TedSDKLog;
import com.calrorix.sdk.dic.TedDic;

import java.io.File;
import java.io.IOException;

public class DictionaryManager {
    private static final String TAG = "vq";
    private static volatile DictionaryManager instance;

    private TedDic dictionary;
    private boolean initialized = false;

    public static DictionaryManager getInstance() {
        if (instance == null) {
            synchronized (DictionaryManager.class) {
                if (instance == null) {
                    instance = new DictionaryManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (this.initialized) {
            return;
        }
        String dbDir = context.getFilesDir().getAbsolutePath();
        boolean success = AssetFileUpdater.updateAssetFile(context, "sign_white.dic", dbDir);
        if (success) {
            dictionary = new TedDic();
            try {
                dictionary.init(context, dbDir + File.separator + "sign_white.dic");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        initialized = true;
    }

    public String query(String input) {
        if (this.dictionary == null || TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            return dictionary.queryData(input);
        } catch (IOException e) {
            TedSDKLog.d(TAG, "query dic error input " + input);
            return null;
        }
    }
}
