/*
 * Version filter for asset updates: a version is accepted only when Location.checkVersion approves
 * it for the stored context, and the version label plays no part in the decision.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.sdk.location.Location;

public final class LocationVersionComparer implements AssetsVersionCompare.VersionFilter {
    final Context context;

    public LocationVersionComparer(Context context) {
        this.context = context;
    }

    @Override
    public boolean accept(String versionLabel, String version) {
        return Location.checkVersion(this.context, version);
    }
}
