/*
 * Cleans electricity-bill message text before extraction and then vets the extracted items,
 * discarding results that look too sparse or implausible. onBeforeParse normalizes the raw text.
 * resolveItems moves a day-level "月份" value to "抄表时间" before delegating. removeEmptyItems rejects
 * weak item combinations and runs the address, account-name, month and meter-reader checks, any of
 * which may call reset(). postProcess strips a trailing "客户" from account names. Each override
 * delegates to the TextExtractor version after its own work, except where removeEmptyItems returns
 * early.
 */
package com.valvario;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElectricityBillParser extends TextExtractor {
    /**
     * Any noise word anywhere in an address rejects it, while address suffixes only rescue
     * addresses shorter than three characters.
     */
    String[] noiseWords = new String[]{"请", "你", "我", "他", "昨天", "明天", "今天", "上午", "中午", "下午", "早上", "晚上"};
    String[] addressSuffixes = new String[]{"院", "村", "巷", "区", "县", "镇", "村", "乡", "路", "道", "街", "苑", "号", "楼"};
    /**
     * A block word anywhere in the first account name rejects it, but a stop word removes a name
     * only on an exact match.
     */
    String[] nameBlockWords = new String[]{"您", "方便", "截止", "欠", "电费", "地址", "由于", "我", "客户", "尊敬", "编号"};
    String[] nameStopWords = new String[]{"用户", "茶园"};

    /**
     * Constructs an instance of ElectricityBillParser
     */
    public ElectricityBillParser(String categoryName) {
        super(categoryName);
        filterRegex = "转出人民币|人民币|江苏农信|手机缴电费|银行客户|发行电费|实施自动停电|营业厅时间调整|电费电量通知单|调度信息|江苏省?电力";
    }


    /**
     * 此时有subCategory信息.
     */
    @Override
    protected void resolveItems(TitledRule subCategory) {
        // Only the first month value is inspected; when it ends in "日" and the subcategory is
        // "电费账单", the whole ValueSet, with all its values, moves to the "抄表时间" key.
        List<String> values = getItemValues("月份");
        if (values != null && !values.isEmpty()) {
            String month = values.get(0);
            ValueSet vs = items.get("月份");
            // 如果是月份,有多种形式, 直接看"日"结尾,那基本就是抄表时间了.
            if (month != null && month.endsWith("日")
                    && subCategory != null && subCategory.getName() != null &&
                    "电费账单".equals(subCategory.getName())
            ) {
                items.put("抄表时间", vs);
                items.remove("月份");
            }
        }
        // Runs after the rename, so the base resolution already sees "抄表时间" rather than "月份".
        super.resolveItems(subCategory);
    }

    /**
     * 在解析前如果发现这个地市很特殊只能特殊处理.
     */
    @Override
    protected void onBeforeParse() {
        // Spaces are stripped only from messages naming the Gansu power company; all other
        // messages keep their spacing.
        if (text.contains("甘肃电力") || text.contains("国网甘肃省电力公司")) {
            text = text.replaceAll(" ", "");
        }

        // Because "." does not match line breaks, this cuts only from the phrase to the end of its
        // own line.
        text = text.replaceAll("电费发行时间.*", "");
        text = text.replaceAll("尊敬的客户:您好,", "");
        text = text.replaceAll("你好", "");
        text = text.replaceAll("尊敬的客户您好", "");
        text = text.replaceAll("尊敬的供电客户", "");
        text = text.replaceAll("尊敬的电力客户", "");
        // Drops the "(1/2)" and "(2/2)" page markers of messages split in two.
        text = text.replaceAll("\\(1/2\\)", "");
        text = text.replaceAll("\\(2/2\\)", "");
        // 如有疑问,欲了解更多.致电.电力服务咨询热线.
        text = text.replaceAll("如有疑问.*致电.*咨询.*$", "");
        // "12.元" becomes "12元", so a dangling decimal point is not read as part of the amount.
        text = text.replaceAll("\\.元", "元");
        // 去除末尾括号中的日期时间.
        text = text.replaceAll("\\((?:(?:20[12][0-9]年)?[0-9]{1,2}月[0123]?[0-9][号日](?:[012]?[0-9]时)?|(?<![0-9])(?:20[12][0-9][\\-/])?[01]?[0-9][\\-/][0123]?[0-9])?\\s*(?:(?:(?<![0-9])[0-2]?[0-9]:[0-6]?[0-9]:?[0-6]?[0-9]?(?![0-9\\\\.\\\\-])|(?:[0-2]?[0-9][时点][0-6]?[0-9][分]?(?:[0-6]?[0-9]秒)?)))?\\)?$", "");
        // The added space sets the amount-due label apart from whatever text ran into it.
        text = text.replaceAll("本月应缴电费", " 本月应缴电费");
        Pattern invalidPatterns =
                Pattern.compile("欠费金额[0-9]+(?:\\.[0-9]+)?尊敬的用电客户您好");
        Matcher invalidMatcher = invalidPatterns.matcher(text);
        // An arrears amount running straight into a new greeting marks a garbled message, so the
        // whole text is swapped out.
        if (invalidMatcher.find()) {
            // 随便给一个没有意义的string.
            text = "啊啊啊啊啊";
        }
    }

    @Override
    protected void removeEmptyItems() {
        // With no items the method returns before super.removeEmptyItems is reached; each early
        // return below also skips the base pass.
        if (items == null || items.size() == 0) {
            return;
        }
        // A single item, or the listed two- and three-item combinations, carries only identifying
        // data without amounts, so reset() is called.
        if (items.size() < 2) {
            reset();
            return;
        }
        if (items.size() == 2) {
            if (items.containsKey("户号") && items.containsKey("户名")) {
                reset();
                return;
            }
            if (items.containsKey("户号") && items.containsKey("地址")) {
                reset();
                return;
            }
            if (items.containsKey("户号") && items.containsKey("月份")) {
                reset();
                return;
            }
            if (items.containsKey("户号") && items.containsKey("抄表员")) {
                reset();
                return;
            }
        }
        if (items.size() == 3) {
            if (items.containsKey("户号") && items.containsKey("月份") && items.containsKey("户名")) {
                reset();
                return;
            }
        }
        // 全部都是非核心信息的
        if (!items.containsKey("户号") && !items.containsKey("户名") && !items.containsKey("本期应缴") && !items.containsKey("欠费金额") && !items.containsKey("已缴电费") && !items.containsKey("充值金额")) {
            items.clear();
        }
        // 过滤掉核心信息为空的.
        if (!items.containsKey("户号") && !items.containsKey("本期应缴") && !items.containsKey("欠费金额") && !items.containsKey("已缴电费") && !items.containsKey("充值金额")) {
            items.clear();
        }

        // 这样一些附加规则处理之后, 一些非法字段就被删除了, 后面再根据内容来处理就好了.
        checkAccountName();
        checkAddress();
        filterMonth();
        checkMeterReader();

        // Reached even after a clear or a reset() in the checks above, because none of those
        // checks returns from this method.
        super.removeEmptyItems();
    }

    @Override
    protected void postProcess() {
        ValueSet vs = items.get("户名");
        if (vs != null) {
            List<String> values = vs.getValues();
            if (values != null && !values.isEmpty()) {
                // 去除尾部的"客户".
                ListIterator<String> eItr = values.listIterator();
                while (eItr.hasNext()) {
                    String value = eItr.next();
                    // Needs at least two characters before "客户": "ABC客户" becomes "ABC", while
                    // "A客户" is left as is.
                    value = value.replaceAll("(.{2,})客户$", "$1");
                    eItr.set(value);
                }
            }
        }
        super.postProcess();
    }

    /**
     * Calls reset() if the address value is missing, not unique, empty, unbalanced or contains a
     * double space, shaped like "N天", or holds a noise word.
     */
    private void checkAddress() {
        // 地址不应该太短
        if (items.containsKey("地址")) {
            List<String> values = getItemValues("地址");
            if (values == null) {
                reset();
                return;
            }
            if (values != null && values.size() > 1) {
                reset();
                return;
            }
            if (values != null) {
                String val = values.get(0);
                if (TextHelper.isEmpty(val)) {
                    reset();
                    return;
                }
                if (!TextHelper.isBalanced(val)) {
                    reset();
                    return;
                }
                if (val.contains("  ")) {
                    reset();
                    return;
                }

                // A one- or two-character address without any suffix loses its key, yet the checks
                // below still run on the same value.
                if (val.length() < 3) {
                    boolean found = false;
                    for (String addressSuffix : addressSuffixes) {
                        if (val.contains(addressSuffix)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        items.remove("地址");
                    }
                }
                // 地址形如"三天"的不是地址.
                if (val.matches("[一二三五六七八0-9]天")) {
                    reset();
                    return;
                }

                // 地址,发现有噪声
                for (String noiseWord : noiseWords) {
                    if (val.contains(noiseWord)) {
                        // 只要地址里面有一个词是噪声,就可以全部丢弃.
                        reset();
                        return;
                    }

                }
            }
        }
    }

    /**
     * 过滤月份
     */
    private void filterMonth() {
        // Only the first value is tested; "3-15" or "12-31" is a numeric range, not a month, so
        // the key is removed, while "3月" is kept.
        List<String> values = getItemValues("月份");
        if (values != null) {
            if (!values.isEmpty()) {
                String month = values.get(0);
                if (!TextHelper.isEmpty(month) && month.matches("(?<!\\d)[0-9]{1,3}\\-[0-9]{1,3}(?!\\d)")) {
                    items.remove("月份");
                }
            }
        }
    }

    /**
     * Names equal to a stop word are removed in place; if none are left the key goes, otherwise
     * the first name is tested.
     */
    private void checkAccountName() {
        if (items.containsKey("户名")) {
            List<String> values = getItemValues("户名");
            if (values != null) {
                Iterator<String> valuesIterator = values.iterator();
                while (valuesIterator.hasNext()) {
                    String name = valuesIterator.next();
                    for (String nameStopWord : nameStopWords) {
                        if (nameStopWord.equals(name)) {
                            valuesIterator.remove();
                        }
                    }

                }
            }
            if (values == null || (values != null && values.size() == 0)) {
                items.remove("户名");
            } else {

                String firstName = getFirstValue("户名");
                // 人名不应该有太多关联文字的.
                for (String nameBlockWord : nameBlockWords) {
                    if (firstName != null && firstName.contains(nameBlockWord)) {
                        reset();
                    }
                }
                // A one-character first name calls reset(); otherwise more than one surviving name
                // also does.
                if (firstName != null && firstName.length() <= 1) {
                    reset();
                } else {
                    values = getItemValues("户名");
                    if (values != null && values.size() > 1) {
                        reset();
                    }
                }
            }
        }
    }


    /**
     * Does nothing when there is no single meter-reader value.
     */
    private void checkMeterReader() {
        if (items.containsKey("抄表员")) {
            List<String> values = getItemValues("抄表员");
            if (values != null && values.size() > 1) {
                reset();
            } else {
                String name = null;
                if (values != null && !values.isEmpty()) {
                    name = values.get(0);
                }
                if (name == null) {
                    return;
                }
                // The name must be two or three characters, all Chinese: "李" or a four-character
                // string calls reset().
                if (!(name.length() <= 3 && name != null && name.length() > 1 && TextHelper.isAllChinese(name))) {
                    reset();
                } else {
                    // Even a well-formed name calls reset() unless isName accepts it and isNoise
                    // rejects it.
                    if (!isName(name) || isNoise(name)) {
                        reset();
                    }
                }
            }
        }
    }
}
