/*
 * Reconciles the app's current text and file nodes with the stored mapping table, then publishes
 * the merged, sorted list to the sync session. startSync posts the work to the engine's business
 * handler, where doSync first applies pending deletions, then builds MappingData for the app
 * nodes. It copies guids and timestamps from matching mapping rows, marks and appends rows missing
 * from the app, and inserts new rows before sorting and storing the list. When nothing was added
 * or deleted, it hashes the session's paged etags into a data version for onFinished; the cancel
 * flag is checked between stages.
 */
package com.syteza.sync.engine.merge;

import android.content.Context;

import com.syteza.sync.api.FileNode;
import com.syteza.sync.api.TextNode;
import com.syteza.sync.db.MappingDao;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.DataAccessProxy;
import com.syteza.sync.engine.SyncEngine;
import com.syteza.sync.util.FileHashUtil;
import com.syteza.sync.util.SyncLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 合并同步类
 */
public class MappingMerger {

    public static final String TAG = "a";
    private static volatile MappingMerger instance;

    private Context context;
    /**
     * Page size used when reading entries back in computeDataVersion; each page is hashed
     * separately, so changing this changes the version produced for the same data.
     */
    final private int batchSize = 5000;
    /**
     * Shared with MergeRunnable, which reads it after doSync returns; each startSync replaces it.
     */
    SyncCallback callback = null;

