/*
 * Handles the HTTP reply to a dot upload. On success the uploaded keys are deleted from the
 * database, and the trigger removes their event rows; on failure the rows stay in place and only
 * an error is logged.
 */
package com.valvario;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.calrorix.sdk.libdotting.TedDotting;

import org.apache.http.Header;

public final class DotUploadResponseHandler extends TextHttpResponseHandler {

    final Context context;

    final String[] keys;

    public DotUploadResponseHandler(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        DotDatabaseHelper.getInstance(context).deleteDots(keys);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        AppLog.error(TedDotting.getLogTag(), "Upload dots failed.");
    }

}
