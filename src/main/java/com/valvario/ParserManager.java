/*
 * Process-wide singleton that recognises card data in SMS text with a RecognitionRouter built from
 * files unpacked from parser.zip. The constructor moves the parser assets and initialises the
 * black-list filter; the router is built lazily by the first parseCard through initParser, or in
 * the background by initParserAsync and ParserInitTask. A read/write lock separates building
 * (write) from recognising (read), and the config store created in ensureParserReady feeds values
 * to the router through the value providers. Recognised fields are flattened into strings and
 * wrapped in a card from CardbaseFactory.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardbaseFactory;
import com.calrorix.android.utils.TedSDKLog;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ParserManager implements CardParser {

    final static String TAG = "oh";
    TedParserHelper configStore;
    RecognitionRouter parser;
    Context context;
    /**
     * Set by parseCard after its build attempt and by ParserInitTask after a successful build;
     * while true, parseCard skips initParser.
     */
    volatile Boolean initialized = false;
    private static volatile ParserManager instance;
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Package-visible so ParserInitTask can take it while replacing parser.
     */
    ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private BlackListFilter loader;

    private ParserManager(Context context) {
        // Holding the application context keeps a short-lived context from living on in the
        // singleton; the passed context is used only when it has none.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            this.context = appContext;
        } else {
            this.context = context;
        }
        prepareAssets();
        initLoader();
    }

    private void prepareAssets() {
        File zip = new File(context.getFilesDir().getAbsolutePath() + "/parser/parser.zip");
        // The zip is copied from assets when it is missing or when the asset version check reports
        // a newer version.
        if (!zip.exists() || AssetsVersionCompare.isNewVersion(context, 4)) {
            if (DebugFlags.enabled) {
                DebugLog.trace(zip.getName());
            }
            AssetsHelper.moveAssetsFile(context, "parser.zip", context.getFilesDir().getAbsolutePath() + "/parser");
            if (DebugFlags.enabled) {
                DebugLog.trace(zip.getName());
            }
        }

        // Copy asset parser files into file system;
        TedParserHelper.copyParserFiles(context);
    }

    private void initLoader() {
        loader = BlackListFilter.getInstance(context);
        loader.init();
    }

    private void initParser() {
        try {
            writeLock.lock();
            TedSDKLog.d(TAG, "initParser");
            // A parser that already exists, e.g. one built by ParserInitTask, is kept.
            if (parser != null) {
                return;
            }
            if (!ensureParserReady()) {
                //如果data内容文件没有准备好，就不初始化parser
                return;
            }
            if (parser == null) {
                try {
                    // This path always recognises this fixed type list, whereas initParserAsync
                    // uses the caller's list.
                    parser = new RecognitionRouter("airplane,hotel,train,bank,film,express,meeting,electricity,epay,gpurchase,tapwater,operator",
                            context.getFilesDir().getAbsolutePath() + "/parser/", new StandaloneValueProvider(this));
                } catch (Exception e) {
                    TedSDKLog.d(TAG, Log.getStackTraceString(e));
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    public static ParserManager getInstance(Context context) {
        // Double-checked locking on the volatile field; only the first caller's context is used,
        // and later contexts are ignored.
        if (instance == null) {
            synchronized (ParserManager.class) {
                if (instance == null) {
                    instance = new ParserManager(context);
                }
            }
        }
        return instance;
    }

    CardBase parseStandalone(String phoneNumber, String content) {
        // Returns null until a parser exists and for messages the black-list filter blocks, before
        // any timing or locking.
        if (parser == null) {
            return null;
        }
        if (loader.isBlocked(phoneNumber, content)) {
            return null;
        }

        if (DebugFlags.enabled) {
            PerformanceTimer.markStageW();
        }

        long start = System.currentTimeMillis();
        try {
            readLock.lock();

            final Recognition recognition = parser.recognize(phoneNumber, content);
            Map<String, String> values = flattenValues(recognition.getResult());
            // The end time is taken before buildCard, so standaloneParseTime covers recognition
            // and flattening only.
            long fin = System.currentTimeMillis();
            TedSDKLog.d(TAG, " CardBaseStandaloneParser Spend: " + (fin - start) + " (ms)");

            final CardBase card = buildCard(values, recognition);
            if (card != null) {
                card.standaloneParseTime = fin - start;
            }
            if (DebugFlags.enabled) {
                PerformanceTimer.markStageX();
            }
            return card;
        } catch (Exception e) {
            TedSDKLog.d(TAG, Log.getStackTraceString(e));
        } finally {
            readLock.unlock();
        }
        return null;
    }

    /**
     * Joins each field's values with single spaces and normalises the result; e.g. values 10:30
     * and AM give "10:30 AM". Fields with no values or an empty normalised value are dropped, a
     * null or empty result gives null, and the order follows the result's iteration order.
     */
    private Map<String, String> flattenValues(Map<String, ValueSet> result) {
        if (result == null || result.size() <= 0) {
            return null;
        }

        Map<String, String> map = new LinkedHashMap<String, String>(result.size());
        for (Map.Entry<String, ValueSet> i : result.entrySet()) {
            StringBuilder value = new StringBuilder();

            ValueSet valueSet = i.getValue();
            if (valueSet == null || valueSet.getValues() == null || valueSet.getValues().size() == 0) {
                continue;
            }

            for (String v : valueSet.getValues()) {
                value.append(v).append(" "); //空格为跨词域拼接的分隔符
            }

            String valueStr = value.toString();
            if (!TextUtils.isEmpty(valueStr)) {
                valueStr = valueStr.substring(0, valueStr.length() - 1);
            }
            valueStr = normalizeValue(valueStr);
            if (!TextUtils.isEmpty(valueStr)) {
                map.put(i.getKey(), valueStr);
            }
        }
        return map;
    }

    /**
     * A single character is kept unless it is a bracket or punctuation, so "," becomes null and
     * its field is dropped; longer values are stripped of punctuation and then cleaned by
     * BankRule.cleanValue.
     */
    private String normalizeValue(String valueStr) {
        String ret;
        if (valueStr.length() == 1) {
            if (PunctuationUtil.isBracketOrPunctuation(valueStr.charAt(0))) {
                ret = null;
            } else {
                ret = valueStr;
            }
        } else {
            String trimmedValueStr = PunctuationUtil.stripPunctuation(valueStr);
            ret = BankRule.cleanValue(trimmedValueStr);
        }
        return ret;
    }

    /**
     * A null specMap or recognition gives no card. The field named by the recognition's subtitle
     * is moved out of specMap into the subtitle so it is not listed twice; if specMap lacks that
     * key, the subtitle value is null. specMap itself is modified.
     */
    private CardBase buildCard(Map<String, String> specMap, Recognition recognition) {
        if (specMap == null || recognition == null) {
            return null;
        }

        CardBase cb = CardbaseFactory.creator(recognition.getCode());

        String subtitleKey = null;
        ValueSet subtitleValue = recognition.getSubTitle();
        if (subtitleValue != null) {
            subtitleKey = subtitleValue.getShowText();
        }

        if (subtitleKey != null) {
            Map<String, String> subtitle = new HashMap<String, String>(1);
            subtitle.put(subtitleKey, specMap.get(subtitleKey));

            specMap.remove(subtitleKey);
            cb.setSubTitle(subtitle);
        }

        String title = recognition.getTitle();
        Map<String, String> t = new HashMap<String, String>(1);
        t.put(title, "");
        cb.setTitle(t);

        cb.addData(specMap);
        cb.setFormattedType(recognition.getCode());

        cb.template = recognition.getCategory();
        cb.from = "standalone";
        return cb;
    }

    @Override
    public CardBase parseCard(String phoneNumber, String content) {
        if (!initialized) {
            synchronized (initialized) {
                if (!initialized) {
                    // initialized is set after initParser runs, so a failed init is not retried
                    // through this path; initParserAsync can still build a parser.
                    initParser();
                    initialized = true;
                }
            }
        }
        return parseStandalone(phoneNumber, content);
    }

    /**
     * Schedules a background build for the given types on the engine's executor; empty types or an
     * absent parser zip mean nothing is scheduled. The task takes the write lock, so parses that
     * hold the read lock finish first.
     */
    public void initParserAsync(String recognitionTypes) {
        if (TextUtils.isEmpty(recognitionTypes)) {
            return;
        }
        if (!ensureParserReady()) {
            return;
        }

        ParserInitTask task = new ParserInitTask(this, recognitionTypes);
        SmsParserEngine.getInstance(context).getExecutor().execute(task);
    }

    /**
     * Creates the parser directory if needed and copies the zip when missing or outdated. When the
     * zip is present it is unzipped on every call and the config store is created once. Returns
     * true only when the zip exists after the copy attempt.
     */
    protected boolean ensureParserReady() {
        File parserDir = new File(context.getFilesDir().getAbsolutePath() + "/parser");
        if (!parserDir.exists()) {
            parserDir.mkdirs();
        }
        File zip = new File(context.getFilesDir().getAbsolutePath() + "/parser/parser.zip");
        if (!zip.exists() || AssetsVersionCompare.isNewVersion(context, 4)) {
        	AssetsHelper.moveAssetsFile(context, "parser.zip", context.getFilesDir().getAbsolutePath() + "/parser");
        }
        if (zip.exists()) {
            ZipHelper.unzip(context.getFilesDir().getAbsolutePath() + "/parser/parser.zip", parserDir);
            if (configStore == null) {
                configStore = new TedParserHelper();
                configStore.init(context);
            }
            return true;
        }
        return false;
    }
}
