/*
 * Finds URL-like substrings in an SMS with urlPattern, dropping candidates that look like version
 * numbers or belong to an email address. The single instance is created lazily. extractUrls
 * returns the matches in text order; normalizeUrls passes each one through TextPatterns.extractUrl
 * and keeps the non-empty results.
 */
package com.valvario;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlExtractor {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UrlExtractor instance = null;

    /**
     * The lookbehind stops a match starting inside a word or after "@" or "."; the lookahead
     * rejects a candidate followed within 20 such characters by "@". The scheme is optional, but
     * at least one dotted label is required.
     */
    public static final Pattern urlPattern = Pattern.compile("(?<![@a-zA-Z0-9\\.])(?:(?:https?|ftp)://)?(?:[A-Za-z0-9\\-]+?\\.){1,}[A-Za-z0-9_]+(?:\\:\\d+)?/?(?:[A-Za-z0-9\\._!]+?/?){0,}\\??(?:[A-Za-z0-9\\-_]+?[A-Za-z0-9\\-_\\.]+&?){0,}(?![A-Za-z0-9\\-_\\.]{0,20}@)");

    /**
     * find is used, so digits.digits anywhere in a candidate, or a trailing .digits, marks it as a
     * version.
     */
    public static final Pattern versionPattern = Pattern.compile("(?:\\d+\\.\\d+|\\.\\d+$)");

    public static UrlExtractor getInstance() {
        if (instance == null) {
            synchronized (UrlExtractor.class) {
                if (instance == null) {
                    instance = new UrlExtractor();
                }
            }
        }
        return instance;
    }

    private UrlExtractor() {

    }

    /**
     * 提取文本中的url
     */
    public List<String> extractUrls(String smsMessage) {
        List<String> urls = new ArrayList<String>();
        if (smsMessage != null) {
            Matcher matcher = urlPattern.matcher(smsMessage);
            while (matcher.find()) {
                String url = matcher.group(0);
                // 匹配版本、邮箱
                Matcher versionMatcher = versionPattern.matcher(url);
                // E.g. a candidate containing "3.5" is dropped even when it is otherwise
                // URL-shaped.
                if (versionMatcher.find()) {
                    continue;
                }
                // Checks the whole message, so any later occurrence of the candidate followed by
                // "@" also drops it.
                if (smsMessage.contains(url + "@")) {
                    continue;
                }
                // A trailing sentence dot is trimmed off.
                if (url.charAt(url.length() - 1) == '.') {
                    url = url.substring(0, url.length() - 1);
                }
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * 还原url
     */
    public List<String> normalizeUrls(List<String> urls) {
        // Returns null, not an empty list, for null or empty input, unlike extractUrls.
        if (urls == null || urls.isEmpty())
            return null;

        List<String> realUrls = new ArrayList<String>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url))
                continue;
            String repUrl = TextPatterns.extractUrl(url);
            if (!TextUtils.isEmpty(repUrl))
                realUrls.add(repUrl);
        }
        return realUrls;
    }
}
