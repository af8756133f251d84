/*
 * Supplies an ILocationParamCallback with location parameters from the device's last known fix.
 * The constructor takes that fix once, from the best enabled provider with fine accuracy, and only
 * when ACCESS_FINE_LOCATION is granted. getLocationInfo later converts it through LocationInfo's
 * WGS84-to-GCJ02 and GCJ02-to-BD09 helpers into the GaoDe and BaiDu string fields. Any early
 * return leaves lastLocation null, and getLocationInfo then returns a LocationInfo with none of
 * these fields set.
 */
package com.valvario;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.url.ILocationParamCallback;
import com.calrorix.android.contacts.common.url.LocationInfo;

public class LocationParamProvider  implements ILocationParamCallback.ILocationParamBaseCallback {
    private static final String TAG = "lg";

    /**
     * Captured once and never refreshed after construction.
     */
    private Location lastLocation = null;
    private LocationManager locationManager;

    private Context mContext;
    public LocationParamProvider(Context context) {

        mContext = context;

        if (!hasLocationPermission(context)) {
            AppLog.error(TAG, "Don't have android.permission.ACCESS_FINE_LOCATION permission denied!!!");
            return;
        }
        // 使用getSystemService方法找出LocationManager服务
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // 使用Criteria()选择位置提供的良好和可靠的提供者
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 查找最好的可用提供者
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        // 获取当前位置
        lastLocation = locationManager.getLastKnownLocation(provider);
    }

    private boolean hasLocationPermission(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // A null context or PackageManager counts as no permission.
        return pm != null && pm.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, context.getApplicationContext().getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public LocationInfo getLocationInfo() {
        LocationInfo locationInfo = new LocationInfo();

        // A latitude or longitude within 1e-6 of zero is treated as no fix, so a 0.0,0.0 location
        // adds nothing.
        if(lastLocation != null && Math.abs(lastLocation.getLatitude()) > 1e-6f
                && Math.abs(lastLocation.getLongitude()) > 1e-6f ) {
            String loction = LocationInfo.convertWGS84ToGCJ02(lastLocation.getLatitude(), lastLocation.getLongitude());
            if(!TextUtils.isEmpty(loction)) {
                // The converters return "latitude,longitude" text: the first part fills the
                // latitude field and the second the longitude.
                String[] arr = loction.split(",");
                locationInfo.mGaoDeLatitude = arr[0];
                locationInfo.mGaoDeLongitude = arr[1];

                // The second conversion runs only when both GCJ02 parts are non-empty, because
                // each part is parsed with Double.valueOf.
                if(!TextUtils.isEmpty(arr[0]) && !TextUtils.isEmpty(arr[1])) {
                    loction = LocationInfo.convertGCJ02ToBD09(Double.valueOf(arr[0]), Double.valueOf(arr[1]));
                    arr = loction.split(",");

                    locationInfo.mBaiDuLatitude = arr[0];
                    locationInfo.mBaiDuLongitude = arr[1];
                }
            }
        }

        return locationInfo;
    }
}
