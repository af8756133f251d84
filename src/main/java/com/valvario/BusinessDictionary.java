package com.valvario;

import android.content.Context;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.sdk.dic.TedDic;

import java.io.File;
import java.io.IOException;

public class BusinessDictionary {
    private static volatile BusinessDictionary instance = null;

    private boolean initialized;
    private TedDic dictionary;

    public static BusinessDictionary getInstance() {
        if (instance == null) {
            synchronized (BusinessDictionary.class) {
                if (instance == null) {
                    instance = new BusinessDictionary();
                }
            }
        }
        return instance;
    }

    private BusinessDictionary() {
        this.initialized = false;
    }

    public void copyDicIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        String dbDir = context.getFilesDir().getAbsolutePath();
        String dbPath = dbDir + File.separator + "business.dic";
        File dbFile = new File(dbPath);
        if (dbFile.exists() && !AssetsVersionCompare.isNewVersion(context, 4)) {
            return;
        }
        if (DebugFlags.enabled) {
            DebugLog.log("business.dic");
        }
        AssetsHelper.moveAssetsFile(context, "business.dic", context.getFilesDir().getAbsolutePath());
        if (DebugFlags.enabled) {
            DebugLog.log("business.dic");
        }
    }

    public void init(Context context) {
        if (this.initialized) {
            return;
        }
        String dbDir = context.getFilesDir().getAbsolutePath();
        String dbPath = dbDir + File.separator + "business.dic";
        File dbFile = new File(dbPath);
        if (dbFile.exists() && !AssetsVersionCompare.isNewVersion(context, 4) ||
                AssetsHelper.moveAssetsFile(context, "business.dic", context.getFilesDir().getAbsolutePath())) {
            this.dictionary = new TedDic();
            try {
                this.dictionary.init(context, context.getFilesDir() + File.separator + "business.dic");
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.initialized = true;
        }
    }
}
