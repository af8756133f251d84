/*
 * Finds a parcel tracking number in an SMS body and returns it as a single bubble entity carrying
 * a carrier action. parseBubbles first tries fixed China Post patterns, then falls back to
 * extractTrackingNumber. That method cleans the text and requires a courier keyword. It then
 * collects every candidate number with its offset and keeps the candidate nearest to a carrier
 * name found by findCarrierPositions. Finally it drops lookalikes: ID-card-shaped numbers, 400/800
 * numbers, mobile-shaped numbers and numbers placed right after card labels. All patterns are
 * compiled once in the static initializer and shared by a lazily created singleton.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.PhoneUtil;
import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.CarrierAction;
import com.calrorix.android.message.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressNumberParser implements BubbleProvider {

	private static final String TAG = "om";
	/**
	 * Matches the whole string as a 15-character form (8 digits, month 00-12, day, 3 digits) or an
	 * 18-character form ending in a digit or X; both alternatives are anchored, so find() in
	 * matchesIdCard still needs a full match.
	 */
	private static String idCardRegex = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$|^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";

    /**
     * Used both as a regex in findCarrierCode/findCarrierName and, split on "|", as literal names
     * in findCarrierPositions, so each alternative must also work as plain text.
     */
    public static final String carrierNamePattern = StringDecryptor.decrypt("cec0c0e589042004947678f8c12529b373c4710689fc23bf505bf7f5ee495ba5ceb617d4fe6c4190f13258084fdaa24311fd0c4af3942ca7d399b4893004f52ab62a59993b5b4ee760eff5e703434fc36c84b28695feca0a6541677d0d784a32af26a51e51834dd5679ca62d5899d6812e36014ee31c6b0fdb9bf419271b4c4b482d6f06c5aae5c6d4375a6e811119b11bd588e70aed21a6d448fdc69352c1137007ddf4c2d236b3d04f56a5c4b2043d7b121429116beabca6a2c979178c4d581a847c2bae30ebf9a57c1dab5bd8d4a542efcbb7b684abf090cba8713aee44323c3af0a684f3796986d55c998cdc15dda2525c8bd9dcf4b97d96c6d759c55d07d88fadca6c5127ed0b2867a7bf0a9ae7f315866c227f9283f99fde317ed7526e7220ce80ffc1d2b6f4ee2d64a82fbc4a7bcddcaa9b531341adc3d4752ed72c11e7f83155039d22185822f7b1ed8508cdcbec158c22a3c00b604afacf84b4c597cdf3790da292c731303c95d96e53ff39", DataBus.FILE_MASK);  
    
	/**
	 * Regex whose every match extractTrackingNumber replaces with two spaces before any searching.
	 */
	private static final String stripPattern = StringDecryptor.decrypt("f771a1e56af26f382ffa807d58c6a90c13c8924d84cda5dd558190e00fd93c0a76c708dac0af87316f021e4aec40a9dd87435c6660f02499775258e5d389cf611b34c28656e13a0dbbec20e6cf7eef64a7d20cff893eff8decbb53fa58bce320ef204a1ceb5151f8f143486fefcc795a987fe6adb1f1e3f5523b03dc5a85f3f999d12170ef10fbaca03ad03c8fb341fc84504fb5f29ad7a97944bbe0a3243c888a92633f8e8cb9609687426d35f97fe9706652841b54fc5a796251b992b33d667ad008c3130b5f6d3dea33fac5b7082c56feedb6c28f13d4e7fce0505fdf87cf6a74a3fb27ca7dfaa379abaf77371ea35870435d60879d32df2a21a70118eb8c08fa8c6cfa2916c477125c41e4567f399c04f9731e1008158c0444f1888916e15dcc871d93ae984fa025b2718da5c1453e8ad8dca22d204cf4500ddbb8aa820537800e04fcdaa8d78d06ea588d105b8055ca98770aca5f430717d57520cb01f20a97c59785199a3a62386f3beb39124fdf2a21a70118eb8cf91d695f3da6aebb57d99b7e5254acf0ead5cbc54e9719687944bbe0a3243c8804c787435fac7ee03a7de095c4dac07f0193f63345ea4302f2578efc21e8e2cdc3ae1ae4b5e51bf3", DataBus.FILE_MASK); 

	private static final Pattern idCardPattern = Pattern.compile(idCardRegex);
	
	/**
	 * China Post templates tried in order by extractByTrackingPatterns; group 1 of each is the
	 * tracking number, and the first template's lookahead skips an 11-digit mobile-shaped number
	 * right after the keyword.
	 */
	private static final String[] expressNoPatterns = {
		"中国邮政[\\s\\S]*(?:包裹|快包|快件)(?!1[34587][0-9]{9}(?![0-9A-Za-z]))"+"([a-zA-Z]{0,2}[\\d]{9,20}[a-zA-Z]{0,2})",
		"中国邮政[\\s\\S]*的([a-zA-Z]{1,2}[\\d]{9,20}[a-zA-Z]{0,2})(?:邮件)",
		"中国邮政[\\s\\S]*单号为([a-zA-Z]{1,2}[\\d]{8,20}[a-zA-Z]{0,2})[\\s\\S]*的货物"
	};
	
	/**
	 * Whitelist for matchCourierName: a carrier name found in the text is reported as the
	 * supported name only on an exact match here.
	 */
	private static final String[] courierNames = {"德邦", "圆通", "国通", "全一", "中通", "全峰", "宅急送", "如风达", "汇通", "韵达", "顺丰", "申通", "EMS", "DHL", "UPS" , "中国邮政速递物流"};
	private static final String[] shopWords = {"快递", "快件", "京东", "快捷"};
	/**
	 * If the cleaned text contains any label immediately followed by the chosen number, that
	 * number is discarded.
	 */
	private static String[] cardLabels = {"卡号", "兑换码：", "验证码"};
	
	/**
	 * A find() of any of these anywhere in the cleaned text makes extractTrackingNumber return an
	 * empty result; the last entry rejects a number-shaped token that ends the text right after an
	 * exclamation mark.
	 */
	private static final String[] excludeRegexes = {
	    "(购票系统|支付通知)[\\s\\S]*[a-zA-Z]{0,2}\\d{6,10}",
	    "[\\s\\S]*(?:朋友圈|q\\s*q空间|Q\\s*Q空间|我的空间)[:：]*.*?[:：]*[\\d]{8,12}.*?天天",
	    "[\\[【]德邦(?:物流)?[\\]】].*(?:[\\[【<](?:.*任务|投诉责任)[\\]】>]|异常).*(?:编号|单号)",
	    "[\\[【].*招聘[\\]】].*帐号[:：][\\[【]\\d{10,12}.*邮件",
	    "[\\[【](?:126|139|189|qq|QQ)邮件.{0,5}[\\]】]",
	    "一票.*反馈.*[\\[【]顺丰.{0,3}[\\]】]",
	    "[\\[【]顺丰.{0,3}[\\]】].*一票.*反馈",
	    "[!！](\\d{10,30}|[a-zA-Z]{1,2}\\d{8,28}|[a-zA-Z]{1,2}\\d{6,26}[a-zA-Z]{2})$",
	};
	
	private static Pattern[] excludePatterns = new Pattern[excludeRegexes.length];
	private static Pattern expressKeywordPattern;
	private static Pattern trackingNumberPattern;
	private static final HashMap<String, String> companyCodeMap = new CarrierCodeMap();
	
	private static final Pattern[] trackingPatterns = new Pattern[expressNoPatterns.length];
	/**
	 * Keyword lists checked by hasCarrierKeyword when the first courier keyword found is "邮件",
	 * "京东" or "天天" respectively.
	 */
	private static final String[] postalKeywords = {"邮政", "ems", "e邮", "信用卡中心","EMS","E邮"};
	private static final String[] jdKeywords = {"快递", "配送", "已投递", "包裹", "EMS", "物流单号", "运单号","邮政","ems"};
	private static final String[] ttKeywords = {"天天快递", "快递100", "运单号", "包裹", "物流单号", "快递单号"};
	static {
		// Compiled once at class load so every parse reuses the same Pattern objects.
		for (int i = 0; i < excludeRegexes.length; i++) {
			excludePatterns[i] = Pattern.compile(excludeRegexes[i]);
		}
        // The lookbehinds and lookaheads stop common words that merely contain a carrier name,
        // such as 京东 preceded by 北 or followed by 方, from counting as a courier keyword.
        expressKeywordPattern = Pattern.compile("(?:快递|快包|包裹|标快|(?<!读|电子)邮件|快件|镖号|天天(?!生活助理)|挂号信|增益|飞豹|(?<!北|南|燕|上|东|望)京东(?!方|部|边|北|南|向|来|华|里|非|亚|西|海)|速尔|信丰|佳吉|佳怡|华宇|龙邦|飞康达|联昊通|运通|路通|捷特|新邦|全日通|源伟丰|安捷|丰达|银捷|城市之星|盛辉|远成|一邦|顺丰|申通|圆通|(?<!全)国通(?!用)|全一|中通|全峰|德邦|韵达|宅急送|EMS|DHL|UPS|如风达|汇通|优速|邮局)");
		// Group 1 takes three shapes: 10-30 digits, 1-2 letters plus 8-28 digits, or 1-2 letters,
		// 6-26 digits and 2 letters. The lookbehind rejects numbers labelled as orders, accounts,
		// IDs, phones and similar. The lookahead rejects numbers followed by more alphanumerics,
		// @, or nearby work-order text.
		trackingNumberPattern = Pattern.compile(
                "[\\s\\S]*?(?:^|[^0-9a-zA-Z至])(?<!(?:(?:客户|用户|接警|订单|计划|投顾|申请)编号|户号|订单号|微信号|凭|身份证|退回|受理号|券号|#|流水号|账号(?:[（(].{0,4}编码[)）])?|帐号|卡号|票号|联系方式|订单|\\d{2,5}\\-|来自|邮箱|朋友圈|pengyouquan|空间|kongjian|\\+V信|\\+v信|\\+微|\u8468|\u8468信|飞信|weixin|微信|加威信|第|快递员.{0,4}|保单号?|学籍号|行号|退单号中?|手机号|兑换码|识别码|尊敬的|寄快递|维修单号|工单|账户|电话.{0,4}|交易序号|纳税人识别号|打|(?:售后|工)单号|回复号码|受理编号|退货单|报销码|取件|客户|投诉与建议|优惠券编码|发[a-zA-Z0-9]{2,6}[到至]|证件号|收钱码|票号|[a-zA-Z0-9][,，])[:：是为\\s\\[【［(（]{0,2})"+  //普通
                	"(\\d{10,30}|[a-zA-Z]{1,2}\\d{8,28}|[a-zA-Z]{1,2}\\d{6,26}[a-zA-Z]{2})" + 
                	"(?!的?订单|[0-9a-zA-Z]|@|[\\s\\S]{0,8}工单|[\\s\\S]{0,5}自行联系快递)"
                );
		for (int i = 0; i < expressNoPatterns.length; i++) {
			trackingPatterns[i] = Pattern.compile(expressNoPatterns[i]);
		}
	}
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ExpressNumberParser instance = null;

	private ExpressNumberParser() {}

	public static ExpressNumberParser getInstance() {
		if (instance == null) {
			synchronized (ExpressNumberParser.class) {
				if (instance == null) {
					instance = new ExpressNumberParser();
				}
			}
		}
		return instance;
	}

	/**
	 * True when the sender starts with 10086 or 10010; any sender shorter than five characters
	 * gives false.
	 */
	private boolean isCarrierServiceNumber(String senderNumber) {
		if (senderNumber == null || senderNumber.length() <= 0 || senderNumber.length() < 5) {
			return false;
		}
		String str = senderNumber.substring(0, 5);
		return str.equals("10086") || str.equals("10010");
	}

	@Override
	public boolean isReady() {
		// Always reports not ready.
		return false;
	}

	@Override
	public List<BubbleEntity> parseBubbles(String smsDelivery, String senderNumber) {
		
		// Non-empty text with no CJK ideograph gives null rather than an empty list.
		if(!TextUtils.isEmpty(smsDelivery)){
			if(smsDelivery.matches("[^\\u4e00-\\u9fa5]+")){
				return null;
			}
		}
		
		if (DebugFlags.enabled) {
			PerformanceTimer.markStageE();
		}
		List<BubbleEntity> bubbles = new ArrayList<BubbleEntity>();
		// Messages from those service numbers yield an empty list, not null.
		if (isCarrierServiceNumber(senderNumber)) {
			return bubbles;
		}
		// The fixed templates win; the heuristic runs only when they find nothing.
		String matchedByTrackingPatterns = extractByTrackingPatterns(smsDelivery);
		if (TextUtils.isEmpty(matchedByTrackingPatterns)) {
			String tempMatchedByTrackingPatterns = extractTrackingNumber(smsDelivery);
			
            String formatTemp = PhoneUtil.getFormatNumber(tempMatchedByTrackingPatterns);
            // A fallback result that formats to a valid mobile number is dropped so a phone number
            // is never offered as a tracking number.
            if(!TextUtils.isEmpty(tempMatchedByTrackingPatterns) && PhoneUtil.isValidMobileNumber(formatTemp)){
            	matchedByTrackingPatterns = "";
            }else{
            	matchedByTrackingPatterns = tempMatchedByTrackingPatterns;
            }
		}

		if (!TextUtils.isEmpty(matchedByTrackingPatterns)) {
			BubbleEntity bubble = new BubbleEntity();
			bubble.setId("-2");
			bubble.setMatchedWords(matchedByTrackingPatterns);
			// The offset is looked up in the original text, while extractTrackingNumber searched a
			// cleaned copy.
			bubble.setIndex(smsDelivery.indexOf(matchedByTrackingPatterns));
			
			CarrierAction action = new CarrierAction(bubble);
			// May be null when no matched carrier name has an entry in companyCodeMap.
			String carrierName = findCarrierCode(smsDelivery);
			action.setCarrierName(carrierName);
			action.setCarrierNumber(matchedByTrackingPatterns);
			// Shop words are masked with "^^^" before the name search, and the name survives only
			// if it is in courierNames; otherwise an empty string is set.
			action.setCarrierSupportName(matchCourierName(findCarrierName(removeShopWords(smsDelivery))));
			action.businessType = 1;    //物流
			
			bubble.addAction(action);
			bubbles.add(bubble);
		}

		if (DebugFlags.enabled) {
			PerformanceTimer.markStageF();
		}

		return bubbles;
	}

	/**
	 * True on the first exclude pattern with a match anywhere in the text.
	 */
	private boolean matchesExcludePattern(String smsDelivery) {
		if (excludePatterns == null)
			return false;
		for (int i = 0; i < excludePatterns.length; i++) {
			Matcher matcher = excludePatterns[i].matcher(smsDelivery);
			if (matcher.find())
				return true;
		}
		return false;
	}

	/**
	 * For the ambiguous keywords 邮件, 京东 and 天天 the text must also contain a word from the matching
	 * list; any other keyword is accepted as is, and empty input gives false.
	 */
	private boolean hasCarrierKeyword(String matchCarrierName, String smsDelivery) {
		if (TextUtils.isEmpty(matchCarrierName) || TextUtils.isEmpty(smsDelivery)) {
			return false;
		}

		if ("邮件".equals(matchCarrierName)) {
			boolean flag=false;
			for(String postalKeyword:postalKeywords){
				if(smsDelivery.contains(postalKeyword)){
					flag=true;
				}
			}
			return flag;
		}

		if ("京东".equals(matchCarrierName)) {
			boolean flag=false;
			for(String jdKeyword:jdKeywords){
				if(smsDelivery.contains(jdKeyword)){
					flag=true;
				}
			}
			return flag;
		}
		
		if ("天天".equals(matchCarrierName)) {
			boolean flag=false;
			for(String ttKeyword:ttKeywords){
				if(smsDelivery.contains(ttKeyword)){
					flag=true;
				}
			}
			return flag;
		}
		return true;
	}

	private String extractTrackingNumber(String smsDelivery) {
		// Cleaning order matters: stripping, URL and phone removal all happen before carrier
		// positions and candidates are found, so removed text can never supply either.
		smsDelivery = smsDelivery.replaceAll(stripPattern, "  ");

		if (smsDelivery.contains("京东")) {
			smsDelivery = smsDelivery.replace("订单", "  ");
		}
		smsDelivery = smsDelivery.replace("其中", "  ");

		smsDelivery = MessageUtils.removeUrl(smsDelivery);
		smsDelivery = MessageUtils.removePhoneNumber(smsDelivery);

		// 找出所有快递公司名称位置
		Map<Integer, String> carrierNamePos = findCarrierPositions(smsDelivery);

		// 在快递公司名称后插入空格
		smsDelivery = spaceOutMatches(smsDelivery, carrierNamePos);
		// Positions are recomputed because the inserted spaces shifted every offset after each
		// name.
		carrierNamePos = findCarrierPositions(smsDelivery);

		// 检查结果是否与排除项表达式匹配
		if (matchesExcludePattern(smsDelivery)) {
			return "";
		}

		Matcher trackingNoMatcher = expressKeywordPattern.matcher(smsDelivery);
		HashMap<Integer, String> trackingNoPos = new HashMap<Integer, String>();
		// 未找到快递关键词
		if (!trackingNoMatcher.find()) {
			return "";
		} else {
			String carrierKeyword = trackingNoMatcher.group();
			// Only the first keyword found is checked; later keywords in the text are not
			// considered.
			if (!hasCarrierKeyword(carrierKeyword, smsDelivery)) {
				return "";
			}
		}
		Matcher trackingNoPosMatcher = trackingNumberPattern.matcher(smsDelivery);
		while (trackingNoPosMatcher.find()) {
			// trackingNoMatcher is not advanced in this loop, so group() still returns the first
			// keyword; when that keyword is 邮局, 19-digit all-numeric candidates are skipped.
			String matchNo = trackingNoPosMatcher.group(1);
			// 关键词为“邮局”时，19位纯数字不作为单号
			if ("邮局".equals(trackingNoMatcher.group())) {
				if (!TextUtils.isEmpty(matchNo) && matchNo.matches("\\d{19}")) {
					continue;
				}
			}
			trackingNoPos.put(trackingNoPosMatcher.start(1), matchNo);
		}

		// 检查是否是京东快递
		if (allMatchJd(carrierNamePos) && allDigits(trackingNoPos)) {
			return "";
		}

        List<String> possibleTrackingNos = closestMatches(trackingNoPos, carrierNamePos);
        String matchedTrackingNo = "";
        if (possibleTrackingNos != null && possibleTrackingNos.size() > 0) {
        	// distinctValues keeps first-seen order, so the first candidate of the closest tie is
        	// chosen; the tie order comes from HashMap iteration.
        	matchedTrackingNo = distinctValues(possibleTrackingNos).get(0);
        }

		// An ID-card-shaped number is rejected unless 如风达 appears among the carrier names.
		if (matchesIdCard(matchedTrackingNo) && !carrierNamePos.containsValue("如风达")) {
			return "";
		}

		if (isPostalSender(carrierNamePos)) {
			if (matchedTrackingNo.startsWith("6221")) {
				return "";
			}
		}

		// Ten-character numbers starting 400 or 800, or formatting to a valid mobile number, are
		// discarded.
		if (matchedTrackingNo.length() == 10) {
			String formatNumber = PhoneUtil.getFormatNumber(matchedTrackingNo);
			if (matchedTrackingNo.toString().startsWith("400") || matchedTrackingNo.toString().startsWith("800") || PhoneUtil.isValidMobileNumber(formatNumber))
				matchedTrackingNo = "";
		}
		
		//10690*****
		if(isPhoneLikeNumber(matchedTrackingNo)){
			matchedTrackingNo = "";
		}
		
		if (containsCardLabel(matchedTrackingNo, smsDelivery)) {
			matchedTrackingNo = "";
		}
		// Anything of nine characters or fewer, including an empty result from the filters above,
		// becomes "".
		return matchedTrackingNo.length() > 9 ? matchedTrackingNo : "";
	}

	private boolean isPhoneLikeNumber(String matchedTrackingNo) {
		// Matches 12- or 13-character values starting 10690.
		if((matchedTrackingNo.length()==12 ||matchedTrackingNo.length()==13) && matchedTrackingNo.startsWith("10690")){
			return true;
		}
		return false;
	}

	private boolean isPostalSender(Map<Integer, String> carrierNamePos) {
		// True only when a position map is non-empty and holds 邮局 or 邮政 as a name.
		return carrierNamePos != null && carrierNamePos.size() > 0 && (carrierNamePos.containsValue("邮局") || carrierNamePos.containsValue("邮政"));
	}

	private boolean containsCardLabel(String matchedTrackingNo, String cleanedSmsDelivery) {
		for (String label : cardLabels) {
			if (cleanedSmsDelivery.contains(label + matchedTrackingNo))
				return true;
		}
		return false;
	}

	private boolean matchesIdCard(String matchedTrackingNo) {
		Matcher matcher = idCardPattern.matcher(matchedTrackingNo);
		return matcher.find();
	}

	/**
	 * 在快递公司名称后插入空格
	 */
	private String spaceOutMatches(String smsDelivery, Map<Integer, String> carrierNamePos) {
		// Each name entry not ignored by CardTextUtils has every occurrence in the text followed
		// by a space; a name found at two positions is processed once per entry.
		if (carrierNamePos != null && carrierNamePos.size() > 0) {
			for (Map.Entry<Integer, String> entry : carrierNamePos.entrySet()) {
                if (!CardTextUtils.isIgnored(entry.getValue())) {
				smsDelivery = smsDelivery.replace(entry.getValue(), entry.getValue() + " ");}
                else {continue;}
			}
		}
		return smsDelivery;
	}

	private boolean allMatchJd(Map<Integer, String> carrierNamePos) {
		// An empty or null map gives false, so allMatchJd needs at least one carrier name.
		if (carrierNamePos != null && carrierNamePos.size() > 0) {
			for (Map.Entry<Integer, String> entry : carrierNamePos.entrySet()) {
				if (!entry.getValue().contains("京东")) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

    private boolean allDigits(Map<Integer, String> trackingNoPos) {
        // An empty or null map counts as all digits and gives true.
        if (trackingNoPos != null && trackingNoPos.size() > 0) {
            for (Map.Entry<Integer, String> entry : trackingNoPos.entrySet()) {
                if (!TextUtils.isDigitsOnly(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }
    
    /**
     * Compiles the pattern on every call and returns the code for the first match that is a key in
     * companyCodeMap, skipping matches without a code; null when none or for empty input.
     */
    public static String findCarrierCode(String smsDelivery) {
    	if (!TextUtils.isEmpty(smsDelivery)) {
            Pattern pattern = Pattern.compile(carrierNamePattern);
            Matcher matcher = pattern.matcher(smsDelivery);
            // Check all occurrences
            while (matcher.find()) {
                String matched = matcher.group();
                if (companyCodeMap.containsKey(matched)) {
                	return companyCodeMap.get(matched);
                }
            }
        }
        return null;
    }
    
    public static String findCarrierName(String smsDelivery) {
        // Returns the first non-empty match of the carrier pattern, or null for empty input or no
        // match.
        if (!TextUtils.isEmpty(smsDelivery)) {
            Pattern pattern = Pattern.compile(carrierNamePattern);
            Matcher matcher = pattern.matcher(smsDelivery);
            // Check all occurrences
            while (matcher.find()) {
                String matched = matcher.group();
                if (!TextUtils.isEmpty(matched)) {
                    return matched;
                }
            }
        }
        return null;
    }
    /**
     * 判断是否为目前物流支持的快递公司名字
     * @param carrierName 提取的快递公司名字
     * @return 与carrierName相同返回carrierName，否则返回空值
     */
    private static String matchCourierName(String carrierName){
        // Empty input gives "", as does a name missing from courierNames.
        if(TextUtils.isEmpty(carrierName)){
            return "";
        }else{
            for(String courier:courierNames){
                if(courier.equals(carrierName)){
                    return courier;
                }
            }
        }
        return "";
    }
    /**
     * 将“快递”“快件”“京东”“快捷”替换为“^^^”
     * @return 替换后的字符串
     */
    private static String removeShopWords(String s){
        // Empty or null input gives ""; otherwise each shop word is replaced with "^^^"
        // everywhere.
        if(TextUtils.isEmpty(s)){
            return "";
        }else{
            for(String shop:shopWords){
                if(s.contains(shop)){
                    s = s.replace(shop, "^^^");
                }
            }
        }
        return s;
    }
    /**
     * 去除list中重复数据
     */
    private List<String> distinctValues(List<String> list){
        // Linear contains() check per element keeps first occurrences in input order; fine for the
        // few candidates found per message.
        List<String> distinct = new ArrayList<String>();
        for(String s: list){
            if(!distinct.contains(s)){
                distinct.add(s);
            }
        }
        return distinct;
    }
    /**
     * 找出所有快递公司名称位置
     * @return key位置index,value为当前位置对应的快递公司名称
     */
    private HashMap<Integer, String> findCarrierPositions(String smsDelivery){
        // String.indexOf treats the starting -1 as 0, and advancing by one finds overlapping
        // occurrences; a later carrier found at the same offset overwrites the earlier entry.
        HashMap<Integer, String> carrierNamePos = new HashMap<Integer, String>();
        String[] carriers = carrierNamePattern.split("\\|");
        for (String carrier : carriers) {
            int index = -1;
            
            while ((index = smsDelivery.indexOf(carrier, index)) != -1) {
                carrierNamePos.put(index, carrier);
                index++;
            }
        }
        return carrierNamePos;
    }
    /**
     * 找出最近的，快递公司名称与快递单号的配对
     * @return 距快递公司名称最近的快递单号
     */
    public List<String> closestMatches(HashMap<Integer, String> trackingNoPos, Map<Integer, String> carrierNamePos) {

        // Distance is the gap between the end of the earlier token and the start of the later one.
        // Example: a 12-character number at 10 and a name at 30 gives 30-10-12 = 8. A
        // two-character name at 2 and a number at 10 gives 10-2-2 = 6, which clears the list and
        // wins.
        int minDist = Integer.MAX_VALUE;
        List<String> existMinNamePos = new ArrayList<String>();

        for(Map.Entry<Integer, String> embeddedNo: trackingNoPos.entrySet()) {
            int embeddedNoPos = embeddedNo.getKey();
            String embeddedNoValue = embeddedNo.getValue();

            for(Map.Entry<Integer, String> carrier: carrierNamePos.entrySet()) {
                int carrierNamePosition = carrier.getKey();
                String carrierNameValue = carrier.getValue();

                int dist;
                if(embeddedNoPos < carrierNamePosition)
                {
                    dist = (carrierNamePosition - embeddedNoPos) - embeddedNoValue.length();
                }
                else
                {
                    dist = (embeddedNoPos - carrierNamePosition) - carrierNameValue.length();
                }
                // A smaller distance clears all earlier candidates; an equal distance adds
                // another, so ties are all kept, possibly more than once for the same number.
                if(dist < minDist) {
                    existMinNamePos.clear();
                }
                if(dist > minDist) {
                    continue;
                }

                existMinNamePos.add(embeddedNoValue);
                minDist = dist;
            }
        }
        return existMinNamePos;
    }
    
    /**
     * 使用快递单号正则对短信进行匹配
     * @return String 快递单号
     */
    private String extractByTrackingPatterns(String smsPlainText) {
        // Null or empty input, or no template matching, gives null, which parseBubbles treats like
        // empty.
        if (!TextUtils.isEmpty(smsPlainText)) {
            for (Pattern pattern : trackingPatterns) {
                Matcher matcher = pattern.matcher(smsPlainText);
                if (matcher.find()) {
                    // 用正则表达式的第一个组的值当做所查找的玩意
                    return matcher.group(1);
                }
            }
        }
        return null;
    }
}
