/*
 * Handles the text response of a feedback HTTP request by writing a status string into a shared
 * FeedbackHelper.Result, which the caller reads once the request completes. On failure it logs any
 * response body and exception message and stores a fixed failure text. On success it decrypts the
 * body through FeedbackHelper with DataBus.FILE_MASK, parses the plain text as JSON and turns
 * errorCode and errorMsg into the message.
 */
package com.valvario;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.core.FeedbackHelper;
import com.calrorix.android.utils.TedSDKLog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResponseHandler extends TextHttpResponseHandler {

    final FeedbackHelper feedbackHelper;
    final FeedbackHelper.Result result;

    public FeedbackResponseHandler(FeedbackHelper feedbackHelper, FeedbackHelper.Result result) {
        this.feedbackHelper = feedbackHelper;
        this.result = result;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Both log calls are guarded, so a null or empty body or exception message is never
        // logged.
        if (!TextUtils.isEmpty(responseString)) {
            TedSDKLog.e(FeedbackHelper.getTag(), responseString);
        }
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            TedSDKLog.e(FeedbackHelper.getTag(), throwable.getMessage());
        }

        result.message = "链接失败";
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        if (TextUtils.isEmpty(responseString)) {
            result.message = "链接失败";
        } else {
            // An empty decrypt result is reported as a crypto failure, which is a separate case
            // from the empty body handled above.
            String decryptContent = FeedbackHelper.decrypt(feedbackHelper, responseString,
                    DataBus.FILE_MASK);
            if (TextUtils.isEmpty(decryptContent)) {
                result.message = "加解密失败";
            } else {
                try {
                    JSONObject responseJson = new JSONObject(decryptContent);
                    // optInt yields 0 when errorCode is absent, so a JSON object without that key
                    // is reported as the success string "0".
                    int errorCode = responseJson.optInt("errorCode");
                    String errorMsg = responseJson.optString("errorMsg");
                    if (errorCode == 0) {
                        result.message = String.valueOf(errorCode);
                    } else {
                        // Non-zero codes become "code message"; for example, errorCode 3 with
                        // errorMsg "bad" gives "3 bad".
                        StringBuilder sb = new StringBuilder();
                        sb.append(errorCode).append(" ").append(errorMsg);
                        result.message = sb.toString();
                    }
                } catch (JSONException e) {
                    result.message = "数据格式错误";
                    TedSDKLog.e(FeedbackHelper.getTag(), e.getMessage());
                }
            }
        }
    }
}
