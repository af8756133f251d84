package com.valvario;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.common.update.interf.OnDownloadItemListener;
import com.calrorix.android.common.update.interf.OnDownloadListListener;
import com.calrorix.android.common.update.model.UpdateFileItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the update module: the context, whether the next check is forced, when the last
 * check ran, and who waits for which downloaded files.
 */
public class UpdateContext extends UpdateEnvironment {
    private static final String PREFS = "ted_update";
    private static final String KEY_LAST_CHECK = "last_check";
    private boolean force;
    private final List<OnDownloadItemListener> itemListeners = Collections.synchronizedList(new ArrayList<>());
    private final Map<OnDownloadListListener, List<String>> listListeners = Collections.synchronizedMap(new LinkedHashMap<>());

    public UpdateContext(Context context, boolean force) {
        super(context);
        this.force = force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * A forced check always runs, so does one while files wait for Wi-Fi and it is up; otherwise
     * one runs once UPDATE_INTERVAL_TIME has passed since the last.
     */
    public boolean shouldCheckUpdate() {
        if (force || isDelayedWifiActive()) {
            return true;
        }
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return System.currentTimeMillis() - prefs.getLong(KEY_LAST_CHECK, 0L) >= UpdateConfig.UPDATE_INTERVAL_TIME;
    }

    /** Files held back until Wi-Fi is up are due as soon as it is. */
    private boolean isDelayedWifiActive() {
        if (!UpdatePrefs.getInstance(getContext()).isDelayedExist()) {
            return false;
        }
        UpdateFileGroups delayed = UpdateFileGroups.parse(getContext(), UpdateFileUtils.readFile(getDelayedJsonPath()));
        if (delayed != null) {
            for (List<UpdateFileItem> items : Arrays.asList(delayed.getDownloadItems(), delayed.getAutoItems(),
                    delayed.getUpdateItems(), delayed.getRemoveItems())) {
                for (UpdateFileItem item : items) {
                    if (item.getExp() != null && ExpChecker.isWifiExpActive(item.getExp().getExp())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void markChecked() {
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
        force = false;
    }

    public void addItemListener(OnDownloadItemListener listener) {
        if (listener != null && !itemListeners.contains(listener)) {
            itemListeners.add(listener);
        }
    }

    public void addListListener(List<String> fileNames, OnDownloadListListener listener) {
        if (listener != null) {
            listListeners.put(listener, fileNames);
        }
    }

    /**
     * Hands the downloaded files on: each to every item listener, and to each list listener the
     * ones it asked for.
     */
    public void notifyDownloaded(List<UpdateFileItem> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        for (OnDownloadItemListener listener : new ArrayList<>(itemListeners)) {
            for (UpdateFileItem file : files) {
                listener.onFileDownloaded(file);
            }
        }
        for (Map.Entry<OnDownloadListListener, List<String>> entry : new ArrayList<>(listListeners.entrySet())) {
            List<UpdateFileItem> wanted = new ArrayList<>();
            for (UpdateFileItem file : files) {
                if (entry.getValue() == null || entry.getValue().contains(file.getFileName())) {
                    wanted.add(file);
                }
            }
            if (!wanted.isEmpty()) {
                entry.getKey().onFilesDownloaded(wanted);
            }
        }
    }
}
