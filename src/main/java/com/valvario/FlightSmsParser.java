/*
 * Turns flight-related SMS text into named items such as passenger, cities, departure and arrival
 * times and flight number, on top of the inherited TextExtractor pipeline. The constructor fills
 * the inherited word collections. onBeforeParse rewrites the raw text: it joins split names and
 * codes, normalizes terminals and clock times and cuts boilerplate tails. runExtractors strips
 * more noise and adds passenger patterns. postProcess builds final times from the raw date and
 * time items, checks city values against the city and airport tries and removes duplicates, and
 * removeEmptyItems clears or resets results that are incomplete or ambiguous. A changed route is
 * captured into instance fields by onBeforeParse and read later by postProcess.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightSmsParser extends TextExtractor {
	/**
	 * Item names used as keys of the items map; several methods below also use the same keys as
	 * literals, such as 乘机人, 出发地, 航班 and 起飞时间, so renaming a value here does not rename those
	 * lookups.
	 */
	public static String passenger = "乘机人";
	public static String departureCity = "出发地";
	public static String arrivalCity = "到达地";
	public static String departureTime = "起飞时间";
	public static String arrivalTime = "到达时间";
	public static String ticketNumber = "票号";
	public static String flightNumber = "航班";
	public static String codeshareFlight = "共享航班";
	public static String codeshareCode = "代码共享航班";
	public static String actualFlight = "实际乘坐";
	public static String boardingTime = "登机时间";
	public static String gate = "登机口";
	public static String boardingPass = "电子登机牌";
	public static String airline = "航空公司";

	public static String totalPrice = "总价";
	public static String serviceFee = "手续费";
	public static String refund = "退款";
	public static String delay = "延误";
	public static String orderNumber = "订单号";
	public static String originalTime = "原定时间";
	public static String seatNumber = "座位号";
	public static String buyer = "购票人";
	public static String gateClosingTime = "关舱时间";

	/**
	 * Key of the notice item, which trimSpaces removes when it does not hold exactly one value.
	 */
	private static String notice = "提示";

	/**
	 * City names that contain a hyphen themselves. refinePlaces keeps a single-hyphen value that
	 * starts with one of these instead of treating it as an "A-B" route.
	 */
	private static final List<String> multiAirportCities = new ArrayList<String>();
	/**
	 * Route taken from a "X-Y的航班,变更为" change notice. onBeforeParse resets both to null for each
	 * message, and postProcess uses them only when neither city item was extracted.
	 */
	private String changedDeparture, changedArrival;

	static {
		multiAirportCities.add("达拉斯-沃思堡");
		multiAirportCities.add("英地拉-甘地");
	}

	/**
	 * Each comma-separated string is split into one inherited collection: detail into
	 * blockedWords, brand into excludedWords and keyword into reservedWords.
	 */
	public FlightSmsParser(String category) {
		super(category);
		detail = "10086,10010,10000";
		brand = "去哪儿网,携程网,南航,阿里旅行·去啊,东方航空,同程旅游,XC,深圳航空,中国民航信息,飞狐商旅网,携程,海南航空,山东航空,中国国航,海航,中国邮政,酷讯网,阿里旅行,阿里商旅,春秋航空,航班管家,深圳航空旗舰店,海南航空旗舰店,航班选座提醒,南方航空旗舰店,航旅纵横,四川航空,途牛旅游网,航空订票信息,12580机票,四川航空旗舰店,厦航,航旅通知,号码百事通,航旅天空,飞常准,阿里旅行去啊,差旅通,东方航空旗舰店,航班变更提示,芒果网,中国联航,祥鹏航空,同程网,HNAS,年盈航空,航班取消通知,吉祥航空,飞航,同程,商旅网,商旅E路通,航空温馨提醒,山东航空旗舰店,资中蓝天,新纪元商旅,河北航空,金色世纪,华联航空,八个六,中山航服,腾邦国际,柒个贰旅行网,九元航空旗舰店,天津航空旗舰店,云端商务,艺龙,机票信息,天猫,祥鹏航空旗舰店,西部航空,新城票务,淘宝旅行,特航航空,龙翔航空,最惠航空,杭州萧山国际机场,国翔航服,昆明航空,民航总局,机场售票处,同邦国际,康乐航服,旅游机票,武汉龙翔,万顺通,慧通商旅,慧通差旅,腾辉华胜,美天航空,讯奇连城,航旅,人和航空,商旅管家,中国民航在线,票务中心,易行商旅,首都航空旗舰店,客服部,三和航空,9588旅行网,华夏航空,恒运商旅,阳光机票,家翼宝,一九易,行游网,商旅服务,航信达商旅,天航950710,虹梅航空,太原龙之舟航服,神州航空,九元航空,首都航空,EL,淘宝网,淘宝旅行,Qunar,Ctrip,去哪儿,南方航空,厦门航空,天津航空,中国国际航空,同程旅游网,途牛,艺龙旅行,艺龙出行,金鹿公务航空,港龙航空,114差旅通,艺龙旅行网,CTRIP,el,国航,东航,上航,上海航空,中国民航,飞猪,飞猪提醒,智行,福州航空,泛嘉国际,金鹏会员,航天信息,金鹏俱乐部,飞猪机票自营,航班变动通知,乌鲁木齐航空,联华航空,南京禄口国际机场,深圳机场,航天金税,南航座位预留通知,亚美商旅,呼叫中心,南航会员日,南航代购,深航易行,瑞丽航空,中国东方航空,海航温馨提示,香港航空,厦门空港,尚途商旅,出行易确认,订票助手,悦达航空,远道国际,恒顺旅行,美团点评,铁友网,武铁孝昌三三八客票,中信e家,阳光出行,天赐成,深圳招旅,分贝通,博大旅行网,差旅贴士,差旅壹号,航空票务,莱特商旅,蓝天航空,美亚航空,美亚商旅,民航通,铁行,铁友,今日天下通,116114商旅,金鹏航空,京东,东海航空,白云机场商旅,百度,百度地图,号百118114,差客e族,华正商旅,通联,云返票务,北部湾航空,大唐商旅,登机宝,滇景悦国际航空,黑龙江商旅,新西兰航空,华友国际航空,拉萨一明航空票务,鹏飞航空,齐采网,苏宁,浙江长龙航空,新华网公务行,长安航空,郑州最惠,400快线,奥凯航空,白云机票,北方假日,比比旅行,大世界航空,大众航空,都市畅行,飞鹤商旅,桂林航空,恒茂火车票飞机票,华通航空,机票订单信息,机票订购,凯航商旅,翼航机票,铁航商旅,青岛航空,分期乐,丝路商旅,红土航空,大世界,中航嘉信,美团网,美团,飞鹤航空,吉利商旅,企业管家,十堰信捷航空,Ubtrip,华美逸达,中国联合航空,蜗牛分销,马踏飞燕,在途商旅,吉祥航服,八达航空,巴士管家,神洲票务,机票平台,民航票务,营口中旅,西安航旅,美格旅游,航天商旅,晨轩商旅,在途科技,途游旅行网,淄博候机楼,中国航空,呼和机场,南方商旅,旅途愉快,陆陆起旅行网,中车智程,高铁管家,中航服,兰宇航空,华俊,阳光航空,光大航空,美亚差旅,南京国旅,商旅易,51Book,ZTE,汇联易甄选,汇联易,江西航空,西藏航空";
		Collections.addAll(excludedWords, brand.split(","));
		Collections.addAll(blockedWords, detail.split(","));
		filterRegex = "休息室预[定订]成功|贵宾休息室|飞行里程(?!奖励)|里程(?:入账)|(?<!如需[送接])[送接]机服务|明珠卡|(?:已经|即将)到期|往返机票(?!均可预定)|执行本次飞行|俱乐部|贵宾厅|前序航班|执行本次航班|汇款账号|领队|短信可查询|恭喜您!|(?:尊敬的(?:金卡)?|贵宾|同程国际机票高级)会员(?![,: ](?:订单\\d|您好[!,]您预[订定]的))|直接输入|无法查询|用车(?:服务|订单|时间)|物流|知会短信|提货|改用|商品|汽车总?站|管理部|租车公司|值班|通行码|工卡站|\\[.+?\\](?:通知|ZN|乘务员):|气象预警|相关单位|入住|负责人|宠物|不限流量|移动WIFI|本人资料|选房|过站|停场|双短停|复位无效|故障未果|测试正常|电子检查单|复位后正常|复位正常|飞机已经起飞|工程机务原因|进出港航班全部取消|在银卡有效期内乘坐|地面服务部|特此汇报|报文内容|完成测试|临时处理|故障依旧|军事原因|渗漏滑油|添加滑油|刹车总管|A\\.靠窗|^司机您好|MCC.{0,4}(?:\\(以此为准\\))?$|运控签派|群短信|运行通报|会议通知|西南分公司HCC|飞行部安全质量室|来源:AOC货运调度|机组反映|航前反映|机组报告|收油池|(?<!改)签单|升舱邀请|改签跟退票成功后补偿 ?乘客|请审批|\\[美亚商旅\\].*审批|审批.*\\[美亚商旅\\]|航班信息汇报如下|招飞预选|您有新的订单|酒店专属顾问|[机客]票有机会参与APP[\\u4E00-\\u9FFF]{2,5}活动|客票[0-9\\-]+规定请您参考:|预订[年月日0-9A-Z]+航班[\\u4E00-\\u9FFF]{2,10}餐|火车票购票失败|船票出票成功";
		keyword = "深航,深圳航空";
		Collections.addAll(reservedWords, keyword.split(","));
	}

	/**
	 * A text ending in a hyphen followed by two to four Han characters and 航空 yields that airline
	 * name as the only default tag; any other text yields an empty list.
	 */
	@Override
	protected List<String> getDefaultTags() {
		List<String> flightCity = new LinkedList<String>();
		Matcher matcher = Pattern.compile("-([\\u4E00-\\u9FFF]{2,4}航空)$").matcher(text);
		if(matcher.find())
			flightCity.add(matcher.group(1));
		return flightCity;
	}

	@Override
	public void onBeforeParse() {
		super.onBeforeParse();
		// Removes reply instructions such as "回复TD", so the letters and digits after 回复 are not
		// later read as codes.
		text = text.replaceAll("回复[0-9A-Z]+", "");
		// Finds a lone Han character at the start of a word that is followed by a space or slash.
		// If the name trie holds it as a surname, the separator after every occurrence of that
		// character is removed. The matcher keeps scanning the text as it was before this loop.
		Matcher matcher = Pattern.compile("(?<=(?:[^\\u4E00-\\u9FFF]|^))([\\u4E00-\\u9FFF])[ /]").matcher(text);
		while(matcher.find() && RuleRegistry.nameTrie != null) {
			if(RuleRegistry.nameTrie.contains(matcher.group(1)))
				text = text.replaceAll("(?<=" + matcher.group(1) + ")[ /]", "");
		}
		// Joins a two-letter carrier code to its number, so "CA 1234" becomes "CA1234" when a
		// non-capital character comes before the code.
		text = text.replaceAll("(?<=[^A-Z][A-Z]{2}) (?=[0-9]{3,4})", "");
		changedDeparture = null;
		changedArrival = null;
		// Captures the old route of a change notice before the next replace blanks it, so
		// postProcess can restore the cities if extraction finds none.
		matcher = Pattern.compile("(?:[0-9]{1,2}月[0-9]{1,2}日 ?)([\\u4E00-\\u9FFF]+)-([\\u4E00-\\u9FFF]+)(?=的航班,变更为)").matcher(text);
		if(matcher.find()) {
			changedDeparture = matcher.group(1);
			changedArrival = matcher.group(2);
		}
		text = text.replaceAll("(?<=[0-9]{1,2}月[0-9]{1,2}日 ?)[\\u4E00-\\u9FFF]+-[\\u4E00-\\u9FFF]+(?=的航班,变更为)", " ");
		// Drops cancelled and superseded flight numbers, so only the new flight number stays in
		// the text.
		text = text.replaceAll("(?:[A-Z0-9]+,航班(?:因故)?取消)(?=,为您调整至)", "");
		text = text.replaceAll("原订[A-Z0-9][A-Z][0-9A-Z]{3,5}[,\\.]", " ");
		text = text.replaceAll("[A-Z0-9]+(更改为)", "$1");
		text = text.replaceAll("(?<=航班)由.{2,5}(?=的起飞时间)", " ");
		// Terminal notations are brought into one form: "T2-A" loses its hyphen, "(T2)" becomes
		// "T2 ", "(浦东)机场" loses its parentheses, and a bracketed terminal is moved ahead of the
		// time that follows the airport.
		text = text.replaceAll("(T[1-4]-[\\u4E00-\\u9FFF])\\s([\\u4E00-\\u9FFF])", "$1$2");
		text = text.replaceAll("(?<=T[1-4])-(?=[AB])", "");
		text = text.replaceAll("(?<=机场)-(?=航站楼)", "");
		text = text.replaceAll("(?<=机场) (?=[T][1234]|[ML] )", "");
		text = text.replaceAll("\\(([TABLM][1234]?)\\)", "$1 ");
		text = text.replaceAll("\\((.{0,4})\\)(机场)", "$1$2");
		text = text.replaceAll("(?<=机场)([0-9]{2}:[0-9]{2})(\\([0-9号航站楼]+\\))", "$2$1");
		// Rejoins two-part foreign airport names whose halves are split by any single character.
		text = text.replaceAll("(斯福德|查尔斯|夏尔|尼诺伊|布拉格).(史密斯|戴高乐|阿奎诺|鲁兹耶内)", "$1$2");
		text = text.replaceAll("经停", " 经停");
		// Only when a full airline name appears are short carrier forms such as 海航 or 国航 blanked.
		// The lookahead keeps 航空 and 航班 intact.
		if(Pattern.compile("(?:四川|祥鹏|春秋|九元|奥凯|大新华|南方|瑞丽|东海|成都|上海|福州|华夏|长龙|天津|北部湾|吉祥|海南|首都|幸福|昆明|厦门|东方|河北|重庆|西部|青岛|山东|西藏|乌鲁木齐|英安|深圳)航空|中国国航|中国联航").matcher(text).find()) {
			text = text.replaceAll("(?:海|厦|南|东|山|成|成都|川|深|吉祥|乌)航(?![空班])", " ").replaceAll("(?<!国|中)[国联]航", " ");
		}
		// Inserts a colon into four-digit clock times, so "1430起飞" becomes "14:30起飞". The next
		// line does the same after 起飞时间 when a comma or period follows.
		text = text.replaceAll("(?<![0-9])([0-2][0-9])([0-6][0-9])(?=起飞|到达)", "$1:$2");
		text = text.replaceAll("(?<![0-9])(?<=起飞时间为?)([0-2][0-9])([0-6][0-9])(?=[,.])", "$1:$2");
		text = text.replaceAll("(?<=T[1-6])(-)(20[0-9]{2}年)", " $1$2");
		// From here on, greetings, instructions, weather, contact and payment tails are cut, most
		// of them with ".*$" up to the end. The negative lookaheads keep phrases that still carry
		// order, payment-deadline or change details.
		text = text.replaceAll("您好|感谢|今天|想飞就飞|翼飞天下|从家飞", " ");
		text = text.replaceAll("请(?:您)?到.*(?=[,.;]验证码:[0-9])", "");
		text = text.replaceAll("(?<!同意更改(?:航班)?|退票)请(?:您)?(?:确认(?!航程)|于(?![\\d\\- :]+前[\\u4e00-\\u9fa5\\s]*完成支付)|将|按时|仔细(?!(?:核实信息并及时支付|核对以上信息,最晚支付时间))|[持到]|随时|联系(?!原购票地)|关注(?!订单号)|与客服|立即拨打|下载|安排好|耐心|回复).+$", "");
		text = text.replaceAll("已于.*?前退款.*$", "");
		text = text.replaceAll("(?:第.航段|第.程|单程电子客票|核对(?!以上信息)|\\[单程\\]|银行:[0-9]+|户名:[\\u4E00-\\u9FFF]+)", " ");
		text = text.replaceAll("(?:详情(?!如下:|,并于\\d+分钟内完成确认| 尽快确认改签)|(?:您[还]?|我们)可以(?!为您提供免费的变更服务)|如需了解|退改签|支付后|您可联系(?!原购票地)|邀请您|我们为您|官方网指定).*$", "");
		text = text.replaceAll("(?:现[0-9]+元).*$", "");
		text = text.replaceAll("(?:机长:[\\u4e00-\\u9fa5]{2,4})", "");
		text = text.replaceAll("快递公司:[\\u4e00-\\u9fa5]{2,6},", "");
		text = text.replaceAll("在[年月日时分秒0-9]+创建的", "");
		text = text.replaceAll("请(?:您)?在[^,.]*?(?=前)", "");
		text = text.replaceAll("(?:已于.{0,10}(?<!提)前(?!往|排)|如.*仍未到账).*$", "");
		text = text.replaceAll("(?<=有效期(?:[至:]|截止到)).*?(?:$|\\.)", "");
		text = text.replaceAll("(?:时限|柜台)\\(?[0-9 :\\-]+\\)?", "");
		text = text.replaceAll("(乘坐的是).*$", "");
		// Only the first "HHMM分" match gets a colon, e.g. "1430分" becomes "14:30分". replaceAll
		// then changes every copy of that same string; the match holds only digits and 分, so it is
		// matched literally.
		matcher = Pattern.compile("[012][0-9][0-6][0-9]分").matcher(text);
		if(matcher.find()) {
			String departureTime = matcher.group();
			StringBuilder middle = new StringBuilder(departureTime);
			text = text.replaceAll(departureTime, middle.insert(2, ":").toString());
		}
		// Advice such as "请提前…登机" is reduced to its closing word (登机, 安检, 值机 or punctuation), so
		// the action word stays in the text.
		text = text.replaceAll("(?:建议(?!按原计划起飞时间[0-9]{2}:[0-9]{2}|您通过)|请(?:您)?(?:至少)?提前).*?([乘登]机|安检|值机|[!,.])(?:手续)?", " $1");
		text = text.replaceAll("(?:咨询|推出|严禁).*$", "");
		text = text.replaceAll("(?:[\\. !,\\]]|^)(?:友情|重要|温馨|特别)(?:提示(?!:(?:[\\u4e00-\\u9fa5]{2,3}|您)预订的)|提醒(?!:乘客)).*$", "");
		text = text.replaceAll("(?:欢迎关注|为保障(?!.{2,12}及时完成支付)).*$", "");
		// Removes numbers and coupon codes unless they follow 订单, and keeps values shaped like
		// "AB/C", which are passenger names.
		text = text.replaceAll("(?<!订单)(?:编[号码]|优惠码)(?:[:为是])?(?![A-Z]{2,5}/[A-Z])[A-Za-z0-9]+", "");
		text = text.replaceAll("(?<=您将乘坐)[0-9]+日", " ");
		text = text.replaceAll("(?<=由)[^A-Z0-9]+(?=更?改为.*)", " ");
		text = text.replaceAll("(?:如有需要|请提前通过|如遇航班变更或取消|收到(?!航空公司通知|航司退款|信息后请)|深表歉意|如您(?!.{0,20}您的航班为)|您如|如该?航班|如未及时).*$", "");
		text = text.replaceAll("(?:若您|若收到|您可在).*$", "");
		text = text.replaceAll("(?<![\\u4E00-\\u9FFF])如[\\u4E00-\\u9FFF]+(?:,[\\u4E00-\\u9FFF]+等特殊情况| ?\\([ 0-9:-]+\\))?", "");
		text = text.replaceAll("发送人.*$", "");
		text = text.replaceAll("(?<![A-Z])[0-9]{4}航班的座位", " ");
		text = text.replaceAll("天气:.*(?=[,.;](?:值机)?验证码[:为][0-9])", "");
		text = text.replaceAll("(?:近期|天气:|祝.*旅途愉快|(?<!报销凭证将于)成行后|本票价|出票成功后|[0-9]+度|暑期|庆祝|预?祝您|星期[一二三四五六日天](?!,.航[A-Z])|当地天气).*$", "");
		text = text.replaceAll("工作时间[0-9:\\-]+", "");
		text = text.replaceAll("(?<!公司)(?:取票|打印)?地址.*$", "");
		text = text.replaceAll("联系电话.*$", "");
		text = text.replaceAll("白金卡", "");
		text = text.replaceAll("戳这里.*支付(?:\\s*或者点击.*?(?:支付|付款)哦?)?", "");
		text = text.replaceAll("点击.*?(?:支付|付款)", "");
		// Puts a space between a "尊敬的SURNAME/GIVEN" name and a following E ticket number, so the
		// name pattern can end at the space.
		text = text.replaceAll("(尊敬的[A-Z]{2,5}/[A-Z]{2,10})(E[0-9]+,)", "$1 $2");
		// Every 的 becomes a space, so later patterns see word breaks instead of this particle.
		text = text.replaceAll("[的]", " ");
		// "北京-首都机场T3到上海-浦东机场T2" becomes "北京首都机场T3到上海浦东机场T2". A hyphenated value would hit the
		// route check in refinePlaces.
		text = text.replaceAll("([\\u4E00-\\u9FFF]{2})-([\\u4E00-\\u9FFF]{2,4}机场(?:[A-Z]楼|T[0-9]))到([\\u4E00-\\u9FFF]{2})-([\\u4E00-\\u9FFF]{2,4}机场(?:[A-Z]楼|T[0-9]))", "$1$2到$3$4");
	}

	@Override
	public void postProcess() {
		super.postProcess();
		// More than one total price is ambiguous, so the item is dropped entirely.
		List<String> totalPrice_ = getItemValues(totalPrice);
		if(totalPrice_ != null && totalPrice_.size() > 1)
			items.remove(totalPrice);
		List<String> startDay = getItemValues("起飞日期in");
		List<String> endDay = getItemValues("到达日期in");
		List<String> startTime = getItemValues("起飞时间in");
		List<String> endTime = getItemValues("到达时间in");
		List<String> changeDay = getItemValues("调整日期in");
		if (hasAnyValue(endDay, endTime)) {
			// bias chooses which arrival time is used. If the start date equals the change date,
			// there is no arrival date and there are exactly two arrival times such as
			// ["10:30","12:45"], the first is smaller as a string, so bias becomes 1 and 12:45 is
			// used.
			int bias = 0;
			if (hasAnyValue(startDay) && !hasAnyValue(endDay) && hasAnyValue(changeDay) && itemAt(startDay, 0).equalsIgnoreCase(itemAt(changeDay, 0))) {
				String first = itemAt(endTime, 0);
				if (first != null && endTime.size() == 2 && first.compareTo(itemAt(endTime, 1)) < 0)
					bias = 1;
			}
			items.put("到达时间", new ValueSet("到达时间", toList(joinWords(itemAt(endDay, 0), itemAt(endTime, bias)))));
		}
		// Without change fields, departure dates and times are paired by index up to the longer
		// list. With change fields, the first raw pair becomes 原定时间 and 起飞时间 is built from the
		// change date.
		if (!items.containsKey("调整时间in") && !items.containsKey("调整日期in")) {
			if (hasAnyValue(startDay, startTime)){
				List<String> startTimeList = new LinkedList<String>();
				for (int i = 0; i < IntMath.maxOfThree(startDay != null ? startDay.size() : 0,
						startTime != null ? startTime.size() : 0, 0); i++)
					startTimeList.add(joinWords(itemAt(startDay, i), itemAt(startTime, i)));
				items.put("起飞时间", new ValueSet("起飞时间", startTimeList));
			}
		} else {
			if (hasAnyValue(startDay, startTime)){
				items.put("原定时间", new ValueSet("原定时间", toList(joinWords(itemAt(startDay, 0), itemAt(startTime, 0)))));
			}
			// A start date with no change date is copied into 调整日期in, so the new departure time
			// below still gets a date.
			if (items.containsKey("起飞日期in") && !items.containsKey("调整日期in")) {
				items.put("调整日期in", new ValueSet("调整日期in", getItemValues("起飞日期in")));
				items.remove("SDate");
			}
			if (items.containsKey("调整时间in")) {
				items.put("起飞时间", new ValueSet("起飞时间", toList(joinWords(itemAt(getItemValues("调整日期in"), 0), itemAt(getItemValues("调整时间in"), 0)))));
			} else {
				items.put("起飞时间", new ValueSet("起飞时间", toList(joinWords(itemAt(getItemValues("调整日期in"), 0), itemAt(getItemValues("起飞时间in"), 0)))));
			}
		}

		// 判断城市是否从日期，时间list中截出来的
		if (!items.containsKey(departureCity) && !items.containsKey(arrivalCity) && changedDeparture != null){
			// Fallback route from the change notice captured in onBeforeParse.
			List<String> depatureArray = new ArrayList<String>();
			List<String> arriveArray = new ArrayList<String>();
			depatureArray.add(changedDeparture);
			arriveArray.add(changedArrival);
			items.put(departureCity, new ValueSet(departureCity, depatureArray));
			items.put(arrivalCity, new ValueSet(arrivalCity, arriveArray));
		}

		// trimSpaces removes the notice item when it holds zero or several values; reasons get the
		// same rule on the next lines.
		List<String> noticeList = getItemValues(notice);
		trimSpaces(noticeList);
		List<String> reasons = getItemValues("原因");
		if (reasons != null && reasons.size() != 1)
			items.remove("原因");
		else
			trimSpaces(reasons);
		// Duplicates are removed before refinePlaces, and dropRepeatedRoute runs after it, so its
		// size checks see values that are already cleaned.
		dedupeValues(departureCity);
		dedupeValues(arrivalCity);
		refinePlaces(departureCity);
		refinePlaces(arrivalCity);

		dropRepeatedRoute();

		// Only the first airline value is kept; clearing the subList shortens the list that
		// getItemValues returned.
		List<String> airline_ = getItemValues(airline);
		if (airline_ != null && ! airline_.isEmpty()) {
			airline_.subList(1, airline_.size()).clear();
		}
		dedupeValues(gate);
		dedupeValues(departureTime);
		dedupeValues(flightNumber);
	}

	/**
	 * For a single value, all whitespace is removed except whitespace with a digit on both sides,
	 * e.g. "延误 原因 12 30" becomes "延误原因12 30". For any other count the notice item is removed,
	 * whichever list was passed in.
	 */
	private void trimSpaces(List<String> strings) {
		if (strings != null) {
			if (strings.size() != 1) {
				items.remove(notice);
			} else {
				String tmp = strings.get(0);
				if (tmp != null) {
					strings.set(0, tmp.replaceAll("(?:(?<!\\d)\\s+|\\s++(?!\\d))", ""));
				}
			}
		}
	}

	/** 出发地与到达地各有两条且两组相同时,只保留一组 */
	private void dropRepeatedRoute() {
		// With two departures and two arrivals, the second route is removed when the two departure
		// values are equal and the two arrival values are equal.
		List<String> departure = getItemValues(departureCity);
		List<String> destination = getItemValues(arrivalCity);
		if(departure != null && destination != null) {
			if(departure.size() != destination.size())
				;
			else if(destination.size() == 2)
				if(departure != null && destination != null && isSamePair(departure.get(0), destination.get(0), departure.get(1), destination.get(1))) {
					departure.remove(1);
					destination.remove(1);
				}
		}
	}

	/**
	 * Rewrites each value of a city item into a bare city, airport or terminal, moving any
	 * passenger name found in front of it into 乘机人. When nothing is left, the item is removed.
	 */
	private void refinePlaces (String itemName) {
		if(items.containsKey(itemName)) {
			List<String> places = items.get(itemName).getValues();
			List<String> result = new ArrayList<String>();
			for(String place : places) {
				// 判断是否A-B的情况
				boolean multiAirport = false;
				// A value shaped like "北京-上海" holds a whole route. Unless it has one hyphen and
				// starts with a listed multi-airport city, it clears every item when it is the
				// first value kept. After a value has been kept, it falls through to the checks
				// below.
				if(Pattern.compile("[\\u4E00-\\u9FFF]{2,}.*-[\\u4E00-\\u9FFF]{2,}.*").matcher(place).matches()) {
					if(place.indexOf("-") == place.lastIndexOf("-")) {
						for(String occasion : multiAirportCities) {
							if(place.startsWith(occasion)) {
								multiAirport = true;
								break;
							}
						}
					}
					if(!multiAirport && result.size() == 0) {
						items.clear();
						return;
					}
				}
				String prefix = "";
				String rawPlace = place;
				place = place.replaceAll("[\\[\\]]", "");
				// When the city trie gives two prefixes and the first contains the second, the
				// shorter one is dropped, so the longest city name is used.
				List<String> annotatedCities = RuleRegistry.searchPrefix(place, RuleRegistry.flightCityTrie);
				if(annotatedCities.size() == 2 && annotatedCities.get(0).contains(annotatedCities.get(1)))
					annotatedCities.remove(1);
				// A value starting with "(city)" loses its opening parenthesis, which is added
				// back at the next check. Otherwise, text before the last found city is treated as
				// a possible passenger name and removed from the value unless it is a province.
				if(annotatedCities.size() > 0 && place.startsWith("(" + annotatedCities.get(0) + ")"))
					place = place.substring(1, place.length());
				else if(annotatedCities.size() > 0 && !place.startsWith(annotatedCities.get(0))) {
					place = place.replace("旅客", "");
					String name = place.replaceAll("(?:" + annotatedCities.get(annotatedCities.size() - 1) + ").*$", "");
					if (isName(name) && !isNoise(name)) {
						addPassenger(name);
					}
					if(!isProvince(name)) {
						place = place.replace(name, "");
					}
				}

				// Kept when both codes are nonzero. The next "if" is separate but cannot also
				// hold, because it needs infixPlaceType to be 0. A value where exactPlaceType is 0 is
				// dropped.
				if (bothNonZero(exactPlaceType(place), infixPlaceType(place), place)) {
					if (place != null && annotatedCities != null && annotatedCities.size() > 0 && place.startsWith(annotatedCities.get(0))
							&& rawPlace != null && rawPlace.startsWith("(" + annotatedCities.get(0) + ")"))
						place = "(" + place;
					if (place != null)
						result.add(place);
				} if (place != null && exactPlaceType(place) != 0 && infixPlaceType(place) == 0){
					// When an airport or terminal marker has text after it, the value is cut after
					// the last marker, e.g. "浦东机场T2出发" becomes "浦东机场T2". Parentheses are removed
					// unless a full "(...)" pair remains.
					if(place.matches(".+(航站楼|(?<![A-Z])(?:T[1234][ABFLMIE]?|[1234][ABFLMIE])(?![A-Z])|机场).+")){
						Matcher matcher = Pattern.compile("^.+(?:航站楼|(?<![A-Z])(?:T[1-5][A-GLMI]?|T[ABMNS]|[1234]?[ABFLMEI]楼?)(?![A-Z])|机场|出口)\\)?").matcher(place);
						if(matcher.find()){
							place = matcher.group();
							Matcher pairMatcher = Pattern.compile("\\(.+\\)").matcher(place);
							if(!pairMatcher.find()){
								place = place.replaceAll("[\\(\\)]", "");
							}
						}
					}else {
						// Without a marker, the value becomes only the airport-trie prefix, or
						// else the first city, and everything around it is dropped.
						List<String> airports = RuleRegistry.searchPrefix(place, RuleRegistry.flightAirportTrie);
						if (airports != null && airports.size() > 0)
							prefix = airports.get(0);
						else if (annotatedCities != null && annotatedCities.size() > 0)
							prefix = annotatedCities.get(0);
						Matcher matcher = Pattern.compile(".*(" + prefix + ")").matcher(place);
						if(prefix.length() > 0 && matcher.find()){
							place = matcher.group(1);
						}
					}
					result.add(place);
				}
			}
			if(result.size() > 0)
				items.get(itemName).setValues(result);
			else
				removeItem(itemName);
		}
	}

	/***
	 * 识别地名的类型
	 * @param place 原始的机场字段
	 * @return 1 省份开头, 2 机场, 3 城市, 0 未识别
     */
	private int exactPlaceType(String place) {
		// The province check comes first, so a value starting with a province returns 1 even when
		// it is also an exact airport or city.
		List<String> airports = RuleRegistry.searchExact(place, RuleRegistry.flightAirportTrie);
		List<String> cities = RuleRegistry.searchExact(place, RuleRegistry.flightCityTrie);
		if (startsWithProvince(place)) { // 先判断是不是省份开头，再去看其他的
			return 1;
		} if (airports.size() > 0) {
			return 2;
		} if (cities.size() > 0) {
			return 3;
		}
		return 0;
	}

	private int infixPlaceType(String place) {
		// A value ending in 航站楼, 机场 (optionally with a digit) or a terminal code such as T2 or 2B
		// returns 1 before any trie lookup. The trie search ignores parentheses.
		if (Pattern.compile(".+(?:航站楼|机场(?:\\d\\s?)?|(?<![A-Z])(?:T[1234][ABEFLMI]?|[1234]?[ABEFLMI]楼?)(?![A-Z]))\\)?$").matcher(place).matches()) {
			return 1; // 浦东机场T1
		} List<String> airports = RuleRegistry.searchInfix(place.replaceAll("[\\(\\)]", ""), RuleRegistry.flightAirportTrie);
		List<String> cities = RuleRegistry.searchInfix(place.replaceAll("[\\(\\)]", ""), RuleRegistry.flightCityTrie);

		if (airports.size() > 0) {
			return 2;
		} if (cities.size() > 0) {
			return 3;
		}
		return 0;
	}

	/**
	 * Appends to the existing passenger list, or creates the item when it is missing.
	 */
	private void addPassenger(String name) {
		if (isName(name)) {
			if (items.containsKey("乘机人")) {
				List<String> values = items.get("乘机人").getValues();
				values.add(name);
			} else {
				List<String> values = new LinkedList<String>();
				values.add(name);
				items.put("乘机人", new ValueSet("乘机人", values));
			}
		}
	}

	private boolean isSamePair(String s1, String s2, String s3, String s4) {
		return s1.equals(s3) && s2.equals(s4);
	}

	@Override
	public void removeEmptyItems() {
		super.removeEmptyItems();
		// When the state code equals 07FFFFFF, everything is reset before any other check.
		if("07FFFFFF".equals(state.getCode())) {
			reset();
			return;
		}
		// An outcome holding only the two cities is too weak and is cleared. With more than one
		// item, two or more values for either city make the route ambiguous and also clear
		// everything.
		if(items.size() == 2 && items.containsKey("出发地") && items.containsKey("到达地"))
			items.clear();
		dedupeValues(departureCity);
		dedupeValues(arrivalCity);
		if(items.size() > 1) {
			if(items.containsKey("出发地") && items.get("出发地").getValues().size() >= 2 || items.containsKey("到达地") && items.get("到达地").getValues().size() >= 2)
				items.clear();
		}
		if(items.containsKey("起飞时间") && items.get("起飞时间").getValues().size() >= 2) {
			items.clear();
		}
		// Only the first buyer value is checked; if it is not name-like or is noise, the buyer
		// item is dropped.
		if(items.containsKey("购票人")) {
			String tmp = items.get("购票人").getValues().get(0);
			if(!isName(tmp) || isNoise(tmp))
				items.remove("购票人");
		}
		dropDistantPassengers();
		// If exactly one item remains and it is one of these keys, the result is cleared.
		String[] ss = {"航班", "乘机人", "航空公司", "出发地", "到达地", "票号", "订单号", "延迟", "起飞时间", totalPrice};
		if(items.size() == 1)
			for(int i = 0; i < ss.length; i++) {
				String temp = ss[i];
				if(items.containsKey(temp)) {
					items.clear();
					break;
				}
			}
		// Two or more flight numbers: in the three change-type subcategories the first value is
		// dropped; any other subcategory clears all items. If more than one number remains after
		// that, the next check resets.
		if(items.containsKey("航班") && items.get("航班").getValues().size() >= 2) {
			if(("航班调整通知".equals(state.getSubCategory())) || (state.getSubCategory().equals("航班延误")) || (state.getSubCategory().equals("机票改签提醒"))) {
				items.get("航班").getValues().remove(0);
			} else {
				items.clear();
			}
		}

		List<String> flightNumber_ = getItemValues(flightNumber);
		if(flightNumber_ != null && flightNumber_.size() > 1) {
			reset();
			return;
		}
		if("07FFFFFF".equals(state.getCode()) && items.size() == 2) {
			boolean hasPassenger = items.containsKey(passenger);
			boolean hasTicketNumber = items.containsKey(ticketNumber);
			boolean hasAirline = items.containsKey(airline);
			if(hasPassenger || hasTicketNumber || hasAirline) {
				reset();
				return;
			}
		}
		// An arrival time without a departure time resets, except under state code 07FF8CFF.
		if(!"07FF8CFF".equals(state.getCode()) && items.containsKey(arrivalTime) && !items.containsKey(departureTime)) {
			reset();
			return;
		}
		// A full itinerary with no flight, ticket or refund-time identifier is rejected, except
		// for the three categories requiresIdentifier excludes.
		if(items.containsKey(departureTime) && items.containsKey(arrivalTime) && items.containsKey(departureCity) && items.containsKey(arrivalCity) && requiresIdentifier(state.getSubCategory()) && !items.containsKey(flightNumber) && !items.containsKey(actualFlight) && !items.containsKey(codeshareFlight) && !items.containsKey(codeshareCode) && !items.containsKey(ticketNumber) && !items.containsKey("预计到账时间")) {
			reset();
			return;
		}
		// Two items where one is the airline and the other is one of these keys are cleared.
		if(items.size() == 2 && items.containsKey(airline)) {
			boolean hasPassenger = items.containsKey(passenger);
			boolean hasTicketNumber = items.containsKey(ticketNumber);
			boolean hasDepartureTime = items.containsKey(departureTime);
			boolean hasFlightNumber = items.containsKey(flightNumber);
			boolean hasDepartureCity = items.containsKey(departureCity);
			boolean hasArrivalCity = items.containsKey(arrivalCity);
			boolean hasTotalPrice = items.containsKey(totalPrice);
			if(hasPassenger || hasTicketNumber || hasDepartureTime || hasFlightNumber || hasDepartureCity || hasArrivalCity || hasTotalPrice)
				items.clear();
		}
		if(items.size() == 0)
			reset();
	}

	/**
	 * Returns false only for the three refund and change categories listed here.
	 */
	private boolean requiresIdentifier(String category) {
		String[] buffer = {"机票退票申请", "机票退款提醒", "航班调整通知"};
		for(int i = 0; i < 3; i++)
			if(buffer[i].equals(category))
				return false;
		return true;
	}

	/** 没有票号时,乘机人之间在原文中相距过远则去掉乘机人 */
	private void dropDistantPassengers() {
		// Each name is keyed by its first index in normalizedText, so keys come out in ascending
		// order and a name that is not found gets -1. The gap is the distance from the end of the
		// previous name to the start of the next: names at 5 (length 2) and 20 give 20-(5+2)=13,
		// which is above 11, so the passenger item is removed.
		if(!items.containsKey(ticketNumber) && items.containsKey(passenger)) {
			try {
				List<String> passengers = items.get(passenger).getValues();
				if(passengers != null && passengers.size() > 1) {
					TreeMap<Integer, String> tree = new TreeMap<Integer, String>();
					for(String name : passengers)
						tree.put(normalizedText.indexOf(name), name);
					int prev = -1;
					String prevName = null;
					for(Integer start : tree.keySet()) {
						String name = tree.get(start);
						if(prevName != null) {
							int dis = 0;
							if(prev < start)
								dis = start - (prev + prevName.length());
							else
								dis = prev - (start + name.length());
							if(dis > 11)
								items.remove(passenger);
						}
						prev = start;
						prevName = name;
					}
				}
			} catch(Exception e) {
				if(SmsParser.verbose)
					e.printStackTrace();
			}
		}
	}

	@Override
	public void runExtractors(TitledRule rule) {
		// The inherited extractors run first, on text that still contains digits and 您. The
		// blanking below affects only what follows, including the passenger patterns.
		super.runExtractors(rule);
		text = text.replaceAll("CHD|(?<![A-Z])INF(?![A-Z])|YZ|yz|CTRIP|SKY PRIORITY|您|[0-9]+(?:元|公里|公斤|张|斤|折)?(?:优惠券)?", " ");
		text = text.replaceAll("机票退票申请\\s[\\u4E00-\\u9FFFA-Za-z]+\\s已通过|已?退票(?!成功)", " ");
		text = text.replaceAll("(?<=乘机人姓名由)[\\u4E00-\\u9FFFA-Z/]+(?=更?改为.*)", " ");
		text = text.replaceAll("(?<=^|\\])[\\u4e00-\\u9fa5]{2,4}(?:\\( \\))?(?=[为给] (?:预订|共享)了)", "");
		text = text.replaceAll("钱包里", "");

		// Passenger patterns, in this order: a name after 尊敬 before 旅客 or 贵宾, a "SURNAME/GIVEN"
		// Latin name with up to two more parts, a run of seven or more capitals, a name after
		// labels such as 乘客姓名, a name in a check-in confirmation, and a name before 预选.
		addItem("乘机人",
				new String[]{
						"尊敬 ([\\u4E00-\\u9FFFA-Z]{2,}?)等?(?:旅客|贵宾)[^\\u4E00-\\u9FFF]",
						"(?<![A-Zz0-9]|[A-Z]-)([A-Za-z]{2,}/[A-Z]{2,}(?: [A-Z\\-]{2,})?(?: [A-Z\\-]{2,})?)(?![A-Za-z0-9])",
						"(?<![A-Za-z0-9])([A-Z]{7,})(?![A-Z0-9])",
						"(?:[旅乘]客|[乘登][机车]人)(?:姓名|票号为|[为:])(?:[为:])?((?:[\\u4E00-\\u9FFFA-Z]{2,8}|[A-Za-z/]{2,}))(?:客票|[., ;:'\"/!])",
						"已成功办理\\s+航班([A-Z]{4,})\\s乘机手续,",
						"(?:旅客|;)([\\u4E00-\\u9FFFA-Z]{2,})\\s?预选"
				});
	}

	/**
	 * Double-checked flag. It is volatile so a thread outside the lock sees the trie loading as
	 * finished, and it is checked again under initLock so the tries are opened only once per
	 * instance.
	 */
	private volatile Boolean initialized = false;
	private final Object initLock = new Object();

	@Override
	public Recognition parse(String number, String text) {
		if (!initialized) {
			synchronized (initLock) {
				if (!initialized) {
					// The flight city and airport tries are opened here only in decentralized
					// mode.
					if (DeployMode.DECENTRALIZED.equals(RuleRegistry.getMode())) {
						RuleRegistry.openTrie("flightCity.txt.trie");
						RuleRegistry.openTrie("flightAirport.txt.trie");
					}
					initialized = true;
				}
			}
		}
		return super.parse(number, text);
	}

	/**
	 * The place argument is not used; the result depends only on the two type codes.
	 */
	private boolean bothNonZero(int a, int b, String place) {
		return a != 0 && b != 0;
	}
}
