/*
 * Holds the regex rules used to pull reply keywords out of SMS text. initRules builds each
 * ParseRule, compiles its pattern from the source stored as its name, sets priority, offsets,
 * flags and an optional extractor, and adds it to the shared static set; it must run before the
 * set is read. Each call creates new rule objects, and nothing clears the set first. A HashSet
 * keeps no insertion order, so any ordering between rules must come from their settings, not from
 * the order here.
 */
package com.valvario;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class ReplyPatternRules {
	// Rules for extracting reply keywords from SMS text
	public static Set<ParseRule> rules = new HashSet<ParseRule>();

	public static void initRules() {
		ParseRule r = new ParseRule();
		// Quoted reply keyword, skipped when preceded by a 微信 follow phrase or by 微信公众号; the
		// captured text cannot contain colons, hashes or dashes.
		r.setName("(?<!微信(?:关注“[^“”]{2,6}”)?|微信公众号)回复(?:短信)?(?:指令)?(?:数字)?([\"'“”‘’])([^：:＃#\\-—]+?)([\"'“”‘’])");
		r.setPriority(8);
		r.setMaxOffset(2);
		r.setExtractor(new CodeFilter());
		// The pattern is compiled from getName(), so for every rule setName has to come before
		// this call.
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// The backreference \1 requires the 4–6 character code to be followed by the same
		// separator that appeared after 回复, such as a dash both times.
		r.setName("(?<!微信)回复[\"'”“‘’\\s]*([\\-:：—]+)[\"'”“‘’\\s]*前[\\s\\S]*?([a-zA-Z0-9]{4,6})(?=\\s*\\1)");
		r.setPriority(9);
		r.setMaxOffset(2);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
	
		r = new ParseRule();
		// Quoted keyword that counts only when followed by 查询 and, later, by 费; quotes starting
		// with 业务序号 are excluded.
		r.setName("(?<!微信)(?:回复)?(?:短信)?(?:指令)?[\"'“”‘’](?!业务序号)([^：:＃#\\-—]+?)[\"'“”‘’](?=(?:免费)?查询(?![\"'“”‘’]).*?费)");
		r.setPriority(8);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?<!微信)回复(?:[\"'”“‘’])([0-9]+[-—][0-9]+)(?:[\"'”“‘’])");
		r.setEnabled(true);
		r.setPriority(8);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// Captures up to four quoted alternatives joined by 或 or 或者, each of which needs a # or ＃
		// inside.
		r.setName("(?<!微信)回复 *?(?:[\"'”“‘’](.+?[#＃].+?)[\"'”“‘’])(?:(?:或者|或)? *[\"'”“‘’](.+?[#＃].+?)[\"'”“‘’])?(?:(?:或者|或)? *[\"'”“‘’](.+?[#＃].+?)[\"'”“‘’])?(?:(?:或者|或)? *[\"'”“‘’](.+?[#＃].+?)[\"'”“‘’])?");
		r.setPriority(8);
		r.setStopOnMatch(true);
		r.setEnabled(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// A bare 回 without 复 is accepted only right after punctuation, a bracket, a newline or 退订;
		// an optional 4–6 digit tail after spaces, plus signs or brackets is captured in group 2.
		r.setName("(?:(?<![微短]信)回复|(?<=[请,，;；.。!！【\\[\\]】\n]|退订)回)(?:短信)?(?:指令|数字|字母)?(?: *)([a-zA-Z0-9位#＃]+号?((?:[\\s\\+\\(（＋]*(?:空格)?[\\)\\+）＋\\s]*)\\d{4,6})?)(?![0-9\\-—])(?: *)?");
		r.setPriority(7);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// Unsubscribe codes written before 退订; the lookbehind lets a lone 退 count only right after
		// 回 or 回复 followed by the code.
		r.setName("(?:(?<!微信)回复|回)?(@5TD|TD|T|N|td)(?:退订|(?<=回复?(?:@5TD|TD|T|N))退)");
		r.setMaxOffset(1);
		r.setPriority(8);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?:(?<!微信)回复|(?<=[请,，;；.。!！【\\[\\]】]|退订)回)(?:短信)?(?:指令|数字|字母)?(?:\\s*)([a-zA-Z0-9位#＃]+)(?:或者|或)([a-zA-Z0-9位#＃]+)(?:或者|或)?([a-zA-Z0-9位#＃]+)?(?![\\-—])");
		r.setPriority(8);
		r.setStopOnMatch(true);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);

		r = new ParseRule();
		// Lines labelled 初一 to 初十 with a colon give the alphanumeric code that appears before the
		// next punctuation.
		r.setName("(?<=初[一二三四五六七八九十][:：])\\s*([a-zA-Z0-9]+)\\s*(?=[;；。，)）])");
		r.setPriority(8);
		r.setStopOnMatch(false);
		r.setExtractor(new NameCallback());
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(\\d+)(?=\\s*[:：]\\s*\\S+[；;.。，,\\s]+)");
		r.setPriority(8);
		r.setStopOnMatch(false);
		r.setExtractor(new NumberCallback());
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?:退订|退回)(TD|T|N)");
		r.setMaxOffset(1);
		r.setPriority(8);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("\n(\\d+)(?=\\s*[.:：]\\s*\\S+)");
		r.setPriority(7);
		r.setStopOnMatch(false);
		r.setExtractor(new ReplyNumberRule());
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?<=[:：;；\"])(\\d+)(?=[\\u4E00-\\u9FFF]{1,10}[;；]|,您的审批意见)");
		r.setPriority(7);
		r.setStopOnMatch(false);
		r.setExtractor(new ReplyApprovalFilter());
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?<!微信)回复((?:数字)?[0-9]{1,2}[\\-—到][0-9]{1,2})(?!评价我的服务[:：])");
		r.setEnabled(true);
		r.setPriority(8);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?<!微信)回复([a-zA-Z0-9]*[#＃][a-zA-Z0-9]+(?:[#＃][A-Za-z0-9]+)?)");
		r.setMaxOffset(1);
		r.setPriority(8);
		r.setEnabled(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
	
		r = new ParseRule();
		// Matches codes containing # or + after an optional 内容为 and colon, ending at a space,
		// punctuation, (@ or the end of the text.
		r.setName("(?<!微信)回复(?:内容为)?[:：]?([^\"”“]{1,6}[#＃\\+＋].+?)(?=[ ,.;，。；]|\\(@|（@|可查询|进行|$)");
		r.setMaxOffset(1);
		r.setExtractor(new HashTagCallback());
		r.setPriority(9);
		r.setEnabled(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?<!微信)回复(?:数字)?([0-9]{1,2}[\\-—到][0-9]{1,2}.*?(?:组合|任意数字))");
		r.setEnabled(true);
		r.setPriority(9);
		r.setMaxOffset(1);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r =  new ParseRule();
		r.setName("(?<!微信)(?:回复|回)([a-zA-Z0-9]+)(?:[/、\\.。])([a-zA-Z0-9]+)(?:[/、\\.。])([a-zA-Z0-9]+)(?:[/、\\.。])?([a-zA-Z0-9]+)?");
		r.setPriority(9);
		r.setMaxOffset(1);
		r.setStopOnMatch(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(?:发短信)(?:[\"'”“‘’])?([a-zA-Z0-9]+)(?:[到至])([0-9]{4,})(?:[\"'”“‘’])?");
		r.setEnabled(true);
		r.setPriority(8);
		r.setStrictMatch(true);
		r.setMaxOffset(1);
		r.setMinOffset(2);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// Send-to rule: a verb such as 编辑, 发送 or 回复, up to two content alternatives, then 到 or 至
		// and a target of four or more digits not followed by 年.
		r.setName("(?:编辑|发送|回复|(?<!广)发)(?: *)(?:免费)?(?:(?:短信(?:开通|取消))?指令|本?短信|汉字|数字|字母|内容|套餐代码)?(?:模板)?(?:免费)?(?:发送)?(?:[:：])?(?:数字)?\\s*(?:[\"”“＂])?([^.。,，;；（(或]*?)(?:[\"”“＂])?(?:或(?:[\"“”＂])?([^.。,，;；（(或]*?)(?:[\"“”＂])?)?(?:[(（].{3,5}[）)])?(?: *)?(?:免费)?(?:发)?(?:送)?(?:短信)?(?:[\"“”]回复至|到|至)(?: *)(?:[\"”“])?([0-9]{4,})(?!年)");
		r.setEnabled(true);
		r.setPriority(9);
		r.setStrictMatch(true);
		r.setMaxOffset(1);
		r.setMinOffset(3);
		r.setStopOnMatch(true);
		r.setExtractor(new ContentFilter());
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);

		r = new ParseRule();
		// Menu-item rule: a 1–8 digit number or one capital letter after punctuation, 序号 or the
		// start of the text, then a separator, then the item text. The negative lookahead rejects
		// item text that starts with a number followed by units such as 元, 年 or GB.
		r.setName("(?<=[:：\\?？;；!！.。,，(（@\\r\\n\\t\\]】 ]|序号|^)(?:[\"“”])?([0-9]{1,8} *|[A-Z])(:|：|\\.|。|/|、| +|为|是|对|非常|满|一|更|很|不|基|比|相|特|极|最|－|\\-|\"|”|“|—)(?![0-9]+ *(?:[:：.。,，在M元年小折\\)）\\-—]|[GM]B[;；,，!！])|(?<![\\.:。、])[月日]) *[\\[【]?([^;；（()）\\r\\n\\t?\\[，, ]+)");
		r.setExtractor(new ReplyKeywordRule());
		r.setSkipOnMatch(true);
		r.setMaxOffset(1);
		r.setMinOffset(3);
		r.setPriority(9);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		// Priority 10 is the highest set here; it matches forms like 1为满意, with 1–2 digits before
		// 为 or 对.
		r.setName("(?:(?<!微信)回复)?([0-9]{1,2})(?:及以下)?(?:为|对)([^,，.。;；]+)");
		r.setExtractor(new ExpressCallback());
		r.setMaxOffset(1);
		r.setMinOffset(2);
		r.setPriority(10);
		r.setSkipOnMatch(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
		
		r = new ParseRule();
		r.setName("(\\d+)(?=[/、，,:：\\s](?:\\d+元\\d+[K|M|G|T])(?![\\u4e00-\\u9fa5]{0,4}用户可免费体验))");
		r.setMaxOffset(1);
		r.setPriority(6);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);

		r = new ParseRule();
		r.setName("(?<!微信|微信公众号)回复(?:短信)?(?:指令)?(?:数字)?(\\d{1,6})[\\(（].*?[\\)）][、,，](\\d{1,6})[\\(（].*?[\\)）]");
		r.setPriority(8);
		r.setStopOnMatch(true);
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);

		r = new ParseRule();
		// Lowest priority here: a bracketed tag of 4 to 10 characters followed by 回 or 回复 and one
		// quoted digit.
		r.setName("[【\\[][\\s\\S]{4,10}[\\]】]回复?[“\"](\\d)[\"”]");
		r.setMaxOffset(1);
		r.setPriority(5);
		r.setExtractor(new BracketReplyCallback());
		r.setPattern(Pattern.compile(r.getName()));
		rules.add(r);
	}
	
}
