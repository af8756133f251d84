/*
 * Builds and rewrites jump URLs with location, city, timestamp, device id and channel values.
 * addCommonParams appends query parameters the URL text does not already mention.
 * replaceCommonParams swaps placeholder tokens already in the URL for real values. Device and
 * channel ids are cached in DataBus and filled on first use from the Context held by the JumpUrl
 * singleton. jumpServer stamps those ids onto URLs whose parsed host matches one of the two known
 * hosts.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.url.JumpUrl;
import com.valvario.UrlBuilder;
import com.valvario.UrlUtil;

import java.util.Locale;

public class JumpUrlUtils {

    private static final String TAG = "JumpUrlUtils";

    /**
     * Each REP_ constant is both a query-parameter name in addCommonParams and a literal token
     * that replaceCommonParams replaces with a value.
     */
    public static final String REP_LNG_GD = "rep_lng_gd"; //高德经度

    public static final String REP_LAT_GD = "rep_lat_gd"; //高德纬度

    public static final String REP_LNG_BD = "rep_lng_bd"; //百度经度

    public static final String REP_LAT_BD = "rep_lat_bd"; //百度纬度

    public static final String REP_CITYHZ = "rep_cityhz"; //城市名汉字

    public static final String REP_CITYPY = "rep_citypy"; //城市名拼音

    public static final String REP_TIMESTAMP = "rep_timestamp"; //当前时间戳


    public static final String REP_DEV_ID = "rep_dev_id"; //设备唯一ID

    public static final String REP_PHONE = "rep_phone"; //手机电话号码

    public static final String TD_BEAR_ID = "tdbear_id"; // 设备ID

    public static final String TD_BEAR_CH = "tdbear_ch"; // 渠道ID

    /**
     * Matched as an exact host or subdomain by hasHost, but as a plain substring by isTeddyJumpURL
     * and isTeddyLongURL.
     */
    public static final String HOST_J_TDBEAR_CN = "j.jumplink.example";
    public static final String HOST_TEDDYMOBILE_CN = "mobilelinks.example";

    public static String addCommonParams(String url, String gd_lont, String gd_lant,
                                                String bd_lont, String bd_lant, String city, String py) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuffer urlBuffer = new StringBuffer(url);
        // Chooses the separator so the first added pair either starts the query or extends an
        // existing one.
        if (!url.contains("?")) {
            urlBuffer.append("?");
        } else {
            urlBuffer.append("&");
        }
        //添加设备ID,必须
        urlBuffer.append(TD_BEAR_ID + "=" + getDeviceId());

        //添加经纬度坐标
        if (!url.contains(REP_LNG_GD) && !TextUtils.isEmpty(gd_lont)) {
            urlBuffer.append("&" + REP_LNG_GD + "=" + gd_lont);
        }
        if (!url.contains(REP_LAT_GD) && !TextUtils.isEmpty(gd_lant)) {
            urlBuffer.append("&" + REP_LAT_GD + "=" + gd_lant);
        }
        if (!url.contains(REP_LNG_BD) && !TextUtils.isEmpty(bd_lont)) {
            urlBuffer.append("&" + REP_LNG_BD + "=" + bd_lont);
        }
        if (!url.contains(REP_LAT_BD) && !TextUtils.isEmpty(bd_lant)) {
            urlBuffer.append("&" + REP_LAT_BD + "=" + bd_lant);
        }

        if (!url.contains(REP_CITYHZ) && !TextUtils.isEmpty(city)) {
            urlBuffer.append("&" + REP_CITYHZ + "=" + city);
        }
        if (!url.contains(REP_CITYPY) && !TextUtils.isEmpty(py)) {
            urlBuffer.append("&" + REP_CITYPY + "=" + py);
        }

        // Added even while getChannelId still returns -1; the timestamp below is in milliseconds.
        if (!url.contains(TD_BEAR_CH)) {
            urlBuffer.append("&" + TD_BEAR_CH + "=" + String.valueOf(getChannelId()));
        }

        if (!url.contains(REP_TIMESTAMP)) {
            urlBuffer.append("&" + REP_TIMESTAMP + "=" + String.valueOf(System.currentTimeMillis()));
        }
        return urlBuffer.toString();
    }

    /**
     * String.replace swaps every occurrence of a token. A token whose value is empty stays in the
     * URL as literal text, and an empty url returns null.
     */
    public static String replaceCommonParams(Context context, String url, String gd_lont, String gd_lant,
                                                String bd_lont, String bd_lant, String city, String py) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        //替换经纬度坐标
        if (url.contains(REP_LNG_GD) && !TextUtils.isEmpty(gd_lont)) {
            url = url.replace(REP_LNG_GD, gd_lont);
        }
        if (url.contains(REP_LAT_GD) && !TextUtils.isEmpty(gd_lant)) {
            url = url.replace(REP_LAT_GD, gd_lant);
        }
        if (url.contains(REP_LNG_BD) && !TextUtils.isEmpty(bd_lont)) {
            url = url.replace(REP_LNG_BD, bd_lont);
        }
        if (url.contains(REP_LAT_BD) && !TextUtils.isEmpty(bd_lant)) {
            url = url.replace(REP_LAT_BD, bd_lant);
        }

        if (url.contains(REP_CITYHZ) && !TextUtils.isEmpty(city)) {
            url = url.replace(REP_CITYHZ, city);
        }
        if (url.contains(REP_CITYPY) && !TextUtils.isEmpty(py)) {
            url = url.replace(REP_CITYPY, py);
        }

        if (url.contains(REP_TIMESTAMP)) {
            url = url.replace(REP_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        }
        if (url.contains(REP_DEV_ID)) {
            // Reads the id through the passed context on every call instead of using the cached
            // DataBus.DID.
            url = url.replace(REP_DEV_ID, SysInfoUtil.getDeviceId(context));
        }
        return url;
    }

    /**
     * 高德坐标系转百度坐标系
     */
    public static final String convertGaodeLatLng2Baidu(double lat_gd,
                                                        double lng_gd) {
        // Treats the point as a vector (x=lng, y=lat), nudges its length and angle by small sine
        // and cosine terms, and then adds 0.0065 to lng and 0.006 to lat. It returns "lat,lng" at
        // full double precision. Example: (0,0) gives z=0 and theta=0.000003, so the result is
        // "0.006,0.0065".
        double x = lng_gd, y = lat_gd;
        double factor = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * factor);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * factor);
        String lng_bd = z * Math.cos(theta) + 0.0065 + "";
        String lat_bd = z * Math.sin(theta) + 0.006 + "";
        return lat_bd + "," + lng_bd;
    }

    /**
     * For known-host URLs, lat and lng are set only when either is missing or fails
     * UrlBuilder.hasValidParam. tdbear_id and tdbear_ch are always overwritten, and an exception
     * returns the url unchanged. Map URLs are only rebuilt through UrlBuilder, and any other URL
     * comes back as given.
     */
    public static String jumpServer(String url, String lat, String lng) {
        if (isTeddyURL(url)) {
            try {
                UrlBuilder urlBuilder = new UrlBuilder(url);
                if (!urlBuilder.hasParam("lat") || !urlBuilder.hasParam("lng") ||
                        !urlBuilder.hasValidParam("lat") || !urlBuilder.hasValidParam("lng")) {
                    urlBuilder.setParam("lat", lat);
                    urlBuilder.setParam("lng", lng);
                }
                urlBuilder.setParam("tdbear_id", getDeviceId());
                urlBuilder.setParam("tdbear_ch", String.valueOf(getChannelId()));
                url = urlBuilder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (UrlUtil.isMapUrl(url)) {
            UrlBuilder urlBuilder = new UrlBuilder(url);
            url = urlBuilder.build();
        }
        return url;
    }

    /**
     * Returns true only when the parsed host equals, or is a subdomain of, either known host; an
     * empty url gives false.
     */
    public static Boolean isTeddyURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean host_server = hasHost(url, HOST_J_TDBEAR_CN);
        boolean host_long = hasHost(url, HOST_TEDDYMOBILE_CN);
        if (!host_server && !host_long) {
            return false;
        }
        return true;
    }

    /**
     * Lowercases with Locale.US so that mixed-case hosts still match. The "." prefix lets
     * "a.j.jumplink.example" match while "xj.jumplink.example" does not.
     */
    private static boolean hasHost(String url, String host) {
        String h = Uri.parse(url).getHost();
        if (h == null) {
            return false;
        }
        h = h.toLowerCase(Locale.US);
        return h.equals(host) || h.endsWith("." + host);
    }

    /**
     * A substring test over the whole URL, so the host text appearing in a path or query also
     * counts.
     */
    public static boolean isTeddyJumpURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.indexOf(HOST_J_TDBEAR_CN) > -1;
    }

    public static boolean isTeddyLongURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.indexOf(HOST_TEDDYMOBILE_CN) > -1;
    }

    /**
     * -1 means not loaded. Once loaded the value is cached, even a 0 from a missing meta-data key,
     * so later calls skip the lookup. Without a context, -1 is returned.
     */
    public static int getChannelId() {
        if (DataBus.CID == -1 && JumpUrl.getInstance().getContext() != null) {
            DataBus.CID = AppUtil.getChannelId(JumpUrl.getInstance().getContext());
        }
        return DataBus.CID;
    }
    /**
     * The lookup is retried while DataBus.DID is empty, so the result stays null or empty until
     * the JumpUrl singleton has a context.
     */
    public static String getDeviceId() {
        Context context = JumpUrl.getInstance().getContext();
        if ((TextUtils.isEmpty(DataBus.DID) && context != null)) {
            DataBus.DID = SysInfoUtil.getDeviceId(context);
        }
        return DataBus.DID;
    }
}
