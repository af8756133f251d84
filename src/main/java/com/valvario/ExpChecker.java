/*
 * Two static checks on delay expression strings: whether an expression evaluates as enabled, and
 * whether it contains a wifi token while the device is on wifi.
 */
package com.valvario;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.AppUtil;

public class ExpChecker {

    public static boolean isExpEnabled(String expression) {
        boolean isEnabled = true;
        // Empty or null expressions count as enabled. Only a false Boolean or an Integer of zero
        // or less disables, so 3 gives true, 0 gives false, and a null result or any other type,
        // such as a String, gives true.
        if (!TextUtils.isEmpty(expression)) {
            Object expressionResult = ExpressionEvaluator.evaluate(expression);
            if ((expressionResult instanceof Boolean && (Boolean) expressionResult == false)
                    || (expressionResult instanceof Integer && ((Integer) expressionResult) <= 0)) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    // 返回delay的exp中是否存在wifi条件，且当前是否处于wifi环境下
    public static boolean isWifiExpActive(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return false;
        }

        boolean result = false;

        // Both tokens count as needing wifi. Connectivity TYPE_WIFI is wifi; the -1 fallback is
        // not.
        boolean isExpNeed = expression.contains("$WIFI") || expression.contains("$TIMEWIFI");
        boolean isWifi = AppUtil.getNetworkConnectivity(ContextModule.ContextRegistry.getContext(), -1) == ConnectivityManager.TYPE_WIFI;

        if (isExpNeed && isWifi) {
            result = true;
        }

        return result;
    }
}
