package com.calrorix.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.sdk.safety.SafeExecutor;
import com.loopj.android.http.SyncHttpClient;
import com.valvario.FeedbackResponseHandler;
import com.valvario.FeedbackTask;
import com.valvario.StringDecryptor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends the user's feedback (a JSON object) on a worker thread to the feedback service, the "url"
 * of the [feedback] section of ted_config.ini, and tells the callback the outcome
 * (FeedbackResponseHandler): "0" when the service took it, its error code and message when not,
 * or why no answer came.
 */
public class FeedbackHelper {
    private static final String TAG = "FeedbackHelper";
    private static final SafeExecutor executor = new SafeExecutor("ted_feedback");
    private final Context context;

    public interface Callback {
        void onResult(String message);
    }

    /** The outcome of one sending. */
    public static class Result {
        public String message;
    }

    public FeedbackHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void feedback(JSONObject json, Callback callback) {
        executor.asyncExecute(new FeedbackTask(this, json, callback));
    }

    public static void sendFeedback(FeedbackHelper helper, JSONObject json, Callback listener) {
        Result result = new Result();
        String url = new AppConfig(helper.context).get("feedback", "url");
        if (TextUtils.isEmpty(url)) {
            result.message = "链接失败";
        } else {
            new SyncHttpClient().post(helper.context, url, new StringEntity(json.toString(), "UTF-8"),
                    "application/json", new FeedbackResponseHandler(helper, result));
        }
        if (listener != null) {
            listener.onResult(result.message);
        }
    }

    public static String decrypt(FeedbackHelper helper, String content, String mask) {
        return StringDecryptor.decrypt(content, mask);
    }

    public static String getTag() {
        return TAG;
    }
}
