/*
 * Posts the request parameters to the cloud address held by the engine and turns the JSON reply
 * into a DisposedResult. As a Callable it can be handed to an executor, where call() simply
 * delegates to cloudCheck(). An empty reply, a status other than "0" or any exception falls back
 * on the local score: result type 1 (harassment) when the score is above the engine's high
 * threshold, -1 (normal) otherwise. A successful reply yields type 2 when the cloud flags spam, or
 * -1 with the cloud's probability when it does not.
 */
package com.valvario;

import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.contacts.block.DisposeSpamEngine;
import com.calrorix.android.contacts.block.DisposedResult;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CloudSpamCheck implements Callable<DisposedResult> {
    final DisposeSpamEngine engine;
    final Map params;
    /**
     * Local model score, compared strictly against the engine's high threshold only when the cloud
     * answer is unusable.
     */
    final double threshold;
    public CloudSpamCheck( DisposeSpamEngine engine, Map params, double threshold ){
        this.engine = engine;
        this.params = params;
        this.threshold = threshold;
    }
    @Override
    public DisposedResult call()  {
        return cloudCheck();
    }
    public DisposedResult cloudCheck()  {
        String url;
        String response;
        JSONObject json = null;
        url = engine.getCloudUrl();
        DisposedResult result = new DisposedResult();
        // The post runs outside the try, so anything it throws reaches the caller of call()
        // instead of taking the local fallback.
        response = FormPoster.post(url, params, "utf-8");
        try {
            boolean success = false;
            if (TextUtils.isEmpty(response)) {
                success = false;
            } else {
                json = new JSONObject(response);
                // A missing status defaults to "0", so a reply with no status field still counts
                // as success.
                if (!TextUtils.equals(json.optString("status", "0"), "0")) {
                    success = false;
                } else {
                    success = true;
                }
            }
            if (!success) {
                // Strictly greater: with a high threshold of 0.8, a score of 0.8 is reported as
                // normal and 0.81 as harassment.
                if (threshold > DisposeSpamEngine.getHighThreshold(engine)) {
                    result.setResultType(1);
                    result.setReason("clouddetect by local model end after fail");
                    result.setSmsCat("骚扰");
                    result.setSmsDetailCat("骚扰");
                } else {
                    result.setResultType(-1);
                    result.setReason("cloudsafe after fail");
                    result.setSmsCat("正常短信");
                    result.setSmsDetailCat("正常短信");
                }
                return result;
            } else {
                // json is non-null here because success only becomes true after parsing.
                if (json.optBoolean("spam", false)) {
                    result.setResultType(2);
                    // optDouble gives NaN when "prob" is absent, so the scale can be NaN.
                    result.setScale(json.optDouble("prob"));
                    if (!TextUtils.isEmpty(json.optString("category"))) {
                        result.setSmsCat(json.optString("category"));
                    } else {
                        result.setSmsCat("");
                    }
                    if (!TextUtils.isEmpty(json.optString("subCategory"))) {
                        result.setSmsDetailCat(json.optString("subCategory"));
                        // The reason is "cloud" followed directly by the subcategory, for example
                        // "cloudads" for subcategory "ads".
                        result.setReason("cloud" + json.optString("subCategory"));
                    } else {
                        result.setSmsDetailCat("");
                        result.setReason("cloud 未知原因");
                    }
                } else {
                    result.setResultType(-1);
                    result.setReason("cloudsafe");
                    result.setSmsCat("正常短信");
                    result.setSmsDetailCat("正常短信");
                    result.setScale(json.optDouble("prob"));
                }
            }
        } catch (Exception e) {
            // Reached on malformed JSON or any runtime failure after the post. It applies the same
            // threshold split as the failed-reply branch, but with different reason text.
            Log.e(DisposeSpamEngine.getTag(), e.toString());
            if (threshold > DisposeSpamEngine.getHighThreshold(engine)) {
                result.setResultType(1);
                result.setReason("cloud出现异常，本地拦截");
                result.setSmsCat("骚扰");
                result.setSmsDetailCat("骚扰");
            } else {
                result.setResultType(-1);
                result.setReason("cloud出现异常，本地验证正常短信");
                result.setSmsCat("正常短信");
                result.setSmsDetailCat("正常短信");
            }
        }
        return result;
    }
}
