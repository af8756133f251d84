/*
 * Manages number lookup dictionaries stored as .mdic (main) and .edic (extension) files under the
 * app's files directory, each opened as a TedDic and kept in dicMap. init records the directories
 * and queues NumDicInitTask on a SafeExecutor. That task calls initOnce, which copies the bundled
 * main dictionary from assets if needed, reads the extension limit from num_dic.cfg and loads the
 * dictionaries. queryNum asks each loaded dictionary in turn, while onUpdate queues
 * UpdateFileTask, which rereads the config or reloads every dictionary. init must run first,
 * because context, the directories and the executor are set only there.
 */
package com.valvario;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.common.util.FileUtil;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.contacts.netparser.NetEnv;
import com.calrorix.sdk.dic.TedDic;
import com.calrorix.sdk.safety.SafeExecutor;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class NumDicManager {
    static final String TAG = "uw";
    static final boolean DEBUG = NetEnv.DEBUG;
    private static SafeExecutor executor;
    private static Context context;
    /**
     * Set only at the end of initOnce; until then, queryNum routes queries through the executor.
     */
    private static boolean initialized = false;
    /**
     * Cap on how many extension dictionaries are loaded, taken from the first line of num_dic.cfg,
     * or 30 when that cannot be read.
     */
    private static int maxExtensionDics;
    private static String mainDir;
    /**
     * Set on the first failed main dictionary load, so the delete-and-recopy recovery in
     * loadMainNumDic happens at most once per process.
     */
    private static boolean mainDicBroken = false;
    private static String extensionDir;
    /**
     * Sorted by name in reverse order, so a query tries the highest-sorting name first; for
     * example, "b.edic" is asked before "a.edic". The map is wrapped so that single calls on it
     * are synchronized between the executor and query callers.
     */
    static SortedMap<String, NumDic> dicMap = Collections.synchronizedSortedMap(new TreeMap(Collections.reverseOrder()));

    public static void onUpdate(UpdateFileItem fileItem) {
        handleUpdate(fileItem);
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx;
            // Both directories sit under getFilesDir(), as its "main" and "extension" subfolders.
            mainDir = context.getFilesDir() + File.separator + "main";
            extensionDir = context.getFilesDir() + File.separator + "extension";
            executor = new SafeExecutor("NumDic");
            executor.asyncExecute(new NumDicInitTask());
        }
    }

    static void initOnce() {
        // After a completed run, repeated calls do nothing; the flag is set even when loading
        // logged errors, since loadAllDics catches its own exceptions.
        if (!initialized) {
            long start = System.currentTimeMillis();
            String otaMainDic = getOtaMainDicName();
            // The bundled asset dictionary is copied into mainDir only when no file of that name
            // is already there, so an existing copy is not overwritten.
            if (!TextUtils.isEmpty(otaMainDic) && !FileUtil.isFileExist(mainDir + File.separator + otaMainDic)) {
                AssetFileUpdater.updateAssetFile(context, otaMainDic, mainDir);
            }
            loadDicConfig();
            loadAllDics();
            initialized = true;
            AppLog.info(TAG, "init end. cost: " + (System.currentTimeMillis() - start));
        }
    }

    private static void releaseDics() {
        // Each dictionary is released separately, so one IOException does not stop the rest; the
        // map is emptied afterward.
        if (dicMap != null && dicMap.size() > 0) {
            Iterator<NumDic> iterator = dicMap.values().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    NumDic dic = iterator.next();
                    if (dic != null) {
                        try {
                            dic.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    dicMap.clear();
                    return;
                }
            }
        }
    }

    public static String queryNum(String num) {
        if (!initialized) {
            // Until initialization ends, the query runs as a NumQueryCallable through
            // executor.syncExecute with a 100000L limit, so it passes through the same executor
            // that holds NumDicInitTask.
            return executor.syncExecute(new NumQueryCallable(num), 100000L);
        }
        return queryFromDics(num);
    }

    static String queryFromDics(String num) {
        String result = "";
        if (DEBUG) {
            AppLog.debug(TAG, "queryNum = " + num);
        }
        long start = System.currentTimeMillis();
        try {
            // The first non-empty answer in dicMap order wins. The marker "d" means the entry was
            // deleted and ends the search with an empty result instead of falling through to
            // lower-sorting dictionaries; for example, if the highest-named dictionary answers "d"
            // and a lower one has text, "" is returned.
            if (dicMap != null && dicMap.size() > 0) {
                Iterator<NumDic> iterator = dicMap.values().iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        NumDic dic = iterator.next();
                        if (DEBUG) {
                            AppLog.debug(TAG, "query from dic = " + dic);
                        }
                        if (dic != null) {
                            result = dic.queryData(num);
                            if (!TextUtils.isEmpty(result)) {
                                if (DEBUG) {
                                    AppLog.debug(TAG, "query end. cost: " + (System.currentTimeMillis() - start));
                                }
                                if (!result.equals("d")) {
                                    AppLog.debug(TAG, "query end. result = " + result);
                                    break;
                                }
                                AppLog.debug(TAG, "query end. result is deleted");
                                return "";
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.error(TAG, "queryNum failed:", e);
        }
        return result;
    }

    static void loadDicConfig() {
        InputStream is = NovoFileUtil.openLatestInputFile(context, "num_dic.cfg");
        if (is != null) {
            DataInputStream dis = new DataInputStream(is);
            try {
                // A missing file or any read error falls through to the default of 30. On an empty
                // file, readLine returns null, parseInt throws NumberFormatException and the same
                // default applies. Only a successful parse returns early, and finally still closes
                // the stream.
                maxExtensionDics = Integer.parseInt(dis.readLine());
                return;
            } catch (IOException | NumberFormatException e) {
                AppLog.error(TAG, "loadDicConfig failed.", e);
            } finally {
                try {
                    dis.close();
                } catch (IOException e) {
                    AppLog.error(TAG, "loadDicConfig close failed.", e);
                }
            }
        }
        maxExtensionDics = 30;
    }

    static void loadAllDics() {
        AppLog.debug(TAG, "Load ALL Dic");
        try {
            // Old dictionaries are released and removed before loading, so a query that runs
            // during a reload can see a partial or empty map.
            releaseDics();
            // map refers to dicMap itself, so the loaders below fill the live map directly.
            SortedMap<String, NumDic> map = dicMap;
            loadMainDics(map);
            loadExtensionDics(map);
            if (map.size() > 1) {
                dicMap.putAll(map);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "initAllNumDicFiles failed.", e);
        }
    }

    private static void loadMainDics(SortedMap<String, NumDic> map) {
        ArrayList<String> mdicList = FileUtil.getFilesNameByExtensionName(mainDir, "mdic");
        // With no .mdic file in mainDir, the asset main dictionary is copied in and loaded; if the
        // copy reports failure, nothing is loaded.
        if (mdicList == null || mdicList.size() <= 0) {
            String otaMainDic = getOtaMainDicName();
            if (AssetFileUpdater.updateAssetFile(context, otaMainDic, mainDir)) {
                loadMainNumDic(otaMainDic, map);
                return;
            }
            return;
        }
        // Only the highest-sorting name is loaded; of "a.mdic" and "b.mdic", for example, only
        // "b.mdic" is. It is taken off the list, so deleteDicFiles removes every other main file.
        Collections.sort(mdicList, Collections.reverseOrder());
        Iterator<String> iterator = mdicList.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (!TextUtils.isEmpty(name)) {
                loadMainNumDic(name, map);
                iterator.remove();
                deleteDicFiles(mainDir, mdicList);
                return;
            }
        }
        // Reached only if every listed name is empty; deleteDicFiles skips empty names, so this
        // just clears the list.
        deleteDicFiles(mainDir, mdicList);
    }

    private static void loadExtensionDics(SortedMap<String, NumDic> map) {
        ArrayList<String> edicList = FileUtil.getFilesNameByExtensionName(extensionDir, "edic");
        if (edicList != null && edicList.size() > 0) {
            Collections.sort(edicList, Collections.reverseOrder());
            Iterator<String> iterator = edicList.iterator();
            // Up to maxExtensionDics of the highest-sorting names are tried, and each tried name
            // leaves the list, so only the rest get deleted. For example, with 35 files and a cap
            // of 30, the 5 lowest-sorting files are deleted. A file that fails to load still
            // counts toward the cap and stays on disk.
            for (int count = 0; iterator.hasNext() && count < maxExtensionDics; count++) {
                loadExtensionNumDic(iterator.next(), map);
                iterator.remove();
            }
            deleteDicFiles(extensionDir, edicList);
        }
    }

    private static String getOtaMainDicName() {
        String name = null;
        try {
            AssetManager assetManager = context.getAssets();
            // Returns the first root asset name ending in "mdic", in the order list gives, or null
            // if there is none or the listing fails.
            String[] fileNames = assetManager.list("");
            int len = fileNames.length;
            int index = 0;
            while (true) {
                if (index >= len) {
                    break;
                }
                String fileName = fileNames[index];
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith("mdic")) {
                    name = fileName;
                    break;
                }
                index++;
            }
        } catch (IOException e) {
            AppLog.error(TAG, "getOTAMainDic failed.", e);
        }
        return name;
    }

    private static void loadMainNumDic(String name, SortedMap<String, NumDic> map) {
        if (DEBUG) {
            AppLog.debug(TAG, "loadMainNumDic name = " + name);
        }
        String sdcardFilePath = mainDir + File.separator + name;
        // Skips missing files and names already in the map, so one name is never opened twice into
        // the map.
        if (FileUtil.isFileExist(sdcardFilePath) && map != null && !map.containsKey(name)) {
            try {
                TedDic mdic = new TedDic();
                mdic.init(context, sdcardFilePath);
                map.put(name, mdic);
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.error(TAG, "Skip this Mdic " + name);
                if (!mainDicBroken) {
                    mainDicBroken = true;
                    if (FileUtil.isFileExist(sdcardFilePath)) {
                        File dicFile = new File(sdcardFilePath);
                        try {
                            dicFile.delete();
                            AppLog.debug(TAG, "Skip this Mdic " + name + "has been deleted!");
                        } catch (Exception e2) {
                            AppLog.debug(TAG, "Skip this Mdic " + name + "delete broken file exception!");
                            // If deletion throws, recovery stops here with no retry, and
                            // mainDicBroken stays set.
                            return;
                        }
                    }
                    String otaMainDic = getOtaMainDicName();
                    if (!TextUtils.isEmpty(otaMainDic) && context != null && AssetFileUpdater.updateAssetFile(context, otaMainDic, mainDir)) {
                        loadMainNumDic(otaMainDic, map);
                    }
                    AppLog.debug(TAG, "Retry load otamainDic " + otaMainDic);
                }
            }
        }
    }

    private static void loadExtensionNumDic(String name, SortedMap<String, NumDic> map) {
        if (DEBUG) {
            AppLog.debug(TAG, "loadExtensionNumDic name = " + name);
        }
        String sdcardFilePath = extensionDir + File.separator + name;
        if (FileUtil.isFileExist(sdcardFilePath) && map != null && !map.containsKey(name)) {
            try {
                TedDic edic = new TedDic();
                edic.init(context, sdcardFilePath);
                map.put(name, edic);
            } catch (IOException e) {
                AppLog.debug(TAG, "Skip this Edic");
            }
        }
    }

    private static void handleUpdate(UpdateFileItem fileItem) {
        if (DEBUG) {
            AppLog.debug(TAG, " FilePath = " + fileItem.getPath());
        }
        // Update handling always runs on the executor, never on the caller's thread.
        executor.asyncExecute(new UpdateFileTask(fileItem));
    }

    private static void deleteDicFiles(String path, ArrayList<String> dicList) {
        // Removes each named regular file under path, skipping empty names and directories; a
        // failed delete is logged and the loop continues, and the list is emptied at the end.
        if (dicList != null && dicList.size() > 0) {
            Iterator<String> iterator = dicList.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                if (!TextUtils.isEmpty(name)) {
                    File dicFile = new File(path + File.separator + name);
                    if (dicFile.exists() && dicFile.isFile()) {
                        if (DEBUG) {
                            AppLog.debug(TAG, "Delete NumDic File name = " + name);
                        }
                        try {
                            dicFile.delete();
                        } catch (Exception e) {
                            AppLog.error(TAG, "Delete " + name + " failed.", e);
                        }
                    }
                }
            }
            dicList.clear();
        }
    }
}
