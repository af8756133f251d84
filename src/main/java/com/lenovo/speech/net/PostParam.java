/*
 * Holds the ASR request fields with their defaults and flattens them into a NameValueUtil of
 * strings. Fields may be changed before toFormParams is called; the map holds their values at that
 * moment.
 */
package com.lenovo.speech.net;

import android.os.Build;

import com.lenovo.speech.util.NameValueUtil;

public class PostParam {
    public String dev = LasfConstant.LASF_DEV;
    public String app = "";

    /**
     * Manufacturer and device joined by an underscore.
     */
    public String dtp = Build.MANUFACTURER + "_" + Build.DEVICE;
    public String ver = "1.0.9";
    public String did = "";
    public long uid = 0;
    /**
     * stm and key capture the time of construction; toFormParams writes neither of them nor did,
     * so callers add them.
     */
    public long stm = System.currentTimeMillis();
    public String key = "" + System.currentTimeMillis();
    //是否开启 VAD 检测
    public String ssm = "true";
    public String vdm = "all";
    public String rvr = "";
    public String sce = "cmd";
    //网络类型
    public String ntt = "wifi";
    //音频编码方式
    public String aue = "speex-wb;7";
    //音频采样率
    public String auf = "audio/L16;rate=16000";
    public long ixid = 0;
    /**
     * The package index defaults to 1, and over stays 0 until the caller sets it to 1 for the
     * final packet.
     */
    public long pidx = 1;
    public long over = 0;
    public long rsts = 0;
    public long spts = 0;
    public long fpts = 0;
    public long cpts = 0;
    public long lrts = 0;

    public PostParam() {
    }

    public PostParam(String did) {
        this.did = did;
    }

    //转换为表单参数
    public NameValueUtil toFormParams() {
        // Numeric fields are written as decimal text, so uid 0 becomes "0".
        NameValueUtil map = new NameValueUtil();
        map.put("dev", dev);
        map.put("app", app);
        map.put("dtp", dtp);
        map.put("ver", ver);
        map.put("uid", "" + uid);
        map.put("ssm", ssm);
        map.put("vdm", vdm);
        map.put("rvr", rvr);
        map.put("sce", sce);
        map.put("ntt", ntt);
        map.put("aue", aue);
        map.put("auf", auf);
        map.put("ixid", Long.toString(ixid));
        map.put("pidx", Long.toString(pidx));
        map.put("over", Long.toString(over));
        map.put("rsts", Long.toString(rsts));
        map.put("spts", Long.toString(spts));
        map.put("fpts", Long.toString(fpts));
        map.put("cpts", Long.toString(cpts));
        map.put("lrts", Long.toString(lrts));
        return map;
    }
}
