/*
 * Splits the file items of an update server reply into those to apply now and those to delay.
 * fromResponse extracts data, then collectUpdateLists filters each category (d, a, r, u): for d
 * and a, unchanged files and files already recorded are dropped; in every category, items whose
 * local expression fails are dropped, and items whose delay expression fails are removed and, if
 * they carry wifi or period tokens, collected into delayedData. Timed tokens reuse start times
 * from the delayed file through PlatformFunctions.sysContext. refreshDelayedState then writes
 * delayedData to the delayed JSON path or deletes that file, while saveItem and saveDelayedItem
 * append single items to the main and delayed files.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.common.update.exp.function.PlatformFunctions;
import com.calrorix.android.common.update.model.UpdateFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponse {

    private static final String TAG = "UpdateResponse";

    /**
     * Raw content string from the reply, kept so prepareContent can parse it again later.
     */
    private String content;

    /**
     * Copied from data.index when that key exists; otherwise it stays 0.
     */
    private int index;

    /**
     * Groups parsed from content; collectUpdateLists removes filtered items through the lists its
     * getters return.
     */
    private UpdateFileGroups updateData;

    /**
     * Items held back in this run; fromResponse creates it with four empty lists before filtering
     * adds to them.
     */
    private UpdateFileGroups delayedData;

    /**
     * Groups read from the delayed JSON file when it exists, used only to look up stored start
     * times by key.
     */
    private UpdateFileGroups localDelayedData;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Parses the stored content again instead of using updateData, then removes every item whose
     * isAuto() is true from all four lists and returns the groups as JSON; a null context or
     * content that does not parse gives null.
     */
    public String prepareContent(Context context) {
        if (context == null) {
            return null;
        }
        UpdateFileGroups groups = UpdateFileGroups.parse(context, content);
        if (groups == null) {
            return null;
        }
        removeSkippedItems(groups.getDownloadItems());
        removeSkippedItems(groups.getAutoItems());
        removeSkippedItems(groups.getUpdateItems());
        removeSkippedItems(groups.getRemoveItems());
        return groups.toJson();
    }

    /**
     * Removes in place through the iterator, so the list must support removal; null or empty lists
     * are left alone.
     */
    private void removeSkippedItems(List<UpdateFileItem> fileItems) {
        if (fileItems != null && fileItems.size() > 0) {
            for (Iterator<UpdateFileItem> iterator = fileItems.iterator(); iterator.hasNext(); ) {
                UpdateFileItem fileItem = iterator.next();
                if (fileItem.isAuto()) {
                    iterator.remove();
                }
            }
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UpdateFileGroups getUpdateData() {
        return updateData;
    }

    public void setUpdateData(UpdateFileGroups updateData) {
        this.updateData = updateData;
    }

    public UpdateFileGroups getDelayedData() {
        return delayedData;
    }

    /**
     * Returns data only when the reply has code 0 and a data key holding an object; malformed
     * JSON, a missing or non-zero code, or a data value that is not an object gives null.
     */
    private JSONObject extractData(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject responseObj = new JSONObject(response);

            if (responseObj.has("code") && responseObj.getInt("code") == 0
                    && responseObj.has("data") && responseObj.get("data") != null) {
                return responseObj.getJSONObject("data");
            }
        } catch (JSONException e) {
            // ignore
        }
        return null;
    }

    /**
     * A null env, an empty reply or a failed extraction returns null, but an exception thrown
     * after extraction is logged and the partly filled response is still returned. Delayed data is
     * prepared only when content parses into groups.
     */
    public static UpdateResponse fromResponse(UpdateEnvironment env, String response) {

        if (env == null) {
            return null;
        }

        UpdateResponse updateResponse = null;
        try {

            updateResponse = new UpdateResponse();
            JSONObject data = updateResponse.extractData(response);
            if (data == null) {
                return null;
            }
            if (data.has("index")) {
                updateResponse.setIndex(data.getInt("index"));
            }

            if (data.has("content")) {
                String contentStr = data.getString("content");
                Context context = env.getContext();
                UpdateFileGroups settings = UpdateFileGroups.parse(context, contentStr);

                updateResponse.setUpdateData(settings);
                updateResponse.setContent(contentStr);

                if (settings != null) {

                    // Always true here because updateResponse was just created; the four empty
                    // lists give filterUpdateItems a place to add delayed items.
                    if (updateResponse.delayedData == null) {
                        updateResponse.delayedData = new UpdateFileGroups();
                        updateResponse.delayedData.setAutoItems(new ArrayList<UpdateFileItem>());
                        updateResponse.delayedData.setUpdateItems(new ArrayList<UpdateFileItem>());
                        updateResponse.delayedData.setDownloadItems(new ArrayList<UpdateFileItem>());
                        updateResponse.delayedData.setRemoveItems(new ArrayList<UpdateFileItem>());
                    }

                    // Stored delayed items are read only if the file exists; otherwise
                    // localDelayedData stays null and no stored start times are reused.
                    File file = new File(env.getDelayedJsonPath());
                    if (file.exists() && file.isFile()) {
                        String localFileStr = UpdateFileUtils.readFile(env.getDelayedJsonPath());
                        updateResponse.localDelayedData = UpdateFileGroups.parse(context, localFileStr);
                    }

                    // 过滤本次的更新条目，并收集需要延迟的条目到delayedData
                    String jsonStr = UpdateFileUtils.readFile(env.getJsonPath());
                    // The main JSON file lists items already recorded locally, used to drop
                    // download and auto items whose files are not on disk yet but are already
                    // listed.
                    UpdateFileGroups localSettings = UpdateFileGroups.parse(context, jsonStr);
                    updateResponse.collectUpdateLists(env, settings, localSettings, updateResponse.delayedData, updateResponse.localDelayedData);
                }
            }
        } catch (JSONException e) {
            UpdateLog.logErrorWithThrowable(TAG, "JSONException", e);
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "Exception", e);
        }

        return updateResponse;
    }

    /**
     * Filters the four categories in a fixed order, passing each category's list from every group,
     * or null when that group is null. It then hands delayedData to refreshDelayedState with no
     * item to remove, which writes or deletes the delayed file.
     */
    private void collectUpdateLists(UpdateEnvironment env, UpdateFileGroups response, UpdateFileGroups local, UpdateFileGroups delayedData, UpdateFileGroups localDelayedData) {

        filterUpdateItems(env, "d",
                response == null ? null : response.getDownloadItems(),
                local == null ? null : local.getDownloadItems(),
                delayedData == null ? null : delayedData.getDownloadItems(),
                localDelayedData == null ? null : localDelayedData.getDownloadItems());

        filterUpdateItems(env, "a",
                response == null ? null : response.getAutoItems(),
                local == null ? null : local.getAutoItems(),
                delayedData == null ? null : delayedData.getAutoItems(),
                localDelayedData == null ? null : localDelayedData.getAutoItems());

        filterUpdateItems(env, "r",
                response == null ? null : response.getRemoveItems(),
                local == null ? null : local.getRemoveItems(),
                delayedData == null ? null : delayedData.getRemoveItems(),
                localDelayedData == null ? null : localDelayedData.getRemoveItems());

        filterUpdateItems(env, "u",
                response == null ? null : response.getUpdateItems(),
                local == null ? null : local.getUpdateItems(),
                delayedData == null ? null : delayedData.getUpdateItems(),
                localDelayedData == null ? null : localDelayedData.getUpdateItems());

        // 刷新延迟标签状态
        refreshDelayedState(env, delayedData, null);
    }

    // filterUpdateItems list 需要更新的条目
    // filterUpdateItems localItems 本地的更新的列表
    // filterUpdateItems delayList 本次需要延迟的条目 用于存储
    // filterUpdateItems localDelayItems 本地已存在的延迟条目 用于查找同一key的时长
    private void filterUpdateItems(UpdateEnvironment env, String itemLabel, List<UpdateFileItem> list, List<UpdateFileItem> localItems, List<UpdateFileItem> delayList, List<UpdateFileItem> localDelayItems) {
        // A null or empty list returns early, so logFilterResult is not called for that category.
        if (null == list || list.size() <= 0) {
            return;
        }

        // 仅对下载(d)和自动(a)条目判定是否需要删去“已存在未变化的文件条目”和“本地已记录的条目”
        if ("d".equals(itemLabel) || "a".equals(itemLabel)) {
            // For d and a only: a file already on disk whose digest equals md5 ignoring case is
            // dropped, and a file not on disk is dropped if the main JSON has an item with the
            // same md5 and path. A file on disk with a different digest stays; getMd5 must not
            // return null here.
            for (Iterator<UpdateFileItem> iterator = list.iterator(); iterator.hasNext(); ) {
                UpdateFileItem fileItem = iterator.next();
                String md5 = fileItem.getMd5();
                // The resolved path is used for the disk checks, while the unresolved path is what
                // gets compared with local items.
                String path = env.resolvePath(fileItem.getPath());
                File file = new File(path);

                // 删除 已存在未变化的文件
                if (file.exists() && md5.equalsIgnoreCase(StringDecryptor.getFileMd5(path))) {
                    iterator.remove();
                    continue;
                }


                // 删除 本地已记录的 md5和路径一致的条目
                if (!file.exists() && localItems != null && localItems.size() > 0) {
                    for (UpdateFileItem localItem : localItems) {
                        if (localItem.getMd5().equalsIgnoreCase(md5) && localItem.getPath().equals(fileItem.getPath())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // 判断自定义表达式，如果表达式为false 则删除
        for (Iterator<UpdateFileItem> iterator = list.iterator(); iterator.hasNext(); ) {
            UpdateFileItem fileItem = iterator.next();
            UpdateRecord exp = fileItem.getExp();

            // 自定义逻辑, 如果条目本身的 表达式结果为false，则条目移除
            boolean isEnabled = fileItem.isLocalExpValid();
            UpdateLog.logDebug(TAG, "Before update check " + fileItem.getPath() + " local exp : " + fileItem.getLocalExp() + " result : " + isEnabled);
            if (!isEnabled) {
                iterator.remove();
                continue;
            }
            // Items without a delay expression pass once their local expression holds.
            if (exp == null || TextUtils.isEmpty(exp.getExp())) {
                continue;
            }

            // 处理wifi时长、移动网络时长表达式
            boolean hasHitTimeExp = false;
            // Stored start times are reused only when sysContext is set and the expression has a
            // timed token; the matching stored record becomes the last record and this one the
            // current record, both set before isExpValid runs below.
            if (PlatformFunctions.sysContext != null) {
                if (exp.hasTimeWifiOrTimePeriodExp()) {

                    // 在本地延迟条目里面找到同一key的脚本，对当前脚本的时长进行赋值
                    if (localDelayItems != null && localDelayItems.size() > 0) {
                        for (UpdateFileItem item : localDelayItems) {
                            UpdateRecord record = item.getExp();
                            // Matches by key alone, and only the first match counts;
                            // record.getKey() must not be null. Only the start times for the timed
                            // tokens present in the current expression are copied, not the
                            // durations.
                            if (record.getKey().equals(exp.getKey())) {
                                PlatformFunctions.sysContext.setLastRecord(record);
                                if (exp.hasTimeWifiExp()) {
                                    exp.setTimeWifiIgnoreStart(record.getTimeWifiIgnoreStart());
                                }
                                if (exp.hasTimePeriodExp()) {
                                    exp.setTimePeriodIgnoreStart(record.getTimePeriodIgnoreStart());
                                }

                                hasHitTimeExp = true;
                                break;
                            }
                        }
                    }

                    PlatformFunctions.sysContext.setCurrentRecord(exp);
                }
            }

            // Example: an item whose exp contains $WIFI and evaluates false is removed from the
            // list and, since hasWifiOrPeriodExp is true, added to delayList; if it evaluates
            // true, it stays in the list to be applied.
            isEnabled = exp.isExpValid();
            UpdateLog.logDebug(TAG, "Before update check " + fileItem.getPath() + " delayed exp : " + exp.getExp() + " result : " + isEnabled);
            if (!isEnabled) {
                // 滤除需要延迟的条目
                iterator.remove();

                if (exp.hasTimeWifiOrTimePeriodExp()) {
                    // A first delay with no stored record of the same key starts its timer now; a
                    // matched record keeps the start copied above, so repeated runs measure from
                    // the first delay.
                    if (!hasHitTimeExp) {
                        if (exp.hasTimeWifiExp()) {
                            exp.setTimeWifiIgnoreStart(System.currentTimeMillis());
                        }
                        if (exp.hasTimePeriodExp()) {
                            exp.setTimePeriodIgnoreStart(System.currentTimeMillis());
                        }
                    }
                }

                // 存储延迟条目
                if ((exp.hasWifiOrPeriodExp() || exp.hasTimeWifiOrTimePeriodExp())
                        && delayList != null) {
                    delayList.add(fileItem);
                }
            }
        }

        UpdateStatusReporter.logFilterResult(TAG, itemLabel, list, localItems, delayList, localDelayItems);
    }

    /**
     * Reads the main JSON, removes an entry with the same path but a different md5 in the chosen
     * category, appends item and writes the file back. Only a and d add the item; other categories
     * rewrite the parsed file unchanged, or write nothing if it did not parse. category must not
     * be null, and exceptions are logged, not thrown.
     */
    public void saveItem(UpdateEnvironment env, UpdateFileItem item, String category) {
        if (env == null) {
            return;
        }

        try {
            String settingJsonStr = UpdateFileUtils.readFile(env.getJsonPath());
            UpdateFileGroups settings = UpdateFileGroups.parse(env.getContext(), settingJsonStr);

            if (category.equals("a")) {
                List<UpdateFileItem> updateFileItems;
                if (settings != null) {
                    updateFileItems = settings.getAutoItems();
                    if (updateFileItems != null && updateFileItems.size() > 0) {
                        // Example: with a stored a.txt of md5 X and an item a.txt of md5 Y, the
                        // stored entry is removed before Y is appended; with the same md5, nothing
                        // is removed before the append.
                        removeDuplicateItem(updateFileItems, item);
                    } else {
                        // An empty or missing list is replaced with a new one, which the setter
                        // below installs.
                        updateFileItems = new ArrayList<>();
                    }
                } else {
                    updateFileItems = new ArrayList<>();
                    settings = new UpdateFileGroups();
                }
                updateFileItems.add(item);
                settings.setAutoItems(updateFileItems);
            } else if (category.equals("d")) {
                List<UpdateFileItem> updateFileItems;
                if (settings != null) {
                    updateFileItems = settings.getDownloadItems();
                    if (updateFileItems != null && updateFileItems.size() > 0) {
                        removeDuplicateItem(updateFileItems, item);
                    } else {
                        updateFileItems = new ArrayList<>();
                    }
                } else {
                    updateFileItems = new ArrayList<>();
                    settings = new UpdateFileGroups();
                }
                updateFileItems.add(item);
                settings.setDownloadItems(updateFileItems);
            }

            if (settings != null) {
                UpdateFileUtils.writeFile(env.getJsonPath(), settings.toJson());
            }
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "exception", e);
        }
    }

    // 将设置了exp条件的更新条目保存，并管理delayed.json文件内容
    public void saveDelayedItem(UpdateEnvironment env, UpdateFileItem item, String category) {
        // Skips items without a delay expression or without any wifi or period token, the same
        // rule filterUpdateItems uses when collecting delayed items. The UpdatePrefs flag is set
        // before the file is read, even if the item then turns out to be stored already.
        if (env == null || item == null || env.getContext() == null) {
            return;
        }

        UpdateRecord exp = item.getExp();
        if (exp == null || TextUtils.isEmpty(exp.getExp())) {
            return;
        }

        if (!exp.hasWifiOrPeriodExp() && !exp.hasTimeWifiOrTimePeriodExp()) {
            return;
        }

        UpdatePrefs.getInstance(env.getContext()).setDelayedExist(true);

        String jsonStr = UpdateFileUtils.readFile(env.getDelayedJsonPath());
        UpdateFileGroups settings = UpdateFileGroups.parse(env.getContext(), jsonStr);

        // An item whose md5 and path are already in the delayed file is not added again, and it
        // keeps its stored start times.
        if (category.equals("a") && settings != null) {
            if (containsItem(settings.getAutoItems(), item)) {
                return;
            }
        } else if (category.equals("d") && settings != null) {
            if (containsItem(settings.getDownloadItems(), item)) {
                return;
            }
        }

        // 保存延迟条目时，重置起始时间
        if (exp.hasTimeWifiOrTimePeriodExp() && exp.hasTimeWifiExp()) {
            exp.setTimeWifiIgnoreStart(System.currentTimeMillis());
        }
        if (exp.hasTimeWifiOrTimePeriodExp() && exp.hasTimePeriodExp()) {
            exp.setTimePeriodIgnoreStart(System.currentTimeMillis());
        }

        // Unlike saveItem, no same-path entries are removed here. Only a and d add the item; other
        // categories rewrite the parsed file unchanged, or write nothing if it did not parse.
        if (category.equals("a")) {
            List<UpdateFileItem> updateFileItems;
            if (settings != null) {
                updateFileItems = settings.getAutoItems();
                if (updateFileItems == null || updateFileItems.size() <= 0) {
                    updateFileItems = new ArrayList<>();
                }
            } else {
                updateFileItems = new ArrayList<>();
                settings = new UpdateFileGroups();
            }
            updateFileItems.add(item);
            settings.setAutoItems(updateFileItems);
        } else if (category.equals("d")) {
            List<UpdateFileItem> updateFileItems;
            if (settings != null) {
                updateFileItems = settings.getDownloadItems();
                if (updateFileItems == null || updateFileItems.size() <= 0) {
                    updateFileItems = new ArrayList<>();
                }
            } else {
                updateFileItems = new ArrayList<>();
                settings = new UpdateFileGroups();
            }
            updateFileItems.add(item);
            settings.setDownloadItems(updateFileItems);
        }

        if (settings != null) {
            UpdateFileUtils.writeFile(env.getDelayedJsonPath(), settings.toJson());
        }
    }

    // 判断延迟数组是否已无内容，如果无，则删除delayed文件，否则写入delayed文件
    public void refreshDelayedState(UpdateEnvironment env, UpdateFileGroups delayedData, UpdateFileItem downloadItem) {
        if (env == null || env.getContext() == null) {
            return;
        }

        List<UpdateFileItem> delayAutoItems = delayedData == null ? null : delayedData.getAutoItems();
        List<UpdateFileItem> delayUpdateItems = delayedData == null ? null : delayedData.getUpdateItems();
        List<UpdateFileItem> delayRemoveItems = delayedData == null ? null : delayedData.getRemoveItems();
        List<UpdateFileItem> delayDownloadItems = delayedData == null ? null : delayedData.getDownloadItems();

        // When downloadItem is given, it is removed from each of the four lists that contain it,
        // using UpdateFileItem equals; collectUpdateLists passes null, so nothing is removed in
        // that path.
        if (delayedData != null && downloadItem != null) {
            if (delayAutoItems != null && delayAutoItems.size() > 0) {
                if (delayAutoItems.contains(downloadItem)) {
                    delayAutoItems.remove(downloadItem);
                }
            }
            if (delayRemoveItems != null && delayRemoveItems.size() > 0) {
                if (delayRemoveItems.contains(downloadItem)) {
                    delayRemoveItems.remove(downloadItem);
                }
            }
            if (delayUpdateItems != null && delayUpdateItems.size() > 0) {
                if (delayUpdateItems.contains(downloadItem)) {
                    delayUpdateItems.remove(downloadItem);
                }
            }
            if (delayDownloadItems != null && delayDownloadItems.size() > 0) {
                if (delayDownloadItems.contains(downloadItem)) {
                    delayDownloadItems.remove(downloadItem);
                }
            }
        }

        // Any non-empty list keeps the file, which is rewritten from delayedData with the flag
        // set; when all four lists are empty or delayedData is null, the file is deleted and the
        // flag cleared.
        if (delayedData != null
                && ((delayAutoItems != null && delayAutoItems.size() > 0)
                || (delayUpdateItems != null && delayUpdateItems.size() > 0)
                || (delayRemoveItems != null && delayRemoveItems.size() > 0)
                || (delayDownloadItems != null && delayDownloadItems.size() > 0))) {
            try {
                UpdatePrefs.getInstance(env.getContext()).setDelayedExist(true);
                UpdateFileUtils.writeFile(env.getDelayedJsonPath(), delayedData.toJson());
                UpdateLog.logInfo(TAG, "update is exist delayed files, will create the delayed.json file in files/u1 directory");
            } catch (Exception e) {
                UpdateLog.logErrorWithThrowable(TAG, "Exception", e);
            }
        } else {
            if (UpdateFileUtils.deleteFile(env.getDelayedJsonPath())) {
                UpdateLog.logInfo(TAG, "update is not exist delayed files, remove the last delayed.json file in files/u1 directory");
            }

            // The flag is cleared whether or not deleteFile reports removing a file.
            UpdatePrefs.getInstance(env.getContext()).setDelayedExist(false);
        }
    }

    /**
     * Removes at most the first entry with the same path and an md5 differing ignoring case; paths
     * and md5 values must not be null.
     */
    private void removeDuplicateItem(List<UpdateFileItem> items, UpdateFileItem downloadItem) {
        if (downloadItem == null || items == null || items.size() <= 0) {
            return;
        }
        boolean containsPath = false;
        int pathIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            UpdateFileItem fileItem = items.get(i);

            String itemPath = fileItem.getPath();
            String downloadItemPath = downloadItem.getPath();
            String itemMd5 = fileItem.getMd5();
            String downloadItemMd5 = downloadItem.getMd5();

            // 查找相同路径，不同md5的条目
            if (itemPath.equals(downloadItemPath) && !itemMd5.equalsIgnoreCase(downloadItemMd5)) {
                containsPath = true;
                pathIndex = i;
                break;
            }
        }

        if (containsPath) {
            items.remove(pathIndex);
        }
    }

    /**
     * True when some entry matches both md5, ignoring case, and path exactly; a null item or a
     * null or empty list gives false.
     */
    private boolean containsItem(List<UpdateFileItem> items, UpdateFileItem downloadItem) {
        boolean containsItem = false;
        if (downloadItem != null && items != null && items.size() > 0) {
            for (UpdateFileItem fileItem : items) {
                if (downloadItem.getMd5().equalsIgnoreCase(fileItem.getMd5()) && downloadItem.getPath().equals(fileItem.getPath())) {
                    containsItem = true;
                    break;
                }
            }
        }
        return containsItem;
    }
}
