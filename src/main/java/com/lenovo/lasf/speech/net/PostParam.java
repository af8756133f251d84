/*
 * Collects the request parameters sent with each speech upload and renders them as a URI query
 * string, a NameValueUtil form, or a list of Apache name/value pairs. Defaults are set in an
 * instance initializer from the device build, the current time and the Android ID. Callers change
 * the public fields before rendering. The query form carries did, stm and key, while the two form
 * variants carry dev instead and leave those three out.
 */
package com.lenovo.lasf.speech.net;

import android.os.Build;
import android.provider.Settings;

import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.util.NameValueUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostParam {

	public static final String API_VERSION = "1.2.0";

	// device type
	public String dtp;
	// client API version
	public String ver;
	// Android ID
	public String did;
	// user id
	public long uid;
	// client time
	public long stm;
	// request key
	public String key;
	// enable semantic of server side
	public String ssm;
	// vad mode
	public String vdm;
	public String rvr;

	// voice input scene
	// search|cmd|content|grammar
	public String sce;
	// net type: 3g/wifi
	public String ntt;
	// voice audio encoding
	public String aue;
	// audio format, sampleFreq and stuff
	public String auf;
	// package index, each audio package has an index
	public long ixid;
	// package index
	public long pidx;
	// package state
	public long over;
	// times of reset operation
	public long rsts;
	// the prefix timespans for the first package
	public long spts;
	// the vad timespans for the first package
	public long fpts;
	// client audio package time interval
	public long cpts;
	// last package time interval
	public long lrts;

	public String dev;
	public String app;

	{
		// This initializer runs before either constructor's body, so getDeviceId is always called,
		// even when PostParam(String) then replaces did.
		dtp = android.os.Build.MANUFACTURER + "_" + android.os.Build.DEVICE;
		ver = API_VERSION;
		// Needs LenovoSTT.sContext to be set already, since getDeviceId reads the Android ID
		// through its content resolver.
		did = getDeviceId();
		uid = 0;
		stm = System.currentTimeMillis();
		// stm and key come from two separate clock reads, so they can differ by a millisecond or
		// more.
		key = "" + System.currentTimeMillis();

		ssm = "true";

		vdm = "all";

		rvr = "";
		// server scene value: search|cmd|content|grammar
		sce = "cmd";

		// net type: 3g | wifi
		ntt = "wifi";

		aue = "speex-wb;7";

		auf = "audio/L16;rate=16000";

		ixid = 0;
		// Defaults for the first chunk: index 0, pidx 1, over 0, no resets and zero timings.
		pidx = 1;
		over = 0;
		rsts = 0;
		spts = 0;
		fpts = 0;
		cpts = 0;
		lrts = 0;

		dev = LasfConstant.LASF_DEV;
		app = "";
	}

	public PostParam() {

	}

	public PostParam(String sn) {
		// Only did changes; the initializer has already set every other field.
		did = sn;
	}

	/**
	 * Returns NameValueUtil's text form of these pairs; unlike the form variants it includes did,
	 * stm and key and leaves out dev.
	 */
	public String toURIStr() {
		NameValueUtil arguments = new NameValueUtil();
		arguments.put("dtp", dtp);
		arguments.put("app", app);
		arguments.put("ver", ver);
		arguments.put("did", did);
		arguments.put("uid", "" + uid);
		arguments.put("stm", "" + stm);
		arguments.put("key", key);
		arguments.put("ssm", ssm);
		arguments.put("vdm", vdm);
		arguments.put("rvr", rvr);
		arguments.put("sce", sce);
		arguments.put("ntt", ntt);
		arguments.put("aue", aue);
		arguments.put("auf", auf);
		arguments.put("ixid", Long.toString(ixid));
		arguments.put("pidx", Long.toString(pidx));
		arguments.put("over", Long.toString(over));
		arguments.put("rsts", Long.toString(rsts));
		arguments.put("spts", Long.toString(spts));
		arguments.put("fpts", Long.toString(fpts));
		arguments.put("cpts", Long.toString(cpts));
		arguments.put("lrts", Long.toString(lrts));
		return arguments.toString();
	}
	
	/**
	 * Same fields as toFormParamsClient, in the same order starting with dev, but held in a
	 * NameValueUtil.
	 */
	public NameValueUtil toFormParams(){
		NameValueUtil arguments = new NameValueUtil();
		arguments.put("dev", dev);
		arguments.put("app", app);
		arguments.put("dtp", dtp);
		arguments.put("ver", ver);
		arguments.put("uid", "" + uid);
		arguments.put("ssm", ssm);
		arguments.put("vdm", vdm);
		arguments.put("rvr", rvr);
		arguments.put("sce", sce);
		arguments.put("ntt", ntt);
		arguments.put("aue", aue);
		arguments.put("auf", auf);
		arguments.put("ixid", Long.toString(ixid));
		arguments.put("pidx", Long.toString(pidx));
		arguments.put("over", Long.toString(over));
		arguments.put("rsts", Long.toString(rsts));
		arguments.put("spts", Long.toString(spts));
		arguments.put("fpts", Long.toString(fpts));
		arguments.put("cpts", Long.toString(cpts));
		arguments.put("lrts", Long.toString(lrts));
		return arguments;
	}

	/**
	 * Builds the form parameters as a list of name/value pairs, "dev" first.
	 * @return
	 */
	public List<NameValuePair> toFormParamsClient() {
		List<NameValuePair> arguments = new ArrayList<NameValuePair>();
		arguments.add(new BasicNameValuePair("dev", dev));
		arguments.add(new BasicNameValuePair("app", app));
		arguments.add(new BasicNameValuePair("dtp", dtp));
		arguments.add(new BasicNameValuePair("ver", ver));
		arguments.add(new BasicNameValuePair("uid", "" + uid));
		arguments.add(new BasicNameValuePair("ssm", ssm));
		arguments.add(new BasicNameValuePair("vdm", vdm));
		arguments.add(new BasicNameValuePair("rvr", rvr));
		arguments.add(new BasicNameValuePair("sce", sce));
		arguments.add(new BasicNameValuePair("ntt", ntt));
		arguments.add(new BasicNameValuePair("aue", aue));
		arguments.add(new BasicNameValuePair("auf", auf));
		arguments.add(new BasicNameValuePair("ixid", Long.toString(ixid)));
		arguments.add(new BasicNameValuePair("pidx", Long.toString(pidx)));
		arguments.add(new BasicNameValuePair("over", Long.toString(over)));
		arguments.add(new BasicNameValuePair("rsts", Long.toString(rsts)));
		arguments.add(new BasicNameValuePair("spts", Long.toString(spts)));
		arguments.add(new BasicNameValuePair("fpts", Long.toString(fpts)));
		arguments.add(new BasicNameValuePair("cpts", Long.toString(cpts)));
		arguments.add(new BasicNameValuePair("lrts", Long.toString(lrts)));
		return arguments;
	}

	private String getDeviceId() {
		// Reads the Android ID from secure settings; sContext must be non-null when a PostParam is
		// built.
		return Settings.Secure.getString(LenovoSTT.sContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
