/*
 * Posts the update parameters built from the environment's context to a URL and turns the reply
 * into an UpdateResponse. The result is null when no parameters can be built, when the reply is
 * not a ResponseEntity, or when an exception is thrown, which is logged.
 */
package com.valvario;

import com.calrorix.android.common.update.http.params.RequestParams;
import com.calrorix.android.common.update.http.response.ResponseEntity;

import org.json.JSONObject;

public class UpdateRequest {

    private static final String TAG = "kh";

    public static UpdateResponse requestUpdate(UpdateEnvironment env, String url) {
        JSONObject paramsJson = UpdateParamsBuilder.buildParams(env.getContext());
        // A null parameter object ends the request before any network call.
        if (paramsJson == null) {
            return null;
        }
        String jsonStr = paramsJson.toString();

        UpdateLog.logDebug(TAG, "[request] " + "post update params before encrypt : " + jsonStr);

        RequestParams params = new RequestParams(url);
        params.setBodyContent(jsonStr);

        UpdateResponse response = null;
        try {
            // The response type is passed as a Class looked up by name; any failure here or in
            // parsing is caught below.
            Object entity = HttpClientHolder.getHttpClient().post(params, Class.forName(ResponseEntity.class.getName()));
            if (entity instanceof ResponseEntity) {
                String resultStr = ((ResponseEntity) entity).getResult();
                UpdateLog.logDebug(TAG, "[response] " + "post update response before encrypt : " + resultStr);

                response = UpdateResponse.fromResponse(env, resultStr);
            }

        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "post request update exception", e);
        }
        return response;
    }
}
