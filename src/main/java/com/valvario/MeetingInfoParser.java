/*
 * Extracts meeting details (topic, time, location, host, remark and status) from a message by
 * refining the items that the TextExtractor base class produces. onBeforeParse normalizes the text
 * and keeps a snapshot in originalText before further phrase removals. postProcess cleans topics,
 * hosts, start/end times, locations and meeting times in a fixed order, then extractLabeledFields
 * overrides values with text found after explicit labels, and applyCancelRemark turns a cancel
 * remark into a status. removeEmptyItems discards the whole result when a key field has several
 * values or fewer than two key fields exist. Most cleaning steps edit the item lists in place
 * through iterators.
 */
package com.valvario;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析消息中的会议信息
 */
public class MeetingInfoParser extends TextExtractor {

	// 两位或三位中文字符
	private static final Pattern chineseName = Pattern.compile("^[\\u4e00-\\u9fa5]{2,3}$");
	// 日期时间有关
	private static final Pattern timeWords = Pattern.compile(
			"改在|准时|近期|(?:[今明后昨前][日天晚早]|星期|礼拜|每天|[本下]周)|(?:[上中下]午|晚上|早[上晨]|傍晚|凌晨|全天)|农历|集中|决定|准备(?!部)|(?<!地点另行|待|稍晚)通知|时限|[规指]定时间|^\\d{1,2}$");
	// “准时到xx会议室”中的会议室
	private static final Pattern arriveAtRoomPattern = Pattern.compile("准时到(.*会议室)$");
	// 几位全数字、一位全数字、几个boundary字符等无意义会议时间
	private static final Pattern junkPattern = Pattern
			.compile("^\\(?\\d{1,7}\\)?$|^[()、,.:;\\s~]?.[()、,.:;\\s~]?$|准时上课");
	// 末尾带括号的文本
	private static final Pattern nameWithParenthesesPattern = Pattern.compile("^(.{2,})\\(([^\\(\\)]+)\\)$");
	// 组织名称后缀 校、司、局、部、组
	private static final Pattern organizationSuffixPattern = Pattern.compile("[校司局部组]$");
	// 无意义的会议主题 相关会议、本次会议、3个词语、*个词语
	private static final Pattern meetingNoisePattern = Pattern
			.compile("^(?:[相有]关|[本这]次)(?:会议|大会)$|请各位|^\\d个[\\u4e00-\\u9fa5]{2,4}$|^以下(?:.项)?会议$");

	// 日期后缀regex
	private static final String[] dateSuffixRegexes = {
			"[早午晚后前课间周日号上下天节晨月年](?:\\([^()]+\\))?$",
			"(?:\\d{1,2}/\\d{1,2}(?:\\([^()]+\\)))$" };
	// 时间regex
	private static final String[] timeRegexes = { "^[0-9]{1,2}[:点][0-9]", "^(?:[上中下]午)?[0-9]{1,2}[:点][0-9]" };
	// 把日期regex编译成Pattern
	private static final Pattern[] compiledDateSuffixes = new Pattern[dateSuffixRegexes.length];
	// 同上，时间
	private static final Pattern[] compiledTimeRegexes = new Pattern[timeRegexes.length];
	static {
		// Compiles both regex arrays index by index. mergeByCategory pairs date suffix i with time
		// regex i, so the two arrays must keep the same length and order.
		for (int i = 0; i < dateSuffixRegexes.length; i++) {
			compiledDateSuffixes[i] = Pattern.compile(dateSuffixRegexes[i]);
		}
		for (int i = 0; i < timeRegexes.length; i++) {
			compiledTimeRegexes[i] = Pattern.compile(timeRegexes[i]);
		}
	}
	/**
	 * Captures digits and colons right after a closing parenthesis at the end, e.g. "明天(周日)18:00"
	 * gives "18:00"; mergeByParenthesizedDate pairs it with the pattern below.
	 */
	private static final Pattern trailingTimePattern = Pattern.compile("\\)([0-9:]+)$");
	/**
	 * Captures the time after 上午/下午 up to the first hyphen, e.g. "下午18:00-18:30" gives "18:00".
	 */
	private static final Pattern leadingAmPmTimePattern = Pattern.compile("^[上下]午([0-9:]+)[-]");
	// 日期+时间
	private static final Pattern monthDayTimePattern = Pattern.compile("[0-9]月[0-9]{1,2}[日号].*[0-9][:点][0-9]");
	// 2-4个字短日期
	private static final Pattern shortDatePattern = Pattern.compile("^[本上下周月日午0-9今明天年号早中晚一二三四五六]{2,4}$");
	// 用于判断是否找得到四个字段中的三个的正则
	private static final Pattern meetingFieldsDetector = Pattern.compile(
			"^.*(?=.*会议主题)(?=.*会议时间)(?=.*会议地[点址])(?=.*(?:会议状态|会议通知|\\[vivo\\]))|^(?=.*\\[vivo\\])(?=.*(?:会议提醒|会议通知))(?=.*会议时间)(?=.*会议地[点址])");
	/**
	 * Lazily captures the text after the label up to the first <ted> marker inserted by
	 * markFieldLabels, dropping trailing separators. On unmarked text the capture has nothing to
	 * stop at.
	 */
	private static final Pattern topicPattern = Pattern
			.compile("会议主题[:\\]]?(.+?)(?:[;,\u00A0\\s.\\[]|▲+|[;.,]\\])*<ted>");
	/**
	 * Fallback used only when topicPattern yields nothing: takes the text after 会议通知/会议提醒 when the
	 * next marked label is a time, location or task label.
	 */
	private static final Pattern topicFallbackPattern = Pattern
			.compile("会议(?:通知|提醒):(.+?)(?:[;,\u00A0\\s.\\[]|▲+|[;.,]\\])*<ted>会议(?:时间|地[点址]|任务:)");
	private static final Pattern meetingTimePattern = Pattern.compile("会议时间[:;\\]]?(.+?)(?:[;,\u00A0\\s.\\[]|▲+|[;.,]\\])*<ted>");
	private static final Pattern meetingLocationPattern = Pattern
			.compile("会议地[点址][:\\]]?(.+?)(?:[;,\u00A0\\s.\\[]|▲+|[;.,]\\])*<ted>");

