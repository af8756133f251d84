/*
 * Turns one SMS (body, sender number, date) into an SmsEntity that holds an optional structured
 * card and a list of bubble entities. A lazily created singleton owns the parser lists. doInit
 * fills them from bit masks and prepares update threads, and the first parseResult call starts
 * those threads and waits for them. The public parse methods run a task on a TimedExecutor under a
 * timeout and fall back to a bare entity, so they never return null. parseResult tries the card
 * parsers in order and validates the card, then gathers bubbles, runs phone detection last on
 * masked text, drops covered duplicates, and can derive a card from the first bubble action.
 */
package com.calrorix.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.valvario.AbstractCardParser;
import com.valvario.AddressBubbleProvider;
import com.valvario.AssetUpdater;
import com.valvario.BlackListFilter;
import com.valvario.BubbleCardFactory;
import com.valvario.BubbleListTask;
import com.valvario.BubbleProvider;
import com.valvario.BubbleRecognizer;
import com.valvario.BubbleSmsPatchConfig;
import com.valvario.BusinessDictionary;
import com.valvario.CardParser;
import com.valvario.CardSmsPatchConfig;
import com.valvario.CrashCallback;
import com.valvario.DebugFlags;
import com.valvario.DictionaryManager;
import com.valvario.EngineCompletionTask;
import com.valvario.EngineInitTask;
import com.valvario.ExpressNumberParser;
import com.valvario.FileLogger;
import com.valvario.ListenerNotifyTask;
import com.valvario.ParseMessageTask;
import com.valvario.ParseResultTask;
import com.valvario.ParserManager;
import com.valvario.PerformanceTimer;
import com.valvario.PhoneNumberParser;
import com.valvario.PunctuationUtil;
import com.valvario.QuickReplyParser;
import com.valvario.SmsBubbleParser;
import com.valvario.SmsBubbleRepository;
import com.valvario.SmsCardRepository;
import com.valvario.SmsEntityParser;
import com.valvario.CardTextUtils;
import com.valvario.TimeReminderParser;
import com.valvario.TimedExecutor;
import com.valvario.UpdateDownloadManager;
import com.valvario.VerificationBubbleProvider;
import com.valvario.VerificationCodeBubbleProvider;
import com.calrorix.android.common.update.AssetsVersionCompare;
import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.data.bubbleAction.AbsOnActionClick;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.CarrierAction;
import com.calrorix.android.data.bubbleAction.VerificationCodeAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardHotel;
import com.calrorix.android.smscard.CardPlaneTicket_CH;
import com.calrorix.android.smscard.CardTrain_CH;
import com.calrorix.android.smsconfig.SmsConfig;
import com.calrorix.android.utils.TedSDKLog;
import com.calrorix.sdk.utils.TedAirportHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class SmsParserEngine extends SmsEntityParser {
    /**
     * The int constants are bit flags in two separate masks. VERIFICATION through ENG_VERIFICATION
     * feed parseTypes in updateParsers, and CARD_PATCH, CARD_STANDARD and CARD_PARSER feed
     * cardParsersType in updateCardParsers. That is why DB and CARD_PARSER can both be 4 without
     * clashing. ABROAD_TIME is 17, which is TIME plus VERIFICATION, so its test passes only when
     * both bits are set. DEFAULT_TYPES and CARD_ALL (65535) set every bit.
     */
    public static final int ABROAD_TIME = 17;
    public static final int BUBBLE_PATCH = 2048;
    public static final int CARD_ALL = 65535;
    public static final int CARD_PARSER = 4;
    public static final int CARD_PATCH = 1;
    public static final int CARD_STANDARD = 2;
    public static final String CATEGORY_REPLY_CODE = "107";
    public static final int DB = 4;
    public static final int DEFAULT_TYPES = 65535;
    public static final int EMAIL = 256;
    public static final int ENG_VERIFICATION = 4096;
    public static final int EXPRESS = 2;
    public static final boolean FILE_LOG = false;
    public static final int FLIGHT = 1024;
    public static final int MAP = 8;
    public static final int NONE = 0;
    public static final int PHONE = 64;
    public static final int PHONE_COMMON = 65;
    public static final int QUICK_REPLAY = 32;
    public static final int TIME = 16;
    public static final int TRAIN = 512;
    public static final String TRAIN_UNKNOWN = "unknown";
    public static final int URL = 128;
    public static final int VERIFICATION = 1;
    public static final int VERSION = 12;
    public static final String VERSION_DATE = "2017-11-10";

    private static final String TAG;

    // ==================== 单例 ====================
    private static volatile SmsParserEngine instance;

    /**
     * These are timeouts in milliseconds. defaultTimeout applies to parseMessage and
     * parseOutboxMsgWithBaseRule, and initTimeout applies to the initialisation task submitted by
     * initSync.
     */
    private static long defaultTimeout;
    private static long initTimeout;

    FileLogger fileLogger;
    private OnInitialiseListener initialiseListener;
    private final String bracketPattern;
    /**
     * When true, parseResult builds a card from the first bubble action whenever no valid card was
     * parsed. enableConvertBubbleToCardbase toggles it.
     */
    private boolean convertBubbleToCard;
    private boolean phoneCommon;
    private int cardParsersType;
    private boolean initialised;
    private boolean loaded;
    /**
     * Bit mask over the parse-type flags. It is 0 until setParseTypes or doInit runs, and 0 leaves
     * both bubble provider lists empty.
     */
    private int parseTypes;
    private boolean cardBaseParse;
    /**
     * baseBubbleProviders run before the card's own bubbles and bubbleProviders run after them.
     * outboxProviders serve only parseBaseBubbles. The two updater lists supply the init threads
     * and receive update listeners.
     */
    private List<BubbleProvider> bubbleProviders;
    private List<BubbleProvider> baseBubbleProviders;
    private List<CardParser> cardParsers;
    private List<BubbleProvider> outboxProviders;
    private List<AssetUpdater> cardUpdaters;
    private List<AssetUpdater> patchUpdaters;
    private ExceptionLog exceptionLog;
    private TimedExecutor executor;
    /**
     * Maps a formatted card type to the button-text fragment that marks an action for showType 2.
     * It is filled by initTimetableButtons.
     */
    private Map<String, String> timetableButtons;
    private boolean actionsFromCard;
    private AbsOnActionClick actionClick;
    /**
     * Set once the init threads have been started and joined, or once that attempt has failed. It
     * is guarded by initLock using double-checked tests in parseResult.
     */
    private Boolean initThreadsStarted;
    private final Object initLock = new Object();
    /**
     * Built by doInit but not started there. parseResult starts and joins them on the first parse.
     * Either may be null when its updater list is empty.
     */
    Thread patchInitThread;
    Thread cardInitThread;
    private Context context;
    private UpdateDownloadManager updateManager;

    static {
        TAG = "SmsParserEngine";
        defaultTimeout = 10000L;
        initTimeout = 20000L;
    }

    /**
     * These static accessors let code that holds an engine reference reach private state: base
     * bubble parsing, the initialised flag, doInit, the context and the listener.
     */
    public static List getBaseBubbles(SmsParserEngine engine, String body, String number) {
        return engine.parseBaseBubbles(body, number);
    }

    public static boolean isInitialised(SmsParserEngine engine) {
        return engine.initialised;
    }

    public static boolean setInitialised(SmsParserEngine engine, boolean initialised) {
        engine.initialised = initialised;
        return initialised;
    }

    public static void runInit(SmsParserEngine engine) {
        engine.doInit();
    }

    public static Context getContext(SmsParserEngine engine) {
        return engine.context;
    }

    public static OnInitialiseListener getInitialiseListener(SmsParserEngine engine) {
        return engine.initialiseListener;
    }

    // ==================== 私有构造函数 ====================
    private SmsParserEngine(Context pContext) {
        bracketPattern = "[\\[\\\u3010][^\\[\\]\\\u3010\\\u3011]+[\\]\\\u3011]";
        convertBubbleToCard = true;
        phoneCommon = false;
        cardParsersType = CARD_ALL;
        initialised = false;
        loaded = false;
        parseTypes = 0;
        cardBaseParse = true;
        // cardParsers is sized for three entries because updateCardParsers adds at most three
        // parsers. outboxProviders is a plain list because only initOutboxProviders appends to it.
        bubbleProviders = Collections.synchronizedList(new ArrayList<>());
        baseBubbleProviders = Collections.synchronizedList(new ArrayList<>());
        cardParsers = Collections.synchronizedList(new ArrayList<>(3));
        outboxProviders = new ArrayList<>();
        cardUpdaters = Collections.synchronizedList(new ArrayList<>());
        patchUpdaters = Collections.synchronizedList(new ArrayList<>());
        exceptionLog = new ExceptionLog();
        // The executor gets the same exceptionLog that the parse methods later fill with the
        // message body, so a logged failure carries the body being parsed.
        executor = new TimedExecutor("SmsParser", exceptionLog);
        timetableButtons = new HashMap<>();
        actionsFromCard = true;
        actionClick = null;
        initThreadsStarted = false;
        patchInitThread = null;
        cardInitThread = null;
        String tag = SmsParserEngine.TAG;
        TedSDKLog.begin(tag);
        printBuildInfo();
        // getInstance passes the application context when one exists, so the singleton does not
        // keep a short-lived Activity alive. ComManager is initialised with this same context.
        this.context = pContext;
        updateManager = UpdateDownloadManager.getInstance();
        ComManager.init(this.context);
        TedSDKLog.end(tag);
    }

    public void setPhoneCommon(boolean phoneCommon) {
        this.phoneCommon = phoneCommon;
    }

    /**
     * Stores the listener, makes sure the singleton exists with an application-level context, then
     * starts the asynchronous completion task on this instance. The value returned by getInstance
     * is not used here.
     */
    public void initialise(Context context, OnInitialiseListener listener) {
        String tag = SmsParserEngine.TAG;
        TedSDKLog.begin(tag);
        this.initialiseListener = listener;
        if (context.getApplicationContext() == null) {
            getInstance(context);
        } else {
            getInstance(context.getApplicationContext());
        }
        startInit();
        TedSDKLog.end(tag);
    }

    /**
     * Runs the initialisation task on the executor, bounded by initTimeout (20000 ms).
     */
    public void initSync() {
        EngineInitTask initTask = new EngineInitTask(this);
        executor.execute(initTask, initTimeout, exceptionLog);
    }

    /**
     * This is synchronized, and the loaded check makes repeat calls no-ops until release clears
     * loaded. It resets parseTypes to DEFAULT_TYPES on every full run, so a mask set earlier with
     * setParseTypes is replaced.
     */
    private synchronized void doInit() {
        if (loaded) {
            return;
        }
        initTimetableButtons();
        TedSDKLog.begin(SmsParserEngine.TAG);
        // This call must come before buildInitThread(patchUpdaters) below, because updateParsers
        // is what fills patchUpdaters. Likewise updateCardParsers fills cardUpdaters.
        setParseTypes(DEFAULT_TYPES);
        updateCardParsers();
        initOutboxProviders();
        String tag;
        // The loop attaches the context to every card and patch updater and queues its file
        // download before the init threads are built from the same lists. The lock held during
        // this is cardUpdaters only.
        synchronized (cardUpdaters) {
            for (AssetUpdater updater : cardUpdaters) {
                updater.attach(context);
                updateManager.downloadFiles(updater);
            }
            for (AssetUpdater updater : patchUpdaters) {
                updater.attach(context);
                updateManager.downloadFiles(updater);
            }
            patchInitThread = buildInitThread(patchUpdaters);
            cardInitThread = buildInitThread(cardUpdaters);
            BusinessDictionary.getInstance().copyDicIfNeeded(context);
            tag = SmsParserEngine.TAG;
            TedSDKLog.d(tag, "Version of LibYellowBubble: "
                    + AssetsVersionCompare.isNewVersion(context, AssetsVersionCompare.TYPE_YELLOW_BUBBLE));
            // When the bundled asset version reports as new, the stored version is updated so that
            // later checks compare against it.
            if (AssetsVersionCompare.isNewVersion(context, AssetsVersionCompare.TYPE_YELLOW_BUBBLE)) {
                TedSDKLog.d(tag, "Found New Version of LibYellowBubble");
                AssetsVersionCompare.updateVersion(context, AssetsVersionCompare.TYPE_YELLOW_BUBBLE);
            }
            SmsConfig.getInstance().init(context);
        }
        TedAirportHelper.getInstance().init(context);
        DictionaryManager.getInstance().init(context);
        BusinessDictionary.getInstance().init(context);
        // This is set last, so a run that throws before this point leaves loaded false and the
        // next call repeats the whole sequence.
        loaded = true;
        TedSDKLog.end(tag);
    }

    /**
     * Returns an unstarted thread that runs ListenerNotifyTask over the given updaters, or null
     * for a null or empty list. parseResult treats null as nothing to start.
     */
    public Thread buildInitThread(List<AssetUpdater> list) {
        if (list != null && !list.isEmpty()) {
            return new Thread(new ListenerNotifyTask(this, list));
        }
        return null;
    }

    // 卡片类型对应的时刻表/航班动态按钮文字
    private void initTimetableButtons() {
        // Keys are compared with CardBase.getFormattedType in markTimetableActions. Each value is
        // the text that an action's buttonText must contain.
        timetableButtons.put("06FF3AFF", "\u65f6\u523b\u8868");
        timetableButtons.put("06FF3BFF", "\u65f6\u523b\u8868");
        timetableButtons.put("06FF3EFF", "\u65f6\u523b\u8868");
        timetableButtons.put("06FFA5FF", "\u65f6\u523b\u8868");
        timetableButtons.put("07FF36FF", "\u822a\u73ed\u52a8\u6001");
        timetableButtons.put("07FF45FF", "\u822a\u73ed\u52a8\u6001");
        timetableButtons.put("07FF46FF", "\u822a\u73ed\u52a8\u6001");
        timetableButtons.put("070436FF", "\u822a\u73ed\u52a8\u6001");
        timetableButtons.put("07FFA7FF", "\u822a\u73ed\u52a8\u6001");
    }

    /**
     * Stores the mask and immediately rebuilds the bubble providers and patch updaters from it.
     */
    public void setParseTypes(int parseTypes) {
        this.parseTypes = parseTypes;
        updateParsers();
    }

    // 按类型位掩码构建气泡解析器
    private void updateParsers() {
        // All three lists are cleared before the mask is tested, so a mask of 0 leaves them empty.
        // In that case not even the SmsBubbleParser is added.
        baseBubbleProviders.clear();
        bubbleProviders.clear();
        patchUpdaters.clear();
        int types = this.parseTypes;
        if (types == 0) {
            return;
        }
        if ((types & VERIFICATION) == VERIFICATION) {
            baseBubbleProviders.add(VerificationBubbleProvider.getInstance());
        }
        if ((this.parseTypes & ENG_VERIFICATION) == ENG_VERIFICATION) {
            baseBubbleProviders.add(VerificationCodeBubbleProvider.getInstance());
        }
        if ((this.parseTypes & EXPRESS) == EXPRESS) {
            baseBubbleProviders.add(ExpressNumberParser.getInstance());
        }
        if ((this.parseTypes & BUBBLE_PATCH) == BUBBLE_PATCH) {
            // createEngine is called twice, once for the provider list and once for the updater
            // list.
            baseBubbleProviders.add(BubbleSmsPatchConfig.createEngine());
            patchUpdaters.add(BubbleSmsPatchConfig.createEngine());
        }
        // flags builds the SmsBubbleParser mask: 4 if PHONE is set, plus 2 for EMAIL, plus 1 for
        // URL. For example, DEFAULT_TYPES gives 4|2|1 = 7, and a mask with only URL and EMAIL
        // gives 3.
        int flags = 4;
        if ((types & DB) == DB) {
            bubbleProviders.add(SmsBubbleRepository.createEngine());
            patchUpdaters.add(SmsBubbleRepository.createEngine());
        }
        if ((this.parseTypes & MAP) == MAP) {
            bubbleProviders.add(AddressBubbleProvider.getInstance(context));
        }
        if ((this.parseTypes & TIME) == TIME) {
            bubbleProviders.add(TimeReminderParser.getInstance());
        }
        // The test uses the whole of ABROAD_TIME (16|1), so BubbleRecognizer is added only when
        // both TIME and VERIFICATION are set.
        if ((this.parseTypes & ABROAD_TIME) == ABROAD_TIME) {
            bubbleProviders.add(BubbleRecognizer.getInstance());
        }
        if ((this.parseTypes & QUICK_REPLAY) == QUICK_REPLAY) {
            bubbleProviders.add(QuickReplyParser.getInstance());
        }
        // flags starts at 4 and is zeroed when PHONE is absent, which drops the phone bit before
        // the email and URL bits are added.
        if ((types & PHONE) != PHONE) {
            flags = 0;
        }
        if ((types & EMAIL) == EMAIL) {
            flags |= 2;
        }
        // The SmsBubbleParser is always the last provider added. It is added for every non-zero
        // mask, even when its own flags end up 0.
        int parserFlags = (types & URL) == URL ? flags | 1 : flags;
        bubbleProviders.add(new SmsBubbleParser(parserFlags));
    }

    private void initOutboxProviders() {
        // Outbox parsing uses a fixed SmsBubbleParser mask of 7, the same value the flag
        // arithmetic in updateParsers gives for DEFAULT_TYPES.
        outboxProviders.add(new SmsBubbleParser(7));
    }

    /**
     * 获取单例实例
     */
    public static SmsParserEngine getInstance(Context context) {
        // Double-checked locking on a volatile field builds the engine once. Later calls return
        // the existing instance and ignore their context argument.
        if (instance == null) {
            synchronized (SmsParserEngine.class) {
                if (instance == null) {
                    if (context.getApplicationContext() == null) {
                        instance = new SmsParserEngine(context);
                    } else {
                        instance = new SmsParserEngine(context.getApplicationContext());
                    }
                }
            }
        }
        return instance;
    }

    public void setBubbleActionClick(AbsOnActionClick click) {
        actionClick = click;
    }

    public AbsOnActionClick getBubbleActionClick() {
        return actionClick;
    }

    /**
     * Logs a fixed block of build metadata at warning level. It runs once per engine, from the
     * constructor.
     */
    private void printBuildInfo() {
        StringBuilder builder = new StringBuilder("printBuildInfo:\n");
        builder.append(">>>>>>print buildInfo start<<<<<<\n");
        builder.append("SELF_DEFINED_VERSION:").append("1.7.240.0002_20230629101517_VENDOR").append("\n");
        builder.append("mvn_version:").append("1.7.240-VENDOR").append("\n");
        builder.append("mvn_groupId:").append("com.calrorix.contact").append("\n");
        builder.append("mvn_artifactId:").append("libYellowBubble").append("\n");
        builder.append("flavor:").append("vendor").append("\n");
        builder.append("sdk_name:").append("libYellowBubble_1.7.240-VENDOR").append("\n");
        builder.append("build_time:").append("20230629101517").append("\n");
        builder.append("vcs_version:").append("7b26e5c").append("\n");
        builder.append("card_parser_version:").append("cn.ted.sms:parser:4.3.272-opt-VENDOR").append("\n");
        builder.append(">>>>>>print buildInfo end<<<<<<");
        TedSDKLog.w(TAG, builder.toString());
    }

    private void updateCardParsers() {
        // Card parsers are tried in insertion order (patch config, standard repository,
        // ParserManager), and parseCard stops at the first non-null result. ParserManager is added
        // as a parser only, with no matching updater.
        synchronized (cardParsers) {
            cardParsers.clear();
            cardUpdaters.clear();
            if ((cardParsersType & CARD_PATCH) == CARD_PATCH) {
                cardParsers.add(CardSmsPatchConfig.createEngine());
                cardUpdaters.add(CardSmsPatchConfig.createEngine());
            }
            if ((cardParsersType & CARD_STANDARD) == CARD_STANDARD) {
                cardParsers.add(SmsCardRepository.createEngine());
                cardUpdaters.add(SmsCardRepository.createEngine());
            }
            if ((cardParsersType & CARD_PARSER) == CARD_PARSER) {
                cardParsers.add(ParserManager.getInstance(context));
            }
            return;
        }
    }

    /**
     * Stores the mask and rebuilds the card parsers and card updaters. The init thread built
     * earlier from cardUpdaters is not rebuilt.
     */
    public void setCardParsersType(int cardParsersType) {
        this.cardParsersType = cardParsersType;
        updateCardParsers();
    }

    /**
     * Creates the file logger and submits the completion task with no timeout, so initialise
     * returns without waiting for it.
     */
    private void startInit() {
        fileLogger = new FileLogger();
        EngineCompletionTask completionTask = new EngineCompletionTask(this);
        executor.execute(completionTask);
    }

    public SmsEntity parseMessageWithTimeOut(long msgId, String body, String number, long date, int timeout) {
        // Recording the body first means a failure logged through exceptionLog during this parse
        // reports the message text.
        exceptionLog.content = body;
        ParseResultTask task = new ParseResultTask(this, msgId, body, number, date);
        SmsEntity entity = executor.execute(task, timeout, exceptionLog);
        // When the executor yields no entity, a bare entity carrying only the four inputs is
        // returned, so callers never see null.
        if (entity == null) {
            entity = new SmsEntity();
            entity.setMsgId(msgId);
            entity.setBody(body);
            entity.setNumber(number);
            entity.setDate(date);
        }
        return entity;
    }

    /**
     * Same flow as parseMessageWithTimeOut, but with a different task type and the fixed
     * defaultTimeout of 10000 ms.
     */
    public SmsEntity parseMessage(long msgId, String body, String number, long date) {
        exceptionLog.content = body;
        ParseMessageTask task = new ParseMessageTask(this, msgId, body, number, date);
        SmsEntity entity = executor.execute(task, defaultTimeout, exceptionLog);
        if (entity == null) {
            entity = new SmsEntity();
            entity.setMsgId(msgId);
            entity.setBody(body);
            entity.setNumber(number);
            entity.setDate(date);
        }
        return entity;
    }

    /**
     * Normalises the body, parses with the given timeout, then overwrites the plane-ticket times
     * with the supplied departure and arrival instants.
     */
    public SmsEntity parseMessageWithTimeOutAirTravel(long departTime, long arriveTime, String timeZone, long msgId,
            String body, String number, long date, int timeout) {
        long currentTimeMillis = System.currentTimeMillis();
        // 短信时间在半小时内才采用，否则用当前时间
        long smsDate = currentTimeMillis > date && currentTimeMillis - date < 1800000L ? date : currentTimeMillis;
        SmsEntity entity = parseMessageWithTimeOut(msgId, normalizeAirTravelBody(body), number, smsDate, timeout);
        applyFlightTimes(departTime, arriveTime, timeZone, entity);
        return entity;
    }

    /**
     * Parses only when the whitelist is enabled, non-empty and contains caller as an exact
     * ';'-separated entry. For example, the list "a;b" with caller "b" parses. An empty caller, a
     * disabled or empty whitelist, or no match returns null.
     */
    public SmsEntity parseMessageWithTimeOutAirTravel(String caller, long departTime, long arriveTime, String timeZone,
            long msgId, String body, String number, long date, int timeout) {
        if (TextUtils.isEmpty(caller)) {
            return null;
        }
        if (SmsConfig.getInstance() != null && SmsConfig.getInstance().isAirTravelWhitelistEnabled()) {
            String whitelist = SmsConfig.getInstance().getAirTravelWhitelist();
            if (!TextUtils.isEmpty(whitelist)) {
                String[] allowed = whitelist.split(";");
                int found = 0;
                for (String item : allowed) {
                    if (caller.equals(item)) {
                        found = 1;
                        break;
                    }
                }
                if (found != 0) {
                    return parseMessageWithTimeOutAirTravel(departTime, arriveTime, timeZone, msgId, body, number,
                            date, timeout);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Inside the body, a run that starts and ends with a digit, with only digits, whitespace,
     * colons and dashes between, is replaced by ":". This happens only when the run follows a
     * fixed leading phrase and is followed by a fixed bracketed trailer that ends the body. An
     * empty body yields null, which is then parsed as a null body.
     */
    private String normalizeAirTravelBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            return body.replaceAll("(?<=\u5f53\u5730\u65f6\u95f4)[0-9][\\s0-9:\\-]*[0-9](?=\u3010\u822a\u65c5\u7eb5\u6a2a\u3011$)",
                    ":");
        }
        return null;
    }

    /**
     * The formatter uses the named time zone when one is given, otherwise SimpleDateFormat's
     * default zone. Only CardPlaneTicket_CH cards with a non-null data map are changed, and each
     * time is applied only when it is positive. departTime also replaces the card timestamp.
     */
    private void applyFlightTimes(long departTime, long arriveTime, String timeZone, SmsEntity entity) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        if (entity != null) {
            CardBase cardBase = entity.getCardBase();
            if (cardBase != null && cardBase instanceof CardPlaneTicket_CH) {
                Map<String, String> data = cardBase.getData();
                if (data != null) {
                    if (departTime > 0L) {
                        cardBase.setTimeStamp(departTime);
                        data.put("\u8d77\u98de\u65f6\u95f4", format.format(new Date(departTime)));
                    }
                    if (arriveTime > 0L) {
                        data.put("\u5230\u8fbe\u65f6\u95f4", format.format(new Date(arriveTime)));
                        ((CardPlaneTicket_CH) cardBase).setEndTimeLong(arriveTime);
                    }
                }
            }
        }
    }

    /**
     * Runs synchronously on the calling thread. This method is the full pipeline: lazy init
     * threads, then card, then bubbles, then card conversion, title and phone-number check.
     */
    public SmsEntity parseResult(long msgId, String body, String number, long date) {
        if (DebugFlags.DEBUG) {
            PerformanceTimer.start(number, body);
        }
        TedSDKLog.d(SmsParserEngine.TAG, "parseMessage start");
        // 首次解析前启动并等待数据初始化线程
        if (!initThreadsStarted) {
            synchronized (initLock) {
                if (!initThreadsStarted) {
                    try {
                        Thread patchThread = this.patchInitThread;
                        if (patchThread != null) {
                            patchThread.start();
                        }
                        Thread cardThread = this.cardInitThread;
                        if (cardThread != null) {
                            cardThread.start();
                        }
                        Thread runningPatchThread = this.patchInitThread;
                        if (runningPatchThread != null && runningPatchThread.isAlive()) {
                            this.patchInitThread.join();
                        }
                        Thread runningCardThread = this.cardInitThread;
                        if (runningCardThread != null && runningCardThread.isAlive()) {
                            this.cardInitThread.join();
                        }
                    } catch (Exception e) {
                        // Any exception is only logged, and initThreadsStarted is still set below,
                        // so the threads are never started again.
                        TedSDKLog.e(SmsParserEngine.TAG, e.getMessage());
                    }
                    initThreadsStarted = true;
                }
            }
        }
        SmsEntity entity = new SmsEntity();
        entity.setMsgId(msgId);
        entity.setBody(body);
        entity.setNumber(number);
        entity.setDate(date);
        // Both parsers are shared singletons whose reference time is set per message, so relative
        // times resolve against the SMS date.
        TimeReminderParser.getInstance().setReferenceTime(date);
        BubbleRecognizer.getInstance().setReferenceTime(date);
        long currentTimeMillis = System.currentTimeMillis();
        String tag = SmsParserEngine.TAG;
        TedSDKLog.d(tag, "Body length: " + (body == null ? 0 : body.length()));
        CardBase base = parseCard(body, number);
        TedSDKLog.d(tag, "cardBase spend time: " + (System.currentTimeMillis() - currentTimeMillis));
        if (base != null) {
            base.setMessage(body);
            base.setSign(PunctuationUtil.extractBracketed(body));
            // A card that fails isValidCard is dropped by setting base to null. Bubble parsing
            // then runs as if no card had been found.
            if (isValidCard(base)) {
                base.sort(this.context);
                entity.setCardBase(base);
                // Missing fields are filled only for cards that have a formatted type and a
                // non-zero sub type.
                if (base.getFormattedType() != null && base.getSubCardBaseType() != 0) {
                    base.fillMissingFiledIfNeed();
                }
                fillEndTimes(base);
            } else {
                base = null;
            }
        }
        if (DebugFlags.DEBUG) {
            PerformanceTimer.markCheckpoint();
        }
        long bubbleStartTime = System.currentTimeMillis();
        // parseBubbles may return null when nothing survives removeDuplicates, which is why the
        // result is null-checked.
        List<BubbleEntity> list = parseBubbles(body, number, base);
        TedSDKLog.d(tag, "bubble spend time: " + (System.currentTimeMillis() - bubbleStartTime));
        if (list != null) {
            entity.addBubbleEntities(list);
            entity.updateBubbleParent();
        }
        if (DebugFlags.DEBUG) {
            PerformanceTimer.markStageY();
        }
        // Conversion runs only when neither a parsed nor a validated card exists. It reads the
        // bubbles just added to the entity.
        if (base == null && convertBubbleToCard) {
            base = convertBubbleToCard(entity, body);
            if (base != null) {
                entity.setCardBase(base);
            }
        }
        if (base != null) {
            // buildTitle returns "" for a null or empty title map, and an empty title leaves the
            // entity's title unset.
            String title = buildTitle(base.getTitle());
            if (!TextUtils.isEmpty(title)) {
                entity.setTitle(title);
            }
        }
        // When the sender number counts as a phone number, any card is removed. The title and
        // bubbles set above stay on the entity.
        if (AbstractCardParser.isPhoneNumber(number)) {
            entity.setCardBase(null);
        }
        if (DebugFlags.DEBUG) {
            PerformanceTimer.stop();
        }
        return entity;
    }

    /**
     * Each end, arrive or check-out text is turned into milliseconds relative to the card's
     * timestamp, using CardTextUtils.toTimeMillis. Other card types are left unchanged.
     */
    private void fillEndTimes(CardBase base) {
        if (base instanceof CardPlaneTicket_CH) {
            CardPlaneTicket_CH ch = (CardPlaneTicket_CH) base;
            ch.setEndTimeLong(CardTextUtils.toTimeMillis(base.getTimeStamp(), ch.getEndTime()));
        } else if (base instanceof CardTrain_CH) {
            CardTrain_CH ch = (CardTrain_CH) base;
            ch.setArriveTimeLong(CardTextUtils.toTimeMillis(base.getTimeStamp(), ch.getArriveTime()));
        } else if (base instanceof CardHotel) {
            CardHotel hotel = (CardHotel) base;
            hotel.setOutTimeLong(CardTextUtils.toTimeMillis(base.getTimeStamp(), hotel.getOutTime()));
        }
    }

    /**
     * Uses only the first entry the iterator yields, joining value before key. For example, a map
     * holding key "K" with value "V" gives "VK".
     */
    private String buildTitle(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            if (iterator != null && iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                return (String) entry.getValue() + (String) entry.getKey();
            }
        }
        return "";
    }

    /**
     * A card is valid when getAllData has more than one entry and either a subtitle exists or
     * getData is null or has more than one entry. For example, two entries in allData, no subtitle
     * and a one-entry data map make the card invalid.
     */
    private boolean isValidCard(CardBase base) {
        if (base == null) {
            return false;
        }
        if (base.getAllData() != null && base.getAllData().size() > 1) {
            if (base.getSubTitle() != null) {
                return true;
            }
            Map<String, String> data = base.getData();
            return data == null || data.size() > 1;
        }
        return false;
    }

    /**
     * The first parser returning a non-null card wins, so the order set in updateCardParsers
     * decides priority.
     */
    private CardBase parseCard(String body, String number) {
        for (CardParser parser : cardParsers) {
            CardBase base = parser.parseCard(number, body);
            if (base != null) {
                return base;
            }
        }
        return null;
    }

    /**
     * Builds the entity directly and gets its bubbles from a task run under defaultTimeout. No
     * card parsing is done, and a null result leaves the bubble list empty.
     */
    public SmsEntity parseOutboxMsgWithBaseRule(long msgId, String body, String number, long date) {
        TedSDKLog.d(TAG, "parseOutboxMsgWithBaseRule start");
        SmsEntity entity = new SmsEntity();
        entity.setMsgId(msgId);
        entity.setBody(body);
        entity.setNumber(number);
        entity.setDate(date);
        BubbleListTask task = new BubbleListTask(this, body, number);
        List list = executor.execute(task, defaultTimeout, exceptionLog);
        if (list != null) {
            entity.addBubbleEntities(list);
        }
        return entity;
    }

    private List<BubbleEntity> parseBubbles(String body, String number, CardBase base) {
        List list = new ArrayList<>();
        // An empty or null body returns an empty list rather than null, before any provider runs.
        if (TextUtils.isEmpty(body)) {
            return list;
        }
        // A card with a formatted type and sub type 0 supplies all the bubbles itself. This path
        // also skips timetable marking and duplicate removal.
        if (base != null && base.getFormattedType() != null && base.getSubCardBaseType() == 0) {
            List<BubbleEntity> allBubbleEntity = base.getAllBubbleEntity();
            if (allBubbleEntity != null && allBubbleEntity.size() > 0) {
                list.addAll(allBubbleEntity);
            }
            return list;
        }
        for (BubbleProvider provider : baseBubbleProviders) {
            if (provider instanceof VerificationCodeBubbleProvider) {
                // 去掉首尾签名后仍含中文则跳过英文验证码识别
                String stripped = body.replaceAll("^[\\[\\\u3010][^\\[\\]\\\u3010\\\u3011]+[\\]\\\u3011]|[\\[\\\u3010][^\\[\\]\\\u3010\\\u3011]+[\\]\\\u3011]$",
                        "");
                // English code detection is skipped whenever a card exists, or when CJK ideographs
                // remain after one bracketed signature is stripped from each end. For example,
                // "[Sig]code 1234" becomes "code 1234", so the check runs.
                if (base != null || stripped != null && stripped.matches("[\\s\\S]*[\\u4e00-\\u9fa5][\\s\\S]*")) {
                    continue;
                }
            }
            List<BubbleEntity> result = provider.parseBubbles(body, number);
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        }
        // Card bubbles are inserted between the base providers and the remaining providers, which
        // fixes their place in the iteration order used by removeDuplicates.
        if (base != null && actionsFromCard) {
            List<BubbleEntity> allBubbleEntity = base.getAllBubbleEntity();
            if (allBubbleEntity != null && allBubbleEntity.size() > 0) {
                list.addAll(allBubbleEntity);
            }
        }
        for (BubbleProvider provider : this.bubbleProviders) {
            // Phone parsers are deferred to the pass below. The time reminder is skipped when the
            // whole body is four or more characters with no CJK ideograph.
            if (provider instanceof PhoneNumberParser
                    || provider instanceof TimeReminderParser && body.matches("[^\\u4e00-\\u9fa5]{4,}")) {
                continue;
            }
            // BubbleRecognizer runs only on bodies that have no CJK ideograph once the edge
            // signatures are removed.
            if (provider instanceof BubbleRecognizer) {
                String stripped = body.replaceAll("^[\\[\\\u3010][^\\[\\]\\\u3010\\\u3011]+[\\]\\\u3011]|[\\[\\\u3010][^\\[\\]\\\u3010\\\u3011]+[\\]\\\u3011]$",
                        "");
                if (stripped != null && stripped.matches("[\\s\\S]*[\\u4e00-\\u9fa5][\\s\\S]*")) {
                    continue;
                }
            }
            List<BubbleEntity> result = provider.parseBubbles(body, number);
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        }
        // 号码识别放在最后，已匹配的内容先屏蔽掉
        for (BubbleProvider provider : this.bubbleProviders) {
            if (!(provider instanceof PhoneNumberParser)) {
                continue;
            }
            // Only the first PhoneNumberParser in the list runs, on the body with all earlier
            // matches masked, so digits already claimed by another bubble are not matched again as
            // numbers. The parser is reset only when it produced results.
            List<BubbleEntity> result = provider.parseBubbles(maskMatchedWords(body, list), number);
            if (result != null && result.size() > 0) {
                list.addAll(result);
                provider.reset();
            }
            break;
        }
        // Timetable marking runs before duplicate removal, so the showType 2 it assigns counts in
        // the showType 3 checks only as not-3.
        markTimetableActions(base, list);
        return removeDuplicates(list);
    }

    /**
     * Applies only when a card exists and its formatted type is a key in timetableButtons. Every
     * action whose button text contains the mapped fragment gets showType 2, and so does its
     * bubble.
     */
    private void markTimetableActions(CardBase base, List<BubbleEntity> list) {
        if (base != null && list.size() > 0 && timetableButtons.containsKey(base.getFormattedType())) {
            for (BubbleEntity entity : list) {
                if (entity.getActions().size() > 0) {
                    for (ActionBase action : entity.getActions()) {
                        if (!TextUtils.isEmpty(action.buttonText)
                                && action.buttonText.contains(timetableButtons.get(base.getFormattedType()))) {
                            action.showType = 2;
                            entity.setShowType(2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each bubble's matched words are replaced at every occurrence by the same marker, in list
     * order. For example, with "123456" matched in "code 123456 call 95555", only the marker and
     * "95555" remain for phone detection.
     */
    private String maskMatchedWords(String body, List<BubbleEntity> list) {
        if (list != null && list.size() > 0) {
            for (BubbleEntity entity : list) {
                String matchedWords = entity.getMatchedWords();
                if (TextUtils.isEmpty(matchedWords)) {
                    continue;
                }
                body = body.replace(matchedWords, "\u25b2\u25b2\u25b2\u25b2");
            }
        }
        return body;
    }

    /**
     * Works on a copy and walks it from the end, so a later bubble is tested against everything
     * before it. Entries removed earlier can no longer cover anything. A null or empty input
     * returns null.
     */
    private List<BubbleEntity> removeDuplicates(List<BubbleEntity> list) {
        if (list != null && list.size() != 0) {
            List<BubbleEntity> copy = new ArrayList<>(list.size());
            copy.addAll(list);
            ListIterator<BubbleEntity> iterator = copy.listIterator(copy.size());
            while (iterator.hasPrevious()) {
                BubbleEntity entity = iterator.previous();
                // Bubbles with no matched words are never removed. For example, for two identical
                // bubbles A and B, B is removed because A covers it, and A then stays because B is
                // gone.
                if (entity != null && !TextUtils.isEmpty(entity.getMatchedWords()) && isCoveredByOther(entity, copy)) {
                    iterator.remove();
                }
            }
            return copy;
        }
        return null;
    }

    /**
     * Coverage always requires both bubbles to have the same non-empty first button text. The
     * other test depends on whether entity has id "-5".
     */
    private boolean isCoveredByOther(BubbleEntity entity, List<BubbleEntity> list) {
        for (BubbleEntity other : list) {
            if (other != null && other.getMatchedWords() != null && entity != null
                    && entity.getMatchedWords() != null && other != entity) {
                // In the "-5" case against a non-"-5" bubble, the texts must contain one another
                // in either direction and the other's span must lie inside entity's span. In
                // addition, entity must not have showType 3 and other must not come from source 3.
                if ("-5".equals(entity.getId()) && !"-5".equals(other.getId())) {
                    if (!other.getMatchedWords().contains(entity.getMatchedWords())
                            && !entity.getMatchedWords().contains(other.getMatchedWords()) || !isInside(other, entity)
                            || entity.getShowType() == 3 || other.getFrom() == 3) {
                        continue;
                    }
                    String text = getFirstButtonText(entity);
                    String otherText = getFirstButtonText(other);
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(otherText) && text.equals(otherText)) {
                        return true;
                    }
                    continue;
                }
                // In the general case, other's text must contain entity's, entity's span must lie
                // inside other's span, and neither may have showType 3.
                if (other.getMatchedWords().contains(entity.getMatchedWords()) && isInside(entity, other)
                        && entity.getShowType() != 3 && other.getShowType() != 3) {
                    String text = getFirstButtonText(entity);
                    String otherText = getFirstButtonText(other);
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(otherText) && text.equals(otherText)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the buttonText of the first action, or null when the bubble, its action list or that
     * first action is missing.
     */
    private String getFirstButtonText(BubbleEntity entity) {
        if (entity == null) {
            return null;
        }
        List<ActionBase> actions = entity.getActions();
        if (actions != null && !actions.isEmpty()) {
            ActionBase action = actions.get(0);
            if (action != null) {
                return action.buttonText;
            }
        }
        return null;
    }

    // inner 的匹配区间是否落在 outer 的匹配区间内
    private boolean isInside(BubbleEntity inner, BubbleEntity outer) {
        // Spans are index plus text length. For example, inner index 3 with length 4 spans 3..7,
        // which lies inside an outer span of index 0 with length 10 (0..10).
        int start = inner.getIndex();
        int end = inner.getIndex() + inner.getMatchedWords().length();
        int outerStart = outer.getIndex();
        int outerEnd = outer.getMatchedWords().length() + outerStart;
        return outerStart <= start && outerEnd >= end;
    }

    public void enableConvertBubbleToCardbase(boolean enable) {
        this.convertBubbleToCard = enable;
    }

    /**
     * Runs only the outbox providers, without card or phone masking, then removes duplicates. It
     * can therefore return null when no bubbles are found.
     */
    private List<BubbleEntity> parseBaseBubbles(String body, String number) {
        List list = new ArrayList<>();
        for (BubbleProvider provider : outboxProviders) {
            List<BubbleEntity> result = provider.parseBubbles(body, number);
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        }
        return removeDuplicates(list);
    }

    /**
     * Collects every action across all bubbles, and only the first one decides the card type. The
     * card is always built from the first bubble, which may not be the one owning that action.
     * Other action types return null.
     */
    private CardBase convertBubbleToCard(SmsEntity entity, String body) {
        List<BubbleEntity> allEntities = entity.getAllEntities();
        CardBase base = null;
        if (allEntities != null && allEntities.size() > 0) {
            List list = new ArrayList<>();
            for (BubbleEntity bubble : allEntities) {
                if (bubble.getActions() != null && bubble.getActions().size() > 0) {
                    list.addAll(bubble.getActions());
                }
            }
            if (list.size() <= 0) {
                return null;
            }
            ActionBase action = (ActionBase) list.get(0);
            BubbleEntity first = allEntities.get(0);
            if (action instanceof CarrierAction) {
                base = BubbleCardFactory.createExpressCard(first, action, body);
            } else if (action instanceof VerificationCodeAction) {
                // Only country codes 0 and 1 produce a card. Any other value leaves base null.
                if (action.getCountryCode() == 0) {
                    base = BubbleCardFactory.createCopyCodeCard(first, action, body);
                } else if (action.getCountryCode() == 1) {
                    base = BubbleCardFactory.createVerificationCard(first, action, body);
                }
            }
        }
        return base;
    }

    public void enableCardBaseParse(boolean enable) {
        this.cardBaseParse = enable;
    }

    /**
     * Clearing loaded lets the next doInit rebuild parsers and updaters. initThreadsStarted is not
     * cleared here.
     */
    public void release() {
        initialised = false;
        loaded = false;
    }

    /**
     * Tries the Chinese verification provider first and falls back to the code provider,
     * independent of parseTypes. It returns the first bubble found, or null.
     */
    public BubbleEntity parseVerification(String body, String number) {
        List<BubbleEntity> list = VerificationBubbleProvider.getInstance().parseBubbles(body, number);
        BubbleEntity entity;
        if (list != null && list.size() > 0) {
            entity = list.get(0);
        } else {
            List<BubbleEntity> codeList = VerificationCodeBubbleProvider.getInstance().parseBubbles(body, number);
            entity = codeList != null && codeList.size() > 0 ? codeList.get(0) : null;
        }
        return entity;
    }

    /**
     * Only updaters in the lists at call time receive the listener. Lists rebuilt later by
     * setParseTypes or setCardParsersType are not revisited by this call.
     */
    public void setOnUpdateListener(OnUpdateListener listener) {
        for (AssetUpdater updater : cardUpdaters) {
            updater.setUpdateListener(listener);
        }
        for (AssetUpdater updater : patchUpdaters) {
            updater.setUpdateListener(listener);
        }
        BlackListFilter.getInstance(context).setUpdateListener(listener);
    }

    /**
     * Delegates to ParserManager's asynchronous parser initialisation for the given type.
     */
    public void setParerType(String type) {
        ParserManager.getInstance(context).initParserAsync(type);
    }

    public void enableGetActionsFromCard(boolean enable) {
        actionsFromCard = enable;
    }

    public TimedExecutor getExecutor() {
        return executor;
    }

    /**
     * The generic parser entry point uses parseMessage, so it inherits its default timeout and its
     * non-null fallback.
     */
    @Override
    public SmsEntity parser(long msgId, String body, String number, long date) {
        return parseMessage(msgId, body, number, date);
    }

    public interface OnUpdateListener {
        void onDataUpdated();
    }

    public interface OnInitialiseListener {
        void onCompleted();
    }

    /**
     * A single shared instance serves as the executor's crash callback. Each parse overwrites
     * content with its own body, so concurrent parses see the latest body.
     */
    public static class ExceptionLog implements CrashCallback {
        public String content = "exception_log";

        @Override
        public String getLog() {
            return content;
        }

        /**
         * Clearing sets content to an empty string rather than back to its initial text.
         */
        @Override
        public void clear() {
            content = "";
        }
    }
}
