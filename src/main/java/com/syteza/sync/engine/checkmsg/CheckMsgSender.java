/*
 * Process-wide entry point that sends a check message for a user, or cancels it, through the
 * CheckMsgManager for the stored context. send stores its callback in a shared field, and the
 * relay reads that field when results arrive, so a later send replaces the callback for any
 * earlier pending request.
 */
package com.syteza.sync.engine.checkmsg;

import android.content.Context;

import com.syteza.sync.msg.checkmsg.CheckMsgManager;

public class CheckMsgSender {
	private static volatile CheckMsgSender instance;
	private static final String TAG = "a";

	private Context context;
	CheckCallback callback = null;

	private CheckMsgSender(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking on the volatile field; only the first call's context is kept, and
	 * later arguments are ignored.
	 */
	public static CheckMsgSender getInstance(Context context) {
		if (instance == null) {
			synchronized (CheckMsgSender.class) {
				if (instance == null) {
					instance = new CheckMsgSender(context);
				}
			}
		}

		return instance;
	}

	public void cancel() {
		CheckMsgManager.getInstance(context).cancelMsg();
		if (null != callback)
			callback.onCancelled();
	}

	public void send(String userid, CheckCallback cb) {
		callback = cb;
		CheckMsgManager.getInstance(context).sendMsg(userid, new CheckMsgRelay(this));
	}

}
