/*
 * Sends a new text item's encoded content with its luid and timestamp. On the response it posts to
 * the business handler, records the server-assigned guid against the returned luid, then reports
 * success. Message errors go straight to the listener.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.uploadcreatetextmsg.UploadCreateTextMsgListener;
import com.syteza.sync.msg.op.uploadcreatetextmsg.UploadCreateTextMsgManager;
import com.syteza.sync.util.TextCodec;

public class UploadCreateTextOp extends OpBase 
{
	public UploadCreateTextOp(Context context, SyncNode node) {
		super(context, node);
	}
	
	@Override
	public void toDo(final OpListener listener) {
		String content = TextCodec.encode(mNode.content);
		UploadCreateTextMsgManager.getInstance(mContext).sendMsg(mNode.luid, content,
				mNode.timeStamp, new UploadCreateTextMsgListener(){
			@Override
			public void onResponse(final String guid, final String luid){
				SyncEngine.getBusinessHandler().post(new Runnable(){
					@Override
					public void run() {
						postDo(guid, luid, listener);
					}			
				});	
			}

			@Override
			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}
		});
	}
	
	/**
	 * The luid here is the one in the server response, not mNode.luid.
	 */
	final void postDo(String guid, String luid, OpListener listener) {
		MappingDao.getInstance().updateGuid(luid, guid);
		listener.onSuccess();
	}
	
	@Override
	public void cancel() {
		UploadCreateTextMsgManager.getInstance(mContext).cancelMsg();
	}
}
