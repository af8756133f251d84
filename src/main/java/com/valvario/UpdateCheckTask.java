/*
 * Runs one receiver-driven update check: it optionally holds a partial wake lock, calls the
 * receiver's runUpdateCheck, then marks UpdateManager idle again.
 */
package com.valvario;

import android.content.Context;
import android.os.PowerManager;

class UpdateCheckTask implements Runnable {
	final UpdateManager.UpdateReceiver receiver;
	PowerManager.WakeLock wakeLock;

	UpdateCheckTask(final UpdateManager.UpdateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		if (UpdateManager.keepAwake) {
			acquireWakeLock();
		}
		try {
			UpdateLog.logInfo(UpdateManager.TAG, "update thread start running");
			receiver.runUpdateCheck();
			UpdateLog.logInfo(UpdateManager.TAG,
					"Update finish~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		} catch (Exception e) {
			UpdateLog.logErrorWithThrowable(UpdateManager.TAG, "do check error", e);
		} finally {
			// Reset in finally so a failed check still lets checkUpdate schedule the next one.
			UpdateManager.threadIdle.set(true);
		}
		if (UpdateManager.keepAwake) {
			releaseWakeLock();
		}
	}

	private void acquireWakeLock() {
		Context context = UpdateManager.updateContext.getContext();
		// Without a context no lock is taken, and releaseWakeLock then does nothing since wakeLock
		// stays null.
		if (context == null) return;
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, UpdateManager.TAG);
		wakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
	}
}
