/*
 * Decides whether an SMS matches the white or the black rule list, where each rule is a pair of
 * regexes: one for the sender address and one for the body. init, or later onDataUpdated, loads
 * each rule file. If needed, the file is first copied from assets into the files directory. A copy
 * is then written into the cache directory and parsed. The two list files fill static key and
 * value lists that share the same indexes. The category file goes to RegexRuleMatcher. Compiled
 * regexes are reused through a cache keyed by the regex text.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.block.DisposeSpamEngine;
import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.AssetsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Rule Manager for Spam SMS
 */
public class SpamRuleManager implements DisposeSpamEngine.OnUpdateListener{
    private static final String TAG = "kr";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile SpamRuleManager instance;
    private LruCacheWrapper<String, Pattern> patternCache;
    /**
     * Capacity given to LruCacheWrapper when init creates patternCache.
     */
    private static int cacheSize = 2000;

    /**
     * Shared static lists: whiteKeys[i] is the address regex and whiteValues[i] the body regex of
     * rule i, so each key list must stay as long as its value list.
     */
    private static ArrayList<String> whiteKeys = new ArrayList<String>();
    private static ArrayList<String> blackKeys = new ArrayList<String>();
    private static ArrayList<String> whiteValues = new ArrayList<String>();
    private static ArrayList<String> blackValues = new ArrayList<String>();
    private Context context;

