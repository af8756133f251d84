/*
 * Runnable that initializes the Location SDK with the stored context when run, so the setup can be
 * handed to an executor or thread.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.sdk.location.Location;

public final class LocationTask implements Runnable {
    final Context context;

    public LocationTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Location.init(this.context);
    }
}
