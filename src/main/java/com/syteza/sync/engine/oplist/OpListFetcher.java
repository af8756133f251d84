/*
 * Fetches the server's list of sync operations page by page and turns each one into a SyncNode.
 * start resets the paging state and posts OpListStartTask, which sends page 1. OpListListener then
 * posts a continue task for each further page, or a response task that converts the ops and hands
 * them to the callback. One shared instance holds the page number, page total and guid under the
 * class lock, because different posted tasks set and read them.
 */
package com.syteza.sync.engine.oplist;

import android.content.Context;

import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.engine.SyncNode;
import com.syteza.sync.engine.merge.MappingData;
import com.syteza.sync.engine.op.OpBase;
import com.syteza.sync.msg.getoplistmsg.GetOpListMsgListener;
import com.syteza.sync.msg.getoplistmsg.GetOpListMsgManager;
import com.syteza.sync.msg.getoplistmsg.OpMsgInfo;
import com.syteza.sync.util.FileHashUtil;
import com.syteza.sync.util.SyncLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * Fetch the op list from the server
 */
public class OpListFetcher {
    private static final String TAG = "a";

    /**
     * Receives results, errors and cancel; start sets it, and OpListListener and
     * OpListResponseTask read it.
     */
    OpListCallback callback = null;

    /**
     * Built once with the first context passed in; later getInstance calls ignore their context.
     */
    private static volatile OpListFetcher instance = null;

    /**
     * Matches the 5000-entry slices that the start and continue tasks request from SyncSession.
     */
    private final int pageSize = 5000;
    /**
     * Current page; 1 after construction or reset.
     */
    private int pageNo;
    private int totalPages = 0;
    Context context = null;
    /**
     * Sent with every page request; start sets it.
     */
    private String guid = "";

