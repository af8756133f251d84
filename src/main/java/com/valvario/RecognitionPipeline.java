/*
 * Runs the whole recognition pass over one message and collects reminder entities. init must run
 * once before recognize, because rule numbers found in the text are mapped to positions in the
 * registered handler list. refTime should be set first too, since every parser receives it. reBase
 * normalizes the text, finds which rules occur, and tries combined range patterns through
 * DateReminderParser when a range separator is present. It then runs the time handlers, the two
 * date handlers and the active rule handlers, and each pass replaces consumed text with ▲ for the
 * next. The pattern and handler lists are fields that are cleared and refilled on each call.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.android.data.bubbleAction.TimeReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 *
 * Recognition pipeline for dates and time ranges
 */
public class RecognitionPipeline {

    /**
     * Order matters: rule n found in the text maps to the handler at index n-1, so rule 8 runs
     * MonthDayParser and rule 9 runs ShortDateParser.
     */
    private List<RangeParser> handlers = new ArrayList<RangeParser>();


    /**
     * Handlers for the rules found in the current text, with rule 10's handler moved to the front.
     */
    private List<RangeParser>  activeHandlers = new ArrayList<RangeParser>();

    private List<RangeParser> timeHandlers = new ArrayList<RangeParser>();

    private List<RangeParser> dateHandlers = new ArrayList<RangeParser>();

    /**
     * Range patterns handed to DateReminderParser; leadingPatterns holds the ones to be tried
     * first.
     */
    private List<String> patterns = new ArrayList<>();

    private List<String> leadingPatterns = new ArrayList<>();

    /**
     * Left at 0 unless setRefTime is called.
     */
    private long refTime;

    public void init(){
        if(handlers.isEmpty())
            register();
    }

    public void setRefTime(long refTime){
        this.refTime = refTime;
    }
    private void register() {
        handlers.add(new PatternDateParser());
        handlers.add(new SimpleFullDateParser());
        handlers.add(new AlternateFullDateParser());
        handlers.add(new AfternoonAdjustingDateParser());
        handlers.add(new DefaultMonthDateParser());
        handlers.add(new DayOfMonthValidatingParser());
        handlers.add(new DayOfMonthFilteringParser());
        handlers.add(new MonthDayParser());
        handlers.add(new ShortDateParser());
        handlers.add(new FullDateWithYearParser());
        handlers.add(new RelativeDayOffsetParser());

    }


    public List<BubbleEntity> recognize(String text) {
        List<BubbleEntity> result = new ArrayList<>();
        reBase(text,result);
        return result;
    }

    /**
     * Builds range patterns from every pair of found rules, then puts the patterns that start with
     * rule 10 ahead of the rest. For numList [3, 10] the final order is 10-10, 10-3, 3-3, 3-10.
     */
    public void initPatternsCombination(List<Integer> numList) {
        patterns.clear();
        leadingPatterns.clear();
        int[] temp = new int[2];
        addedSameRules.clear();
        combineString(numList,0,temp,0);

        if(numList.contains(10)){
            leadingPatterns.add(0,DateTimeRules.getPattern(10, 1) +
                    "\\s*(?:[~至到、\\-]|起[到至])\\s*" + DateTimeRules.getPattern(10, 1));
        }
        leadingPatterns.addAll(patterns);
        patterns.clear();
        patterns.addAll(leadingPatterns);
    }

    /**
     * Rules whose same-rule range pattern was already added in the current combination pass;
     * initPatternsCombination clears it.
     */
    private List<Integer> addedSameRules = new ArrayList<>();

