/*
 * Reports the start and finish of an update file as dotting events, each gated by
 * UpdateConfig.isDottingSwitch. Both report methods build the same JSON of the item's expressions
 * and map connectivity to 2 for wifi or 1 otherwise. They differ only in the sub-function code (1
 * for start, 2 for finish) and in the debug log text. sendDotting packs these values into an
 * UpdateDotItem and uploads it asynchronously through a DottingTask run by a new SafeExecutor.
 */
package com.valvario;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.sdk.libdotting.UpdateDotItem;
import com.calrorix.sdk.safety.SafeExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDottingHelper {
    public static void reportUpdateStart(Context context, UpdateFileItem fileItem, final int delay) {
        // Returns before any work when the switch is off, so no connectivity lookup or upload
        // takes place.
        if (!UpdateConfig.isDottingSwitch) {
            return;
        }
        String dottingExp = buildExpJson(fileItem);
        // -1 is the fallback passed to AppUtil. Only TYPE_WIFI is reported as 2; every
        // other value, -1 included, is reported as 1.
        int networkType = AppUtil.getNetworkConnectivity(context, -1);
        int formatNetworkType;

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            formatNetworkType = 2;
        } else {
            formatNetworkType = 1;
        }

        // Sub-function 1 marks the start; the upload is asynchronous, so the debug log below can
        // run before it is sent.
        sendDotting(context, 1, fileItem.getFileName(), delay, formatNetworkType, dottingExp);

        if (UpdateConfig.DEBUG) {
            UpdateLog.logDebug("Update-DottingHelper", "Update dotting subFunc : SUB_FUNC_UPDATE_START, fileName : " + fileItem.getFileName() + ", delay : " + delay + ", networkType : " + formatNetworkType + ", exp : " + dottingExp);
        }
    }

    public static void reportUpdateFinish(Context context, UpdateFileItem fileItem, final int delay) {
        if (!UpdateConfig.isDottingSwitch) {
            return;
        }
        String dottingExp = buildExpJson(fileItem);
        // Same mapping as reportUpdateStart: wifi gives 2, and anything else, the -1 fallback
        // included, gives 1.
        int networkType = AppUtil.getNetworkConnectivity(context, -1);
        int formatNetworkType;

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            formatNetworkType = 2;
        } else {
            formatNetworkType = 1;
        }

        // Sub-function 2 marks the finish.
        sendDotting(context, 2, fileItem.getFileName(), delay, formatNetworkType, dottingExp);

        if (UpdateConfig.DEBUG) {
            UpdateLog.logDebug("Update-DottingHelper", "Update dotting subFunc : SUB_FUNC_UPDATE_FINISH, fileName : " + fileItem.getFileName() + ", delay : " + delay + ", networkType : " + formatNetworkType + ", exp : " + dottingExp);
        }
    }

    private static void sendDotting(Context context, int subFunc, String fileName, final int delay, int networkType, String expJson) {

        UpdateDotItem dotItem = (UpdateDotItem) new UpdateDotItem.Builder()
                .setDelay(delay)
                .setExp(expJson)
                .setFileName(fileName)
                .setNetworkType(networkType)
                .setSubFunction(subFunc)
                .build();

        String functionName = "Update-DottingHelper";
        // A new SafeExecutor is created for each event, named with the same tag used in the debug
        // logs.
        SafeExecutor executor = new SafeExecutor(functionName);
        executor.asyncExecute(new DottingTask(dotItem, context));
    }

    /**
     * The object gets localExp and delayExp only when each is non-empty, so an item with neither
     * yields "{}"; a JSONException keeps whatever was already added.
     */
    private static String buildExpJson(UpdateFileItem fileItem) {
        JSONObject expJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(fileItem.getLocalExp())) {
                expJson.put("localExp", fileItem.getLocalExp());
            }
            if (fileItem.getExp() != null && !TextUtils.isEmpty(fileItem.getExp().getExp())) {
                expJson.put("delayExp", fileItem.getExp().getExp());
            }
        } catch (JSONException e) {
            // ignore
        }
        return expJson.toString();
    }
}