	// 备注相关正则
	private static final Pattern remarkDetector = Pattern
			.compile("^(?=.*\\[vivo\\])(?=.*备注)|^(?:会议状态|会议通知|会议提醒).*会议主题.*(?:会议时间|会议地[点址]).*备注");
	/**
	 * The lookahead rejects a "备注" followed only by ";" or ":" and an optional slash at the end,
	 * so an empty remark is not captured; otherwise everything up to the end of the text is taken.
	 */
	private static final Pattern remarkPattern = Pattern.compile("备注(?![;:]/?$)[:\\]]?(.+)$");

	/**
	 * Collapses a doubled suffix, e.g. "季度会议会议" or "季度会议 会议" becomes "季度会议".
	 */
	private static final Pattern duplicateMeetingSuffix = Pattern.compile("^(.+会议)\\s?会议$");
	private static final Pattern adjustmentPattern = Pattern.compile("^\\[调整\\](.*)");
	// “xx通知”后接日期时间
	private static final Pattern noticeTimePattern = Pattern.compile(
			"(.*通知)(?:\\d{4}[年.])?\\d{2}[.月]\\d{1,2}日?\\s{0,2}(?:[早晚]上|[中下]午)\\s{0,2}\\d{2}:\\d{2}$");
	/**
	 * Group 1 is everything before the final parenthesized part; group 2 is that part, parentheses
	 * included.
	 */
	private static final Pattern parenthesizedSuffixPattern = Pattern.compile("^(.+)(\\([^()]+\\))$");
	/**
	 * Both strings must be longer than this for the merge helpers to try anything;
	 * mergeCommonSuffix also uses it as the shortest prefix length it tests.
	 */
	private final int limit = 2;

	public MeetingInfoParser(String text) {
		super(text);
		// Assigned after super(text), so it replaces any value the base constructor may have set
		// for filterRegex.
		this.filterRegex = "申报取消|会议延期|会议推迟|Meeting Reminder|(?:例会|会议)延期|国家主席[\\u4e00-\\u9fa5]{2,10}主持召开.*强调|安排人员.*督查.*并报办公室|如已上报,请忽略此条短信|提出自己的意见和建议.*将意见或建议汇总到办公室处|留党察看.年处分|中央将在[\\u4e00-\\u9fa5]{2,4}召开|因此会影响本周半月考的时效性|做好接送孩子的准备|恭贺|出差用车申请|工程施工招标|尊敬的水用户|评选标准|招募人数|高铁乘客招募|会议宣布|招商证券|直播报名即可获得10元无门槛代金券";
	}

	/**
	 * Adds no meeting-specific handling; resolution is left entirely to the base class.
	 */
	@Override
	protected void resolveItems(TitledRule subCategory) {
		super.resolveItems(subCategory);
	}

	@Override
	public void onBeforeParse() {
		text = text.trim();
		// 将所有的字符转换成半角格式
		text = TextHelper.toHalfWidth(text);
		// After half-width conversion, each character is looked up in CharWidthMap.charMap and
		// replaced one-for-one, so the text length stays the same; unmapped characters are kept.
		Map<Character, Character> map = CharWidthMap.charMap;
		char[] temp = new char[text.length()];
		for (int i = 0; i < (text.length()); i++) {
			Character c = text.charAt(i);
			Character replacement = map.get(c);
			if (replacement != null) {
				temp[i] = replacement;
			} else {
				temp[i] = c;
			}
		}
		text = new String(temp);

		// Hyphen runs are collapsed first, then whitespace, then literal backslash-n/backslash-r
		// sequences become spaces.
		text = text.replaceAll("-+", "-");// 连续的-抹成一个
		text = text.replaceAll("\\s+", " ");// 多个空白抹成一个空格
		text = text.replaceAll("\\\\n|\\\\r", " ");// 字面的\n、\r换成空格
		// Snapshot taken after width and whitespace normalization but before the phrase removals
		// below; the remark lookup in extractLabeledFields reads this snapshot.
		originalText = text;

		text = text.replaceAll(":\\)", "");

		// 去掉“会议提醒”前的时间
		text = text.replaceAll("((?:今日)?[0-9]{0,2}:?(?:[0-9]{0,2})?)会议提醒", "会议提醒");

		// 去掉“会议推迟至xx开始”
		text = text.replaceAll("((?:会议推迟至)[0-9]{0,2}:?(?:[0-9]{0,2})?开始)", "");
		// 去掉“(情景xx:xx-xx:xx...)”
		text = text.replaceAll("(\\(情景(?<![0-9])[0-2]?[0-9]:[0-6]?[0-9]:?[0-6]?[0-9]?\\-?[0-2]?[0-9]:[0-6]?[0-9]:?[0-6]?[0-9]?.+\\))",
				"");
		// 去掉“(再次强调时间...)”
		text = text.replaceAll("\\(再次强调时间.*?\\)", "");
		// 去掉“务必于...会前将...上交到”
		text = text.replaceAll("务必于[^,.;]+会前将[^,.;]+上交到", "");

		// “会议请”中间加空格
		text = text.replaceAll("会议请", "会议 请");
		// 比例号替换为冒号
		text = text.replaceAll("∶", ":");
		// “敬请”前加逗号
		text = text.replaceAll("(敬请)", ",$1");
		// A double underscore becomes a hyphen, so "9:00__10:00" reads as a range like
		// "9:00-10:00".
		text = text.replaceAll("__", "-");
		// 去掉“比赛内容:”及其后的内容
		text = text.replaceAll("比赛内容:.*$", "");
		// 去掉数字与“/”之间的空格
		text = text.replaceAll("(\\d)\\s(/)\\s?", "$1$2");
		// “会议室预定:”改为“会议地址:”
		text = text.replaceAll("会议室预[定订]:", "会议地址:");
	}

