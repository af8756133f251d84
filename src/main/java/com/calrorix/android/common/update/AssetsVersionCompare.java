/*
 * Decides whether bundled asset files are newer than what the app last recorded, using two
 * independent schemes. In the per-file scheme, compareAssetVersion lists an assets directory once
 * and caches the list. It then finds the asset named "name_vX.Y.ext", or the exact name treated as
 * v0.0.0, and compares that version with the one stored in SharedPreferences under the destination
 * path, optionally recording the new one. The deprecated bitmask scheme reads a mask and version
 * list from version_recorder.txt into fileVersions, compares each type against a saved copy in
 * assetsVersions, and writes that copy back. isNewVersion must run before updateVersion, because
 * updateVersion only edits state that isNewVersion loaded.
 */
package com.calrorix.android.common.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.calrorix.android.common.update.config.UpdateConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single-constant enum gives one shared instance, so the caches and loaded records below live
 * for the whole process.
 */
public enum AssetsVersionCompare {
    INSTANCE;
    
    /**
     * The TYPE_ constants are the single bits 1, 2, 4, 8, 16 and 32. Together they make 63, the
     * full mask isNewVersion validates against, and a type's slot in a version list is found from
     * its bit position.
     */
    public static final int TYPE_CONFIG = 16;
    public static final int TYPE_NUM_SEGMENT = 2;
    public static final int TYPE_OFFLINE = 8;
    public static final int TYPE_SPAM_MSG = 32;
    public static final int TYPE_VCARD = 1;
    public static final int TYPE_YELLOW_BUBBLE = 4;
    private static final boolean debug;
    private static final String tag;
    /**
     * Holds asset directory listings, keyed by subdirectory, or by "root" for the top level. Only
     * non-empty listings are stored, so an empty or failed listing is retried on the next call.
     */
    private Map<String, List<String>> assetsListCache = new ConcurrentHashMap<>();
    /**
     * The saved mask and version list from the "ted_assets" preferences. hasNewVersion sets it,
     * updateOldVersion edits it, and saveVersionRecord writes it back.
     */
    private Pair<Integer, String[]> assetsVersions;
    /**
     * Weak reference to the context the singleton uses for preferences and assets, so holding it
     * does not keep that context from being collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * The mask and version list parsed from version_recorder.txt. Once non-null,
     * loadVersionRecorder returns it without reading the file again.
     */
    private Pair<Integer, String[]> fileVersions;

    /**
     * Lets the caller decide whether a found version should become the recorded one. It receives
     * the asset's version string and file name, and is consulted only when that version counts as
     * new.
     */
    public interface VersionFilter {
        boolean accept(String version, String fileName);
    }

    static {
        tag = AssetsVersionCompare.class.getSimpleName();
        debug = UpdateConfig.DEBUG;
    }

    /**
     * Despite the parameter name, the second argument is passed on as the file name with no assets
     * subdirectory. The asset root is listed, and the destination is the files directory itself.
     */
    public static int assetsVersionCompare(Context context, String sub_dir, VersionFilter filter) {
        return assetsVersionCompare(context, null, sub_dir, filter);
    }

    /**
     * sub_dir picks both the assets subdirectory to list and the subdirectory of getFilesDir()
     * whose path keys the stored version. An empty sub_dir uses the assets root and the files
     * directory itself.
     */
    public static int assetsVersionCompare(Context context, String sub_dir, String filename_regex, VersionFilter filter) {
        String dir;
        String app_dir = context.getFilesDir().getAbsolutePath();
        if (!TextUtils.isEmpty(sub_dir)) {
            dir = app_dir + File.separator + sub_dir;
        } else {
            dir = app_dir;
        }
        return assetsVersionCompare(context, sub_dir, filename_regex, dir, filter);
    }

    public static int assetsVersionCompare(Context context, String subdir_assets, String filename_regex, String dest_dir, VersionFilter filter) {
        return INSTANCE.compareAssetVersion(context, subdir_assets, filename_regex, dest_dir, filter);
    }

    /**
     * filename is used as the preferences key exactly as given. With no filter nothing is written,
     * and a missing stored version makes the result true.
     */
    public static boolean isNewVersionCode(Context context, String filename, String version) {
        return compareFileVersion(context, version, null, filename, null) > 0;
    }

