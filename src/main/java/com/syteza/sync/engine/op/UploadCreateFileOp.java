/*
 * Uploads a new local file to cloud storage, using the node's luid as the object name. It then
 * sends a create message carrying the path, refId, md5 and timestamp. On the message response it
 * stores the server's guid and the etag in the mapping table. postMsg runs directly on the storage
 * callback's thread; only the message response is reposted to the business handler. mTaskId is
 * held while the upload runs so cancel can stop it, and cancel also drops any pending message.
 */
package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.fss.api.FssCloudApi;
import com.syteza.fss.api.IFssApi;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.op.uploadcreatefilemsg.UploadCreateFileMsgListener;
import com.syteza.sync.msg.op.uploadcreatefilemsg.UploadCreateFileMsgManager;
import com.syteza.sync.util.SyncLogger;

import java.io.File;

public class UploadCreateFileOp extends OpBase {

	static final String TAG = UploadCreateFileOp.class.getSimpleName();

	OpListener mListener = null;
	String mTaskId = null;

	public UploadCreateFileOp(Context context, SyncNode node) {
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
		SyncLogger.debug(
				TAG,
				String.format("objectKey is %s, path is %s, fssid is %s, realm is %s",
						objectName, filePath, fssId, realm));
		File f = new File(filePath);
		long length = f.length();
		// The upload result arrives through mUploadFileCallBack; the returned id stays in mTaskId
		// until a callback clears it.
		mTaskId = FssCloudApi.getInstance(mContext).uploadFile(fssId, realm, token, objectName, f,
				null, mUploadFileCallBack, false);
		SyncLogger.info(TAG, "task id " + mTaskId);
	}

	/**
	 * The guid and luid come from the server response. The guid is mapped first, then the file tag
	 * is set, both keyed by that luid, and only then is success reported.
	 */
	final void postDo(String guid, String luid, String etag) {
		MappingDao.getInstance().updateGuid(luid, guid);
		MappingDao.getInstance().updateFileTag(luid, etag);
		mListener.onSuccess();
	}

	/**
	 * Uses the md5 the storage returned when meta is present, otherwise the node's fileMd5. The
	 * value is copied into a final local so the anonymous listener can hand the same etag to
	 * postDo.
	 */
	final void postMsg(final com.syteza.fss.api.FileMeta meta) {
		String etag = mNode.fileMd5;
		if (meta != null) {
			etag = meta.getMd5();
		}
		final String realMd5 = etag;
		UploadCreateFileMsgManager.getInstance(mContext).sendMsg(mNode.luid, mNode.path,
				mNode.refId, mNode.refId, etag, mNode.timeStamp,
				new UploadCreateFileMsgListener() {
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
			SyncLogger.info(
					TAG,
					meta != null ? "uc: upload file success " + meta.getMd5()
							: "uc: upload file success ");
			postMsg(meta);
		}

		@Override
		public void onError(String taskId, int error, String msg) {
			SyncLogger.info(TAG, "upload file error");
			mTaskId = null;
			// Upload failures are always reported as 1007 with the storage's message; the
			// storage's own error code is not passed on.
			mListener.onError(1007, msg);
		}

	};

	@Override
	public void cancel() {
		// Stops a running upload if there is one, then cancels any pending create message.
		if (mTaskId != null) {
			FssCloudApi.getInstance(mContext).cancelTask(mTaskId);
		}
		UploadCreateFileMsgManager.getInstance(mContext).cancelMsg();
	}
}
