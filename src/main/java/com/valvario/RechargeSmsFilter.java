/*
 * Screens operator top-up SMS messages and cleans their extracted fields. checkInput accepts or
 * rejects a message by sender address and keywords, and normalize rewrites the text before
 * extraction. The constructor hands two pattern tables and length limits to the base class.
 * refineMap then clears the whole key/value map when the fields look inconsistent, and
 * checkMapRules rejects key layouts that remain. An empty map returned from refineMap is the
 * signal that nothing usable was found.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RechargeSmsFilter extends BaseExtractor{
	/**
	 * Regexes passed to addDenoisePatterns in the constructor; most cover promotional or link
	 * fragments, and several end in ".*$" so they reach to the end of the text.
	 */
	private static final String[] blockPatterns2 = {
		"交费独?享[0-9\\.]{1,}折",
		"积分[^,\\.]{2,10}查积分",
		"\\[领先服务在行动,10分满意在移动\\]",
		"[缴交]费享[0-9\\.]{1,}折",
		"拨打.*优惠!",
		"充值[0-9]{1,}元?只要[0-9\\.]{1,}[块元]",
		"网上营业厅[缴交]费[0-9\\.]{1,}折.*$",
		"<", ">",
		"掌厅.*$",
		"[可请]通过.*缴费",
		"还可参加.*话费活动",
		"即日起一次性充值.*元",
		"首次下载登录.*话费",
		"感谢您的使用[^.\\.]+",
		",[^,\\.]{1,}日前",
		"可通过.*等方式交费",
		"送您[0-9\\.]{1,}元体验金",
		"回复.{0,6}即可.*$",
		"通过[^,\\.]{2,}赠送[0-9\\.]{1,}元?话费",
		"交[费纳]满?[0-9\\.]{1,}元(?:话费)?多?送[0-9\\.]{1,}元(?:话费)?",
		"尊敬的用户\\:[^,\\.]{1,}前用户发",
		"该活动生失效时间.*$",
		"通过[\\u4e00-\\u9fa5]{1,}充值[0-9\\.]{1,}元得[0-9\\.]{1,}元",
		"如账户可用余额不足将进入充值期",
		"(?:http[s]?|wap|www|WWW|sn)[0-9a-zA-Z%/\\-\\.?&\\:]+",//链接
		"\\(\\)",
		"可兑换[0-9\\.]+元话费",
		"可用[0-9\\.]+分?兑换[0-9\\.]{1,}元话费",
		"首充[0-9]+送[0-9]+",
		"只需.*?即可.*$",
		"建议.*?以免.*$",
		"即日起.*$",
		"办理之日起.*$",
		"移动光宽带速度快.*$",
		"大聚惠.*?升级宽带.*$",
		"免费体验宽带.*$",
	};
	
	/**
	 * Regexes passed to addKeywordPatterns in the constructor; some entries join several
	 * alternatives with "|", and a few are anchored with ^ or $.
	 */
	private static final String[] keepPatterns = {
		"须在[^,\\.]{2,}充值",
		"\\[服务提醒\\]",
		"\\[交话费,送好礼\\]",
		"\\[流量购\\]",
		"充值[0-9\\.]{1,}[^,]{1,}流量",
		"\\[招商信诺\\]",
		"兑换的[0-9\\.]{1,}元话费[^,\\.]{1,}需[0-9\\.]{1,}积分",
		"查询号码在当月的[缴交]费记录",
		"推出独家充值特惠",
		"建行手机银行",
		"点击[^,\\.]{1,}并成功支付即有机会获赠[^,\\.]{1,}话费",
		"积分兑换话费有[^,\\.]{1,}优惠",
		"请您尽快交纳",
		"稍后将为[您你]充值",
		"还有待赠送金额",
		"话费闹钟提示",
		"避免欠费停机",
		"不仅可以查话费",
		"具体话费使用情况[^,\\.]{1,}账单为准",
		"充值卡充值请直接回复",
		"查话费请发送",
		"预付费充值提醒",
		"查询当月话费消费情况请发送",
		"关注套餐使用情况",
		"本月已发生费用",
		"回复[0-9]{1,}了解话费账单项目说明",
		"即将通过快捷支付",
		"限制呼出状态",
		"已进入充值期",
		"余额已不充足",
		"及时缴费以免停机",
		"即将被停机",
		"移动每月[^,\\.]{2,}特权日重磅来袭",
		"电[费力]",
		"现已暂停使用",
		"可用普通预存款",
		"提前安排兑换|稍后将为您成功充值|积分礼品|个人发票|加油站|投资|农信|预警|答谢|欢乐假期|短信帐单|流量半年卡",
		"手机流量",
		"年底积分兑换",
		"截至[^,\\.]{1,}日您有[0-9]{1,}积分",
		"仍需交纳话费",
		"本活动仅可在[^,\\.]{1,}办理",
		"\\[建设银行\\]",
		"号码现已暂停使用",
		"扣减了[0-9]{1,}积分",
		"招商信诺",
		"赢得[0-9\\.]{1,}元话费奖励机会",
		"\\[交话费,送好礼\\]",
		"\\[慧医\\]",
		"(?=^[\\[][\\u4e00-\\u9fa5]{1,}银行[\\]]).*?",
		".*[\\[][\\u4e00-\\u9fa5]{1,}银行[\\]]$",
		"新春流量包|激活",
		"^月[0-9]{1,2}日[0-9]{1,2}时[0-9]{1,2}分",
		"^\\[交话费,送好礼\\]",
		"回馈预付费手机|现已停机|业务订购",
		"\\[(?:你我贷|限时充[0-9]{1,}元?送[0-9]{1,}元?|业务告知)\\]",
		"如果您于.*充值50.00元或以上",
		"石油",
		"\\[[\\u4e00-\\u9fa5]{1,}邮政\\]",
		"\\[[\\u4e00-\\u9fa5]{1,}电网络\\]",
		"\\[[\\u4e00-\\u9fa5]{1,}民卡\\]",
		"当月有效且仅抵扣语音费用|供水",
		"余额不足|符合.*资格|将使用积分",
		"\\[[0-9]{1,2}话费信息定期提醒\\]",
		"您只需",
		"即可使用[^,\\.]+充值券",
		"未缴费用[0-9\\.]+元",
		"积分超过[0-9]{1,}即可兑换[0-9\\.]+元?(?:话费)?",
		"请您在[^,\\.]{1,}日前充值交费",
		"电子账单\\:",
		"本次为第[0-9]{1,}笔赠款|飞信|手机号密码|宽带|申请|教育|应交费用|道路|专车|微金所|异常充值失败",
		"电[网费]",
		"应缴费用",
		"话费信息定期提醒",
		"月份帐单",
		"\\[充[0-9]{1,}送[0-9]{1,}元和包券\\]",
		"标识服务",
		"\\[中国移动\\s+和你一起\\]",
		"套餐资源剩余:",
		"使用(?:.{2})?如下",
		"套餐剩余\\d",
		"(?<!查询更多)账单信息",
		"如需兑换",
		"保单",
		"经营的电信代理商",
		"^[^\\.,;:!]+来啦!",
		"办理,?可获赠",
		"^余额提醒",
		"发票已开据",
		"\\[会员[0-9]充[0-9]+特惠[0-9.]+折\\]"
	};
	
	/**
	 * Used as the maximum value length, despite the name.
	 */
	private int maxLength = 50;
	/**
	 * Used as the minimum value length, not as a flag.
	 */
	private int flagValue = 1;
	/**
	 * Passed to setMinItemCount2; it is not used as a retry count anywhere here.
	 */
	private int retryCount = 2;
	
	/**
	 * The limits are set only after the denoise patterns are added, and the keyword patterns are
	 * added last.
	 */
	public RechargeSmsFilter(RuleGroup ruleConfig){
		super(ruleConfig);
		addDenoisePatterns(blockPatterns2);
		setMinItemCount2(retryCount);
		setMaxValueLength(maxLength);
		setMinValueLength(flagValue);
		addKeywordPatterns(keepPatterns);
	}
	
	@Override
	public LinkedHashMap<String, String> refineMap(
			LinkedHashMap<String, String> tempKeyWordMap, String pdu) {
		// Each token is tested with "$" appended, so a value ending in it marks the map invalid.
		// The lookbehinds exempt "次" after "重启手机一" and "使用" after "恢复GPRS的".
		String chargeTime[] = {"给", "您", "成", "功", "使", "跨省", "(?<!重启手机一)次", "(?<!恢复GPRS的)使用", "通过", "过", "本机", "\\."};
		List<String> result = new ArrayList<String>();
		// A map with none of the five amount keys is emptied at once, and no further checks run.
		if(!tempKeyWordMap.containsKey("充值金额")  && !tempKeyWordMap.containsKey("缴费金额") && !tempKeyWordMap.containsKey("返还话费") 
				&& !tempKeyWordMap.containsKey("赠送话费") && !tempKeyWordMap.containsKey("交费金额")){
			tempKeyWordMap.clear();
		}else{
			Set<String> set = new HashSet<String>();
			String phoneNumberStr = "手机号";
	        // Repeated keys carry trailing spaces ("手机号", "手机号 ", ...), so the loop appends a
	        // space until a key is missing. Later copies whose number has already been seen are
	        // removed.
	        while (tempKeyWordMap.containsKey(phoneNumberStr)) {
	        	if(!set.add(tempKeyWordMap.get(phoneNumberStr))){	//没向Set中添加，说明Set中有相同的
	        		tempKeyWordMap.remove(phoneNumberStr);
		        }
	        	phoneNumberStr += (" ");
	        }
			Pattern pattern;
			boolean flag;
			// set when an entry shows the message is not a real recharge record
			boolean invalid = false;
			Iterator<Map.Entry<String, String>> iterator = tempKeyWordMap.entrySet().iterator();
			int count = 0;
			int count2 = 0;
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				// Matching "充值时间" in the key also covers its space-suffixed copies. Values of 6 or
				// more characters that contain a date or time run are collected. Values of 3 or
				// fewer characters invalidate the map, and lengths 4–5 are ignored.
				if(Pattern.compile("充值时间 ?").matcher(entry.getKey()).find() && entry.getValue().length() >= 6){
					pattern = Pattern.compile("[/\\:年月日号时分秒0-9\\- ]{2,}");
					flag = pattern.matcher(entry.getValue()).find();
					if(flag){
						result.add(entry.getValue());
					}
				}else if(Pattern.compile("充值时间 ?").matcher(entry.getKey()).find() && entry.getValue().length() <= 3){
					invalid = true;
				}
				for (String s2 : chargeTime) {
					pattern = Pattern.compile(s2 + "$");
					flag = pattern.matcher(entry.getValue()).find();
					if(flag){
						invalid = true;
					}
				}
				// Two recharge amounts, or two channels (below), mean the message holds more than
				// one record, so the map is cleared further down.
				if("充值金额".equals(entry.getKey()) || "充值金额 ".equals(entry.getKey())){
					count++;
				}
				if("充值渠道".equals(entry.getKey()) || "充值渠道 ".equals(entry.getKey())){
					count2++;
				}
				if("手机号".equals(entry.getKey()) && 
						(entry.getValue().length() < 6 || Pattern.compile("元").matcher(entry.getValue()).find())){
					invalid = true;
				}
				// Only the final entry is dropped, and only when its key is "活动名称".
				if(!iterator.hasNext() && "活动名称".equals(entry.getKey().trim())){
					iterator.remove();
				}
			}
            
			// Two time pieces that both carry a year and month are separate dates, so the map is
			// cleared. Otherwise they are joined. For example, "2016年05月03日" and "12:30:45" become
			// "2016年05月03日 12:30:45". Re-putting the key after removing it places it last in
			// insertion order.
			if(result.size()==2){
				flag = (Pattern.compile("20[0-9]{2}[\\/年\\-][0-9]{1,}[\\/月\\-]").matcher(result.get(0)).find()
						&&Pattern.compile("20[0-9]{2}[\\/年\\-][0-9]{1,}[\\/月\\-]").matcher(result.get(1)).find());
				if(flag){
					tempKeyWordMap.clear();
				}else{
					String chargeTimeStr = result.get(0) + " " + result.get(1);
					tempKeyWordMap.remove("充值时间");
					tempKeyWordMap.remove("充值时间 ");
					tempKeyWordMap.put("充值时间", chargeTimeStr);
				}
			}else if(result.size() > 2){
				tempKeyWordMap.clear();
			}else if(result.size() == 1){
				if (result.get(0).length() < 6) {
					tempKeyWordMap.clear();
				} else {
					pattern = Pattern.compile("[/\\:年月日号时分秒0-9\\- ]{2,}");
					flag = pattern.matcher(result.get(0)).find();
					if (!flag) {
						tempKeyWordMap.clear();
					}
				}
			}
			
			// A deadline or expiry value that is present but lacks a run of at least two date or
			// time characters empties the map.
			if(tempKeyWordMap.containsKey("截止时间") || tempKeyWordMap.containsKey("失效时间")){
				String diableTime = tempKeyWordMap.get("截止时间");
				String disable = tempKeyWordMap.get("失效时间");
				pattern = Pattern.compile("[/\\:年月日号时分秒0-9\\- ]{2,}");
				if(diableTime != null && !"".equals(diableTime)){
					flag = pattern.matcher(diableTime).find();
					if(!flag){
						tempKeyWordMap.clear();
					}
				}
				if(disable != null && !"".equals(disable)){
					flag = pattern.matcher(disable).find();
					if(!flag){
						tempKeyWordMap.clear();
					}
				}
				
			}
			// These clears run after the time handling, so any single failed check still wins.
			if(invalid){
				tempKeyWordMap.clear();
			}
			if(count2 >= 2){
				tempKeyWordMap.clear();
			}
			if(count >= 2){
				tempKeyWordMap.clear();
			}
		} 
		return tempKeyWordMap;
	}
	
	@Override
	public ErrorResult checkMapRules(LinkedHashMap<String, String> tempKeyWordMap, String pdu) {
		// Keys are copied into a list in map order, so that the first key can be checked.
		List<String> temp = new ArrayList<String>();
		for (Map.Entry<String, String> entry : tempKeyWordMap.entrySet()) {
			temp.add(entry.getKey());
		}
		// A map that starts with the expiry key is rejected.
		if (temp.size() > 0 && temp.get(0).equals("失效时间")) {
			return RechargeErrorCodes.keyPositionError;
		} 
		// A recharge time without a recharge amount or payment amount is rejected as well.
		if (tempKeyWordMap.containsKey("充值时间") ) {
			if (!tempKeyWordMap.containsKey("充值金额") && !tempKeyWordMap.containsKey("缴费金额")) {
				return  RechargeErrorCodes.keyPositionError;
			}
		} 
		return ResultCode.NORMAL;
	}
	
	@Override
	public ErrorResult checkInput(String address, String pdu) {
		// Addresses starting with 9, or beginning or ending with 11185, are outside this category,
		// whatever the text says.
		if(Pattern.compile("^9[0-9]{1,}").matcher(address).find()
				 ||  Pattern.compile("^11185[0-9]{0,}").matcher(address).find()
				 ||  Pattern.compile("[0-9]{1,}11185$").matcher(address).find()) {
			return ResultCode.NOT_IN_CATEGORY;
		} 
		// Addresses starting with 1069 pass only when the bracketed operator signature (…移动/通信),
		// "运营商", "掌上营业厅" or "[百电通]" is present.
		if(Pattern.compile("^1069[0-9]{1,}").matcher(address).find()) {
			if (Pattern.compile("\\[[\\u4e00-\\u9fa5]{1,4}(?:移动|通信)\\]|运营商|掌上营业厅").matcher(sender).find()
					|| Pattern.compile("\\[百电通\\]").matcher(sender).find() ) {
				return ResultCode.NORMAL;
			}
			return ResultCode.NOT_IN_CATEGORY;
		} 
		// For any other address, a single keyword hit, or an address starting with 10086 or 100
		// plus digits, is enough. Anything else fails the keyword limit.
		if(Pattern.compile("话费余额|运营商|掌上服务厅|4G|掌厅充值|sc\\.10086\\.cn|积分兑换的?话费|代理商.*充值[0-9\\.]{1,}元|号码于.*充值[0-9\\.]{1,}元已到帐|话费.*手机帐户|全球通|充值成功.*号码1[34578]\\d{7,9}|手机充值|动感地带|空中充值|wap\\.ha\\.|1[34578]\\d{7,9}|沃3G|[A-Za-z]{2,}\\.189\\.|神州行|[wW]{3}\\.189\\.|[wW]{3}(?:\\.bj)?\\.10086\\.|10086|100[0-9]{1,}|移动|联通|电信|话费|流量|网上营业厅|合约计划|上网套餐|掌厅便捷充值|代理商.*为号码.*充值|翼支付.*充值|已充值[0-9.]+元.*?帐户余额")
				.matcher(sender).find()   || Pattern.compile("^10086[0-9]{0,}|^100[0-9]{1,}").matcher(address).find()) {
			return ResultCode.NORMAL;
		} 
		return ResultCode.KEYWORD_LIMIT_FAILED;
	}
	
	@Override
	public String normalize(String address, String pdu){
		// The replacements run in order. " 50  元" becomes "50元", "[12:30]" becomes "12:30", and a
		// "(1/2)" page prefix or a "[第1页]" prefix is dropped.
		pdu = pdu.replaceAll(" ([0-9\\.]{1,})\\s+(元)", "$1$2")
				.replaceAll("跨省(成功缴费)", "$1")
				.replaceAll("充值[0-9\\.]{1,}元及以上", "")
				.replaceAll("^\\[第[0-9]{1,}页\\]", "")
				.replaceAll("可通过.*充值$", "")
				.replaceAll("\\(\\)", "")
				.replaceAll("\\[([ \\:0-9\\.\\-]{1,})\\]", "$1")
				.replaceAll("(参加)[了的]", "$1")
				.replaceAll("[0-9]{1,2}月[0-9]{1,2}日前", "")
				.replaceAll("于[^,]+日生效", "")
				.replaceAll("^\\([0-9]{1,}/[0-9]{1,}\\)", "")
				.replaceAll("余额(余额)", "$1")
				.replaceAll("参与\"移动好产品-我推荐\"活动","");
		return pdu;
	}
	
	/**
	 * Returns the text unchanged.
	 */
	@Override
	public String restoreText(String address, String pdu){
		return pdu;
	}
	
}