    /**
     * With no recorded version for filePath it returns 1, so the asset counts as new. Otherwise it
     * returns compareVersionStrings(asset version, recorded version). The record is replaced only
     * when that result is positive and the filter accepts, so equal or older versions do not
     * overwrite it here.
     */
    private static int compareFileVersion(Context context, String fileVersion, String fileName, String filePath, VersionFilter filter) {
        String file_version = getFileVersion(context, filePath);
        if (TextUtils.isEmpty(file_version)) {
            if (filter != null && filter.accept(fileVersion, fileName)) {
                setFileVersion(context, filePath, fileVersion);
            }
            return 1;
        }
        int cmp_result = compareVersionStrings(fileVersion, file_version);
        if (cmp_result > 0 && filter != null && filter.accept(fileVersion, fileName)) {
            setFileVersion(context, filePath, fileVersion);
        }
        return cmp_result;
    }

    /**
     * Returns -1 when the name is empty, the assets directory lists nothing, or no asset matches.
     * Otherwise it returns the result of compareFileVersion, where a positive value means the
     * asset is newer than the recorded one.
     */
    private int compareAssetVersion(Context context, String sub_dir, String filename_regex, String dest_dir, VersionFilter filter) {
        List<String> cur_asset_list;
        String filename_no_suffix;
        String filename_suffix;
        String dir;
        if (TextUtils.isEmpty(filename_regex)) {
            return -1;
        }
        // The top level is listed with an empty path but cached under "root", so it has its own
        // key apart from any subdirectory.
        if (TextUtils.isEmpty(sub_dir)) {
            sub_dir = "";
            dir = "root";
        } else {
            dir = sub_dir;
        }
        List<String> asset_file_list = null;
        // Double-checked locking: the unlocked test skips the lock once a listing is cached, and
        // the second test under the lock stops two threads from listing the same directory twice.
        if (!this.assetsListCache.containsKey(dir)) {
            synchronized (this) {
                if (!this.assetsListCache.containsKey(dir)) {
                    try {
                        String[] dir_list = context.getAssets().list(sub_dir);
                        if (dir_list != null && dir_list.length != 0) {
                            asset_file_list = Arrays.asList(dir_list);
                            this.assetsListCache.put(dir, asset_file_list);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Splits at the last '.' (character 46), so "data.txt" gives prefix "data" and suffix
        // ".txt". A name with no dot, or whose last dot is its first character, keeps the whole
        // name as prefix and an empty suffix.
        int last_point_pos = filename_regex.lastIndexOf(46);
        if (last_point_pos > 0) {
            filename_no_suffix = filename_regex.substring(0, last_point_pos);
            filename_suffix = filename_regex.substring(last_point_pos);
        } else {
            filename_no_suffix = filename_regex;
            filename_suffix = "";
        }
        // When this call did not list the directory itself, it uses the listing an earlier call
        // cached.
        cur_asset_list = asset_file_list != null ? asset_file_list : this.assetsListCache.get(dir);
        // Nothing was listed for this assets directory
        if (cur_asset_list == null) {
            return -1;
        }
        // The preferences key is built from the requested name, not the versioned asset name. So
        // "data_v1.2.txt" and a later "data_v1.3.txt" are both compared against the same recorded
        // entry.
        File dest_file = new File(dest_dir, filename_regex);
        String dest_path = dest_file.getAbsolutePath();
        // Assets are checked in listing order, and the first exact or versioned match decides the
        // result.
        for (String f : cur_asset_list) {
            // An asset with exactly the requested name carries no version and is compared as
            // v0.0.0.
            if (f.equals(filename_regex)) {
                return compareFileVersion(context, "v0.0.0", f, dest_path, filter);
            }
            // For "data.txt", the asset "data_v1.2.txt" passes the prefix and suffix test, yields
            // "v1.2", and equals the rebuilt "data" + "_" + "v1.2" + ".txt" ignoring case. The
            // rebuild rejects "database.txt", which yields "v0.0.0", and any name with extra text
            // around the version.
            if (f.startsWith(filename_no_suffix) && (filename_suffix == null || f.endsWith(filename_suffix))) {
                String file_version = getFileVersionFromName(f);
                if (!TextUtils.isEmpty(file_version) && f.equalsIgnoreCase(filename_no_suffix + "_" + file_version + filename_suffix)) {
                    return compareFileVersion(context, file_version, f, dest_path, filter);
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first "v" or "V" followed by up to five dot-separated digit groups, lowercased,
     * so "data_V1.2.3.txt" gives "v1.2.3". Any v followed by a digit counts, so "dev1.txt" gives
     * "v1". A name with no such run gives "v0.0.0".
     */
    public static String getFileVersionFromName(String fileName) {
        String version = "v0.0.0";
        Pattern version_pattern = Pattern.compile("([vV]([0-9]{1,10}\\.){0,4}([0-9]{1,10}))");
        Matcher version_matcher = version_pattern.matcher(fileName);
        if (version_matcher.find()) {
            return version_matcher.group(0).toLowerCase();
        }
        return version;
    }

    /**
     * Joins dir and fileName with exactly one separator, adding one only when dir lacks it, and
     * returns fileName alone when dir is empty.
     */
    public static String getVersionPrefKey(String dir, String fileName) {
        if (!TextUtils.isEmpty(dir)) {
            if (!dir.endsWith(File.separator)) {
                dir = dir + File.separator;
            }
            return dir + fileName;
        }
        return fileName;
    }

    /**
     * Recorded versions live in the "ted_file_version" preferences keyed by full path, and null
     * means none is recorded.
     */
    public static String getFileVersion(Context context, String filePath) {
        SharedPreferences pref = context.getSharedPreferences("ted_file_version", Context.MODE_PRIVATE);
        return pref.getString(filePath, null);
    }

    public static void setFileVersion(Context context, String filePath, String version) {
        SharedPreferences pref = context.getSharedPreferences("ted_file_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(filePath, version);
        // apply() writes to disk asynchronously, but the in-memory value is visible to the next
        // getFileVersion at once.
        editor.apply();
    }

    @Deprecated
    public static boolean isNewVersion(Context context, int type) {
        // 63 is the mask of all six TYPE_ bits, so only one of those single bits passes. Zero,
        // combined or unknown bits throw.
        if (!isInvalidType(type, 63)) {
            return INSTANCE.hasNewVersion(context, type);
        }
        throw new RuntimeException("Unavailable assets file type");
    }

    @Deprecated
    private boolean hasNewVersion(Context context, int type) {
        String new_version;
        Pair<Integer, String[]> pair = loadVersionRecorder(context);
        // Both loads are stored in fields before any early return, because updateVersion works
        // from these fields and not from preferences.
        this.fileVersions = pair;
        if (pair == null || TextUtils.isEmpty((new_version = getVersionForType(type, pair))) || "ignore".equals(new_version)) {
            return false;
        }
        Pair<Integer, String[]> saved = loadSavedVersions(context);
        this.assetsVersions = saved;
        if (saved == null) {
            return true;
        }
        String old_version = getVersionForType(type, saved);
        return compareVersionStrings(new_version, old_version) > 0;
    }

    /**
     * Updates the saved entry for the type from the bundled list that isNewVersion loaded, then
     * persists the whole saved record.
     */
    public static void updateVersion(Context context, int type) {
        INSTANCE.updateOldVersion(type);
        INSTANCE.saveVersionRecord(context);
    }

    private void updateOldVersion(int type) {
        Pair<Integer, String[]> pair = this.fileVersions;
        // Without an earlier isNewVersion call, fileVersions is still null and nothing changes.
        if (pair == null) {
            return;
        }
        String new_version = getVersionForType(type, pair);
        if (TextUtils.isEmpty(new_version) || "ignore".equals(new_version)) {
            return;
        }
        Log.i(tag, "updateOldVersion new version is " + new_version);
        Pair<Integer, String[]> saved = this.assetsVersions;
        // With no saved record yet, this starts from the bundled mask with "v1.0.0" in every slot.
        // The type is then in the mask, so the in-place update below writes new_version.
        if (saved == null) {
            this.assetsVersions = Pair.create(this.fileVersions.first, createVersionArray(this.fileVersions.first.intValue()));
        } else {
            String old_version = getVersionForType(type, saved);
            // Keeps the saved version when it is usable and at least as new. An empty or "ignore"
            // saved entry is always replaced.
            if (!TextUtils.isEmpty(old_version) && !"ignore".equals(old_version) && compareVersionStrings(new_version, old_version) <= 0) {
                return;
            }
        }
        // When the type is not yet in the saved mask, the list grows by one and the new version
        // goes in at the type's bit position. For mask 5 with [a, b] and type 2: slot 0 (bit 1)
        // keeps a, slot 1 (bit 2) gets the new version, and slot 2 (bit 4) takes b from one place
        // back, giving mask 7 and [a, new, b].
        boolean missingFromMask = isInvalidType(type, this.assetsVersions.first.intValue());
        if (missingFromMask) {
            int version_total = this.assetsVersions.first.intValue() | type;
            String[] versions = new String[this.assetsVersions.second.length + 1];
            for (int i = 0; i < versions.length; i++) {
                int bit = 1 << i;
                if (bit < type) {
                    versions[i] = i < this.assetsVersions.second.length ? this.assetsVersions.second[i] : new_version;
                } else if (bit == type) {
                    versions[i] = new_version;
                } else {
                    versions[i] = this.assetsVersions.second[i - 1];
                }
            }
            this.assetsVersions = Pair.create(Integer.valueOf(version_total), versions);
            return;
        }
        // When the type is already in the saved mask, its slot is overwritten in place. The loop
        // counts '1' characters of the mask string until both strings hold '1' at the same index.
        // With mask 63 ("111111") and type 4 ("100"), the count reaches 2, so slot 2 is replaced.
        char[] this_version_bit = Integer.toBinaryString(this.assetsVersions.first.intValue()).toCharArray();
        char[] new_version_bit = Integer.toBinaryString(type).toCharArray();
        int count = 0;
        int i = new_version_bit.length - 1;
        while (true) {
            if (i >= 0) {
                if (this_version_bit[i] != '0') {
                    if (new_version_bit[i] == this_version_bit[i]) {
                        this.assetsVersions.second[count] = new_version;
                        break;
                    }
                    count++;
                }
                i--;
            } else {
                break;
            }
        }
    }

    /**
     * True when type is zero, has more than one bit, or has a bit missing from version_total.
     * isInvalidType(8, 5) and isInvalidType(6, 63) are true, while isInvalidType(4, 63) is false.
     */
    private static boolean isInvalidType(int type, int version_total) {
        return (version_total & type) != type || type == 0 || Integer.bitCount(type) > 1;
    }

    /**
     * Creates one "v1.0.0" per set bit, so mask 63 gives six entries and 0 gives an empty array.
     */
    private static String[] createVersionArray(int type) {
        int count = Integer.bitCount(type);
        if (count <= 0) {
            return new String[0];
        }
        String[] versions = new String[count];
        for (int i = 0; i < count; i++) {
            versions[i] = "v1.0.0";
        }
        return versions;
    }

    /**
     * Persists the in-memory saved record as it stands, without editing it.
     */
    public static void saveOldVersionModification(Context context) {
        INSTANCE.saveVersionRecord(context);
    }

    /**
     * Returns null when no context is available or no mask has been saved (stored type 0).
     */
    private Pair<Integer, String[]> loadSavedVersions(Context context) {
        if (!ensureContext(context)) {
            return null;
        }
        SharedPreferences pref = this.contextRef.get().getSharedPreferences("ted_assets", Context.MODE_PRIVATE);
        int type = pref.getInt("assets_file_type", 0);
        if (type == 0) {
            return null;
        }
        String whole_version = pref.getString("assets_file_version", "");
        // split takes a regex, so the "|" is escaped. A stored empty string comes back as a
        // one-element array holding "".
        String[] versions = whole_version.split("\\|");
        return Pair.create(Integer.valueOf(type), versions);
    }

    private void saveVersionRecord(Context context) {
        Pair<Integer, String[]> pair = this.assetsVersions;
        // Nothing is written for a missing record, a zero mask or no usable context.
        if (pair == null || pair.first.intValue() == 0 || !ensureContext(context)) {
            return;
        }
        SharedPreferences pref = this.contextRef.get().getSharedPreferences("ted_assets", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("assets_file_type", this.assetsVersions.first.intValue());
        StringBuilder sb = new StringBuilder();
        // Versions are joined with "|" in slot order, matching the split in loadSavedVersions.
        for (int i = 0; i < this.assetsVersions.second.length; i++) {
            if (i != 0) {
                sb.append("|");
            }
            sb.append(this.assetsVersions.second[i]);
        }
        editor.putString("assets_file_version", sb.toString());
        editor.apply();
    }

    /**
     * Reads only the first line of version_recorder.txt from the assets: a decimal mask, a tab,
     * then "|"-separated versions, such as "63<tab>v1.0.0|v1.2.0". It returns null for an empty
     * line, a missing tab, a non-numeric mask, or a missing or unreadable file. Reader and stream
     * are closed on every path, and any other throwable is rethrown after closing.
     */
    private Pair<Integer, String[]> loadVersionRecorder(Context context) {
        Pair<Integer, String[]> ret;
        InputStream is = null;
        Pair<Integer, String[]> cached = this.fileVersions;
        if (cached != null) {
            return cached;
        }
        if (!ensureContext(context)) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            try {
                is = this.contextRef.get().getAssets().open("version_recorder.txt");
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                String line = bufferedReader.readLine();
                if (TextUtils.isEmpty(line)) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        if (debug) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e2) {
                            if (debug) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
                int tab_index = line.indexOf("\t");
                // A tab at index 0 would leave an empty mask text, so it is treated like a missing
                // tab.
                if (tab_index <= 0) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e3) {
                        if (debug) {
                            e3.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e4) {
                            if (debug) {
                                e4.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
                Integer type = Integer.valueOf(Integer.parseInt(line.substring(0, tab_index)));
                String versions_str = line.substring(tab_index + 1);
                String[] versions = versions_str.split("\\|");
                ret = Pair.create(type, versions);
                try {
                    bufferedReader.close();
                } catch (IOException e5) {
                    if (debug) {
                        e5.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e6) {
                        if (debug) {
                            e6.printStackTrace();
                        }
                    }
                }
            } catch (FileNotFoundException e13) {
                if (debug) {
                    e13.printStackTrace();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e14) {
                        if (debug) {
                            e14.printStackTrace();
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                        return null;
                    } catch (IOException e15) {
                        if (debug) {
                            e15.printStackTrace();
                            return null;
                        }
                        return null;
                    }
                }
                return null;
            } catch (IOException e7) {
                if (debug) {
                    e7.printStackTrace();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e8) {
                        if (debug) {
                            e8.printStackTrace();
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                        return null;
                    } catch (IOException e9) {
                        if (debug) {
                            e9.printStackTrace();
                            return null;
                        }
                        return null;
                    }
                }
                return null;
            } catch (NumberFormatException e10) {
                if (debug) {
                    e10.printStackTrace();
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e11) {
                        if (debug) {
                            e11.printStackTrace();
                        }
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                        return null;
                    } catch (IOException e12) {
                        if (debug) {
                            e12.printStackTrace();
                            return null;
                        }
                        return null;
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e16) {
                    if (debug) {
                        e16.printStackTrace();
                    }
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e17) {
                    if (debug) {
                        e17.printStackTrace();
                    }
                }
            }
            // Unexpected throwables still propagate, after both streams have been closed.
            throw th;
        }
        return ret;
    }

    /**
     * Keeps the first live context. A referent that is still alive is reused and the argument
     * ignored. Otherwise the application context is stored, or the argument itself when that is
     * null. Returns false only when no referent survives and context is null.
     */
    private boolean ensureContext(Context context) {
        WeakReference<Context> weakReference = this.contextRef;
        if (weakReference != null && weakReference.get() != null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            ctx = context;
        }
        this.contextRef = new WeakReference<>(ctx);
        return true;
    }

    /**
     * Indexes the list by bit position, not by rank among the mask's set bits: type 4 is bit 2 and
     * returns second[2]. Returns null when the type is not a single bit of the mask or the list is
     * too short.
     */
    private static String getVersionForType(int type, Pair<Integer, String[]> version_recorder) {
        if (isInvalidType(type, version_recorder.first.intValue())) {
            return null;
        }
        int i = 0;
        while (i <= Integer.bitCount(63)) {
            if ((1 << i) != type) {
                i++;
                continue;
            }
            if (i < version_recorder.second.length) {
                return version_recorder.second[i];
            }
            break;
        }
        return null;
    }

    /**
     * Returns -1 when version is null or "ignore", and 1 when only other_version is null. A
     * leading "v" or "V" is dropped, then dot-separated segments are compared first by length and
     * then as text, so "v1.10" beats "v1.9" because "10" is longer. When every shared segment is
     * equal, the version with more segments wins, so "v1.2" is below "v1.2.0".
     */
    private static int compareVersionStrings(String version, String other_version) {
        String other;
        int result = 0;
        if (version != null && !"ignore".equals(version)) {
            if (version.toLowerCase().startsWith("v")) {
                version = version.substring(1);
            }
            if (other_version == null) {
                return 1;
            }
            if (other_version.toLowerCase().startsWith("v")) {
                other = other_version.substring(1);
            } else {
                other = other_version;
            }
            String[] parts = version.split("\\.");
            String[] other_parts = other.split("\\.");
            // Despite its name, this holds the shorter segment count, so the loop indexes both
            // arrays in range.
            int max_len = Math.min(parts.length, other_parts.length);
            int i = 0;
            while (i < max_len) {
                result = parts[i].length() - other_parts[i].length();
                if (result != 0) {
                    break;
                }
                result = parts[i].compareTo(other_parts[i]);
                if (result != 0) {
                    break;
                }
                i++;
            }
            // The magnitude is a length or character difference, so only the sign carries meaning.
            return result == 0 ? parts.length - other_parts.length : result;
        }
        return -1;
    }
}
