/*
 * Keeps a process-wide list of caller/callee regular-expression pairs and answers whether a given
 * caller and callee pair is blocked. Callers get the single instance from getInstance and call
 * init, which loads the list from the newest local copy of the rule file and then asks the update
 * manager to download that file. When downloads finish, onFilesReady reloads the list if the rule
 * file is among them and then notifies any registered listener. Reads and reloads lock the same
 * synchronized list, so a check sees either the old rules or the complete new set.
 */
package com.valvario;

import android.content.Context;
import android.util.Pair;

import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.utils.TedSDKLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class BlackListFilter implements UpdateDownloadManager.FileListCallback {
    private List<Pair<String, String>> blackList = Collections.synchronizedList(new ArrayList<Pair<String, String>>());
    private Context context;
    private UpdateDownloadManager updateManager;
    private SmsParserEngine.OnUpdateListener updateListener;
    
    private static final String LOG_TAG = "ol";

    private static volatile BlackListFilter instance = null;

    public static BlackListFilter getInstance(Context context) {
        if (instance == null) {
            synchronized (BlackListFilter.class) {
                if (instance == null) {
                    instance = new BlackListFilter(context);
                }
            }
        }

        return instance;
    }

    /**
     * A pair is blocked when any single rule matches both sides. For example, the rule ("^95",
     * ".*") blocks every callee for the caller "95123". If a pattern fails to compile, the
     * exception ends the scan and the method returns false.
     */
    public boolean isBlocked(String caller, String callee) {
        try {
            // The lock keeps a reload from clearing or refilling the list while it is being
            // iterated.
            synchronized (blackList) {
                for (Pair<String, String> rule : blackList) {
                    boolean callerMatch = matchesPattern(rule.first, caller);
                    boolean calleeMatch = matchesPattern(rule.second, callee);
                    if (callerMatch && calleeMatch) {
                        return true;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private BlackListFilter(Context context) {
        this.context = context;
    }

    public void init() {

        // Loading comes before registering, so rules already stored on disk apply before any
        // download completes.
        loadBlackList(context);
        registerForUpdates();

    }

    private void registerForUpdates() {
        updateManager = UpdateDownloadManager.getInstance();
        updateManager.downloadFiles(instance);

    }

    /**
     * find matches anywhere in the text, so "106" matches "0106999" unless the pattern is
     * anchored; each call compiles the pattern again.
     */
    private boolean matchesPattern(String pattern, String toBeMatched) {
        return Pattern.compile(pattern).matcher(toBeMatched).find();
    }

    private static final String FILE_NAME = "card_standalone_black.txt";

    private void loadBlackList(Context context) {
        BufferedReader reader = null;
        try {
            TedSDKLog.d(LOG_TAG, "buildBlackList start");
            InputStream is = NovoFileUtil.openLatestInputFile(context, FILE_NAME);

            // With no input file, the current rules stay unchanged.
            if (is == null) return;
            synchronized (blackList) {
                // Clearing and refilling under one lock means isBlocked never sees an empty or
                // partly built list.
                blackList.clear();
                reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
                String line;

                // Each valid line holds two tab-separated patterns; other lines are skipped.
                while ((line = reader.readLine()) != null) {
                    String[] htVector = line.split("\t");
                    // split drops trailing empty fields, so "a\t" gives one field and is skipped,
                    // as is "a\tb\tc" with three fields.
                    if (htVector.length != 2) continue;
                    blackList.add(Pair.create(htVector[0], htVector[1]));
                }
            }
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                e.printStackTrace();
                TedSDKLog.d(LOG_TAG, e.getMessage());
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

            } catch (Exception e) {
                if (DebugFlags.enabled) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<String> getUrls() {
        List<String> fileNeededDownload = new ArrayList<>();
        fileNeededDownload.add(FILE_NAME);
        return fileNeededDownload;
    }

    @Override
    public void onFilesReady(List<UpdateFileItem> files) {
        if (files == null || files.size() == 0) return;
        StringBuilder bu = new StringBuilder();
        bu.append("Download Files: ");
        List<String> paths = new ArrayList<String>(files.size());
        for (UpdateFileItem path : files) {
            paths.add(path.getFileName());
            bu.append(path.getFileName()).append("\t");
        }

        TedSDKLog.d(LOG_TAG, bu.toString());

        // Only a download of the rule file triggers a reload.
        if (paths.contains(FILE_NAME)) {
            loadBlackList(context);
        }

        // The field is copied to a local first, so a concurrent setUpdateListener(null) cannot
        // cause a null call. The listener is notified for any non-empty batch, even one without
        // the rule file.
        SmsParserEngine.OnUpdateListener listener = this.updateListener;
        if (listener != null) listener.onDataUpdated();
    }

    public void setUpdateListener(SmsParserEngine.OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
