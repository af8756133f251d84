/*
 * Looks up a rule list for message content by testing each regex key of a static map and returning
 * the value of the first key whose pattern is found anywhere in the content. Compiled patterns are
 * cached by their source text in an LRU wrapper sized 2000. setRules must be called before
 * matchRule, and getInstance must run first because the constructor creates the cache.
 */
package com.valvario;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexRuleMatcher {
    private static Map<String, List<String>> ruleMap;
    private static LruCacheWrapper<String, Pattern> patternCache;

    private static final String TAG = "kw";
    private static volatile RegexRuleMatcher instance;

    private static int cacheSize = 2000;
    private static File cacheDir;

    public static void setRules(HashMap<String, List<String>> hashMap ) {
        ruleMap = hashMap;
    }

    private RegexRuleMatcher() {
        patternCache = new LruCacheWrapper<String, Pattern>( cacheSize );
    }

    public static RegexRuleMatcher getInstance() {
        if (instance == null) {
            synchronized (RegexRuleMatcher.class) {
                if (instance == null) {
                    instance = new RegexRuleMatcher();
                }
            }
        }
        return instance;
    }

    public List<String> matchRule(String userCode, String content) {
        // HashMap iteration order is unspecified, so when several patterns match, which list is
        // returned is not fixed. When nothing matches, the result is null.
        for (Map.Entry<String, List<String>> entry : ruleMap.entrySet()) {
                if (regexMatches(entry.getKey(), content)) {
                    return entry.getValue();
                }
        }
        return null;
    }

    private static boolean regexMatches(String regex, String content) {
        try {
            // A pattern that fails to compile throws, is logged, and counts as no match. It is
            // never cached, so it is recompiled on every call.
            if (patternCache.get(regex) == null) {
                patternCache.put(regex, Pattern.compile(regex));
            }
            Pattern pattern = patternCache.get(regex);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }
}
