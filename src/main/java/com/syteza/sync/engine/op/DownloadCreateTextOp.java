package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.downloadcreatetextmsg.DownloadCreateTextMsgListener;
import com.syteza.sync.msg.op.downloadcreatetextmsg.DownloadCreateTextMsgManager;
import com.syteza.sync.util.FileHashUtil;
import com.syteza.sync.util.SyncLogger;
import com.syteza.sync.util.TextCodec;

/**
 * Operation that creates a downloaded text locally.
 */
public class DownloadCreateTextOp extends OpBase {
	private static final String TAG = DownloadCreateTextOp.class.getSimpleName();

	public DownloadCreateTextOp(Context context, SyncNode info) {
		super(context, info);
	}
	
	final void postDo(String guid, String text, long updateTime, OpListener l) {
		text = TextCodec.decode(text);
		String lastLuid = DataAccessProxy.getInstance()
				.addText(text);
		// A null or an empty local id both mean the store failed.
		if (lastLuid == null) {
			l.onError(1003, "DataAccessProxy op failed");
			return;
		}
		if (lastLuid.isEmpty()) {
			l.onError(1003, "DataAccessProxy op failed");
			return;
		}
		
		// The hash is taken of the decoded text, the same form that was stored.
		String etag = FileHashUtil.textMd5(text);
		// A false result is logged as an existing guid and reported as 1003.
		if (!MappingDao.getInstance().addTextMapping(lastLuid, guid, etag, updateTime)) {
			String msg = String.format("add text failed, guid is exist %s", guid);
			SyncLogger.debug(TAG, msg);
			l.onError(1003, msg);
			return;
		}
		
		l.onSuccess();
	}

	@Override
	public void toDo(final OpListener l) {
		DownloadCreateTextMsgManager.getInstance(mContext).sendMsg(mNode.guid,
				new DownloadCreateTextMsgListener() {
					@Override
					public void onResponse(final String guid, final String text, final long updateTime) {
						// Storage and mapping run on the business handler rather than inside the
						// message callback.
						SyncEngine.getBusinessHandler().post(new Runnable() {
							@Override
							public void run() {
								postDo(guid, text, updateTime, l);
							}
						});
					}

					@Override
					public void onError(int errCode, String errMsg) {
						l.onError(errCode, errMsg);

					}
		});
	}

	@Override
	public void cancel() {
		DownloadCreateTextMsgManager.getInstance(mContext).cancelMsg();
	}
}
