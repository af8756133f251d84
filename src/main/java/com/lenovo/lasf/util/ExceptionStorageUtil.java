/*
 * Process-wide holder of the most recent MyASRException, which callers set and clear. Its getters
 * return null while nothing is stored.
 */
package com.lenovo.lasf.util;

import android.text.TextUtils;

public class ExceptionStorageUtil {
	private static ExceptionStorageUtil instance;
	private MyASRException exception = null;

	private ExceptionStorageUtil() {
	}

	public static ExceptionStorageUtil getInstance() {
		// Lazy creation with a second check inside the lock, so two first callers still share one
		// instance.
		if (instance == null) {
			synchronized (ExceptionStorageUtil.class) {
				if (instance == null) {
					instance = new ExceptionStorageUtil();
				}
			}
		}
		return instance;
	}

	public void setMyASRException(MyASRException myasrException) {
		this.exception = myasrException;
	}

	public void clearException(){
		this.exception = null;
	}
	
	public String getRcnString() {
		if (null != exception) {
			// If either the response code or the service name is non-empty, both go into the tag,
			// e.g. "[error-500-asr]". Otherwise the error message is used, e.g. "[error-timeout]".
			if (!TextUtils.isEmpty(exception.getResposneCode())
					|| !TextUtils.isEmpty(exception.getServiceName())) {
				return "[error-" + exception.getResposneCode() + "-"
						+ exception.getServiceName() + "]";
			} else {
				return "[error-" + exception.getErrorMessage4RCN() + "]";
			}
		}
		return null;
	}

	public String getResposneCode() {
		if (null != exception) {
			return exception.getResposneCode();
		}
		return null;
	}

	public String getErrorMessage4RCN() {
		if (null != exception) {
			return exception.getErrorMessage4RCN();
		}
		return null;
	}

}