    private OpListFetcher(Context context) {
        pageNo = 1;
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance.
     */
    public static OpListFetcher getInstance(Context context) {
        if (null == instance) {
            synchronized (OpListFetcher.class) {
                if (null == instance) {
                    instance = new OpListFetcher(context);
                }
            }
        }
        return instance;
    }

    /**
     * Convert a server op into a sync node, or null when its local data is missing.
     */
    private SyncNode toSyncInfo(OpMsgInfo opMsgInfo) {
        SyncNode info = new SyncNode();
        info.opType = opMsgInfo.getOpType();
        SyncLogger.debug(TAG, String.format("type is %d, msg luid is %s, msg guid is %s", info.opType, opMsgInfo.luid, opMsgInfo.guid));
        // Text uploads need the local mapping, found by luid for a create and by guid for an
        // update; without a mapping the op is dropped.
        if (OpBase.UPLOAD_CREATE_TEXT_OP == info.opType || OpBase.UPLOAD_UPDATE_TEXT_OP == info.opType) {
            // judge is the text exist
            MappingData data;
            if (OpBase.UPLOAD_CREATE_TEXT_OP == info.opType) {
                data = SyncSession.getInstance().getMappingByLuid(opMsgInfo.luid, false);
            } else {
                data = SyncSession.getInstance().getMappingByGuid(opMsgInfo.guid, false);
            }
            if (null == data) {
                return null;
            }

            // Both ids come from the server op; the mapping only supplies text and timestamp.
            info.luid = opMsgInfo.luid;
            info.guid = opMsgInfo.guid;
            info.content = data.text;
            info.timeStamp = data.timeStamp;
        } else if (OpBase.UPLOAD_DELETE_TEXT_OP == info.opType || OpBase.DOWNLOAD_CREATE_TEXT_OP == info.opType
                || OpBase.DOWNLOAD_UPDATE_TEXT_OP == info.opType) {
            // No mapping lookup is made for these types, so they are never dropped here.
            info.guid = opMsgInfo.guid;
        } else if (OpBase.DOWNLOAD_DELETE_TEXT_OP == info.opType) {
            // A server text delete finds its local id through the mapping; an unknown guid drops
            // the op.
            MappingData data = SyncSession.getInstance().getMappingByGuid(opMsgInfo.guid, false);
            if (null == data) {
                return null;
            }

            info.luid = data.luid;
        } else if (OpBase.UPLOAD_CREATE_FILE_OP == info.opType || OpBase.UPLOAD_UPDATE_FILE_OP == info.opType) {
            // File uploads also need the file on disk; a missing mapping or file drops the op.
            MappingData data;
            // judge is the file exist
            if (OpBase.UPLOAD_CREATE_FILE_OP == info.opType) {
                data = SyncSession.getInstance().getMappingByLuid(opMsgInfo.luid, true);
            } else {
                data = SyncSession.getInstance().getMappingByGuid(opMsgInfo.guid, true);
            }
            if (null == data) {
                return null;
            }

            File file = new File(data.path);
            if (!file.exists()) {
                return null;
            }

            info.luid = opMsgInfo.luid;
            info.guid = opMsgInfo.guid;
            info.path = data.path;
            // Size, MD5 and timestamp are read from the file as it is now, not from the mapping.
            info.fileSize = file.length();

            // A create carries the local refId, an update the server's refGuid.
            if (OpBase.UPLOAD_CREATE_FILE_OP == info.opType) {
                info.refId = data.refId;
            } else {
                info.refGuid = opMsgInfo.refGuid;
            }
            info.fileMd5 = FileHashUtil.fileMd5(data.path);
            info.timeStamp = file.lastModified();
        } else if (OpBase.UPLOAD_DELETE_FILE_OP == info.opType || OpBase.DOWNLOAD_DELETE_FILE_OP == info.opType) {
            if (OpBase.DOWNLOAD_DELETE_FILE_OP == info.opType) {
                // Mappings are reloaded first, so this lookup sees the latest state.
                SyncSession.getInstance().refreshMappings();
            }
            MappingData data = SyncSession.getInstance().getMappingByGuid(opMsgInfo.guid, true);
            if (null == data) {
                return null;
            }

            info.guid = opMsgInfo.guid;
            info.luid = data.luid;
            info.path = data.path;
        } else if (OpBase.DOWNLOAD_CREATE_FILE_OP == info.opType || OpBase.DOWNLOAD_UPDATE_FILE_OP == info.opType) {
            // The expected MD5 comes from the server op.
            info.guid = opMsgInfo.guid;
            info.fileMd5 = opMsgInfo.fileMd5;
        } else {
            // Any other op type is dropped.
            return null;
        }

        return info;
    }

    /**
     * Drops every op that toSyncInfo returns null for, so 10 ops of which 2 lack a mapping yield 8
     * nodes. Mappings are reloaded before and after the pass.
     */
    ArrayList<SyncNode> toSyncInfos(ArrayList<OpMsgInfo> opMsgInfos) {
        ArrayList<SyncNode> infos = new ArrayList<>();

        SyncSession.getInstance().refreshMappings();

        for (int i = 0; i < opMsgInfos.size(); i++) {
            SyncNode info = toSyncInfo(opMsgInfos.get(i));
            if (null == info) {
                continue;
            }

            infos.add(info);
        }
        SyncSession.getInstance().refreshMappings();

        return infos;
    }

    /**
     * save the total number of page
     */
    private void setTotalPages(int totalPages) {
        // This is the same lock getInstance uses, so these accessors also serialize against
        // instance creation.
        synchronized (OpListFetcher.class) {
            this.totalPages = totalPages;
        }
    }

    /**
     * save the guid
     */
    private void setGuid(String guid) {
        synchronized (OpListFetcher.class) {
            this.guid = guid;
        }
    }

    /**
     * calculate the total number of the page
     */
    final void calcTotalPages() {
        int count = SyncSession.getInstance().getMappingCount();
        int totalPages = 0;
        // No mappings gives 0 pages; otherwise count / 5000 + 1, so 12000 mappings give 2 + 1 = 3.
        if (count > 0) {
            totalPages = count / pageSize + 1;
        }

        String msg = String.format("calc total page %d, count is %d", totalPages, count);
        SyncLogger.info(TAG, msg);

        setTotalPages(totalPages);
    }

    /**
     * Get the total number of the page
     */
    final int getTotalPages() {
        synchronized (OpListFetcher.class) {
            return totalPages;
        }
    }

    /**
     * Get guid
     */
    final String getGuid() {
        synchronized (OpListFetcher.class) {
            return guid;
        }
    }

    /**
     * 获取当前页号
     */
    final int getPageNo() {
        synchronized (OpListFetcher.class) {
            return pageNo;
        }
    }

    /**
     * 获取下一页的页号
     */
    final int nextPageNo() {
        // Increments before returning, so the first call after reset yields 2; OpListStartTask
        // sends page 1.
        synchronized (OpListFetcher.class) {
            pageNo++;
            return pageNo;
        }
    }

    /**
     * 重置所有参数
     */
    private void reset() {
        synchronized (OpListFetcher.class) {
            pageNo = 1;
            guid = "";
            totalPages = 0;
        }
    }

    /**
     * A single listener serves every page request and reaches back into this fetcher through its
     * owner field.
     */
    GetOpListMsgListener listener = new OpListListener(this);

    /**
     * Cancels the pending page request, then tells the callback if start has set one.
     */
    public void cancel() {
        GetOpListMsgManager.getInstance(context).cancelMsg();
        if (null != callback) {
            callback.onCancel();
        }
    }

    /**
     * Always returns true; the fetch itself runs later on the business handler.
     */
    public boolean start(String guid, OpListCallback callback) {
        // reset must come before setGuid, because reset clears the guid.
        reset();

        this.callback = callback;
        setGuid(guid);
        SyncEngine.getBusinessHandler().post(new OpListStartTask(this));
        return true;
    }
}
