/*
 * Turns the raw text of a movie-ticket message into labelled items by configuring and driving the
 * TextExtractor base class. The constructor sets the blocked words, the filter regex and the brand
 * names that become excluded words. parse first opens the film-name trie, once per instance,
 * before delegating. onBeforeParse rewrites the text into forms the extractors can match.
 * runExtractors takes film names from the trie before the base extractors run. postProcess then
 * normalizes codes, merges date, weekday and time into one item, and calls reset() when the cinema
 * name, address or pickup place fails a shape check.
 */
package com.valvario;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MovieTicketParser extends TextExtractor {
    public static String FILM_NAME_KEY = "电影名";

    /**
     * Guards the one-time trie load in parse together with trieLock, using double-checked locking.
     */
    private volatile Boolean trieLoaded = false;
    private final Object trieLock = new Object();
    private String cinemaName = "";
    private Set<String> cinemaNames = new HashSet<>();

    public MovieTicketParser(String text) {
        super(text);

        blockedWords.add("10086,10010,10000");
        // Lookarounds narrow two terms: 抵用券 does not match when 院线通 comes right before it, and 有效期
        // does not match when 至观影当日 follows it.
        filterRegex = "(?<!院线通)抵用券|预售券|代金卷|抵值券|通兑票|退款|出票失败|无法接待美团用户|ATMOS影厅|CGV星聚汇重庆新牌坊|预售票已生效|科学中心(?!.*巨幕影院.*张票已定)|卖座网[23]D票已生效|购买.*的订单|团购|有效期(?!至观影当日)";
        brand = "微信电影票,娱票儿,格瓦拉,猫眼电影,时光网,百度,大众点评,网票网,淘宝网,腾讯科技,大麦网,美团网,淘宝电影,卖座网,星美电影,院线通,万达电影,蜘蛛网,抠电影,哈票网,百度糯米电影,淘票票,阿里旅行·去啊,阿里旅行,金逸影城,金逸电影,大地影院,CGV星聚汇影城,卢米埃,新世界影城,横店影视城,橙天嘉禾,耀莱影城,中影国际影城,掌上生活,星美票务,影店,横店电影,京东,VC电影,博影电影,中影电影,爱奇艺电影票,保利电影,CGV影城,百度糯米,东方福利网,凤凰佳影,乐影网,票时代,钱宝有票,星光电影城,逸票网,中影票务通,影豆,中影数字梦工坊,最美影视,中环影城,全票通,星美生活,新影通电影票,拉手网,网易,咪咕视讯,泰久信息,爱电影网,恒瑞网络,易得票,爱奇艺票务,美嘉影城,影火虫,小浦观影,美团,猫眼影院,横店影视,斗票网,翼支付出票,溪州影城,糯米电影票,交通银行信用卡,大眼睛票务,金保证,看购福利";
        // Each comma-separated brand name becomes a separate excluded word.
        Collections.addAll(excludedWords, brand.split(","));

        cinemaName = "星美国际影";
        Collections.addAll(cinemaNames, cinemaName.split(","));
    }

    @Override
    public void onBeforeParse() {
        // Must run before the next line, or that line would strip only the inner brackets and
        // leave 影院自助取票专区 in front.
        text = text.replaceAll("(影院自助取票专区\\[格瓦拉取票机\\])", "影院格瓦拉取票机");
        text = text.replaceAll("(\\[格瓦拉取票机\\])", "格瓦拉取票机");
        text = text.replaceAll("(\\[影院售票窗口\\])", "影院售票窗口");
        text = text.replaceAll("(\\[联和院线取票机\\])", "联和院线取票机");
        text = text.replaceAll("(\\[自助取票机\\])", "自助取票机");

        // Removes angle brackets around a pickup spot that sits between a place word and 取票, e.g.
        // 到<自助机>取票 becomes 到自助机取票.
        text = text.replaceAll("((?:影院|到|至)(?:内|现场)?(?:用)?.*)<(.*)>([^\\.,:!]*(?:进行|兑换|自助)?取票)", "$1$2$3");
        text = text.replaceAll("\\[([^,\\.]{2,})\\](取票)", "$1$2");

        // Drops alternative pickup instructions introduced by 或凭, lazily up to the first 取票
        // followed by punctuation, space or end; 或凭订单号 and 或凭序号 are kept.
        text = text.replaceAll("(或凭(?!订单号|序号).*?取票)(?=[,.!;\\s]|$)", "");

        text = text.replaceAll("(null)", "");
        text = text.replaceAll("(影院:)", "");

        text = text.replaceAll("(影院会员取票机]取票)", "影院会员取票机取票");

        text = text.replaceAll("(\\[星美自助取票机\\])", "星美自助取票机");

        text = text.replaceAll("(\"金逸影城\")", "金逸影城");

        text = text.replaceAll("\\((星美国际影城[- ].*店)\\)", "$1");
        text = text.replaceAll("\\((巨幕厅)\\)", "$1");

        text = text.replaceAll("(打印电影票进场观看)", "取票");

        text = text.replaceAll("(IMAXIMAX)", "IMAX");

        text = text.replaceAll("(如无法取票[^,\\.]+)", "");

        //Drops the store name that follows a hall name
        text = text.replaceAll("([0-9A-Za-z一二三四五六七八九十]{1,4}(?: )?(?:号)?(?:影)?厅(?:\\(.*?\\))?)([^,\\.]{2,}(?<!解忧杂货)店)", "$1");

        text = text.replaceAll("(请及时前往影院取票)", "");
        text = text.replaceAll("(收到本信息[0-6]?[0-9]分钟后方可取票)", "");

        text = text.replaceAll("(如遇机器故障.*[到至].*取票)", "");

        text = text.replaceAll("(取票码)\\[([0-9A-Za-z]{4,})\\]", "$1$2");

        text = text.replaceAll("(如遇取票机故障,可凭.*至.*取票)", "");
        text = text.replaceAll("(如遇取票故障咨询影院值班经理)", "");

        text = text.replaceAll("(国庆假期影院现场火爆)", "");

        text = text.replaceAll("(建议您至少提前[1一]小时到店取票)", "");
        text = text.replaceAll("(观影高峰建议提前[1一]小时取票)", "");

        text = text.replaceAll("(\\(数字\\))", "");
        text = text.replaceAll("(请携带暗语\"我爱QQ阅读\".*)", "");

        text = text.replaceAll("(预告.*上映)", "");
        text = text.replaceAll("(凭码.*进入指定兑换页面[^,\\\\.]+)", "");

        text = text.replaceAll("(1厅不对号入座.*\\.)", "");
        text = text.replaceAll("(\\(字母大写\\))", "");

        text = text.replaceAll("(或凭(?!订单号|序号)[^, \\\\.]+[至到].*?取票)(?=[,.!;\\s]|$)", "");
        text = text.replaceAll("(或者凭[^, \\\\.]+[至到].*?取票)(?=[,.!;\\s]|$)", "");
        text = text.replaceAll("(如遇故障.*[到至].*取票)", "");

        text = text.replaceAll("(到请至)", "到");

        //Replaces the comma inside parentheses with a space
        text = text.replaceAll("\\(([^()]*),([^()]*)\\)", "\\($1 $2\\)");

        text = text.replaceAll("(序列号)\\(([0-9]+)\\)", "$1$2");
        text = text.replaceAll("(验证码)\\(([0-9]+)\\)", "$1$2");
        text = text.replaceAll("(取票码[,: ][0-9A-Za-z]+)(.*影院)", "$1 $2");
        text = text.replaceAll("(影城[0-9A-Za-z]{1,2}楼)([0-9A-Za-z]{1,3}号厅)", "$1 $2");
        text = text.replaceAll("(院线通厅)", ",$1");
        // Drops the order number itself and leaves a comma before 影院地址.
        text = text.replaceAll("(订单号[0-9]+)[, ](影院地址)", ",$2");
        text = text.replaceAll("(序列号[0-9]+)[, ](影院地址)", ",$2");
        text = text.replaceAll("([座号])[, ](订单号[0-9]{5,8})", "$1,$2");

        text = text.replaceAll("(339电影城)", " $1");
        // Lines from here to 156 insert 厅 after a bare hall number so a hall is followed by the
        // seat row, e.g. "5 3排" becomes 5厅3排.
        text = text.replaceAll("(IMAX)[, ]?([0-9A-Z]{1,3})排([0-9A-Z]{1,3})座", "$1厅$2排$3座");
        text = text.replaceAll("([0-9A-Z]{1,3}[ ]+号)[, ]?([0-9A-Z]{1,3}排)", "$1厅$2");
        text = text.replaceAll("([0-9A-Z]{1,3})[, ]([0-9A-Z]{1,3}排)", "$1厅$2");
        // The lookbehind keeps a seat such as 5号 in 3排5号 from being taken for a hall.
        text = text.replaceAll("(?<![0-9A-Z]排)([0-9A-Z]{1,3}号)[, ]?([0-9A-Z]{1,3}排)", "$1厅$2");
        text = text.replaceAll("(VIP2)([A-Z]{1,3}排)", "$1厅$2");
        text = text.replaceAll("([0-9]{1,3}号4DX)", "$1厅");
        text = text.replaceAll("([0-9]{1,3}号4K)", "$1厅");
        text = text.replaceAll("(17\\.5.*影城)", " $1");
        text = text.replaceAll("\\(([0-9]{1,3})\\)(号厅)", " $1$2");
        // Joins a street number and a building number with a slash, e.g. 路12 3号 becomes 路12/3号.
        text = text.replaceAll("([道街路][0-9]{1,3}) ([0-9]{1,3}号)", "$1/$2");
        text = text.replaceAll("(祝您观影愉快!)", "");

        //Expands a list of seats in one row into one "排/座" entry per seat
        text = text.replaceAll("([0-9A-Z]{1,3})排([0-9A-Z]{1,3})", "$1排$2座");
        text = text.replaceAll("([0-9A-Z]{1,3})排([0-9A-Z]{1,3})[座号][,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[号座]",
                "$1排$2座,$1排$3座,$1排$4座,$1排$5座,$1排$6座");
        text = text.replaceAll("([0-9A-Z]{1,3})排([0-9A-Z]{1,3})[座号][,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[号座]",
                "$1排$2座,$1排$3座,$1排$4座,$1排$5座");
        text = text.replaceAll("([0-9A-Z]{1,3})排([0-9A-Z]{1,3})[座号][,/]([0-9A-Z]{1,3})[,/]([0-9A-Z]{1,3})[号座]",
                "$1排$2座,$1排$3座,$1排$4座");
        text = text.replaceAll("([0-9A-Z]{1,3})排([0-9A-Z]{1,3})[座号][, /]([0-9]{1,3})[座号]",
                "$1排$2座,$1排$3座");
        text = text.replaceAll("([A-Za-z0-9]区)[ ]([0-9A-Za-z一二三四五六七八九十]{1,4}(?: )?(?:号)?(?:影)?厅)",
                "$1$2");

        text = text.replaceAll("座座", "座");
        text = text.replaceAll("座厅", "座");
    }

    @Override
    public void removeEmptyItems() {
        super.removeEmptyItems();

        // Two or fewer items after the base cleanup are treated as a failed parse.
        if (items.size() <= 2) reset();

        boolean foundImperfect = false;
        for (Map.Entry<String, ValueSet> entry : items.entrySet()) {
            // Looks at the first value of each item only. A value with just one of the two
            // parentheses, e.g. A厅(3D, marks the result as imperfect.
            if ((!entry.getValue().getValues().get(0).contains("(") && !entry.getValue().getValues().get(0).contains(")")) ||
                    (entry.getValue().getValues().get(0).contains("(") && entry.getValue().getValues().get(0).contains(")"))) {
            } else {
                foundImperfect = true;
            }
        }

        if (foundImperfect) {
            reset();
        }
    }

    @Override
    public void postProcess() {
        super.postProcess();

        List<String> orderNo = this.getItemValues("订单号");
        List<String> verificationCode = this.getItemValues("验证码");
        List<String> ticketNo = this.getItemValues("取票码");

        List<String> date = this.getItemValues("日期");
        List<String> clock = this.getItemValues("时间");
        List<String> dayOfWeek = this.getItemValues("星期");

        List<String> fuzzyPhoneNumber = this.getItemValues("手机号码");
        List<String> backupPhoneNumber = this.getItemValues("手机尾号");
        List<String> fuzzyVoucherNo = this.getItemValues("凭证号");
        List<String> fuzzySequenceNo = this.getItemValues("序列号");

        // Stays zero, so every itemAt call below reads the first value of its item.
        int index = 0;
        if (!hasAnyValue(fuzzySequenceNo)) {
            removeItem("序列号");
        }

        if (!hasAnyValue(orderNo)) {
            removeItem("订单号");
        }

        if (!hasAnyValue(verificationCode)) {
            removeItem("验证码");
        }

        if (!hasAnyValue(ticketNo)) {
            removeItem("取票码");
        } else if (itemAt(ticketNo, index) == null || itemAt(ticketNo, index).length() == 0) {
        } else {
            //To deal with the case that "24013 ,"
            String text = this.itemAt(ticketNo, index).replaceAll(" ", "");
            if (text.endsWith(",")) {
                text = text.substring(0, text.length() - 1);
            }
            // Edits the list returned by getItemValues in place. The cleaned code is appended, so
            // with several values it moves to the end.
            ticketNo.remove(0);
            ticketNo.add(text);
        }

        if (!hasAnyValue(fuzzyPhoneNumber)) {
            removeItem("手机号码");
        }

        if (!hasAnyValue(backupPhoneNumber)) {
            removeItem("手机尾号");
        }

        // Built when any of the three parts has a value, from the first date, weekday and time
        // joined in that order.
        if (hasAnyValue(date, clock, dayOfWeek)) {
            this.items.put("观影时间", new ValueSet("观影时间",
                    toList(new String[]{joinWords(new String[]{itemAt(date, index), itemAt(dayOfWeek, index), itemAt(clock, index)})})));
        }

        normalizeVoucherNo(fuzzyVoucherNo);

        // Each check may call reset(), and dropAmbiguousFilmNames runs between them. An item that
        // is absent passes its check.
        checkCinemaAddress();
        dropAmbiguousFilmNames();
        checkPickupPlace();
        checkCinemaName();
    }

    private void checkCinemaName() {
        List<String> theater = this.getItemValues("电影院");
        // A first cinema value of 35 or more characters is rejected.
        if (theater != null && theater.size() > 0 && theater.get(0).length() >= 35) {
            reset();
        }
    }
    private void checkPickupPlace() {
        List<String> ticketLocation = this.getItemValues("取票处");
        if (this.items.containsKey("取票处") && ticketLocation != null && ticketLocation.size() > 0) {
            // A value of at most 22 characters must name a counter, machine, window, floor or
            // hall, e.g. 2楼 matches \d楼. Longer values are rejected outright.
            if (ticketLocation.get(0).length() <= 22) {
                String sub_regex = "([前柜]台|取票机|自助机?|窗口|售票处|终端机?|会员入口|馆内|[影剧][都院城]|\\d楼)";
                Pattern pattern = Pattern.compile(sub_regex);
                Matcher matcher = pattern.matcher(ticketLocation.get(0));

                if (!matcher.find()) {
                    reset();
                }
            } else {
                reset();
            }
        }
    }
    private void dropAmbiguousFilmNames() {
        List<String> filename = this.getItemValues(FILM_NAME_KEY);
        // Two or more film-name values count as ambiguous, so the item is removed and no reset
        // happens.
        if (filename != null && filename.size()>=2) {
            removeItem(FILM_NAME_KEY);
        }
    }
    private void checkCinemaAddress() {
        List<String> address = this.getItemValues("影院地址");
        if (this.items.containsKey("影院地址") && address != null && address.size() > 0) {
            // An address of at most 40 characters must contain a street, district or ring-road
            // marker followed by at least two characters that are not a comma or period.
            if (address.get(0).length() <= 40) {
                String sub_regex = "((?:[街区路道湾园]|[一二三四五六]环)[^,\\.]{2,}(?:[楼层区号])?)";
                Pattern pattern = Pattern.compile(sub_regex);
                Matcher matcher = pattern.matcher(address.get(0));

                if (!matcher.find()) {
                    reset();
                }
            } else {
                reset();
            }
        }
    }

    private void normalizeVoucherNo(List<String> fuzzyVoucherNo) {
        if (fuzzyVoucherNo == null || fuzzyVoucherNo.size() <= 0 || fuzzyVoucherNo.get(0) == null || fuzzyVoucherNo.get(0).length() == 0) {
            removeItem("凭证号");
        } else {
            // Removes every space, then moves the cleaned value to the end of the list, as with
            // the ticket code.
            String text = fuzzyVoucherNo.get(0).replaceAll(" ", "");
            fuzzyVoucherNo.remove(0);
            fuzzyVoucherNo.add(text);
        }
    }

    public List<String> findFilmNames() {
        List<String> names = RuleRegistry.searchPrefix(text, RuleRegistry.filmNameTrie);

        // Sorts longest first, so index 0 is the longest match.
        Collections.sort(names, new LengthComparator(this));
        if (names != null && names.size() > 0) {
            //Removes the longest matched film name from the text
            text = text.replace(names.get(0), " ");
        }

        return names;
    }

    @Override
    public void runExtractors(TitledRule regionSelectedRule) {
        // Must run before the base extractors, so they see the text with the title removed.
        List<String> filenameList = findFilmNames();

        super.runExtractors(regionSelectedRule);

        if (filenameList != null && filenameList.size() > 0) {
            // Put after the base extractors so it overrides any 电影名 they produced, and keeps only
            // the longest match.
            this.items.put("电影名", new ValueSet("电影名", new FirstFilmNameList(this, filenameList)));
        }
    }

    @Override
    public Recognition parse(String text, String sender) {
        if (!trieLoaded) {
            synchronized (trieLock) {
                if (!trieLoaded) {
                    // The flag is per instance.
                    //Opens the film-name trie once
                    if (DeployMode.DECENTRALIZED.equals(RuleRegistry.getMode())) {
                        // Only the decentralized mode opens the trie, yet the flag is set in every
                        // mode, so no later call retries.
                        RuleRegistry.openTrie("filmName.txt.trie");
                    }
                    trieLoaded = true;
                }
            }
        }

        return super.parse(text, sender);
    }
}
