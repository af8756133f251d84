/*
 * Re-uploads a changed local file under its luid as the object name, then sends an update message
 * carrying luid, guid, path, refId, refGuid, md5 and timestamp. On the message response, posted to
 * the business handler, only the file's etag is saved in the mapping table. Upload success calls
 * postMsg on the storage callback's thread. mTaskId marks a running upload so that cancel can stop
 * it.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.fss.api.FssCloudApi;
import com.syteza.fss.api.IFssApi;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.uploadupdatefilemsg.UploadUpdateFileMsgListener;
import com.syteza.sync.msg.op.uploadupdatefilemsg.UploadUpdateFileMsgManager;
import com.syteza.sync.util.SyncLogger;

import java.io.File;

public class UploadUpdateFileOp extends OpBase 
{
	OpListener mListener = null; 
	String mTaskId = null;
	
	public UploadUpdateFileOp(Context context, SyncNode node) {
		super(context, node);
	}
	
	@Override
	public void toDo(OpListener listener) {
	
		mListener = listener;
		String objectName = mNode.luid;
		String filePath = mNode.path;
		String fssId = SyncSession.getInstance().getFssId();
		String realm = SyncSession.getInstance().getRealm();
		String token = SyncSession.getInstance().getToken();
		long length = new File(filePath).length();
		// The outcome arrives through mUploadFileCallBack, whose onSuccess goes on to send the
		// update message.
		mTaskId = FssCloudApi.getInstance(mContext).uploadFile(fssId, realm, token, objectName,
				new File(filePath), null, mUploadFileCallBack, false);
	}

	/**
	 * The guid is already mapped for an update, so only the file tag is rewritten, keyed by the
	 * luid from the response.
	 */
	final void postDo(String guid, String luid, String etag) {
		MappingDao.getInstance().updateFileTag(luid, etag);
		mListener.onSuccess();
	}
	
	/**
	 * Prefers the md5 from the storage meta over mNode.fileMd5, and passes the same value both in
	 * the message and, through realMd5, to postDo.
	 */
	final void postMsg(final com.syteza.fss.api.FileMeta meta) {
		String etag = mNode.fileMd5;
		if (meta != null) {
			etag = meta.getMd5();
		}		
		final String realMd5 = etag;
		UploadUpdateFileMsgManager.getInstance(mContext).sendMsg(mNode.luid, mNode.guid, mNode.path,
				mNode.refId, mNode.refGuid, etag, mNode.timeStamp,
				new UploadUpdateFileMsgListener() {
					@Override
					public void onResponse(final String guid, final String luid) {
						SyncEngine.getBusinessHandler().post(new Runnable() {
							@Override
							public void run() {
								postDo(guid, luid, realMd5);
							}
						});
					}

					@Override
					public void onError(int code, String msg) {
						mListener.onError(code, msg);
					}
				});
	}	
	
	private IFssApi.ProgressCallback mUploadFileCallBack = new IFssApi.ProgressCallback() {
		
		@Override
		public void onProgress(String taskId, long current, long max) {
			
		}
		
		@Override
		public void onSuccess(String taskId, com.syteza.fss.api.FileMeta meta) {
			mTaskId = null;
			SyncLogger.info("UploadUpdateFileOp", meta != null ? "uf: upload file success " + meta.getMd5() :
				"uf: upload file success ");
			postMsg(meta);
		}
		
		@Override
		public void onError(String taskId, int error, String msg) {
			mTaskId = null;
			// Every upload failure becomes 1007 with the storage's message.
			mListener.onError(1007, msg);
		}
		
	};
	
	@Override
	public void cancel() {
		// The upload task is cancelled first if it is still running, then the pending update
		// message.
		if(mTaskId != null) {
			FssCloudApi.getInstance(mContext).cancelTask(mTaskId);
		}
		UploadUpdateFileMsgManager.getInstance(mContext).cancelMsg();
	}	
}
