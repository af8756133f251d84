/*
 * Loads a parser dictionary file and answers lookups from it. The file is copied from assets into
 * the app files directory when it is missing or the asset version check reports a newer one. init
 * must run before query returns anything; copyParserFiles only refreshes the file without loading
 * it.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.android.utils.TedSDKLog;
import com.calrorix.sdk.dic.TedDic;

import java.io.File;
import java.io.IOException;

public class TedParserHelper {
    private TedDic dic;
    private boolean initialized = false;

    public void init(Context context) {
        if (initialized) return;
        String fullPath = context.getFilesDir().getAbsolutePath() + File.separator + "parser.dic";
        // If a copy is needed and fails, init returns with initialized still false, so a later
        // call tries again.
        if ((!new File(fullPath).exists() || AssetsVersionCompare.isNewVersion(context, 4)) && !AssetsHelper.moveAssetsFile(context, "parser.dic", context.getFilesDir().getAbsolutePath()))
            return;
        dic = new TedDic();
        try {
            dic.init(context, context.getFilesDir() + File.separator + "parser.dic"); //初始化词库文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        initialized = true;
    }

    /**
     * 在词库中查询数据
     */
    public String query(String data) {
        // Returns null until init has finished, or when the lookup throws.
        String ret = null;

        try {
            if (initialized) {
                ret = dic.queryData(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Exceptions, including a copy that throws, are logged and swallowed; the copy result itself
     * is not returned.
     */
    public static void copyParserFiles(Context context) {
        try {
            String fileDir = context.getFilesDir().getAbsolutePath();
            File dicFile = new File(fileDir + File.separator + "parser.dic");
            if (!dicFile.exists() || AssetsVersionCompare.isNewVersion(context, 4)) {
                if (DebugFlags.enabled) {
                    DebugLog.log("parser.dic");
                }
                AssetsHelper.moveAssetsFile(context, "parser.dic", fileDir);
                if (DebugFlags.enabled) {
                    DebugLog.log("parser.dic");
                }
            }
        } catch (Exception e) {
            TedSDKLog.d("TedParserHelper",
                    "copyUpdateFilesBeforeInit fail" + e.getMessage());
        }
    }


}
