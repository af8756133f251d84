/*
 * Adapts the inherited text extractor to loan and repayment notices. The constructor sets a filter
 * pattern and adds lender names to the inherited reserved words. onBeforeParse trims trailing
 * promotional text before parsing. postProcess runs the base step and then drops a leading comma
 * from the first 交易类型 value. removeEmptyItems clears any result with too few items.
 */
package com.valvario;

import java.util.Collections;
import java.util.List;

public class LoanNoticeParser extends TextExtractor {
    public LoanNoticeParser(String s) {
        super(s);
        // Each negative lookahead exempts phrasing that real notices use. For example, 提醒您 is
        // filtered unless one of the listed repayment phrases follows it.
        filterRegex = "与对方确认|失败|提醒您(?!,小花花到点还款|的还款日期|:\\d+元已成功放款|不要忘记还款|于\\d+天后)|转让|未归还|解约|提醒日|不需要执行(?!自动还款)|恭喜您成功使用|已受理";
        String sourceNames = "360,普惠快捷,普惠快信,51人品贷,2345贷款王,2345金融,唯品会,瑞银信,达飞云贷,唯品金融,分期乐,魔法现金,苏宁,车贷中心,飞猪提醒,国美金融,瑞福德金融,什马金融,手机贷,宜人贷,恒易融,蘑菇街,广汽汇理,贝店,当当,51人品,乐米炫彩,人邮异步社区,贷上钱,mo9,上海嘉银,现代金融,弘高融资,钱站,原子贷,东方银谷,大众金融,给你花,纷信信用,马上消费金融,你我金融,1688,51返呗,51零用钱,51人品,58同城,8秒现金,91白条,qi速贷,sosock,Ucar优卡,爱钱进,爱施德,安徽移动和易购,安鲜达,帮你还,宝马金融,葆婴,奔驰金融,兵装财务公司,并连网络,波司登,玻璃宝,菠萝贷,布丁小贷,财滚滚,财通证券,翠蛙香,大江源晨汽车金融,贷款导航,贷你嗨,蛋花花,迪隆科技,点钟宝,叮咚钱包,东都休闲,东风日产汽车金融,发薪贷,凡普信,放心购,丰田金融,福特金融,功夫贷,国金宝,杭电云销,河北易付,河马科技,荷包金融,嗨钱网,金融壹账通,玖富万卡,聚诚惠鑫,快闪现金,坤鹏租赁,蓝领贷,联通信导小额,买单侠,米庄理财,名校白领贷,魔借,南方基金,南华基金,暖薪贷,拍拍贷,奇瑞金融,起名网,钱有路,且慢管家,钦点儿,去哪儿网,融360,上汽财务,上汽通用金融,狮子金融,石头理财,顺带财富,顺丰速运,苏宁众筹,淘车,万达网络金融,微点购,现金巴士,现金急速贷,现金借款,想买就买,小牛分期,小赢卡贷,携程网,信而富,雅堂金融,依家猫旗舰店,宜信公司,易方达,易行通,易积分,易钱庄,易融资本,益联益家,翼龙贷,银联商务,盈盈理财,悠融,友金所,有用分期,裕隆汽车金融,长安汽车金融,正保教育,中经汇通,中联重科,中南公司,中视购物,中银富登,自然堂,作业帮,360贷款导航,360借条,360你财富,百度,百度有钱花,佰仟金融,东方财富,分啦分期,分期提醒,还呗,京东,京东金融,快贷,快钱,微贷网,小米金融,壹钱包,支付宝,支付通,银联商务,马蜂窝,美团点评,网易考拉,神州专车,网鱼,亚马逊,长安金融,高速ETC,捷信公司,惠今分期,蚂蚁基金,兴业消费金融,阿里商旅,携程";
        Collections.addAll(reservedWords, sourceNames.split(","));
    }

    @Override
    public void onBeforeParse() {
        // Strip trailing advertisement text
        text = text.replaceAll("也可登录.*$", "");
        // The dot excludes line breaks and $ anchors at the end of input, so each pattern cuts
        // text only when its phrase sits on the last line.
        text = text.replaceAll("最后.天.抢.*$", "");
        text = text.replaceAll("福利来啦.*$", "");
    }

    @Override
    public void postProcess() {
        super.postProcess();

        List<String> itemValues = getItemValues("交易类型");
        if (null != itemValues && !itemValues.isEmpty()) {
            String value = itemValues.get(0);
            // Only one leading comma is removed from the first value: ",还款" becomes "还款", but
            // ",,x" keeps one comma.
            if (null != value && value.startsWith(",")) {
                itemValues.set(0, value.substring(1));
            }
        }
    }

    @Override
    public void removeEmptyItems() {
        // No base call is made here. A result with zero or one item is cleared; any larger result
        // is kept unchanged.
        if (items.size() <= 1) {
            reset();
        }
    }
}
