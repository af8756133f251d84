/*
 * Holds the timing, confidence, result and status of one recognition attempt and turns them into a
 * JSON object whose keys match the field names. The local subclass adds grammar fields. The
 * network subclass stamps the begin time when it is built and sets the end time and outcome
 * through one of its finish methods. It also collects a Package per uploaded audio chunk, and each
 * one is serialized into the "pst" array.
 */
package com.lenovo.lasf.speech.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EngineLog {
	/*
	 * engine_type
	 */
	public String egt = "null";
	/**
	 * begin time
	 */
	public long brt;
	/**
	 * end time
	 */
	public long ert;
	/**
	 * confidence
	 */
	public float rcf;
	/**
	 * result
	 */
	public String rcn;
	/**
	 * status
	 */
	public String stat;

	/**
	 * Until something sets them, the result is the text "null" and the status "failed", so an
	 * unfinished log reports a failure.
	 */
	public EngineLog() {
		this.rcn="null";
		this.stat="failed";
	}

	/**
	 * rcf is taken as a long and widened to float, so a fractional confidence can't be passed
	 * here.
	 */
	public EngineLog(long brt, long ert, long rcf, String rcn, String stat) {
		this.brt = brt;
		this.ert = ert;
		this.rcf = rcf;
		this.rcn = rcn;
		this.stat = stat;
	}

	/**
	 * Builds a new object on every call; subclasses call this and add their own keys to what it
	 * returns.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject engineLog = new JSONObject();
		engineLog.put("egt", egt); // engine_type
		engineLog.put("brt", brt); // begin time
		engineLog.put("ert", ert);
		engineLog.put("rcf", rcf);
		engineLog.put("rcn", rcn);
		engineLog.put("stat", stat); // status
		return engineLog;
	}

	public static class LocalEngineLog extends EngineLog {
		/**
		 * grammar id
		 */
		public String gid = "0";
		/**
		 * grammar content
		 */
		public String gct = "null";

		public LocalEngineLog() {
			super();
		}

		public LocalEngineLog(long brt, long ert, long rcf, String rcn,
				String stat) {
			super(brt, ert, rcf, rcn, stat);
			// The no-argument constructor leaves egt "null", gid "0" and gct "null"; this one sets
			// the local engine type and empty grammar fields instead.
			this.egt = "thinkit-local";
			this.gid = "";
			this.gct = "";
		}

		@Override
		public JSONObject getJSONObject() throws JSONException {
			JSONObject engineLog = super.getJSONObject();
			engineLog.put("gid", gid);
			engineLog.put("gct", gct);
			return engineLog;
		}
	}

	public static class WebEngineLog extends EngineLog {

		/**
		 * vad
		 */
		public final String vdm;
		/**
		 * upload package status
		 */
		public final ArrayList<Package> pst = new ArrayList<Package>();

		/**
		 * brt is taken now, so build this when the request starts; ert is set later by whichever
		 * finish method is called.
		 */
		public WebEngineLog(String vdm) {
			super();
			this.egt = "thinkit-net";
			this.vdm = vdm;
			this.brt = System.currentTimeMillis();
		}

		public void finishSuccess(float confidence, String result) {
			this.ert = System.currentTimeMillis();
			this.rcf = confidence;
			this.rcn = result;
			this.stat = "success";
		}

		public void finishFail() {
			this.ert = System.currentTimeMillis();
			this.rcf = 0;
			this.rcn = "null";
			this.stat = "failed";
		}

		public void finishFail(String errorMessage) {
			this.ert = System.currentTimeMillis();
			this.rcf = 0;
			this.rcn = errorMessage;
			this.stat = "failed";
		}

		public void finishAbort() {
			this.ert = System.currentTimeMillis();
			this.rcf = 0;
			this.rcn = "null";
			this.stat = "abort";
		}

		@Override
		public JSONObject getJSONObject() throws JSONException {
			JSONObject engineLog = super.getJSONObject();
			engineLog.put("vdm", vdm); // vad
			JSONArray arry = new JSONArray();
			// Packages go out in the order they were added; with none, "pst" is an empty array.
			for (Package pkg : pst) {
				arry.put(pkg.getJSONObject());
			}
			engineLog.put("pst", arry);
			return engineLog;
		}

		// upload package status
		public static class Package {
			// package index
			public long ixid;
			// package index
			public final long pidx = 1;
			// is end package
			public final long over = 1;
			// push data time
			public final long pstm;
			// receive data time
			public long prtm;
			// all time
			public long alld;
			// asr time
			public long asrd;
			// status
			public String stat;

			/**
			 * pstm is fixed at construction and prtm at finish, so prtm minus pstm is the time
			 * from push to reply.
			 */
			public Package() {
				super();
				this.pstm = System.currentTimeMillis();
			}

			public void finishSuccess(long ixId, long asrd, long alld) {
				this.prtm = System.currentTimeMillis();
				this.ixid = ixId;
				this.asrd = asrd;
				this.alld = alld;
				this.stat = "success";
			}

			public void finishFailed(long ixId, long asrd, long alld) {
				this.prtm = System.currentTimeMillis();
				this.ixid = ixId;
				this.asrd = asrd;
				this.alld = alld;
				this.stat = "failed";
			}

			public JSONObject getJSONObject() throws JSONException {
				JSONObject engineLog = new JSONObject();
				engineLog.put("ixid", ixid);
				engineLog.put("pidx", pidx);
				engineLog.put("over", over);
				// Times and status are written as strings (a null stat becomes "null"), while
				// ixid, pidx and over stay numbers.
				engineLog.put("pstm", "" + pstm);
				engineLog.put("prtm", "" + prtm);
				engineLog.put("asrd", "" + asrd);
				engineLog.put("alld", "" + alld);
				engineLog.put("stat", "" + stat);
				return engineLog;
			}
		}
	}

}
