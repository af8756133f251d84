package com.syteza.sync.engine.op;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syteza.fss.api.FileMeta;
import com.syteza.fss.api.FssCloudApi;
import com.syteza.fss.api.IFssApi;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.JsonHelper;
import com.syteza.sync.msg.op.downloadcreatefilemsg.DownloadCreateFileMsgListener;
import com.syteza.sync.msg.op.downloadcreatefilemsg.DownloadCreateFileMsgManager;
import com.syteza.sync.util.FileHashUtil;
import com.syteza.sync.util.SyncLogger;
import com.syteza.sync.util.PathUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * Create the operation of a file
 * 
 */
public class DownloadCreateFileOp extends OpBase
{
	static final String TAG = DownloadCreateFileOp.class.getSimpleName(); 
	
	private OpListener mListener = null;
	
	/**
	 * Id of the running download returned by FssCloudApi; both callbacks clear it, so cancel only
	 * targets a task that is still running.
	 */
	String mTaskId = null;

	/** The download file progress callback interface. */
	private IFssApi.ProgressCallback mDownloadFileCallBack = new IFssApi.ProgressCallback() {
		@Override
		public void onProgress(String taskId, long progress, long total) {
		}

		@Override
		public void onSuccess(String taskId, FileMeta fileMeta) {
			SyncLogger.info(TAG, fileMeta != null? "cf: download file success " + fileMeta.getMd5() : "cf: download file success ");
			// Clearing the id here keeps a later cancel from targeting a task that has already
			// finished.
			mTaskId = null;
			final FileMeta meta = fileMeta;
			// Verification and bookkeeping move onto the business handler; the server meta is
			// passed along so its MD5 can replace the expected one.
			SyncEngine.getBusinessHandler().post(new Runnable() {
				@Override
				public void run() {
					postDo(0, meta);
				}
			});
		}

		@Override
		public void onError(String taskId, int errno, String errstr) {
			SyncLogger.info(TAG, "download file error: " + errstr);
			// A failed download may leave a partial file at the target path, and it is removed so
			// no unverified data stays behind.
			File file = new File(mNode.path);
			if (file.exists()) {
				file.delete();
			}
			mTaskId = null;
			SyncLogger.info(TAG,"1008 and continue to sync files");
			SyncEngine.getBusinessHandler().post(new Runnable() {
				@Override
				public void run() {
					// Status 1008 makes postDo report success without touching the file or
					// mappings, so one failed download does not stop the rest of the sync.
					postDo(1008, null);
				}
			});
		}
	};
	
	public DownloadCreateFileOp(Context context, SyncNode info) {
		super(context, info);
	}

	/**
	 * Called on cancel: a file whose MD5 differs from mNode.fileMd5 counts as unfinished and is
	 * deleted; a matching or absent file is left alone.
	 */
	private void checkFile(){
		File file = new File(mNode.path);
		if (!file.exists()) {
			return;
		}
		String etag = FileHashUtil.fileMd5(mNode.path);
		if (!etag.contentEquals(mNode.fileMd5)) {
			file.delete();
			Log.d(TAG, "Download create file check file delete un download finish file");
		}
	}
	