    private SpamRuleManager(Context context){
        this.context = context;
    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static SpamRuleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SpamRuleManager.class) {
                if (instance == null) {
                    instance = new SpamRuleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 判断这条短信是否在白名单
     */
    public boolean matchesWhite(String address, String body) {
        // An empty or null address gives false at once, so a body is never judged on its own.
        if (!TextUtils.isEmpty(address)) {
            return matchesWhiteRule(address, body);
        }
        return false;
    }

    /**
     * 判断这条短信是否在黑名单
     */
    public boolean matchesBlack(String address, String body) {
        if (!TextUtils.isEmpty(address)) {
            return matchesBlackRule(address, body);
        }
        return false;
    }

    /**
     * Passes the stream through StringDecryptor.copyStream with DataBus.FILE_MASK into a
     * cache-directory file of the same name, overwriting any earlier copy. It closes the input
     * stream, and returns the File even when copying failed and was only logged.
     */
    private File decryptToCache(Context context, InputStream is, String filename) {
        final String path = context.getCacheDir().getAbsolutePath() + "/" + filename;
        final File file = new File(path);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            StringDecryptor.copyStream(is, fOut, DataBus.FILE_MASK);
        } catch (Exception ex) {
            Log.e(TAG, "file dec failed");
        } finally {
            try {fOut.close();} catch (Exception ex) {Log.i(TAG, ex.toString());}
            try {is.close();} catch (Exception ex) {Log.i(TAG, ex.toString());}
        }
        return file;
    }

    public void init() {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        // The list files load before the category file, and patternCache is created last; before
        // init, matchesPattern hits an exception on the missing cache and reports no match.
        ComManager.init(ctx);
        loadRuleList(context, "w.dat", whiteKeys, whiteValues);
        loadRuleList(context, "b.dat", blackKeys, blackValues);
        loadCategoryRules(context, "rule2cate.dat");
        patternCache = new LruCacheWrapper<String, Pattern>(cacheSize);
    }

    /**
     * Fills keys and values from one tab-separated file, keeping only lines with exactly two
     * fields so both lists grow in step.
     */
    private void loadRuleList(Context context, String filename,
                              ArrayList<String> keys, ArrayList<String> values) {
        if (TextUtils.isEmpty(filename) || keys == null || values == null) {
            return;
        }
        // Clearing first lets a reload replace old rules; if no file is found, the lists stay
        // empty and every match is false.
        keys.clear();
        values.clear();
        final File file = getRuleFile(context, filename);
        if (file == null || !file.exists()) {
            return;
        }
        Scanner scanner = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is, "utf-8");
            scanner = new Scanner(isr);
            while (scanner.hasNextLine()) {
                final String element = scanner.nextLine();
                // Example: "^95\tcode" adds key "^95" and value "code"; "abc\t" splits to one
                // field because trailing empty strings are dropped, so it is skipped.
                final String[] elements = element.split("\t");
                if (elements != null && elements.length == 2) {
                    keys.add(elements[0]);
                    values.add(elements[1]);
                }
            }
            // The cache copy is deleted only when reading finished without an exception.
            file.delete();
        } catch (Exception ex) {
            Log.e(TAG, "initBuiltinWhiteNumberMap failed");
        } finally {
            if (scanner != null) {
                try {scanner.close();} catch (Exception ex) {Log.e(TAG, ex.toString());}
            }
            if (is != null) {
                try {is.close();} catch (IOException ex) {Log.e(TAG, ex.toString());}
            }
            if (isr != null) {
                try {isr.close();} catch (IOException ex) {Log.e(TAG, ex.toString());}
            }
        }
    }

    private void loadCategoryRules(Context c, String filename) {
        if (filename == null) {
            return;
        }
        final File file = getRuleFile(c, filename);
        if (file == null || !file.exists()) {
            return;
        }
        HashMap<String, List<String>> rules = parseCategoryFile(file);
        // A missing file returns earlier, leaving the matcher's previous rules in place.
        RegexRuleMatcher.setRules(rules);
    }

    private HashMap<String, List<String>> parseCategoryFile(File file) {
        HashMap<String, List<String>> result = new HashMap<String, List<String>>();
        if (file == null) {
            return result;
        }
        if (file == null || !file.exists()) {
            return result;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = reader.readLine()) != null) {
                String[] cols = line.split("\t");
                if (cols.length != 3) {
                    continue;
                }
                // Rows with the same first column share one list, with columns two and three
                // appended as a pair: "a\tb\tc" then "a\td\te" gives a -> [b, c, d, e]. Rows
                // without exactly three columns are skipped.
                if (!result.containsKey(cols[0])) {
                    result.put(cols[0], new ArrayList<String>());
                }
                result.get(cols[0]).add(cols[1]);
                result.get(cols[0]).add(cols[2]);
            }
        } catch (IOException ex) {
            Log.i(TAG, ex.toString());
        } finally {
            if (reader != null) {
                try {reader.close();} catch (IOException ex) {ex.printStackTrace();}
            }
        }
        return result;
    }

    /**
     * Rules are tried in file order. A rule matches when its key regex is found in the address and
     * its value regex is found in the body, and the first match returns true. A rule whose key or
     * value is empty never matches.
     */
    private boolean matchesWhiteRule(String address, String body) {
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(body)) {
            return false;
        }
        if (whiteKeys.isEmpty()) {
            return false;
        }
        for (int i = 0; i < whiteKeys.size(); i++) {
            final String key = whiteKeys.get(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            boolean result = matchesPattern(key, address);
            if (result) {
                final String value = whiteValues.get(i);
                if (!TextUtils.isEmpty(value)) {
                    result = matchesPattern(value, body);
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same logic as matchesWhiteRule, applied to the black lists.
     */
    private boolean matchesBlackRule(String address, String body) {
        if (TextUtils.isEmpty(address) && TextUtils.isEmpty(body)) {
            return false;
        }
        if (blackKeys.isEmpty()) {
            return false;
        }
        for (int i = 0; i < blackKeys.size(); i++) {
            final String key = blackKeys.get(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            boolean result = matchesPattern(key, address);
            if (result) {
                final String value = blackValues.get(i);
                if (!TextUtils.isEmpty(value)) {
                    result = matchesPattern(value, body);
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compiles each regex once and caches it under its own text. Any exception, such as a
     * malformed regex, is logged and counts as no match, so a malformed regex is compiled again
     * and fails again on every call.
     */
    private boolean matchesPattern(String target, String content) {
        try {
            if (patternCache.get(target) == null) {
                patternCache.put(target, Pattern.compile(target));
            }
            // find() searches anywhere in the text, so "^106" needs an address starting with 106,
            // while "code" matches any body containing it.
            if (patternCache.get(target).matcher(content).find()) {
                return true;
            }
        } catch (Exception ex) {
            Log.i(TAG, ex.toString());
        }
        return false;
    }

    /**
     * Reloads all three files; patternCache is kept because its entries are keyed by regex text
     * and stay valid.
     */
    @Override
    public void onDataUpdated() {
        loadRuleList(context, "w.dat", whiteKeys, whiteValues);
        loadRuleList(context, "b.dat", blackKeys, blackValues);
        loadCategoryRules(context, "rule2cate.dat");
    }

    /**
     * Returns the cache copy of a rule file, or null when the asset cannot be moved or the
     * files-directory copy cannot be opened.
     */
    private File getRuleFile(Context context, String filename) {
        if (filename == null) {
            return null;
        }
        final String path = context.getFilesDir().getAbsolutePath();
        final File file = new File(path + File.separator + filename);
        // The asset is copied again when no copy exists or
        // AssetsVersionCompare.isNewVersion(context, 32) returns true.
        if (!file.exists() || AssetsVersionCompare.isNewVersion(context, 32)) {
            if (!AssetsHelper.moveAssetsFile(context, filename, context.getFilesDir().getAbsolutePath())) {
                return null;
            }
        }
        try {
            return decryptToCache(context, new FileInputStream(file), filename);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }
}
