/*
 * Fetches a text item's server content by its guid, decodes it and writes it into the local record
 * found through the mapping table. A hash of the decoded value is then stored as the etag,
 * together with the server timestamp. The message response is reposted to the engine's business
 * handler before postDo runs, while message errors go straight to the listener.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.downloadupdatetextmsg.DownloadUpdateTextMsgListener;
import com.syteza.sync.msg.op.downloadupdatetextmsg.DownloadUpdateTextMsgManager;
import com.syteza.sync.util.FileHashUtil;
import com.syteza.sync.util.SyncLogger;
import com.syteza.sync.util.TextCodec;

public class DownloadUpdateTextOp extends OpBase {

	private static final String TAG = DownloadUpdateTextOp.class.getSimpleName();
	
	public DownloadUpdateTextOp(Context context, SyncNode node) {
		super(context, node);
	}
	
	@Override
	public void toDo(final OpListener listener) {
		DownloadUpdateTextMsgManager.getInstance(mContext).sendMsg(mNode.guid, 
			new DownloadUpdateTextMsgListener(){
			@Override
			public void onResponse(final String guid, final String content, final long timeStamp) {
				SyncEngine.getBusinessHandler().post(new Runnable(){
					@Override
					public void run() {
						postDo(guid, content, timeStamp, listener);
					}					
				});
			}

			@Override
			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}
			
		});
	}
	
	final void postDo(String guid, String content, long timeStamp, OpListener listener) {
		String value = TextCodec.decode(content);
		// get local unique id
		String luid = MappingDao.getInstance().getLuidByGuid(guid, false);
		// An empty luid is only logged; execution continues to updateText with it, and a failure
		// there reports 1003.
		if(luid.isEmpty()) {
			String msg = String.format("update text failed, guid is %s, luid is empty", guid);
			SyncLogger.debug(TAG, msg);
		}
		if(!DataAccessProxy.getInstance().updateText(luid, value)) {
			listener.onError(1003, "DataAccessProxy op failed");
			return;
		}
		// The hash is taken from the decoded text that was just written locally, not from the
		// encoded content the server sent.
		String etag = FileHashUtil.computeHash(value);
		MappingDao.getInstance().updateTextMapping(luid, etag, timeStamp);
		listener.onSuccess();
	}
	
	@Override
	public void cancel() {
		DownloadUpdateTextMsgManager.getInstance(mContext).cancelMsg();	
	}
}
