/*
 * Adapts the inherited text extractor to payment and account transaction notices. The constructor
 * sets a filter pattern and adds payment provider names to the inherited reserved words.
 * onBeforeParse cuts trailing promotional and timestamp text. removeEmptyItems runs a chain of
 * checks after parsing, each of which may clear the whole result and return early.
 */
package com.valvario;

import java.util.Collections;
import java.util.List;

public class PaymentNoticeParser extends TextExtractor {
    public PaymentNoticeParser(String content) {
        super(content);
        // The lookbehinds narrow the matches. 未归还 is ignored after a digit followed by 天, 已受理 is
        // ignored after 退款, and 白条 wording after 恭喜您成功使用 is exempt.
        filterRegex = "与对方确认|转让|(?<!\\d天)未归还|解约|提醒日|不需要执行(?!自动还款)|恭喜您成功使用(?!(?:全球购|京东)白条)|(?<!退款)已受理|修改了登陆密码";
        String sourceNames = "支付宝,财付通,蚂蚁微贷,蚂蚁花呗,拉卡拉,快钱,快贷,京东,京东金融,微信支付,翼支付,花呗,京东支付,蚂蚁借呗,芝麻信用,中国银联,省呗,连连支付,宝付支付,瑞银信,易宝支付,蚂蚁基金,通联支付,银联语音支付,银联商务,融宝支付,支付通,京东钱包,嘉联支付,钱宝支付,易极付-易生活,悦购电子券,树根支付,e乐充,零支付电子钱包,邮支付平台,翼支付新疆,财付通快捷支付,蚌埠翼支付,支付无忧乐享生活,口碑网,湖南翼支付,中金支付,环迅支付,中付支付,蚂蚁财富,快捷通支付,云奇付,蚂蚁聚宝,手机支付,微信支付,顺手付,翼钱包,扫呗,小米,丰田金融,11公积金,唯品金融,纵横理财,支付服务,掌钱-移动金融专家,新浪支付,人人贷借款,蚂蚁金服,万卡,网银在线,51即刻有,好分期,苏宁,神州买买车,还呗,小花钱包,沃钱包,招联金融,马上消费金融,即有分期,百度,佰仟金融,微贷网,买单侠,51零用钱,壹钱包,去哪儿网,零花宝,平安陆金所,携程,阿里旅行,卡卡贷,头条,58金融,众势信用,信用宝,中国石油,360借条";
        Collections.addAll(reservedWords, sourceNames.split(","));
    }

    @Override
    public void onBeforeParse() {
        // Strip trailing advertisement text
        text = text.replaceAll("您可.*$", "");
        text = text.replaceAll("最后.天.抢.*$", "");
        text = text.replaceAll("福利来啦.*$", "");
        text = text.replaceAll("推荐分\\d+期.*$", "");
        // This cuts a trailing run of digits, 年月日 and colons after 公司, so "…公司12:30" loses
        // "公司12:30".
        text = text.replaceAll("公司[0-9年月日:]+$", "");
    }

    @Override
    public void postProcess() {
        super.postProcess();
    }

    @Override
    public void removeEmptyItems() {
        // A result with zero or one item is cleared before any other check runs.
        if (items.size() <= 1) {
            reset();
            return;
        }
        List<String> itemValues = getItemValues("账户");
        // Two or more 账户 values clear the result.
        if (null != itemValues && itemValues.size() > 1) {
            reset();
            return;
        }
        // A time like "1/2" is not a real transaction time
        if (items.containsKey("交易时间") && items.get("交易时间").getValues().get(0).matches("1/[234]")) {
            items.remove("交易时间");
        }
        // A 交易提醒 result that holds only 账户 and 卡类型 carries no transaction and is cleared.
        if ("交易提醒".equals(state.getSubCategory()) && items.size() == 2 && items.containsKey("账户")
                && items.containsKey("卡类型")) {
            reset();
            return;
        }
        // This check runs after 交易时间 may have been removed. A result of 账户, 验证码 and a "1/2" time
        // therefore drops to two items and is cleared here.
        if (items.size() == 2 && (items.containsKey("校验码") || items.containsKey("验证码")) && items.containsKey("账户")) {
            reset();
        }
    }
}