    /**
     * Recursively fills result with each two-rule combination of list, in list order, and emits
     * patterns at depth 2. For a list of size 3, the loop bound lets the first slot take indices 0
     * and 1 and the second slot only later indices, giving the pairs (0,1), (0,2) and (1,2).
     */
    private void combineString(List<Integer> list, int start, int[] result, int len){
        if (len + 1 > result.length) {
            // addedSameRules stops a rule's same-rule pattern from being added again for a later pair.
            if(result[0] !=10 && !addedSameRules.contains(result[0])){
                patterns.add(DateTimeRules.getPattern(result[0], 1) +
                        "\\s*(?:[~\\-至到、\\—]|起[到至]|--|---)\\s*" +
                        DateTimeRules.getPattern(result[0], 1));
                addedSameRules.add(result[0]);
            }

            // Rule 10 uses a narrower separator set, without the — character and the -- and ---
            // alternatives. The ordering that puts rule 10 first goes to leadingPatterns.
            if(result[0] == 10) {
                leadingPatterns.add(DateTimeRules.getPattern(result[0], 1) +
                        "\\s*(?:[~至到、\\-]|起[到至])\\s*" + DateTimeRules.getPattern(result[1], 1));
                patterns.add(DateTimeRules.getPattern(result[1], 1) +
                        "\\s*(?:[~至到、\\-]|起[到至])\\s*" + DateTimeRules.getPattern(result[0], 1));
            }else if(result[1] == 10){
                patterns.add(DateTimeRules.getPattern(result[0],1) +
                        "\\s*(?:[~至到、\\-]|起[到至])\\s*" + DateTimeRules.getPattern(result[1],1));
                leadingPatterns.add(DateTimeRules.getPattern(result[1],1) +
                        "\\s*(?:[~至到、\\-]|起[到至])\\s*" + DateTimeRules.getPattern(result[0],1));
            }else {
                patterns.add(DateTimeRules.getPattern(result[0], 1) +
                        "\\s*(?:[~\\-至到、\\—]|起[到至]|--|---)\\s*" +
                        DateTimeRules.getPattern(result[1], 1));
                patterns.add(DateTimeRules.getPattern(result[1], 1) +
                        "\\s*(?:[~\\-至到、\\—]|起[到至]|--|---)\\s*" +
                        DateTimeRules.getPattern(result[0], 1));
            }

            if(result[1] !=10 && !addedSameRules.contains(result[1])){
                patterns.add(DateTimeRules.getPattern(result[1], 1) +
                        "\\s*(?:[~\\-至到、\\—]|起[到至]|--|---)\\s*" +
                        DateTimeRules.getPattern(result[1], 1));
                addedSameRules.add(result[1]);
            }

            return;
        }

        for (int i = start; i < list.size() + len + 1 - result.length; i++) {
            result[len] = list.get(i);
            combineString(list, i + 1, result, len + 1);
        }
    }



    private List<BubbleEntity> reBase(String text,List<BubbleEntity> result){
        String normalized = normalize(text);
        List<BubbleEntity> temp_list_window = new ArrayList<>();
        List<DateToken> patternLists = DateTimeRules.getChineseDateTimeRules();
        List<Integer> numList = new ArrayList<>();

        for(int i = 0,length=patternLists.size();i < length ;i++){
            DateToken dateToken = patternLists.get(i);
            // A rule counts as present when its pattern is found anywhere in the normalized text,
            // so its text must be in DateTimeRules.patternStrings.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(dateToken.getText())].matcher(normalized);

            if(matcher.find())
                numList.add(dateToken.getIndex());
        }
        // With no rule found nothing is parsed, not even the time rules.
        if(numList.size() == 0)
            return result;

        // String.split drops trailing empty strings, so the text counts as a range only when a
        // separator is followed by more text.
        String[] rangeParts = normalized.split("～|~|\\-|至|到|、|\\—|起到|起至|--|---");//检查是否含有时间段分隔符
        if(rangeParts.length > 1){

            // A single found rule gives one pattern that pairs it with itself.
            if(numList.size() == 1){
                Integer number = numList.get(0);
                String patternString = DateTimeRules.getPattern(number,1);
                patterns.clear();
                if(number == 10){
                    patterns.add(patternString +
                            "\\s*(?:[~至到、\\-]|起[到至])\\s*" + patternString);
                }else {
                    patterns.add(patternString +
                            "\\s*(?:[~\\-至到、\\—]|起[到至]|--|---)\\s*" + patternString);
                }

            }else {
                initPatternsCombination(numList);
            }
        }
            activeHandlers.clear();

            if(patternLists.size() != 0)
                for(Integer rule : numList){
                    // Rule numbers must lie between 1 and the handler count, or get throws. Rule
                    // 10 is inserted at the front so its handler runs first.
                    if(rule == 10) {
                        activeHandlers.add(0,handlers.get(9));
                    }else {
                        activeHandlers.add(handlers.get(rule-1));
                    }
                }

        DateReminderParser dateReminderParser = new DateReminderParser();

        // When range extraction runs, it sees the normalized text first and returns what remains
        // for the single-point passes.
        String remaining = rangeParts.length > 1
                ? dateReminderParser.extractReminders(activeHandlers, patterns, temp_list_window, normalized, refTime)
                : normalized;
        remaining = applyTimeRules(remaining,temp_list_window);
        remaining = applyDateRules(remaining,temp_list_window);

        // Each handler is called with specifiedTime -1, so the parsers base their dates on
        // refTime.
        if(!activeHandlers.isEmpty()){
            for(RangeParser rp : activeHandlers){
                rp.setFlag(false);
                List<BubbleEntity> parsed = rp.parseRange(remaining, refTime,-1);
                if(parsed != null &&  !parsed.isEmpty()){
                    //当前规则匹配
                    temp_list_window.addAll(parsed);
                    //已经处理过的字符串不再处理
                    remaining = replaceMatches(parsed,remaining);
                }
            }
        }
        if(!temp_list_window.isEmpty()){
            //总匹配(添加body)
            for(BubbleEntity be:temp_list_window){
                List<ActionBase> list = be.getActions();
                if(list == null || list.isEmpty())
                    continue;
                // The first action of each entity must be a TimeReminderAction; its body is set to
                // the raw, unnormalized input.
                TimeReminderAction tra = (TimeReminderAction) list.get(0);//第一项就是
                tra.setBody(text);
            }

            result.addAll(temp_list_window);
            temp_list_window.clear();
        }
        return result;
    }


