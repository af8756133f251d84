/*
 * Converts GPS coordinates into the two map services' systems and keeps the results as text for
 * the jump links. convertWGS84ToGCJ02 shifts a point by offsets that transformLat and transformLng
 * compute from its distance in degrees to lat 35, lng 105, then scales those offsets with A and
 * EE; convertGCJ02ToBD09 passes its point on to JumpUrlUtils.
 */
package com.calrorix.android.contacts.common.url;

import com.calrorix.android.contacts.common.util.JumpUrlUtils;

/**
 * The user's place in the map services' coordinates: GCJ-02 (Gaode) and BD-09 (Baidu), as text;
 * empty when unknown.
 */
public class LocationInfo {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * Empty rather than null until a place is set.
     */
    public String mGaoDeLatitude = "";
    public String mGaoDeLongitude = "";
    public String mBaiDuLatitude = "";
    public String mBaiDuLongitude = "";

    /** GPS (WGS-84) to GCJ-02, as "lat,lng"; places outside China stay as they are. */
    public static String convertWGS84ToGCJ02(double lat, double lng) {
        // Outside this box the input comes back unchanged: lat 48.85, lng 2.35 fails lng < 72.004
        // and yields "48.85,2.35".
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return lat + "," + lng;
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // The longitude offset is divided by a term holding cos(radLat), so the same transform
        // value moves a point more degrees the farther it lies from the equator.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return (lat + dLat) + "," + (lng + dLng);
    }

    /** GCJ-02 to BD-09, as "lat,lng". */
    public static String convertGCJ02ToBD09(double lat, double lng) {
        return JumpUrlUtils.convertGaodeLatLng2Baidu(lat, lng);
    }

    private static double transformLat(double x, double y) {
        // At lat 35, lng 105 (x = 0, y = 0) every sine and square-root term is zero, so
        // transformLat gives -100 and transformLng gives 300.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