	@Override
	protected void removeEmptyItems() {
		// A key field holding more than one value discards the whole result through reset() before
		// the base removal runs.
		resetIfMultiValued("会议主题");
		resetIfMultiValued("会议地点");
		resetIfMultiValued("会议时间");
		super.removeEmptyItems();
		if (hasAtMostOneOf(items, "会议地点", "会议时间", "会议主题")) {
			reset();
		}
	}

	private void resetIfMultiValued(String itemName) {
		List<String> topic = getItemValues(itemName);
		if (topic != null && topic.size() > 1) {
			reset();
		}
	}

	/**
	 * Counts how many of the names are keys and returns false as soon as a second one is found.
	 * With only 会议时间 and 会议主题 present the count reaches 2 and the result is false, so
	 * removeEmptyItems keeps the items; with none or one present it is true.
	 */
	private boolean hasAtMostOneOf(Map<String, ValueSet> items, String... itemNames) {
		int count = 0;
		for (String name : itemNames) {
			if (items.containsKey(name)) {
				count++;
			}
			if (count > 1) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void postProcess() {
		super.postProcess();
		// Order matters: splitStartTime runs before cleanMeetingTimes because an unsplit start
		// time becomes 会议时间 and is then cleaned, and alignPlaceWithTime needs the cleaned single
		// time and place.
		if (items != null && items.size() > 0) {
			cleanTopics();
			removeUnlikelyHosts();
			splitStartTime();
			cleanLocations();
			cleanMeetingTimes();
			alignPlaceWithTime();
		}
		// Runs even when the base parse produced no items, so labelled text alone can fill the
		// fields.
		extractLabeledFields();
		applyCancelRemark();
		if (items == null || items.size() == 0) {
			return;
		}
		if (items.containsKey("温馨提示")) {
			items.remove("温馨提示");
		}
	}

	/**
	 * Acts only on exactly one remark equal to "会议取消", and overwrites any 会议状态 already present.
	 */
	private void applyCancelRemark() {
		List<String> remark = getItemValues("备注");
		if (remark != null && remark.size() == 1) {
			String remarkVal = remark.get(0);
			if ("会议取消".equals(remarkVal)) {
				List<String> statuses = new ArrayList<String>(1);
				statuses.add("会议取消");
				items.put("会议状态", new ValueSet("会议状态", statuses));
			}
		}
	}

	/**
	 * 获取特定格式文本中的字段值
	 */
	private void extractLabeledFields() {
		// Detection uses normalizedText and lookaheads, so the labels may appear in any order:
		// topic, time and location labels plus a status/notice label or the vivo tag, or the vivo
		// tag with a reminder/notice label plus time and location labels.
		if (meetingFieldsDetector.matcher(normalizedText).find()) {
			String textWithIndex = markFieldLabels();
			Matcher topicMatcher = topicPattern.matcher(textWithIndex);
			Matcher meetingTimeMatcher = meetingTimePattern.matcher(textWithIndex);
			Matcher meetingPlaceMatcher = meetingLocationPattern.matcher(textWithIndex);
			// 填充字段值
			if (topicMatcher.find()) {
				putField("会议主题", topicMatcher.group(1));
				cleanTopics();
			}
			if (this.items.get("会议主题") == null) {
				// 另一种会议主题规则
				Matcher meetingTopicMatcher3 = topicFallbackPattern.matcher(textWithIndex);
				if (meetingTopicMatcher3.find()) {
					putField("会议主题", meetingTopicMatcher3.group(1));
					cleanTopics();
				}
			}
			if (meetingTimeMatcher.find()) {
				putField("会议时间", meetingTimeMatcher.group(1));
			}
			if (meetingPlaceMatcher.find()) {
				putField("会议地点", meetingPlaceMatcher.group(1));
			}
		}
		// 获取备注
		if (remarkDetector.matcher(originalText).find()) {
			Matcher remarkMatcher = remarkPattern.matcher(originalText);
			if (remarkMatcher.find()) {
				putField("备注", remarkMatcher.group(1));
			}
		}
	}

	/**
	 * 将规则提取的字段放入MatchItems
	 */
	private void putField(String field, String value) {
		// A value still containing a <ted> marker spans several labels and is rejected. An
		// existing single value longer than the new one is kept: "周三下午14:30" (9 chars) beats a new
		// "14:30" (5 chars). An equal or shorter one is replaced, and several old values are all
		// replaced by the one new value.
		if (value != null && !value.contains("<ted>")) {
			value = value.trim();
			List<String> items = getItemValues(field);
			if (items != null) {
				// 如果先前已解析出更详细的会议时间等信息，则仅当本次解析出的字段文本更详细时才更新
				if (items.size() == 1 && items.get(0).length() > value.length()) {
					return;
				} else {
					items.clear();// 将值清空，直接覆盖
					items.add(value);
				}
			} else {
				List<String> ls = new ArrayList<String>(1);
				ls.add(value);
				this.items.put(field, new ValueSet(field, ls));
			}
		}
	}

	/**
	 * 将可能包含字段名称的地方做出标记：<ted>
	 * 
	 * @return 做好标记的文本
	 */
	private String markFieldLabels() {
		// Bracketed segments starting with 议题 or 请 are removed first so labels inside them are not
		// marked.
		String textWithIndex = normalizedText.replaceAll("\\[(?:议题|请)[^\\[\\]]*\\]", "");// 先去除[内的信息]
		// Inserts <ted> before every label-like token, including closing words such as 谢谢 and list
		// numbers such as " 1、", so each lazy capture in the field patterns ends at the next
		// label.
		textWithIndex = textWithIndex.replaceAll(
				"((?:;会议)?会议(?:主题|议题|议程|时间|地[点址]|任务:)|(?:晨会|例会|\\.[\\u4e00-\\u9fa5]{2,4})时间|备注|请大家|请提前|请各位|请悉知|[;,.]请|感谢|提醒人|参会人员|注意:|请评审|谢谢|主审人|[;.,]RE:|请准时|例会议题|议题:|\\([\\u4e00-\\u9fa5]{2,4}\\)$|[\\s;][0-9一二三四五六七]、|▲▲▲▲|\\s[\\u4e00-\\u9fa5]{2,5}讲标安排|诚邀|培训对象|请收件人|发起人)",
				"<ted>$1");
		return textWithIndex;
	}

	/**
	 * 去除不像人名的主持人
	 */
	private void removeUnlikelyHosts() {
		// Non-name hosts are removed through the iterator; the item is deleted when none remain.
		List<String> hosts = getItemValues("主持人");
		if (hosts != null) {
			Iterator<String> iterator = hosts.iterator();
			while (iterator.hasNext()) {
				String host = iterator.next();
				if (!isPersonName(host)) {
					iterator.remove();
				}
			}
			if (hosts.isEmpty()) {
				removeItem("主持人");
			}
		}
	}

	/**
	 * 将开始时间拆分为开始时间和结束时间；无法拆分时改作会议时间
	 */
	private void splitStartTime() {
		// Splits a single start time holding one hyphen into start and end times; otherwise the
		// start times are moved to 会议时间.
		if (items.containsKey("开始时间")) {
			List<String> startTimes = getItemValues("开始时间");
			List<String> endTimes = new ArrayList<String>();
			if (startTimes != null && startTimes.size() == 1) {
				String startTime = startTimes.get(0);
				// Finds a leading date-like prefix with optional day words (今天, 周x, 星期x...) and an
				// optional part-of-day word; that prefix is removed before the hyphen check and
				// put back on the start part.
				Pattern weekPattern = Pattern.compile(
						"((?:\\(?(?:(?:20)?[12][0-9]\\-?)(?:[0-9]{1,2}\\-?)(?<![0-9])[0123]?[0-9]\\-?)\\s?\\(?(?:今日|今晚|下午|今天|明天|周.{0,1}|本周.{0,1}(?:上午|下午|晚上)?|下周.{0,1}|星期.{0,1})?\\)?\\s?(?:上午|下午|晚上)?)");
				Matcher weekm = weekPattern.matcher(startTime);
				String dayStr = "";
				if (weekm.find() && weekm.groupCount() == 1) {
					dayStr = weekm.group(0);
					startTime = startTime.replace(dayStr, "");
				}
				// Only a single hyphen splits: "14:00-16:00" gives start "14:00" and end "16:00",
				// while "9-10-11" has two hyphens and is left whole.
				if (startTime.contains("-") && startTime.indexOf("-") == startTime.lastIndexOf("-")) {
					String[] parts = startTime.split("-");
					if (parts.length == 2) {
						startTime = dayStr + parts[0];
						endTimes.add(parts[1]);
						List<String> ls = getItemValues("开始时间");
						if (ls != null) {
							ls.set(0, startTime);
						}
						this.items.put("结束时间", new ValueSet("结束时间", endTimes));
					}
				}
			}
			// When no 结束时间 exists, the start times move to 会议时间 in place of 开始时间.
			if (startTimes != null && startTimes.size() > 0 && !items.containsKey("结束时间")) {
				items.remove("开始时间");
				this.items.put("会议时间", new ValueSet("会议时间", startTimes));
			}
		}
	}

	/**
	 * 清理会议时间中的无意义信息
	 */
	private void cleanMeetingTimes() {
		List<String> values = getItemValues("会议时间");
		if (values != null) {
			ListIterator<String> iterator = values.listIterator();
			// 遍历会议时间列表
			while (iterator.hasNext()) {
				String meetingTime = iterator.next().trim();
				// Strips one trailing "-", ";" or "," before the other checks.
				if (meetingTime.endsWith("-") || meetingTime.endsWith(";") || meetingTime.endsWith(",")) {
					meetingTime = meetingTime.substring(0, meetingTime.length() - 1);
					iterator.set(meetingTime);
				}
				// 时间值末尾括号内是会议室时，放入会议地点
				Matcher matcher = nameWithParenthesesPattern.matcher(meetingTime);
				if (matcher.find() && matcher.groupCount() == 2) {
					String possibleRoom = matcher.group(2);
					if (possibleRoom != null && possibleRoom.contains("会议室")) {
						if (!this.items.containsKey("会议地点")) {// 先前没有解析出地点，将该值作为会议地点
							List<String> ls = new ArrayList<String>(1);
							ls.add(possibleRoom);
							this.items.put("会议地点", new ValueSet("会议地点", ls));
						}
						meetingTime = matcher.group(1);// 保留时间信息
						iterator.set(meetingTime);
					}
				}
				// 若解析出的时间值尽是特定垃圾信息，则去除。 1、字数过少、2、无意义的字
				if (meetingTime.length() < 2 || junkPattern.matcher(meetingTime).find()) {
					iterator.remove();
					continue;
				}
			}
			// Nested values are reduced first, then exactly two remaining values may merge into
			// one, then a single value gets the report-title fix.
			dedupeSubstrings(values);
			mergeCandidates(values);
			fixReportTitle(values);
			if (values.size() > 1) {
				return;
			} else if (values.isEmpty()) {
				removeItem("会议时间");
			}
		}
	}

	/**
	 * Joins a date-like value and a time-like value, date first. For example, "周三下午" ends with 午
	 * and "14:30" starts with "14:3", giving "周三下午 14:30". The order of the inputs does not
	 * matter; null means no pair matched.
	 */
	private String mergeByCategory(String a, String b) {
		if (compiledDateSuffixes != null && compiledTimeRegexes != null
				&& (compiledDateSuffixes.length == compiledTimeRegexes.length)) {
			for (int i = 0; i < compiledDateSuffixes.length; i++) {
				// 一个是日期、另一个是时间时合并
				if (compiledDateSuffixes[i].matcher(a).find() && compiledTimeRegexes[i].matcher(b).find()) {
					return a + " " + b;
				}
				if (compiledDateSuffixes[i].matcher(b).find() && compiledTimeRegexes[i].matcher(a).find()) {
					return b + " " + a;
				}
			}
		}
		return null;

	}

	/**
	 * Prefers the detailed value: with "明天" (a 2–4 character short date) and a value holding
	 * month, day and time, the latter is returned; otherwise null.
	 */
	private String pickLocationByDate(String a, String b) {
		if (shortDatePattern.matcher(a).find() && monthDayTimePattern.matcher(b).find()) {// 因含有日期，则较详细
			return b;
		}
		if (shortDatePattern.matcher(b).find() && monthDayTimePattern.matcher(a).find()) {// 因含有日期，则较详细
			return a;
		}
		return null;
	}

	/**
	 * Tries prefix lengths i from the shorter length minus one down to limit, checking whether one
	 * value, with parentheses removed, ends with the other's first i characters. Example:
	 * a="明天上午9:30", b="9:30到11:00"; at i=4 a ends with "9:30", giving "明天上午9:30 到11:00". Below
	 * length 4 a prefix counts only when one of them is a 2–3 character Chinese name. Any
	 * exception yields null.
	 */
	private String mergeCommonSuffix(String a, String b) {
		String merged = null;
		if (a == null || b == null) {
			return merged;
		}
		try {
			if (a.length() > limit && b.length() > limit) {
				int minSize = a.length() < b.length() ? a.length() : b.length();
				String aDiscardRegex = a;
				String bDiscardRegex = b;
				aDiscardRegex = aDiscardRegex.replaceAll("\\(|\\)", "");
				bDiscardRegex = bDiscardRegex.replaceAll("\\(|\\)", "");
				boolean strict = false;
				for (int i = minSize - 1; i >= limit; i--) {
					String subA = a.substring(0, i).replaceAll("\\(|\\)", "");
					String subB = b.substring(0, i).replaceAll("\\(|\\)", "");
					if ((i < 4) && !chineseName.matcher(subA).find() && !chineseName.matcher(subB).find()) {
						strict = false;
					} else {
						strict = true;
					}
					// 循环剥离尾部，比较一方的头部是否为另一方的尾部
					if (strict) {
						if (aDiscardRegex.endsWith(subB)) {
							merged = a + " " + b.substring(i);
							break;
						} else if (bDiscardRegex.endsWith(subA)) {
							merged = b + " " + a.substring(i);
							break;
						} else {
							strict = false;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return merged;
	}

	/**
	 * <pre>
	 * 5月10日(周日)17:30-18:00
	 * 5月10日(周日)18:00-18:30
	 * 5月10日(周日)18:30-19:00
	 * 5月10日(周日)19:00-19:30
	 * 5月10日(周日)19:30-20:00
	 * 5月10日(周日)20:00-20:30
	 * 5月10日(周日)20:30-21:00
	 * 5月11日(周一)17:30-18:00
	 * 5月11日(周一)18:00-18:30
	 * 5月11日(周一)18:30-19:00
	 * 5月11日(周一)19:00-19:30
	 * 5月11日(周一)19:30-20:00
	 * 5月11日(周一)20:00-20:30
	 * 5月12日(周二)08:00-09:00
	 * 5月12日(周二)09:00-10:00
	 * 5月12日(周二)10:00-11:00
	 * 5月12日(周二)11:00-12:00
	 * 5月12日(周二)12:00-13:00</pre>
	 */
	private String mergeByDateRange(String a, String b) {
		// Tries a as the part-of-day range and b as the dated value, then the reverse; any
		// exception yields null.
		String merged = null;
		if (a == null || b == null) {
			return merged;
		}
		try {
			if (a.length() > limit && b.length() > limit) {
				merged = mergeByParenthesizedDate(a, b);
				if (merged != null) {
					return merged;
				}
				merged = mergeByParenthesizedDate(b, a);
			}
		} catch (Exception e) {
		}
		return merged;
	}

	/**
	 * When a's start time equals b's trailing time, b loses that time and a is appended:
	 * a="下午18:00-18:30", b="明天(周日)18:00" gives "明天(周日)下午18:00-18:30". The trailing time holds only
	 * digits and colons, so using it in replaceAll matches it literally.
	 */
	private String mergeByParenthesizedDate(String a, String b) {
		if (a == null || b == null) {
			return null;
		}
		Matcher leadingTimeMatcher = leadingAmPmTimePattern.matcher(a);
		Matcher trailingTimeMatcher = trailingTimePattern.matcher(b);
		if (leadingTimeMatcher.find() && trailingTimeMatcher.find()) {
			String leadingTime = leadingTimeMatcher.group(1);
			String trailingTime = trailingTimeMatcher.group(1);
			if (leadingTime != null && leadingTime.equals(trailingTime)) {
				b = b.replaceAll(trailingTime + "$", "");
				return b + a;
			}
		}
		return null;
	}

	/**
	 * Acts only on exactly two values; the strategies run in order, the first non-empty result
	 * replaces both values, and if none applies both are kept.
	 */
	private void mergeCandidates(List<String> values) {
		if (values != null && values.size() == 2) {
			try {
				String merged = mergeCommonSuffix(values.get(0), values.get(1));
				if (!CharSequenceChecks.isEmpty(merged)) {
					values.clear();
					values.add(merged);
					return;
				}
				// 按时间段合并
				merged = mergeByDateRange(values.get(0), values.get(1));
				if (!CharSequenceChecks.isEmpty(merged)) {
					values.clear();
					values.add(merged);
					return;
				}
				// 按时间描述类别合并
				merged = mergeByCategory(values.get(0), values.get(1));
				if (!CharSequenceChecks.isEmpty(merged)) {
					values.clear();
					values.add(merged);
					return;
				}

				// 取含日期的较详细的值
				merged = pickLocationByDate(values.get(0), values.get(1));
				if (!CharSequenceChecks.isEmpty(merged)) {
					values.clear();
					values.add(merged);
					return;
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 只处理如下情况：
	 * 
	 * <pre>
	 * <code>2020年3月19日15点报:30,  2020年3月19日15点报,25,2020年3月19日15点报,33,2020年3月19日15点报,40,</code>
	 * </pre>
	 */
	private void fixReportTitle(List<String> values) {
		// For one value containing 点报, rewrites "<date words>N点报到,HH:mm" to the date words plus
		// the time: "明天15点报到,15:30" becomes "明天15:30". A value that does not match the regex stays
		// as it is.
		if (values != null && values.size() == 1) {
			try {
				String str = values.get(0);
				if (str != null) {
					if (str.contains("点报")) {
						str = str.replaceAll(
								"^([年月日号今明天上下午早中晚本正月0-9一二三四五六七八九十:()周\\-初廿星期全点分秒时半]+[年月日号今明天上下午早中晚本正月一二三四五六七八九十:()周初廿星期全点分秒时半]+)[0-9]{1,2}点报[道到],([0-9]{1,2}:[0-9]{1,2})$",
								"$1$2");
						values.clear();
						values.add(str);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 清理会议主题中的无意义信息
	 */
	private void cleanTopics() {
		// Each topic goes through the steps in order and each change is written back with
		// iterator.set.
		List<String> values = getItemValues("会议主题");
		if (values != null) {
			ListIterator<String> iterator = values.listIterator();
			// 遍历会议主题列表
			while (iterator.hasNext()) {
				String topic = iterator.next();
				if (topic != null && (topic.contains("参加") || topic.contains("评审"))) {
					// "请全体人员参加季度总结会议" keeps only "季度总结会议".
					topic = topic.replaceAll("^请.*参加(.+(?:会议|评审))$", "$1");
					iterator.set(topic);
				}
				if (isEmptyOrNoise(topic)) {
					iterator.remove();
					continue;
				}
				// 去掉主题中的“//”
				if (topic.endsWith("//")) {
					topic = topic.replace("//", "");
					iterator.set(topic);
				}
				// A leading quote is dropped only when the quote count is odd, so a fully quoted
				// topic keeps its quotes.
				if (topic.startsWith("\"") && !hasEvenCount(topic, '"')) {
					topic = topic.substring(1);
					iterator.set(topic);
				}
				// 尽量去掉重复描述，如“xx会议会议”
				Matcher matcher = duplicateMeetingSuffix.matcher(topic);
				if (matcher.find()) {
					topic = matcher.replaceAll("$1");
					iterator.set(topic);
				}

				// 如果原有的会议主题后边有连续三个以上的空格，则只截取空格前边的部分
				/**
				 * <pre>
				  6月12日召开安全稳定文明风险防控管理平台周五全体会议   各工院科室，各相关单位，各研究所：</pre>
				 */
				if (topic.contains("   ")) {
					int index = topic.indexOf("   ");
					topic = topic.substring(0, index);
					if (topic.isEmpty()) {
						iterator.remove();
						continue;
					}
					iterator.set(topic);
				}
				// A "[调整]" prefix marks the status as 变更 when no status exists and is removed from
				// the topic.
				Matcher adjustmentMatcher = adjustmentPattern.matcher(topic);
				if (adjustmentMatcher.matches() && !items.containsKey("会议状态")) {
					List<String> statuses = new ArrayList<String>(1);
					statuses.add("变更");
					items.put("会议状态", new ValueSet("会议状态", statuses));
					topic = adjustmentMatcher.group(1);
					iterator.set(topic);
				}
				// A topic like "xx通知" followed by a date and time is cut to "xx通知" only when a
				// separate 会议时间 exists.
				Matcher noticeTimeMatch = noticeTimePattern.matcher(topic);
				if (noticeTimeMatch.matches() && items.containsKey("会议时间")) {
					topic = noticeTimeMatch.group(1);
					iterator.set(topic);
				}
				topic = topic.replaceAll("(沟通会)\\s会议$", "$1");
				iterator.set(topic);
			}

			// With several topics the method returns here, so any 候选会议主题 item stays in place.
			if (values.size() > 1) {
				return;
			} else if (values.isEmpty()) {
				removeItem("会议主题");
				values = null;
			}
		}
		List<String> candidateValues = getItemValues("候选会议主题");
		if (candidateValues != null) {
			// The candidate is used only when no topic exists or all were removed, with leading
			// numbering such as "1、" stripped; the candidate item is then removed in every case.
			if (candidateValues.size() == 1 && !isEmptyOrNoise(candidateValues.get(0)) && values == null) {
				// 如果原有字段中没有会议主题，则加入
				candidateValues.set(0, candidateValues.get(0).replaceAll("^[\\d一二三四]、", ""));
				this.items.put("会议主题", new ValueSet("会议主题", candidateValues));
			}
			removeItem("候选会议主题");
		}
	}

	private boolean isEmptyOrNoise(String value) {
		return (CharSequenceChecks.isEmpty(value) || meetingNoisePattern.matcher(value).find());
	}

	/**
	 * 对会议地点 的无意义信息进行剔除
	 */
	private void cleanLocations() {
		// Each location is trimmed and purified before the time-word check.
		List<String> values = getItemValues("会议地点");
		if (values != null) {
			ListIterator<String> iterator = values.listIterator();
			boolean size3 = false;
			while (iterator.hasNext()) {
				String location = iterator.next();
				if (location != null) {
					location = location.trim();
				} else {
					location = "";
				}
				if (location.endsWith(",谢谢")) {
					location = location.replace(",谢谢", "");
				}
				if (location.startsWith("的")) {
					location = location.substring(1);
				}
				if (location.endsWith(":")) {
					location = location.substring(0, location.length() - 1);
				}
				// 提纯
				Matcher matcher = arriveAtRoomPattern.matcher(location);
				if (matcher.find()) {
					location = matcher.group(1);// 这里只保留了会议室
				}
				iterator.set(location);
				// Drops one unbalanced trailing ")" only when that balances the text.
				if (location.endsWith(")") && !TextHelper.isBalanced(location)) {
					String newLocation = location.substring(0, location.length() - 1);
					if (TextHelper.isBalanced(newLocation)) {
						iterator.set(newLocation);
						location = newLocation;
					}
				}
				// 对提纯后的值剔除无效文本
				if (location.length() < 2 || timeWords.matcher(location).find()) {
					String result = textBeforeTimeBrackets(location);
					if (CharSequenceChecks.isEmpty(result)) {
						iterator.remove();
						continue;
					}
					iterator.set(result);
				} else {
					if (location.length() > 2) {// 有一句以上有意义的会议地点
						size3 = true;
					}
				}
			}
			// Iterates a copy so removals do not disturb the loop; a value contained in a longer
			// one is removed, then exact duplicates are dropped in first-seen order.
			if (values.size() > 1) {
				List<String> copy = new ArrayList<String>(values);
				if (!copy.isEmpty()) {
					for (int i = 0; i < copy.size(); i++) {
						String limit = copy.get(i);
						if (CharSequenceChecks.isEmpty(limit)) {
							continue;
						}
						limit = limit.trim();
						for (int j = 0; j < copy.size(); j++) {
							String strict = copy.get(j);
							if (CharSequenceChecks.isEmpty(strict)) {
								continue;
							}
							strict = strict.trim();
							if (strict.length() > limit.length() && strict.contains(limit)) {
								values.remove(limit);
							}
						}
					}
				}
				// 去重
				List<String> dediped = new ArrayList<String>();
				for (String value : values) {
					if (!dediped.contains(value)) {
						dediped.add(value);
					}
				}
				values.clear();
				values.addAll(dediped);
			}
			// When a longer meaningful location exists, entries of two characters or fewer are
			// dropped.
			if (size3 && values.size() > 1) {
				Iterator<String> itr = values.iterator();
				while (itr.hasNext()) {
					String next = itr.next();
					if (next.length() <= 2) {
						itr.remove();
					}
				}
			}
			if (values.size() > 1) {
				return;
			} else if (values.isEmpty()) {
				removeItem("会议地点");
				values = null;
			}
		}
		// A single 会议地点in value without time words becomes the location when none exists, or is
		// appended after a space to a single existing location; the item is removed either way.
		List<String> candidates = getItemValues("会议地点in");
		if (candidates != null) {
			if (candidates.size() == 1 && !timeWords.matcher(candidates.get(0)).find()) {// 单独的会议地点

				if (values == null) {
					// 如果原有字段中没有会议地点，则加入
					this.items.put("会议地点", new ValueSet("会议地点", candidates));
				} else {
					if (values.size() == 1) {
						values.set(0, values.get(0) + " " + candidates.get(0));
					}
				}
			}
			removeItem("会议地点in");
		}
		// A single 候选会议地点 value without time words replaces the locations when none exists, or
		// when the one existing location ends like an organization or is contained in the
		// candidate, e.g. "三楼" inside "行政楼三楼会议室".
		List<String> candidateLocations = getItemValues("候选会议地点");
		if (candidateLocations != null) {
			boolean shouldAdd = false;
			if (candidateLocations.size() == 1) {
				// 候选地点不含时间词时才采用
				if (!timeWords.matcher(candidateLocations.get(0)).find()) {
					if (values == null) {
						// 如果原有字段中没有会议地点，则加入
						shouldAdd = true;

					} else {
						if (values.size() == 1
								&& (isOrganization(values.get(0)) || candidateLocations.get(0).contains(values.get(0)))) {
							shouldAdd = true;
						}
					}
				}
			}
			if (shouldAdd) {
				this.items.put("会议地点", new ValueSet("会议地点", candidateLocations));
			}
			removeItem("候选会议地点");
		}
	}

	/**
	 * 末尾括号内是时间信息而前面不是时，返回括号前的部分，否则返回空串
	 */
	private String textBeforeTimeBrackets(String location) {
		// Returns group 1 only when the final parenthesized part has a time word and the text
		// before it has none; otherwise returns an empty string.
		if (location.contains("(") && location.contains(")")) {
			Matcher matcher = parenthesizedSuffixPattern.matcher(location);
			if (matcher.find()) {
				String value = matcher.group(1);
				String index = matcher.group(2);
				if (timeWords.matcher(index).find() && !timeWords.matcher(value).find()) {
					return value;
				}
			}
		}
		return "";
	}

	/**
	 * 判断是否为组织
	 */
	private boolean isOrganization(String location) {
		// True when the text ends with 校, 司, 局, 部 or 组.
		return organizationSuffixPattern.matcher(location).find();
	}

	/**
	 * 会议时间与会议地点在原文中紧挨着，且地点以“分”字开头时，去掉地点开头的“分”字
	 */
	private void alignPlaceWithTime() {
		// Applies only to exactly one time and one place, where the time does not end with 分 and
		// the place starts with it.
		List<String> plainTimes = getItemValues("会议时间");
		List<String> plainPlaces = getItemValues("会议地点");
		if (plainTimes != null && plainPlaces != null && plainTimes.size() == 1 && plainTimes.size() == plainPlaces.size()
				&& plainTimes.get(0) != null && plainPlaces.get(0) != null) {
			if (plainTimes.get(0).endsWith("分")) {
				return;
			}
			if (!plainPlaces.get(0).startsWith("分")) {
				return;
			}
			if (state.getScores() == null) {
				return;
			}
			// Score values are read as start offsets. Example: a time at offset 10 with length 6
			// ends at 16; a place starting at 16 gives delta 0, so the place loses its leading 分.
			Integer timeBeginIndex = state.getScores().get("会议时间");
			Integer placeBeginIndex = state.getScores().get("会议地点");
			if (timeBeginIndex != null && placeBeginIndex != null) {
				int timeEndIndex = timeBeginIndex.intValue() + plainTimes.get(0).length();
				int delta = placeBeginIndex.intValue() - timeEndIndex;
				if (delta == 0) {
					// 即时间和地点紧紧挨着，并且会议地点以”分“字开头，则重新调整分字的位置
				} else {
					return;
				}
			} else {
				return;
			}

			plainPlaces.set(0, plainPlaces.get(0).substring(1));
		}

	}

	/**
	 * 判断str中character字符的出现次数是否是偶数
	 */
	private boolean hasEvenCount(String str, char character) {
		// Zero occurrences count as even.
		int counter = 0;
		for (int i = 0; i != str.length(); ++i)
			if (str.charAt(i) == character)
				++counter;
		return (counter % 2) == 0;
	}

	/**
	 * 判断是否是人名
	 */
	private boolean isPersonName(String name) {
		// Keeps names of 2 to 8 characters without 组织 whose first one or two characters are in
		// RuleRegistry.nameTrie. With no trie, every host is dropped.
		if (CharSequenceChecks.isEmpty(name) || name.contains("组织") || name.length() < 2 || name.length() > 8) {
			return false;
		}
		if (RuleRegistry.nameTrie == null) {
			return false;
		}
		// The one-character prefix is checked before the two-character one; the length check above
		// ensures substring(0, 2) cannot go past the end of the name.
		if (RuleRegistry.nameTrie.contains(String.valueOf(name.charAt(0)))) {
			return true;
		}
		if (RuleRegistry.nameTrie.contains(name.substring(0, 2))) {
			return true;
		}
		return false;
	}

	/**
	 * 去除重复或包含的子字符串
	 */
	private void dedupeSubstrings(List<String> values) {
		// Keeps only values not contained in another, in first-seen order: ["14:00", "周三14:00",
		// "14:00"] becomes ["周三14:00"]. The second value removes the first, and the third is
		// dropped as contained. Exact duplicates are dropped because a string contains itself.
		if (values != null && values.size() > 1) {
			List<String> deduped = new ArrayList<String>();
			for (String value : values) {
				// 如果deduped中一个字符串都没有是包含value的
				boolean dup = true;
				for (String tmp : deduped) {
					if (tmp != null && tmp.contains(value)) {
						dup = false;
						break;
					}
				}
				if (dup) {
					Iterator<String> iterator = deduped.iterator();
					while (iterator.hasNext()) {
						String existing = iterator.next();
						if (value != null && value.contains(existing)) {
							iterator.remove();
						}
					}
					deduped.add(value);
				}
			}
			if (deduped.size() > 0) {
				values.clear();
				values.addAll(deduped);
			}
		}
	}
}
