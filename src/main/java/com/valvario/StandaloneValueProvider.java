/*
 * Supplies parser values by key from the manager's config store, trimmed, or empty when absent,
 * logging each key with the value returned.
 */
package com.valvario;

import com.calrorix.android.utils.TedSDKLog;

class StandaloneValueProvider extends StringTransformer {
    final ParserManager owner;

    StandaloneValueProvider(ParserManager owner) {
        this.owner = owner;
    }

    @Override
    public String transform(String key) {
        String value = "";
        if (owner.configStore.query(key) != null) {
            value = owner.configStore.query(key).trim();
        }
        TedSDKLog.d(ParserManager.TAG, "get: " + key + " Value：" + value);
        return value;
    }
}
