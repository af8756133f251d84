package com.valvario;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One update check of the update module: asks the update service ([update] url of ted_config.ini)
 * for its files, fetches those the answer leaves to take now, records them and hands them to the
 * waiting listeners; files the service removes are deleted. [update] dotting=1 dots each update.
 */
public class UpdateChecker {
    private static final String TAG = "UpdateChecker";

    public static void processUpdate(UpdateContext updateContext) {
        if (updateContext == null || !updateContext.shouldCheckUpdate()) {
            return;
        }
        Context context = updateContext.getContext();
        AppConfig config = new AppConfig(context);
        UpdateConfig.isDottingSwitch = "1".equals(config.get("update", "dotting"));
        String url = config.get("update", "url");
        UpdateResponse response = TextUtils.isEmpty(url) ? null : UpdateRequest.requestUpdate(updateContext, url);
        if (response == null) {
            UpdateLog.logInfo(TAG, "no update answer");
            return;
        }
        updateContext.markChecked();
        UpdatePrefs prefs = UpdatePrefs.getInstance(context);
        prefs.setCurrentIndex(response.getIndex());
        prefs.setCurrentTime(System.currentTimeMillis());
        UpdateFileGroups data = response.getUpdateData();
        if (data == null) {
            return;
        }
        List<UpdateFileItem> ready = new ArrayList<>();
        fetch(updateContext, response, data.getDownloadItems(), "d", ready);
        fetch(updateContext, response, data.getAutoItems(), "a", ready);
        fetch(updateContext, response, data.getUpdateItems(), "u", ready);
        if (data.getRemoveItems() != null) {
            for (UpdateFileItem item : data.getRemoveItems()) {
                UpdateFileUtils.deleteFile(updateContext.resolvePath(item.getPath()));
            }
        }
        updateContext.notifyDownloaded(ready);
    }

    /**
     * A file whose MD5 does not match is dropped; one that fails and waits for Wi-Fi or a time
     * window is kept in delayed.json for the next check.
     */
    private static void fetch(UpdateContext env, UpdateResponse response, List<UpdateFileItem> items, String category,
                              List<UpdateFileItem> ready) {
        if (items == null) {
            return;
        }
        for (UpdateFileItem item : items) {
            int delay = heldSeconds(item.getExp());
            UpdateDottingHelper.reportUpdateStart(env.getContext(), item, delay);
            String path = env.resolvePath(item.getPath());
            File part = new File(path + ".part");
            boolean downloaded = !TextUtils.isEmpty(item.getUrl()) && HttpClientHolder.getHttpClient().download(item.getUrl(), part);
            boolean md5Ok = downloaded && item.getMd5().equalsIgnoreCase(StringDecryptor.getFileMd5(part.getPath()));
            if (md5Ok && part.renameTo(new File(path))) {
                response.saveItem(env, item, category);
                ready.add(new UpdateFileItem(item.getFileName(), path));
                UpdateDottingHelper.reportUpdateFinish(env.getContext(), item, delay);
            } else {
                part.delete();
                UpdateLog.logError(TAG, "update file failed: " + item.getFileName());
                if (!downloaded || md5Ok) {
                    response.saveDelayedItem(env, item, category);
                }
            }
        }
    }

    /** Seconds since the file was first held back; 0 when it never was. */
    private static int heldSeconds(UpdateRecord record) {
        long start = record == null ? -1 : Math.max(record.getTimeWifiIgnoreStart(), record.getTimePeriodIgnoreStart());
        return start > 0 ? (int) ((System.currentTimeMillis() - start) / 1000) : 0;
    }
}
