/*
 * Extracts fields from group-buying and coupon messages. The constructor fills the inherited word,
 * regex and brand settings. onBeforeParse then rewrites the text so its fields parse as whole
 * segments. removeEmptyItems and postProcess check the extracted items and call reset on a field
 * starting with a filler word, a missing required field for the category, or a date field without
 * date characters. postProcess also splits comma-joined code values into separate entries.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SmsCouponParser  extends TextExtractor {

    public SmsCouponParser(String a){
        super(a);
        blockedWords.add("10086,10010,10000");
        filterRegex="新人专享|账户密码|密码已被重置|恭喜您中奖了|免费领取|团单|即可获得满|满返券有效期可能不同|团购单方案|小糯秘密发放|原路退回到|已过期|账号|邮箱|申请资料|试吃活动|入住|房型|用餐时间|或致电|致电酒店";
        brand="美团网,大众点评,美团,窝窝团,百度糯米,美团点评,折800,拼多多,要出发&美团,生活半径网,洛宁美团团购,员工团购网,美味不用等,瑞幸咖啡";
        // Each comma-separated brand name becomes a separate entry in excludedWords.
        String[] names = brand.split(",");
        Collections.addAll(excludedWords, names);
    }

    @Override
    public void onBeforeParse() {
        // Each step reassigns text, so later patterns see the output of the earlier ones.
        this.text = text.replaceAll("(\")", "");
        this.text = text.replaceAll("(商家电话:\\(暂无门店电话\\))","");
        // One pass labels only one more code in a comma list, because replaceAll does not rescan
        // replaced text: 序列号:1234,5678,9012 becomes 序列号:1234,序列号:5678,9012, and a second pass is
        // needed for 9012. The seven passes cover a chain of up to eight codes.
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("(序列号?[: 为])([0-9 ]{4,}),([0-9 ]{4,})", "$1$2,$1$3");
        this.text = text.replaceAll("\\[(支付宝)\\]", "$1");
        // Adds the missing unit, e.g. 剩2未消费 becomes 剩2份未消费; the next step collapses any doubled
        // unit.
        this.text = text.replaceAll("(剩[0-9]{1,3})(未消费)","$1份$2");
        this.text = text.replaceAll("(份份)","份");
        this.text = text.replaceAll("\\[(免费体验)\\]", "");
        this.text = text.replaceAll(",(2D/3D)", "$1");
        // Replaces the comma between the purchased item and its verification clause with a slash
        // so both stay in one segment.
        this.text = text.replaceAll("(购买的?(?:项目)?[^,]{2,}),([^,]{2,}于[^,]{4,}验证了?[0-9]{1,3}份?)", "$1/$2");
        this.text = text.replaceAll("可兑(团购验证)", "$1");
        this.text = text.replaceAll("(^\\[?(?:大众点评)?(?:美团[网]?)?\\]?)\\[([^,\\.\\[]{2,})\\]([^,\\.]{2,}\\:价值[0-9\\.]{1,}元代金券)", "$1$2$3");
        this.text = text.replaceAll("\u5c31\u8981([\u5230\u8fc7]\u671f)", "$1");
        // Turns dotted dates into slashed ones, e.g. 2019.3.15 becomes 2019/3/15.
        this.text = text.replaceAll("(20[12][0-9])[\\.]([0-9]{1,2})[\\.]([0123][0-9])", "$1/$2/$3");
        this.text = text.replaceAll("(购买[的了])([^,]{4,})(?:,)([^,]{4,})(?:可兑)?(团购验证了?)([0-9]{1,3}份)", "$1$2/$3$4$5");
        this.text = text.replaceAll("(已?于[^,\\.]{2,}消费[^,\\.]{2,}),([^,\\.]{2,}份)","$1/$2");
        // Does the same for short dates after a validity label: 有效期至3.15 becomes 有效期至3/15.
        this.text = text.replaceAll("(有效期截?[止至到])([0-9]{1,2})\\.([0-9]{1,2})", "$1$2/$3");
        // Inserts a space between the two ones, e.g. 3选11 becomes 3选1 1.
        this.text = text.replaceAll("([0-9一二三四五六七八九]{1,2})(选)([1一])([1一])", "$1$2$3 $4");
        this.text = text.replaceAll("^([^,]{2,})\\[([^,]{2,})\\]([^,]{2,})(共[0-9]{1,3}份)", "$1$2$3$4");
        // From here on the steps delete forwarding numbers, validity notes, unsubscribe phrases
        // and promotional phrases.
        this.text = text.replaceAll("(转自[: ]?[0-9 \\(\\)]+)", "");
        this.text = text.replaceAll("(\\(本条短信有效期[^,\\.]{2,}天\\))", "");
        this.text = text.replaceAll("(\\\\t)", "");
        this.text = text.replaceAll("(退订回td)", "");
        this.text = text.replaceAll("(亲爱的会员.*专享活动)", "");
        this.text = text.replaceAll("(,免费吃到爽啦)", "");
        this.text = text.replaceAll("(您可以点击链接)", "");
        this.text = text.replaceAll("(查看抵用券详情)", "");
        this.text = text.replaceAll("(尊贵的用户.*来袭)", "");
        this.text = text.replaceAll("(购票立减,低价享盛宴!)", "");
        this.text = text.replaceAll("(退订回复TD)", "");
        this.text = text.replaceAll("(请到.*查看)", "");
        this.text = text.replaceAll("(赶紧上点评外卖召唤美食吧)", "");
        this.text = text.replaceAll("(开饭啦,)", "");
        this.text = text.replaceAll("(,别做腹愁者)", "");
        this.text = text.replaceAll("(客官,)", "");
        this.text = text.replaceAll("(请查看[^,]{2,})", "");
        this.text = text.replaceAll("(之前的?密码[0-9]{4,}已作废)", "");
    }

    @Override
    public void removeEmptyItems() {
        super.removeEmptyItems();
        // Fewer than two items left after removing the empty ones triggers reset.
        if(items.size()<=1){
            reset();
        }
        boolean hasKeyValueError = false;
        // Reads only the first value of each item; any first value meeting the bracket condition
        // triggers reset after the loop.
        for(Map.Entry<String, ValueSet> e:items.entrySet()){
            String v = e.getValue().getValues().get(0);
            if((v.contains("\\[") || v.contains("\\]")) && (!v.contains("\\[") || !v.contains("\\]"))){
                hasKeyValueError = true;
            }
        }
        if (hasKeyValueError){
            reset();
        }
    }

    /**
     * 二次处理
     */
    @Override
    public void postProcess(){
        // The checks run one after another without returning early, so several of them can call
        // reset for the same message.
        super.postProcess();
        List<String> sellerNames = getItemValues("商家");
        List<String> markets = getItemValues("团购内容");
        List<String> consumeItems = getItemValues("消费项目");
        List<String> tips = getItemValues("提示");
        List<String> classes = getItemValues("类型");
        List<String> expires = getItemValues("验证码");
        List<String> nums = getItemValues("券码");
        List<String> expDates = getItemValues("有效期");
        List<String> consumeDates = getItemValues("消费时间");

        // A first value beginning with one of the listed filler words or with ] triggers reset.
        if(startsWithKeyword(sellerNames)||startsWithKeyword(markets)||startsWithKeyword(classes)||
                startsWithKeyword(tips)||startsWithKeyword(consumeItems)){
            reset();
        }
        // Verification code and coupon code lists are split at commas before the required-field
        // check.
        splitCommaEntries(expires);
        splitCommaEntries(nums);
        if(this.isMissingRequiredField()){
            reset();
        }

        // Content of three characters or fewer is kept only when at least three items were
        // extracted.
        if(hasShortContent()&&items.size()<3){
            reset();
        }

        // For example, 长期有效 has no two characters from the date set and triggers reset, while
        // 2019/3/15 matches on 2019.
        if(isNotDateText(expDates)){
            reset();
        }
        if(isNotDateText(consumeDates)){
            reset();
        }
        // A group-buying password extracted from a message whose original text never contains 密码
        // triggers reset.
        if(!this.originalText.contains("密码")){
            List<String> passwords = getItemValues("团购密码");
            if(passwords!=null && passwords.size()!=0){
                reset();
            }
        }
    }

    /**
     * Only the first value is tested; an absent or empty list never triggers reset.
     */
    private boolean isNotDateText(List<String> expDates) {
        if(expDates!=null && expDates.size() !=0){
            return !Pattern.compile("[\\:天至到年月日号0-9\\- ]{2,}").matcher(expDates.get(0)).find();
        }
        return false;
    }

    private boolean hasShortContent() {
        List<String> markets = getItemValues("团购内容");
        return markets!=null && markets.size()!=0 && markets.get(0).length() <= 3;
    }

    /**
     * 是否触发过滤规则
     */
    private boolean isMissingRequiredField() {
        // Expiry and voucher categories need content or a type, order details need content, and
        // delivery notices need a seller or a status. Any other category fails when at most one
        // item was extracted.
        String cls = this.state.getCategory();
        if ("到期提醒".equals(cls)){
            List<String> markets = getItemValues("团购内容");
            List<String> types = getItemValues("类型");
            if(markets==null || markets.size()==0){
                return types==null||types.size()==0;
            }
            return false;
        }else if ("订单详情".equals(cls)){
            List<String> markets = getItemValues("团购内容");
            return markets==null||markets.size()==0;
        }else if ("发放代金券".equals(cls)){
            List<String> markets = getItemValues("团购内容");
            List<String> types = getItemValues("类型");
            if(markets==null || markets.size()==0){
                return types==null||types.size()==0;
            }
            return false;
        } else if("配送提醒".equals(cls)){
            List<String> sellerNames = getItemValues("商家");
            List<String> statues = getItemValues("状态");
            if(sellerNames==null || sellerNames.size()==0){
                return statues==null||statues.size()==0;
            }
            return false;
        }
        return items==null || items.size()<=1;
    }


    private boolean startsWithKeyword(List<String> markets) {
        if(markets!=null && markets.size()!=0){
            String market = markets.get(0);
            // Each keyword is anchored at the start; the entry \\] matches a leading closing
            // bracket.
            String[] markKeywords = "的,内容,目,了,是,获,您,价,任,感,免费,\\],得,任意".split(",");
            for(String k:markKeywords){
                Pattern pattern = Pattern.compile("^"+k);
                if(pattern.matcher(market).find()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 拆分包含逗号的项
     * @param expires
     */
    private void splitCommaEntries(List<String> expires) {
        List<String> a = new ArrayList<String>();
        if(expires!=null && expires.size()!=0){
            for(int i=0;i<expires.size();i++){
                String f = expires.get(i);
                // Strips one trailing comma from each value in place, e.g. 1234, becomes 1234.
                if(f.endsWith(",")){
                    f = f.substring(0,f.length()-1);
                    expires.remove(i);
                    expires.add(i,f);
                }
            }
            // Copies the cleaned values, clears the list and refills it, so 1234,5678 becomes the
            // two entries 1234 and 5678 in the same list object the caller passed.
            a.addAll(expires);
            expires.clear();
            if(a.size()!=0){  //涉及特殊处理
                for(String e: a){
                    if(e.contains(",")){
                        String[] e1s = e.split(",");
                        for(String e1:e1s){
                            expires.add(e1);
                        }
                    }else {
                        expires.add(e);
                    }
                }
            }
        }
    }
}