    /**
     * YearMonthDayParser runs before DateTimeRangeParser on the text the time rules left. Both
     * return non-null lists, which the size check needs.
     */
    private String applyDateRules(String text,List<BubbleEntity> result){
        dateHandlers.clear();
        List<BubbleEntity> temp_result = new ArrayList<>();
        dateHandlers.add(new YearMonthDayParser());
        dateHandlers.add(new DateTimeRangeParser());

        for(RangeParser rp : dateHandlers){
            List<BubbleEntity> temp_list = rp.parseRange(text,refTime,-1);
            if(temp_list.size() != 0){
                temp_result.addAll(temp_list);
                text = replaceMatches(temp_list,text);
            }
        }
        result.addAll(temp_result);

        return text;
    }

    /**
     * Day ranges, retention phrases, month-plus-weekday forms, fixed phrases and flight codes are
     * replaced by ▲, the same mark replaceMatches uses for consumed text.
     */
    private String normalize(String text) {
        text = text.replaceAll("[0-9]+[-至到/][0-9]+[天日][内后]", "▲");
        text = text.replaceAll("保留[至到]第[0-9零一二三四五六七八九十〇两]天(?:早上|上午|中午)?[0-9]+点?","▲");

        text = text.replaceAll("[1-9一二三四五六七八九十]+月周[1-7一二三四五六七日末天]","▲");//4月周二

        text = text.replace("多一点","▲");
        text = text.replace("少一点","▲");
        text = text.replace("今日头条”","▲");
        text = text.replace("今日关注","▲");
        text = text.replace("今日资讯","▲");
        text = text.replace("光明日报","▲");

        //航班/航空
        text = text.replace("明日航空","▲");
        text = text.replaceAll("航[a-zA-Z]{1,3}\\d{2,4}/","▲");
        text = SmsBubbleParser.normalizeUrls(text);
        text = SmsBubbleParser.stripSeparators(text);
        return text;
    }

    private String applyTimeRules(String text,List<BubbleEntity> result){
        timeHandlers.clear();
        List<BubbleEntity> temp_result = new ArrayList<>();
        timeHandlers.add(new LongDateBubbleParser());
        timeHandlers.add(new ShortDateBubbleParser());
        timeHandlers.add(new HourRecognizer());
        timeHandlers.add(new PeriodRecognizer());
        timeHandlers.add(new ClockRecognizer());
        timeHandlers.add(new OffsetTimeRecognizer());
        timeHandlers.add(new FuzzyTimeRecognizer());


        // Handlers run in list order, each on the text left by the ones before; a null or empty
        // result leaves the text unchanged.
        for(RangeParser rp : timeHandlers){
            List<BubbleEntity> temp_list = rp.parseRange(text,refTime,-1);
            if(temp_list==null||temp_list.size() == 0)
                continue;
            temp_result.addAll(temp_list);
            text = replaceMatches(temp_list,text);

        }
        result.addAll(temp_result);

        return text;
    }



    /**
     * Every action is cast to DateReminderAction. String.replace then masks every occurrence of
     * its matchWorld, including identical text outside the matched span.
     */
    private String replaceMatches(List<BubbleEntity> list,String text){
        for(BubbleEntity be : list){
            List<ActionBase> temp = be.getActions();
            for(ActionBase a : temp) {
                DateReminderAction dra = (DateReminderAction) a;
                text = text.replace(dra.matchWorld, "▲");
            }
        }
        return text;
    }



}
