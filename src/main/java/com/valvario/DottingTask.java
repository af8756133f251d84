/*
 * A Runnable that uploads one UpdateDotItem with its Context when run; UpdateDottingHelper hands
 * it to a SafeExecutor so the upload happens off the calling thread.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.sdk.libdotting.UpdateDotItem;

final class DottingTask implements Runnable {
    final UpdateDotItem item;
    final Context context;

    DottingTask(UpdateDotItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void run() {
        item.upload(context);
    }
}