	/**
	 * Parses text as JSON holding objectName and path; errors raised before the download starts go
	 * straight to the listener.
	 */
	final void doDownload(String guid, String text, String fileMd5, long updateTime) {
		JSONObject jo = JsonHelper.getJsonObject(text);
		String objectName = JsonHelper.getString(jo, "objectName");
		String path = JsonHelper.getString(jo, "path");

		String msg = String.format("value is %s, objectName is %s, path is %s", text, objectName, path);
		SyncLogger.debug(TAG, msg);
		
		// An empty path fails with 1005 before mNode is changed.
		if (path.isEmpty()) {
			mListener.onError(1005, "path is empty");
			return;
		}

		// When the app runs under one specific package name and the path does not already contain
		// it, the default package segment in the path is replaced with the running package name.
		if(path != null && "com.motorola.cn.notes".equalsIgnoreCase(mContext.getPackageName())  && !path.contains(mContext.getPackageName())){
			path = path.replace("com.syteza.notes",mContext.getPackageName());
		}

		// postDo and checkFile compare against these fields later, and postDo stores them in the
		// mapping.
		mNode.path = path;
		mNode.timeStamp = updateTime;
		mNode.fileMd5 = fileMd5;
		
		File file = new File(mNode.path);
		if (file.exists()) {
			// check the file is the same
			String fileEtag = FileHashUtil.fileMd5(path);
			// An empty hash never counts as a match, so an empty result always leads to a fresh
			// download.
			if (fileEtag.contentEquals(fileMd5) && !fileEtag.isEmpty()) {
				SyncLogger.info(TAG, "file is exist");
				// No meta is passed, so postDo checks the existing file against mNode.fileMd5.
				SyncEngine.getBusinessHandler().post(new Runnable() {
					@Override
					public void run() {
						postDo(0, null);
					}
				});
				return;
			}
			
			//delete receive file with different md5 then download file
			file.delete();
		}

		// Fails with 1008 if the parent directory of the target path cannot be provided.
		if (!PathUtil.ensureParentDirExists(mContext, mNode.path)) {
			mListener.onError(1008, "file dir is error");
			return;
		}

		String uid = SyncSession.getInstance().getUserId();
		String fssId = SyncSession.getInstance().getFssId();
		String realm = SyncSession.getInstance().getRealm();
		String token = SyncSession.getInstance().getToken();
		
		// The token is written to the log as asterisks only.
		msg = String.format("objectKey is %s, user id is %s, path is %s, fssid is %s, realm is %s, token is %s", objectName, uid, path, fssId, realm, "***");
		SyncLogger.debug(TAG, msg);

		// Downloads into mNode.path; the result comes back through mDownloadFileCallBack.
		mTaskId = FssCloudApi.getInstance(mContext).downloadFile(fssId,
				realm, token, objectName, mNode.path, mDownloadFileCallBack);
		
		SyncLogger.info(TAG, "task id " + mTaskId);
	}

	/**
	 * The expected MD5 is the server meta's when one is given, otherwise mNode.fileMd5. For
	 * example, an existing-file match passes null, so the stored hash is used.
	 */
	final void postDo(int status, FileMeta fileMeta) {
		// Once the engine is cancelled, nothing is reported to the listener.
		if (SyncEngine.getInstance().IsCancelFlag()) {
			return;
		}
		
		// The download-error path ends here as a success, without a mapping.
		if (status == 1008) {
			mListener.onSuccess();
			return;
		}
		
		File file = new File(mNode.path);
		if (!file.exists()) {
			mListener.onError(1005, "file is not exist");
			return;
		}

		String expMd5 = mNode.fileMd5;
		if (fileMeta != null) {
			expMd5 = fileMeta.getMd5();
		}
		String fileMd5 = FileHashUtil.fileMd5(mNode.path);
		// On a mismatch the file is deleted and 1008 is reported, so this path never registers the
		// mismatched file.
		if (!fileMd5.contentEquals(expMd5)) {
			if (file.exists()) {
				file.delete();
			}
			Log.i(TAG, "download file etag: " + fileMd5 + ", oss etag: " + expMd5);
			Log.i(TAG, "download file md5 is different");
			mListener.onError(1008, "file download failed1");
			return;
		}

		// A null or empty local id means registration failed (1003); the mapping is written only
		// after addFile succeeds.
		String lastLuid = DataAccessProxy.getInstance().addFile(mNode.path, mNode.refId);
		if (lastLuid == null || lastLuid.isEmpty()) {
			mListener.onError(1003, "DataAccessProxy op failed");
			return;
		}
		
		MappingDao mappingDao = MappingDao.getInstance();
		// Links the new local id to the server guid with the verified MD5.
		mappingDao.addFileMapping(lastLuid, mNode.guid, mNode.path, expMd5, mNode.refId, mNode.timeStamp);
		
		// Asks the media scanner to index the new file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		mContext.sendBroadcast(intent);
		
		mListener.onSuccess();
	}
	
	@Override
	public void toDo(OpListener listener) {
        mListener = listener;
		DownloadCreateFileMsgManager.getInstance(mContext).sendMsg(mNode.guid,
				new DownloadCreateFileMsgListener() {
					@Override
					public void onResponse(String guid, String text, String fileMd5, long updateTime) {
						doDownload(guid, text, fileMd5, updateTime);
					}

					@Override
					public void onError(int errCode, String errMsg) {
						mListener.onError(errCode, errMsg);
					}
		});

	}

	@Override
	public void cancel() {
		DownloadCreateFileMsgManager.getInstance(mContext).cancelMsg();

		if (mTaskId != null) {
			FssCloudApi.getInstance(mContext).cancelTask(mTaskId);
		}
		checkFile();
	}
}
