/*
 * Replaces a local file with the server's copy in two phases: a message request for the node's
 * guid returns a JSON value holding an object name and a path, and a cloud storage download then
 * writes that object to the path. The message response and both download callbacks are reposted to
 * the engine's business handler, so doDownload and postDo run there. mListener, mNode and mTaskId
 * carry state between the phases. When the download succeeds, postDo updates the local data store
 * and the mapping table, then asks the media scanner to index the file.
 */
package com.syteza.sync.engine.op;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syteza.fss.api.FssCloudApi;
import com.syteza.fss.api.IFssApi;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.msg.JsonHelper;
import com.syteza.sync.msg.op.downloadupdatefilemsg.DownloadUpdateFileMsgListener;
import com.syteza.sync.msg.op.downloadupdatefilemsg.DownloadUpdateFileMsgManager;
import com.syteza.sync.util.SyncLogger;
import com.syteza.sync.util.NetworkFileUtil;

import java.io.File;

import org.json.JSONObject;

public class DownloadUpdateFileOp extends OpBase {

	static final String TAG = DownloadUpdateFileOp.class.getSimpleName();
	
	private OpListener mListener = null; 
	/**
	 * Task id returned by downloadFile; both download callbacks reset it to null, and cancel only
	 * calls cancelTask while it is non-null.
	 */
	String mTaskId = null;
	
	
	public DownloadUpdateFileOp(Context context, SyncNode node) {
		super(context, node);
	}

	@Override
	public void toDo(OpListener listener) {		
		mListener = listener;
		// The request is keyed by mNode.guid. onResponse is handed to the business handler, while
		// onError reaches the listener directly on whatever thread the message manager calls it.
		DownloadUpdateFileMsgManager.getInstance(mContext).sendMsg(mNode.guid, new DownloadUpdateFileMsgListener(){				
			@Override
			public void onResponse(final String guid, final String url, final long timeStamp) {
				SyncEngine.getBusinessHandler().post(new Runnable(){
					@Override
					public void run() {
						doDownload(guid, url, timeStamp, listener);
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
	 * Reads "objectName" and "path" from the JSON value; for example
	 * {"objectName":"k1","path":"/data/x/a.jpg"} gives storageKey "k1" and path "/data/x/a.jpg".
	 * The timestamp is only stored on the node here and is written to the mapping later in postDo.
	 */
	final void doDownload(String guid, String value, long timeStamp, OpListener listener) {
		JSONObject jsonObj = JsonHelper.getJsonObject(value);
		String storageKey = JsonHelper.getString(jsonObj, "objectName");
		String path = JsonHelper.getString(jsonObj, "path");

		// An empty path stops with 1202 before any file is touched or any download is started.
		if(path.isEmpty()) {
			listener.onError(1202, "path is empty");
			return;
		}
		// on the Motorola notes package, point com.syteza.notes paths to this package
        if (path != null && "com.motorola.cn.notes".equalsIgnoreCase(mContext.getPackageName())
                    && !path.contains(mContext.getPackageName())) {
                // The contains check keeps a path that already holds this package name from being
                // rewritten.
                path = path.replace("com.syteza.notes", mContext.getPackageName());
        }

		// postDo runs after the download finishes and reads the path and timestamp from the node,
		// so they are recorded here.
		mNode.path = path;
		mNode.timeStamp = timeStamp;
		File targetFile = new File(mNode.path);
		// Any existing copy is removed first, so postDo's existence check only passes if the
		// download wrote the file again.
		if(targetFile.exists()) {
			targetFile.delete();
		}
	
		// If the parent directory cannot be made ready, reports 1008 and returns without starting
		// a download.
		if(!NetworkFileUtil.ensureParentDirExists(mContext, mNode.path)) {
			mListener.onError(1008, "file dir is error");
			return;
		}
	
		String fssId = SyncSession.getInstance().getFssId();
		String realm = SyncSession.getInstance().getRealm();
		String token = SyncSession.getInstance().getToken();
		SyncLogger.debug(TAG, String.format("objectKey is %s, path is %s, fssid is %s, realm is %s", 
				storageKey, path, fssId, realm));
		// The object is written straight to path; the result arrives later through
		// mDownloadFileCallBack.
		mTaskId = FssCloudApi.getInstance(mContext).downloadFile(fssId, realm, token, 
				storageKey, path, mDownloadFileCallBack);
		SyncLogger.info(TAG, "task id " + mTaskId);
	}

	/**
	 * Returns without calling the listener if the engine's cancel flag is set. An opRet of 1008,
	 * which the download error callback passes, reports success without touching the data store or
	 * mapping. Otherwise the file must exist, the server's md5 replaces mNode.fileMd5 when meta is
	 * present, and the mapping is updated only after DataAccessProxy.updateFile succeeds.
	 */
	final void postDo(int opRet, com.syteza.fss.api.FileMeta meta) {
		if(SyncEngine.getInstance().IsCancelFlag()) {
			return;
		}
		if( opRet == 1008) {
			// continue sync files
			mListener.onSuccess();
			return;
		}
		File file = new File(mNode.path);
		if(!file.exists()) {
			mListener.onError(1005,
					"file is not exist");
			return;
		} 
		String luid = mNode.luid;	
		String md5 = mNode.fileMd5;
		if (meta != null) {
			md5 = meta.getMd5();
		}
		if (!DataAccessProxy.getInstance().updateFile(luid, mNode.path)) {
			mListener.onError(1003,
					"DataAccessProxy op failed");
			return;
		}

		SyncLogger.info(TAG, String.format("luid is %s, etag is %s", luid, md5));
		// The mapping stores the path, the chosen md5 as the etag, refId and the server timestamp
		// recorded in doDownload.
		MappingDao.getInstance().updateFileMapping(luid, mNode.path, md5, mNode.refId, mNode.timeStamp);
		// scan the file
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
        intent.setData(Uri.fromFile(file)); 
        mContext.sendBroadcast(intent); 
		// Success is reported only after the scan broadcast has been sent.
		mListener.onSuccess();
	}
	
	/**
	 * onProgress does nothing. Both outcomes clear mTaskId and post postDo to the business
	 * handler; an error becomes postDo(1008, null), so a failed download still ends in the
	 * listener's onSuccess.
	 */
	private IFssApi.ProgressCallback mDownloadFileCallBack = new IFssApi.ProgressCallback() {
		
		@Override
		public void onProgress(String taskId, long current, long max) {
			
		}
		
		@Override
		public void onSuccess(String taskId, final com.syteza.fss.api.FileMeta meta) {
			SyncLogger.info(TAG, "download file success");
			mTaskId = null;
			SyncLogger.info(TAG, meta != null ? "uf: download file success " + meta.getMd5() :
				"uf: download file success ");
			SyncEngine.getBusinessHandler().post(new Runnable(){
				@Override
				public void run() {
					postDo(0, meta);
				}	
			});
			
		}
		
		@Override
		public void onError(String taskId, int error, String msg) {
			SyncLogger.info(TAG, "download file error");
			mTaskId = null;
			SyncLogger.info(TAG, "1008 and continue to sync files");
			SyncEngine.getBusinessHandler().post(new Runnable(){
				@Override
				public void run() {
					postDo(1008, null);
				}	
			});
		}


	};
	
	@Override
	public void cancel() {
		// Cancels any pending message request and, if a download is running, its task. A postDo
		// that has already been posted still checks the engine's cancel flag before doing
		// anything.
		DownloadUpdateFileMsgManager.getInstance(mContext).cancelMsg();
		if(mTaskId != null) {
			FssCloudApi.getInstance(mContext).cancelTask(mTaskId);
		}
	}
}
