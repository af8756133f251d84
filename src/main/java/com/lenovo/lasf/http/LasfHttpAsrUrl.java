package com.lenovo.lasf.http;

import java.net.HttpURLConnection;
import java.util.Map;

public class LasfHttpAsrUrl extends LasfHttpRequest{

    // No connection is created for this request type.
    @Override
    protected HttpURLConnection createHttpUriRequest() throws Exception {
        return null;
    }

    /**
     * Returns null, so this type offers no retry data.
     */
    @Override
    public Map<String, Object> retryHttpUriRequest() throws Exception {
        return null;
    }

    /**
     * @return the LASF server base URL
     */
    public String getLasfServerBaseUrlAsr() {
        return getLasfServerBaseUrl();
    }

    /**
     * @return true if the setting "setting.debug_lasf_asr" is "true"
     */
    public boolean isDebugLasfAsr() {

        String property = readDebugLasfAsrFromSettingFile();
        // Only the exact lowercase string "true" enables this; a missing setting (null) or "TRUE"
        // gives false.
        if("true".equals(property)) {
            return true;
        } else {
            return false;
        }
    }

}
