/*
 * Runs UpdateManager.checkImmediately with the captured SDK version on a worker thread, logging
 * any exception.
 */
package com.valvario;

final class SyncCheckTask implements Runnable {

	final String sdkVersion;

	SyncCheckTask(final String param) {
		this.sdkVersion = param;
	}

	@Override
	public void run() {
		try {
			UpdateManager.checkImmediately(sdkVersion);
		} catch (Exception e) {
			UpdateLog.logErrorWithThrowable(UpdateManager.TAG, "asyncCheckImmediately exception", e);
		}
	}
}
