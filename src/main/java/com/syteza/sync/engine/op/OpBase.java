package com.syteza.sync.engine.op;

import android.content.Context;

import com.syteza.sync.engine.SyncNode;

public class OpBase {
	
	/**
	 * Subclasses read these directly; mNode is also written by some ops, such as the file update
	 * download, which sets path and timeStamp.
	 */
	public Context mContext = null; 
	public SyncNode mNode = null; 
	
	/**
	 * Codes 0 to 5 cover text and 6 to 11 cover files, each group ordered upload create, update,
	 * delete, then download create, update, delete; -1 means no op.
	 */
	public final static int INVALID_OP = -1;
	public final static int UPLOAD_CREATE_TEXT_OP =  0;
	public final static int UPLOAD_UPDATE_TEXT_OP =  1;
	public final static int UPLOAD_DELETE_TEXT_OP =  2;
	public final static int DOWNLOAD_CREATE_TEXT_OP =  3;
	public final static int DOWNLOAD_UPDATE_TEXT_OP =  4;
	public final static int DOWNLOAD_DELETE_TEXT_OP =  5;
	
	public final static int UPLOAD_CREATE_FILE_OP =  6;
	public final static int UPLOAD_UPDATE_FILE_OP =  7;
	public final static int UPLOAD_DELETE_FILE_OP =  8;
	public final static int DOWNLOAD_CREATE_FILE_OP =  9;
	public final static int DOWNLOAD_UPDATE_FILE_OP =  10;
	public final static int DOWNLOAD_DELETE_FILE_OP =  11;
	
	public OpBase(Context context, SyncNode node)
	{
		mContext = context;
		mNode = node;
	}
	
	/**
	 * The base version does nothing and never calls the listener; each subclass overrides it.
	 */
	public void toDo(OpListener listener) {
		// do nothing
	}
	
	public void cancel() {
		//do nothing
	}
	
	/**
	 * Compares node.opType against each code in turn, so for example opType 10 yields a
	 * DownloadUpdateFileOp. Any other value, INVALID_OP included, falls through and returns null.
	 */
	public static OpBase createOp(Context context, SyncNode node)
	{
		if(node.opType == UPLOAD_CREATE_TEXT_OP)
		{
			return new UploadCreateTextOp(context, node);
		} else if(UPLOAD_UPDATE_TEXT_OP == node.opType)
		{
			return new UploadUpdateTextOp(context, node);
		} else if(UPLOAD_DELETE_TEXT_OP == node.opType)
		{
			return new UploadDeleteTextOp(context, node);
		} else if(DOWNLOAD_CREATE_TEXT_OP == node.opType)
		{
			return new DownloadCreateTextOp(context, node);
		} else if(DOWNLOAD_UPDATE_TEXT_OP == node.opType)
		{
			return new DownloadUpdateTextOp(context, node);
		} else if(DOWNLOAD_DELETE_TEXT_OP == node.opType)
		{
			return new DownloadDeleteTextOp(context, node);
		} else if(UPLOAD_CREATE_FILE_OP == node.opType)
		{
			return new UploadCreateFileOp(context, node);
		} else if(UPLOAD_UPDATE_FILE_OP == node.opType)
		{
			return new UploadUpdateFileOp(context, node);
		} else if(UPLOAD_DELETE_FILE_OP == node.opType)
		{
			return new UploadDeleteFileOp(context, node);
		} else if(DOWNLOAD_CREATE_FILE_OP == node.opType)
		{
			return new DownloadCreateFileOp(context, node);			
		} else if(DOWNLOAD_UPDATE_FILE_OP == node.opType)
		{
			return new DownloadUpdateFileOp(context, node);
		}  else if(DOWNLOAD_DELETE_FILE_OP == node.opType)
		{
			return new DownloadDeleteFileOp(context, node);
		}
		return null;
	}
}
