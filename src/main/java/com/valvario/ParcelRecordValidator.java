/*
 * Cleans parcel-notice text before parsing and vets the extracted key-value items, resetting the
 * whole result when a value looks wrong. onBeforeParse rewrites this.text with an ordered list of
 * literal and regex replacements. removeEmptyItems then trims trailing commas, deduplicates values
 * and runs the private checks, most of which call reset() on failure. postProcess strips fixed
 * head and tail fragments from the first 取件地址 value and drops conflicting 包裹数量 values. Both hooks
 * do nothing when items is null or empty, and otherwise end by calling the superclass version.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ParcelRecordValidator extends TextExtractor {
    /**
     * Values shorter than three characters are accepted as a 取件地址 only on an exact match with one
     * of these.
     */
    private static final String[] placeWords = {"房东", "门卫", "物管", "蜂巢", "鸟箱", "门口", "南门"};

    /**
     * A person-name value containing any of these substrings passes checkPersonName at once,
     * skipping the count, length, Chinese-only and name tests.
     */
    String[] companyWords = new String[]{
        "经理", "先生", "女士", "店", "学校", "公司", "超市", "圆通快递", "驿站", "百货", "代理点", "服务中心",
        "快乐惠", "中国体育彩票", "照相馆", "营业厅", "喜市多", "芙蓉兴盛", "国珍专营", "大众手机维修",
        "物流总汇", "便民服务部", "百世汇通快递", "天天快递", "华佗国药", "书报亭", "快递中心", "世纪华联",
        "博宇中学", "飞翔水站", "代购服务点", "代理", "韵达", "李姐", "内勤", "某", "网点", "快递室", "农村淘宝",
        "收发室", "快递柜", "商业街"
    };

    /**
     * Unlike companyWords, these pass only when the whole name equals an entry.
     */
    String[] signerWords = new String[]{
        "本人", "代理点", "前台", "同事", "唯品会", "保安", "门卫", "物业", "单位收发章", "小雅大师",
        "师院东门楼一楼中通", "物流", "小平副食", "台江年丰食品", "亚枫管业", "天地汇", "示例路1号(示例小区2号楼",
        "东河村清爽一夏冰淇淋", "继超电脑", "房东"
    };

    public ParcelRecordValidator(String filterRegex) {
        super(filterRegex);
        // Overwrites the field after super(filterRegex) has run, so the argument is seen only by
        // the superclass constructor.
        this.filterRegex = ("0Q群cc邮储银行|客户拒收|有待进一步核实|请中午[0-9\\:\\-]+到[\\u4e00-\\u9fa5]+或[0-9\\:\\-]+到[\\u4e00-\\u9fa5]+取快递|已签收并返单|客户拒付|交通违法业务|地址错误且无法联系|您不在单标收方地址|电话无法接通|地址无法查找收件人|电话无法接通|无法进入收件地址|不在单标收方地址|未能找到您|不取走按拒收返走|无法进入您所提供的派件地|登录密码|客户信息|未能找到您|安装服务|更改地址|已签收.*尽快来取|转运单号|续送|超区(?!自取|请您[\\u4e00-\\u9fa5]{0,10}及时与我联系)|未联系上|(?<!如遇)延迟|请.*见谅|将放置于|隔日|(?<!卖家已同意)退货|超期(?!收取\\d+元/天|退回|收费|\\d+小时)|(?<!有快递|超\\d{1,3}小时|自取|[当一二三四五六七八九十两0-9][日天]|到期|尚|超时)未取|第二批|公司规定|未派送成功|交由|自动上报|不方便收件|(?<!即将)取消(?!回XJ)|优惠券|邀您评价服务|竞聘管理岗|大客户异常工单|维修申请|您的其他[0-9\\-]+包裹已到达智能柜|开年红包派送中,送您|话费红包派送中");
    }

    @Override
    protected void resolveItems(TitledRule state) {
        super.resolveItems(state);
    }

    @Override
    protected void onBeforeParse() {
        // Replacements run in sequence on a local copy, so later patterns see earlier output; the
        // result is written back at the end.
        String text = this.text;
        text = text.replaceAll("由已签收签收", "已签收");
        text = text.replaceAll("代?收代收", "代收");
        text = text.replaceAll("他人收", "");
        text = text.replaceAll("签收签收", "签收");
        text = text.replaceAll("⑥", "6");
        text = text.replaceAll("快递员电话", "电话");
        text = text.replaceAll("按您的送货要求进行", "");
        // Drops the optional prefix and adds a leading space so the phrase stays apart from the
        // text before it.
        text = text.replaceAll("(?:大师兄|包裹侠)?已到驿站为您成功取货", " 已到驿站为您成功取货");
        text = text.replaceAll("其余快件正在努力派送中", "");
        text = text.replaceAll("温馨提示", "");
        text = text.replaceAll("凭短信", " 凭短信");
        text = text.replaceAll("对面中通代签", "对面 中通代签");
        text = text.replaceAll("寄出前请解除机器所有账号和密码\\(flyme,iCloud等\\)", "");
        // Moves an 11-digit number out of the parentheses: "(前台,12345678901)" becomes
        // "(前台),12345678901".
        text = text.replaceAll("\\(([\\u4e00-\\u9fa5]+),([0-9]{11})\\)", "\\($1\\),$2");
        text = text.replaceAll("拒收请在[0-9:]+之前回复", "");
        this.text = text;
    }

    @Override
    protected void removeEmptyItems() {
        // Null or empty items skip every check as well as the superclass call.
        if (this.items != null && this.items.size() != 0) {
            // A single extracted item is not enough to keep the result.
            if (this.items.size() < 2) {
                reset();
                return;
            }
            List<String> recipient = getItemValues("签收人");
            // An empty first 签收人 drops only that key instead of failing the record.
            if (recipient != null && !recipient.isEmpty() && "".equals(recipient.get(0))) {
                this.items.remove("签收人");
            }
            List<String> status = getItemValues("快递状态");
            if (status != null && !status.isEmpty()) {
                String val = status.get(0);
                if (val.endsWith(",")) {
                    // Drops only the trailing comma and keeps any inner ones.
                    status.set(0, val.substring(0, val.length() - 1));
                }
            }
            List<String> expressStatus = getItemValues("寄件状态");
            if (expressStatus != null && !expressStatus.isEmpty()) {
                String val = expressStatus.get(0);
                if (val.endsWith(",")) {
                    expressStatus.set(0, val.substring(0, val.length() - 1));
                }
            }
            // Deduplicating before rejectIfMultiValued lets repeated identical values such as [A,
            // A] collapse to [A] instead of triggering reset().
            removeDuplicateValues("联系电话");
            removeDuplicateValues("快递状态");
            removeDuplicateValues("寄件状态");
            removeDuplicateValues("提示");
            removeDuplicateValues("取件地址");
            rejectIfMultiValued("快递单号");
            rejectIfMultiValued("联系电话");
            rejectIfMultiValued("提示");
            checkPersonName("收件人");
            checkPersonName("派件员");
            checkPersonName("发件人");
            checkPersonName("签收人");
            checkPickupAddress();
            checkHint();
            checkTimeValue("取件时间");
            checkTimeValue("签收时间");
            checkTimeValue("派件时间");
            checkTrackingNumber();
            checkSingleCode("货号");
            checkPickupProof();
            List<String> phone = getItemValues("联系电话");
            if (phone != null && !phone.isEmpty()) {
                String val = phone.get(0);
                // A short phone value removes only the key, so "1234" is dropped while the record
                // is kept.
                if (val != null && val.length() < 5) {
                    this.items.remove("联系电话");
                }
            }
            // For the 取件提醒 subcategory, a record without 取件地址 is reset.
            if (this.state.getSubCategory() != null && this.state.getSubCategory().equals("取件提醒")) {
                if (!this.items.containsKey("取件地址")) {
                    reset();
                    return;
                }
            }
            super.removeEmptyItems();
        }
    }

    private void checkTrackingNumber() {
        checkSingleCode("快递单号");
    }

    /**
     * More than one value fails. For every key except 货号, a missing or one-character first value
     * also fails, so 货号 alone may be a single character.
     */
    private void checkSingleCode(String key) {
        if (this.items.containsKey(key)) {
            List<String> values = getItemValues(key);
            if (values != null && values.size() > 1) {
                reset();
                return;
            }
            if (!"货号".equals(key)) {
                String value = getFirstValue(key);
                if (value == null || value.length() < 2) {
                    reset();
                }
            }
        }
    }

    private void checkPickupProof() {
        List<String> pickCode = getItemValues("取件凭证");
        // When the list is non-null, its first element is read directly.
        if (pickCode != null) {
            if (pickCode.size() > 1) {
                reset();
                return;
            }
            // Spaces are removed first, so "12 34" is tested as "1234" and matches the code
            // pattern.
            String code = pickCode.get(0).replaceAll(" ", "");
            // Two or more digits, letters, hyphens or commas count as a literal code and are
            // accepted.
            if (code.matches("[0-9a-zA-Z-,]{2,}")) {
                return;
            }
            // Otherwise the value must end in one of the listed proof kinds, for example 身份证 or
            // 手机号后4位; anything else resets.
            if (!code.matches(".*(?:[证原]件|卡|短信|货号|复印件|身份证(?:或物流单号|明)?|(?:手机|单)号(?:码|后?[1-4一二三四]位)|编号|扫码|尾数|\\d号)$")) {
                reset();
            }
        }
    }

    private void checkTimeValue(String key) {
        if (items.containsKey(key)) {
            List<String> timeValues = getItemValues(key);
            if (timeValues != null && timeValues.size() > 1) {
                reset();
                return;
            }
            if (timeValues != null) {
                String val = timeValues.get(0);
                if (val == null || val.length() < 2) {
                    reset();
                    return;
                }
                if (val == null || val.contains(".")) {
                    reset();
                    return;
                }
                if (val == null || val.contains("[")) {
                    reset();
                    return;
                }
                // The value must be two or more characters from the allowed digits, separators and
                // time words, optionally followed by one of the fixed suffixes. For example,
                // "9:00-18:00" passes, while "9.00" has already failed on its dot.
                if (!val.matches("[或每天周星期今明后两一二三四五六七八九十内以之前间早晚上中下午年月日时分至点小前后半到整现在当号0-9\\:\\-\\/\\(\\) ~,]{2,}(?:开门,?[晚上0-9点]+关门|休息.小时\\)|下班前?|;下午[0-9一-点半]+之?前)?")) {
                    reset();
                    return;
                }
            }
        }
    }

    private void checkHint() {
        if (this.items.containsKey("提示")) {
            List<String> text = getItemValues("提示");
            if (text != null && text.size() > 1) {
                reset();
                return;
            }
            if (text != null) {
                String val = text.get(0);
                // Rejections follow the TextHelper results: an empty hint, or one that isBalanced
                // rejects, resets the record.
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
                // A trailing comma is trimmed in place rather than causing a reset.
                if (val.endsWith(",")) {
                    String newVal = val.substring(0, val.length() - 1);
                    List<String> values = getItemValues("提示");
                    if (values != null && !values.isEmpty()) {
                        values.set(0, newVal);
                    }
                }
            }
        }
    }

    private void checkPickupAddress() {
        if (this.items.containsKey("取件地址")) {
            List<String> address = getItemValues("取件地址");
            if (address == null) {
                reset();
                return;
            }
            if (address.size() > 1) {
                reset();
                return;
            }
            String val = address.get(0);
            if (!TextHelper.isBalanced(val)) {
                reset();
                return;
            }
            if (val.contains("  ")) {
                reset();
                return;
            }
            // A short value passes only as an exact placeWords entry: "门卫" passes, while "楼下"
            // resets.
            if (val.length() < 3) {
                if (!Arrays.asList(placeWords).contains(val)) {
                    reset();
                    return;
                }
            }
            // A digit from the set followed by 天, such as "3天", is rejected.
            if (val.matches("[一二三五六七八0-9]天")) {
                reset();
                return;
            }
            // find() rejects the address if any listed word appears anywhere in it; the lookahead
            // still lets 明天第一城 through.
            if (Pattern.compile("请|你|我|他|昨天|明天(?!第一城)|今天|上午|中午|下午|早上|晚上|晚点|姓名和电话").matcher(val).find()) {
                reset();
                return;
            }
        }
    }

    /**
     * The whitelist tests come before the count test, so a company-like first value is accepted
     * even when several names are present.
     */
    private void checkPersonName(String key) {
        List<String> names = getItemValues(key);
        if (names == null || names.isEmpty()) {
            return;
        }
        // Unwraps a parenthesised span, so "(前台)" is tested as "前台" and matches signerWords.
        String name = names.get(0).replaceAll("\\((.+)\\)", "$1");
        for (String companyWord : companyWords) {
            if (name.contains(companyWord)) {
                return;
            }
        }

        for (String signerWord : signerWords) {
            if (name.equals(signerWord)) {
                return;
            }
        }
        if (names.size() > 1) {
            reset();
            return;
        }
        // A remaining name must be two to four characters, all Chinese, accepted by isName and not
        // flagged by isNoise.
        if (name.length() > 4) {
            reset();
            return;
        }
        if (name.length() <= 1) {
            reset();
            return;
        }
        if (!TextHelper.isAllChinese(name)) {
            reset();
            return;
        }
        if (!isName(name)) {
            reset();
            return;
        }
        if (isNoise(name)) {
            reset();
        }
    }

    /**
     * Unlike checkSingleCode, a single value of any length passes here.
     */
    private void rejectIfMultiValued(String key) {
        if (this.items.containsKey(key)) {
            List<String> number = getItemValues(key);
            if (number != null && number.size() > 1) {
                reset();
            }
        }
    }

    /**
     * Keeps the first occurrence of each value in order, so [A, B, A] becomes [A, B]. The list is
     * pruned through its iterator, and the key's values are then set to the seen list.
     */
    private void removeDuplicateValues(String key) {
        if (!this.items.containsKey(key)) {
            return;
        }
        List<String> address = getItemValues(key);
        if (address != null && address.size() != 0) {
            List<String> seen = new ArrayList<>();
            for (Iterator<String> it = address.iterator(); it.hasNext(); ) {
                String val = it.next();
                if (!seen.contains(val)) {
                    seen.add(val);
                } else {
                    it.remove();
                }
            }
            items.get(key).setValues(seen);
        }
    }

    @Override
    protected void postProcess() {
        if (this.items != null && this.items.size() != 0) {
            List<String> address = getItemValues("取件地址");
            if (address != null && !address.isEmpty()) {
                // Only the first matching tail is stripped, once: "南门了," loses its comma but keeps
                // "了".
                String[] dirtyTail = new String[]{",", "了", "请速", "好几天"};
                String[] dirtyHead = new String[]{"了已送"};
                String val = address.get(0);
                if (val != null) {
                    for (int i = 0; i < dirtyTail.length; i++) {
                        if (val.endsWith(dirtyTail[i])) {
                            val = val.substring(0, val.length() - dirtyTail[i].length());
                            break;
                        }
                    }
                    // The head check runs after the tail check, so one value can lose both a tail
                    // and a head fragment.
                    for (int i = 0; i < dirtyHead.length; i++) {
                        if (val.startsWith(dirtyHead[i])) {
                            val = val.substring(dirtyHead[i].length());
                            break;
                        }
                    }
                    address.set(0, val);
                }
            }
            dedupeValues("取件凭证");
            List<String> packages = getItemValues("包裹数量");
            // Several package counts conflict, so the key is dropped while the rest of the record
            // is kept.
            if (packages != null && packages.size() > 1) {
                this.items.remove("包裹数量");
            }
            super.postProcess();
        }
    }
}
