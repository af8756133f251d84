/*
 * Background task that only asks the dotting library to attempt an upload for the given context.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.sdk.libdotting.TedDotting;

public final class DottingInitTask implements Runnable {

    final Context context;

    public DottingInitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        TedDotting.tryUpload(context);
    }
}