    private MappingMerger(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking; the context from the first call is kept for the life of the process.
     */
    public static MappingMerger getInstance(Context context) {
        if (instance == null) {
            synchronized (MappingMerger.class) {
                if (instance == null) {
                    instance = new MappingMerger(context);
                }
            }
        }
        return instance;
    }

    public void onCancel() {
    }

    public boolean startSync(SyncCallback syncCallback) {

        // A cancel that is already pending is reported at once and nothing is scheduled; both
        // paths return true.
        if (SyncEngine.getInstance().IsCancelFlag()) {
            if (syncCallback != null) {
                syncCallback.onCancelled();
            }
            return true;
        }

        callback = syncCallback;
        // The merge runs later on the handler's thread, so results arrive only through the
        // callback.
        SyncEngine.getBusinessHandler().post(new MergeRunnable(this ));

        return true;
    }

    /**
     * Returns 0 for success or cancellation, 1 when app data could not be read (null iterator or
     * missing file), and 2 for an invalid luid; MergeRunnable maps these codes to callback events.
     */
    final int doSync() {
        int retval = 0;
        boolean hasDeleted = false;
        boolean hasAdd = false;
        String dataVersion = "";


        SyncLogger.info(TAG, "post do start");

        //first, remove the nodes which are pending deletion.
        if (!processPendingChanges()) {
            return 1;
        }

        //get all from application
        ArrayList<MappingData> appData = collectAppData();
        if (appData == null) {
            return 1;
        }

        if (!validateLuids(appData)) {
            return 2;
        }
        SyncLogger.info(TAG, "get all form app finish");

        //get all from mapping table 
        ArrayList<MappingData> mappingData = loadMappingData();
        SyncLogger.info(TAG, "get all form mapping table finish");

        // Cancellation returns 0 without calling onFinished; MergeRunnable then sees the flag and
        // reports onCancelled.
        if (SyncEngine.getInstance().IsCancelFlag()) {
            return retval;
        }

        //compare to get the updated item and the deleted item. deleted items are appended to appData
        hasDeleted = applyUpdatesAndDeletes(appData, mappingData);
        SyncLogger.info(TAG, "calc update and delete finish");

        if (SyncEngine.getInstance().IsCancelFlag()) {
            return retval;
        }

        //compare to get the add item
        hasAdd = addNewEntries(appData, mappingData);
        SyncLogger.info(TAG, "calc add finish");

        if (SyncEngine.getInstance().IsCancelFlag()) {
            return retval;
        }

        SyncLogger.debug(TAG, String.format("has delete is %d, has add is %d", hasDeleted ? 1 : 0, hasAdd ? 1 : 0));

        sortAndSave(appData);
        SyncLogger.info(TAG, "sort app list finish");

        //calc data version hash
        if (!hasDeleted && !hasAdd) {
            // dataVersion stays empty whenever a row was added or marked deleted, and onFinished
            // receives that empty string.
            dataVersion = computeDataVersion();
        }

        SyncLogger.info(TAG, "calc data version finish");

        if (SyncEngine.getInstance().IsCancelFlag()) {
            return retval;
        }

        if (callback != null) {
            callback.onFinished(dataVersion);
        }
        return retval;

    }

    /**
     * Each luid must be non-empty and at most 1000 characters; for example, one 1001-character
     * luid makes doSync return 2, and the check stops at the first bad entry.
     */
    private boolean validateLuids(ArrayList<MappingData> appData) {
        for (int i = 0; i < appData.size(); i++) {
            if (appData.get(i).luid.isEmpty()) return false;
            if (appData.get(i).luid.length() > 1000) return false;
        }
        return true;
    }

    //find the items missing from the mapping table and insert them
    private boolean addNewEntries(final ArrayList<MappingData> dataList, final ArrayList<MappingData> mappingData) {
        boolean hasAdd = false;
        // Matching by luid compares every app entry with every mapping row; each app entry with no
        // matching luid gets its own insert, including duplicates.
        for (int i = 0; i < dataList.size(); i++) {
            MappingData dl = dataList.get(i);
            boolean found = false;
            for (int j = 0; j < mappingData.size(); j++) {
                MappingData md = mappingData.get(j);
                if (dl.luid.contentEquals(md.luid)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                MappingDao.getInstance().insertMapping(dl);
                hasAdd = true;
            }
        }

        return hasAdd;
    }

    //find all the items which need to be updated or deleted
    private boolean applyUpdatesAndDeletes(final ArrayList<MappingData> dataList, final ArrayList<MappingData> mappingData) {
        boolean isUpdate = false;
        ArrayList<MappingData> toDelete = new ArrayList<MappingData>();
        for (int i = 0; i < mappingData.size(); i++) {
            MappingData md = mappingData.get(i);
            boolean found = false;
            for (int j = 0; j < dataList.size(); j++) {
                MappingData dl = dataList.get(j);
                // The first app entry with this luid takes the row's guid; any later duplicates
                // are left unchanged.
                if (md.luid.contentEquals(dl.luid)) {

                    //copy guid from mapping to data list.
                    dl.guid = md.guid;

                    //keep the mapping timestamp if the etags are equal or the mapping one is newer
                    if (md.etag.contentEquals(dl.etag) || md.timeStamp > dl.timeStamp) {
                        // Example: with equal etags, a mapping time of 100 and an app time of 300
                        // give 100; with different etags, 100 against 200 keeps 200.
                        dl.timeStamp = md.timeStamp;
                    }

                    //update data list
                    dataList.set(j, dl);
                    found = true;
                    break;
                }
            }

            // The mapping row object itself, with its guid and etag, is what gets appended as a
            // deleted entry.
            if (!found) {
                //set flag is deleted
                md.deleted = 1;
                //set the items which to be deleted
                toDelete.add(md);

                //set the flag is deleted in local table
                MappingDao.getInstance().markAppDeleted(md.luid);
                isUpdate = true;
            }
        }

        //append the deleted items to the data list
        for (int i = 0; i < toDelete.size(); i++) {
            dataList.add(toDelete.get(i));
        }
        return isUpdate;
    }

    //create mapping data from text and file in app.
    private ArrayList<MappingData> collectAppData() {
        SyncLogger.info(TAG, "get all from app start");
        Iterator<TextNode> tnit = DataAccessProxy.getInstance().getTextNodes();
        Iterator<FileNode> fnit = null;
        // A null iterator from the proxy makes doSync return 1 before anything is read.
        if (tnit == null) {
            return null;
        }
        SyncLogger.info(TAG, "get TextNodes from app finished");

        fnit = DataAccessProxy.getInstance().getFileNodes();
        if (fnit == null) {
            return null;
        }
        SyncLogger.info(TAG, "get FileNodes from app finished");

        ArrayList<MappingData> dataList = new ArrayList<MappingData>();

        //put text nodes to list 
        String userID = SyncSession.getInstance().getUserId();
        while (tnit.hasNext()) {
            TextNode tn = tnit.next();

            MappingData md = new MappingData();
            md.resType = 1;
            md.userId = userID;
            md.luid = tn.luid;
            md.guid = "";
            // Identical texts produce identical etags.
            md.etag = FileHashUtil.stringMd5(tn.text);
            md.timeStamp = tn.updateTime;
            md.path = "";
            md.refId = "";
            md.deleted = 0;
            md.text = tn.text;
            dataList.add(md);
            String dumpString = String.format("userid - %s, luid - %s, text - %s, md5 -%s, updatetime - %d", md.userId, md.luid, md.text, md.etag, md.timeStamp);
            SyncLogger.debug(TAG, dumpString);

        }
        SyncLogger.info(TAG, "put text nodes to dataList finished");

        //put file nodes to list 
        while (fnit.hasNext()) {
            FileNode fn = fnit.next();
            MappingData md = new MappingData();

            //file does not exist, give up collecting
            File nodeFile = new File(fn.path);
            // One missing file abandons the whole collection, so doSync returns 1 and no merge
            // happens.
            if (!nodeFile.exists()) {
                return null;
            }

            // if luid is empty, set it to etag.
            String tempEtag = FileHashUtil.fileMd5(fn.path);
            md.resType = 0;
            md.userId = userID;
            md.luid = fn.luid.isEmpty() ? tempEtag : fn.luid;
            md.guid = "";
            md.etag = tempEtag;
            // Uses the file system's modification time, not a time taken from the node.
            md.timeStamp = nodeFile.lastModified();
            md.path = fn.path;
            md.refId = fn.refid;
            md.deleted = 0;
            md.text = "";
            dataList.add(md);

        }
        SyncLogger.info(TAG, "put file nodes to dataList finished");

        return dataList;
    }

    //get mapping data
    private ArrayList<MappingData> loadMappingData() {
        // Loads the whole mapping table into memory for the nested comparisons.
        return MappingDao.getInstance().getAllMappings();
    }

    private void sortAndSave(ArrayList<MappingData> dataList) {
        //sort the mapping data list
        Collections.sort(dataList, new EntryComparator(this));
        SyncLogger.info(TAG, "compare finish");

        // computeDataVersion later reads entries back from the session by count and page.
        SyncSession.getInstance().setDataList(dataList);
        //dump the list to the log
        MappingData.printList(dataList);
        SyncLogger.info(TAG, "set data list");
    }

    private String computeDataVersion() {
        String dataVersion = "";
        int tempDataCnt = SyncSession.getInstance().getDataCount();

        //tempDataCnt is 0, no etag, useless to calc md5.
        if (tempDataCnt == 0) return "";

        // Example: 12000 entries with batchSize 5000 give 12000/5000 + 1 = 3 pages, starting at
        // offsets 0, 5000 and 10000.
        int page = tempDataCnt / batchSize + 1;

        for (int i = 0; i < page; i++) {
            ArrayList<MappingData> etags = SyncSession.getInstance().getDataPage(i * batchSize, batchSize);

            String md5String = "";
            for (int j = 0; j < etags.size(); j++) {
                // Etags are joined in the sorted order of the session's entries, so order, content
                // and paging all affect the final hash.
                md5String += etags.get(j).etag;
            }
            dataVersion += FileHashUtil.stringMd5(md5String);
        }

        //calculate dataversion
        dataVersion = FileHashUtil.stringMd5(dataVersion);

        return dataVersion;

    }

    /**
     * Nodes in the first pass go through the proxy's deleteNode, those in the second through
     * removeNode; each luid is then dropped from the mapping table before loadMappingData reads
     * it.
     */
    private boolean processPendingChanges() {
        String luid;
        ArrayList<MappingData> nodes = MappingDao.getInstance().getNodesToDelete(false);
        for (int i = 0; i < nodes.size(); i++) {
            luid = nodes.get(i).luid;

            DataAccessProxy.getInstance().deleteNode(luid);

            //delete from mapping table
            MappingDao.getInstance().deleteByLuid(luid);
        }

        nodes = MappingDao.getInstance().getNodesToDelete(true);

        for (int i = 0; i < nodes.size(); i++) {
            luid = nodes.get(i).luid;

            DataAccessProxy.getInstance().removeNode(luid);

            //delete from mapping table
            MappingDao.getInstance().deleteByLuid(luid);
        }

        return true;
    }
}
