/*
 * Sends a text item's updated, encoded content together with its luid, guid and timestamp. On the
 * response it reports success on the business handler without touching the mapping table. Message
 * errors go straight to the listener.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.uploadupdatetextmsg.UploadUpdateTextMsgListener;
import com.syteza.sync.msg.op.uploadupdatetextmsg.UploadUpdateTextMsgManager;
import com.syteza.sync.util.TextCodec;

public class UploadUpdateTextOp extends OpBase {
	
	public UploadUpdateTextOp(Context context, SyncNode node) {
		super(context, node);
	}
	
	@Override
	public void toDo(final OpListener listener) {
		// Encoded with the same TextCodec whose decode the download ops apply to server content.
		String content = TextCodec.encode(mNode.content);
		UploadUpdateTextMsgManager.getInstance(mContext).sendMsg(mNode.luid, mNode.guid,
				content, mNode.timeStamp, new UploadUpdateTextMsgListener(){
			@Override
			public void onResponse(final String guid, final String luid){
				SyncEngine.getBusinessHandler().post(new Runnable(){
					@Override
					public void run() {
						listener.onSuccess();
					}			
				});	
			}

			@Override
			public void onError(int code, String msg) {
				listener.onError(code, msg);
			}
		});
	}
	
	@Override
	public void cancel() {
		// Only a pending message can be cancelled, since this op starts no storage task.
		UploadUpdateTextMsgManager.getInstance(mContext).cancelMsg();
	}
}
