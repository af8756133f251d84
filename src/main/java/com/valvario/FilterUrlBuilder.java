/*
 * Builds a request URL for a filter service by appending the source URL, the channel id and an
 * encrypted device identifier to a base URL read from the app config.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.net.URLEncoder;

public class FilterUrlBuilder {
    private static String filterUrl;
    private static FilterUrlBuilder instance;
    private static final String defaultFilterUrl = StringCodec.decodeString("");

    /**
     * Reads section filter, key url; the built-in default is used when there is no app context or
     * the entry is empty. filterUrl is static, so each new instance overwrites it.
     */
    public FilterUrlBuilder() {
        if (ComManager.appContext != null) {
            AppConfig appConfig = new AppConfig(ComManager.appContext);
            filterUrl = appConfig.get("filter", "url");
        }
        if (TextUtils.isEmpty(filterUrl))
            filterUrl = defaultFilterUrl;
    }

    public synchronized static FilterUrlBuilder getInstance() {
        if (instance == null) {
            instance = new FilterUrlBuilder();
        }
        return instance;
    }

    /**
     * Returns null for an empty source; the source is URL-encoded with the platform default
     * charset.
     */
    public String buildUrl(String source) {
        if (TextUtils.isEmpty(source))
            return null;

        String channel = String.valueOf(AppUtil.getChannelId(ComManager.appContext));
        String imei = AesCipher.encrypt(SysInfoUtil.getIMEI(ComManager.appContext), StringDecryptor.decrypt(DataBus.FILE_MASK));
        String encodedUrl = URLEncoder.encode(source);
        return filterUrl + "?url=" + encodedUrl + "&manufacturer=" + channel + "&id=" + imei;
    }
}
