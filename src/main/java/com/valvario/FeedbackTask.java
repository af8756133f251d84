/*
 * Holds a feedback helper, the feedback JSON and a callback, and when run passes all three to
 * FeedbackHelper.sendFeedback, so sending can run on another thread.
 */
package com.valvario;

import com.calrorix.android.core.FeedbackHelper;

import org.json.JSONObject;

public class FeedbackTask implements Runnable {
    final FeedbackHelper helper;
    final JSONObject feedback;
    final FeedbackHelper.Callback listener;
    public FeedbackTask(FeedbackHelper helper, JSONObject feedback, FeedbackHelper.Callback listener) {
        this.helper = helper;
        this.feedback = feedback;
        this.listener = listener;
    }

    @Override
    public void run() {
    	FeedbackHelper.sendFeedback(helper, feedback, listener);
    }
}
