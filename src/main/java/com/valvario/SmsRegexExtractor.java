/*
 * Pulls verification codes out of SMS text with regular expressions read from a properties file
 * plus a keyword trie. The constructor loads both and compiles two patterns, each made of a
 * first-stage part plus a shared suffix, and it marks itself initialized only if every step
 * succeeds. extractVerificationCodes masks URLs and strips the signature. It then tries the keyed
 * pattern and, failing that, trie keywords followed by the keyless pattern. Finally it drops
 * candidates through three exclusion checks.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.FileUtil;
import com.calrorix.android.message.MessageUtils;
import com.calrorix.android.utils.TedSDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码抽取类
 */
public class SmsRegexExtractor {
	
	private static final String LOG_TAG = "pb";
	
	private static String[] suffixKeywords = new String[] { "APP", "客户端" }; // 后缀关键字
	private static String[] prefixKeywords = new String[] { "微信号" }; // 前缀关键字

	/**
	 * Built from the decrypted keyed first part plus the common suffix; group 1 of each match is a
	 * code.
	 */
	private Pattern keyPattern = null;
	private Pattern noKeyPattern = null;
	/**
	 * Any find in a candidate code removes it.
	 */
	private Pattern exclusivePattern = null;

	// 配置文件中的基本属性
	private boolean verbose = false; // 记录详细日志
	private String regexWithKeyFirstPart = null; // 有关键字的第一阶段
	private String regexWithoutKeyFirstPart = null; // 无关键字的第一阶段
	private String regexCommonSuffix = null; // 第二阶段
	private String regexUrl = null;
	private String urlPlaceholder = null;
	/**
	 * Null when the index failed to load; the keyword fallback then finds nothing.
	 */
	private TokenReader keywordTrie = null; // 关键字索引
	/**
	 * Set only at the end of a successful constructor; while false, extraction returns an empty
	 * list and replaceUrls returns its input.
	 */
	private boolean initialized = false;

	/**
	 * 构造函数，指定配置文件的路径
	 *
	 * @param configPath
	 *            配置文件的路径
	 */
	public SmsRegexExtractor(final String configPath, String trieIndexFile) {
		this.initialized = false;
		// A null path, a missing config file or a missing index file each leave the extractor
		// uninitialized.
		if (configPath == null) {
			return;
		}
		File configFile = new File(configPath);
		if (!configFile.exists()) { // 配置文件不存在,不做初使化
			return;
		}
		
		File indexFile = new File(trieIndexFile);
		if (!indexFile.exists()) { // 索引不存在，不做初使化
			return;
		}

		FileInputStream fis = null;
		InputStreamReader in = null;
		
		try {
			fis = new FileInputStream(configPath);
			in = new InputStreamReader(fis, "UTF-8");
			Properties props = new Properties();
			props.load(in);
			verbose = Boolean.parseBoolean(props.getProperty("verbose")); // 是否输出详细日志
			
			urlPlaceholder = props.getProperty("url_placeholder"); // URL占位符
			
			// 加载关键字索引
			try {
				// Construction continues with keywordTrie null after a load failure, so the
				// extractor can still be initialized and rely on the keyed pattern alone.
				keywordTrie = new TokenReader();
				keywordTrie.load(trieIndexFile);
			} catch (Exception ex) {
				// 出现异常
				keywordTrie = null;
				/**
				 * 索引文件有问题时:
				 * 1. 拷贝为同目录下的 .bak 备份文件
				 * 2. 删除原索引文件
				 */
				File idxFile = new File(trieIndexFile);
				File backup = new File(trieIndexFile + ".bak");
				FileUtil.copyFile(idxFile, backup);
				FileUtil.deleteFile(idxFile);
				ex.printStackTrace();
			}
			
			// 解密正则表达式
			regexWithKeyFirstPart = StringDecryptor.decrypt(props.getProperty("regex_with_key_1st_part"), DataBus.FILE_MASK); // 有关键字的第一阶段
			regexWithoutKeyFirstPart = StringDecryptor.decrypt(props.getProperty("regex_without_key_1st_part"), DataBus.FILE_MASK); // 无关键字的第一阶段
			regexCommonSuffix = StringDecryptor.decrypt(props.getProperty("regex_common_suffix"), DataBus.FILE_MASK); // 第二阶段
			
			keyPattern = Pattern.compile(regexWithKeyFirstPart + regexCommonSuffix);
			noKeyPattern = Pattern.compile(regexWithoutKeyFirstPart + regexCommonSuffix);
			
			regexUrl = props.getProperty("regex_url");
			
			exclusivePattern = Pattern.compile(props.getProperty("regex_exclusive_words")); // 文近排除关键字过滤的正则表达式
			
			// Only IOException and its subclasses are caught below, each leaving initialized
			// false.
			initialized = true;
		} catch (UnsupportedEncodingException ex) {
			/* ignore */
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 提取短信验证码
	 * 
	 * @param message
	 *            待提取验证码的短信内容
	 * @return 提取到的所有验证码的集合; 短信为空或未初始化时返回空集合; 未找到关键字时返回 null
	 */
	public List<String> extractVerificationCodes(final String message) {
		// 短信内容为空时,验证码是空集合
		if (message == null || "".equals(message.trim())) {
			return new ArrayList<String>();
		}

		if(!initialized) {
			return new ArrayList<String>();
		}
		
		final List<String> codes = new ArrayList<String>();
		// 将URL地址替换为占位符
		String copy = this.replaceUrls(message);
		
		// 去掉短信签名
		copy = MessageUtils.removeMessageSign(copy);

		// 判断有关键字部分的验证码
		Matcher keyMatcher = keyPattern.matcher(copy);
		// Each match contributes group 1 if present, so one message can yield several codes.
		while (keyMatcher.find()) {
			if (keyMatcher.group(1) != null) {
				codes.add(keyMatcher.group(1));
			}
		}
		if (codes.isEmpty()) {
			List<String> keywords = new ArrayList<String>();
			
			if(keywordTrie != null) {
				keywordTrie.search(copy, keywords, null);
			}
			
			if(keywords.size() == 0) {
				return null;
			} else {
				for (String keyword : keywords) {
					int index = copy.indexOf(keyword);
					if (index != -1) {
						String part = copy.substring(index + keyword.length());
						Matcher nokmatcher = noKeyPattern.matcher(part);
						// The keyless pattern runs only on the text after the keyword's first
						// occurrence. The stored code is the keyword plus both groups, so keyword
						// K with groups A and B gives KAB. Every occurrence of that chunk is then
						// cut from copy.
						if (nokmatcher.find() && nokmatcher.groupCount() == 2
								&& nokmatcher.group(1) != null && nokmatcher.group(2) != null) {
							String chunk = keyword + nokmatcher.group(1)
									+ nokmatcher.group(2);
							codes.add(chunk);
							copy = copy.replace(chunk, "");
						} else {
							// replaceFirst treats the keyword as a regex, removing its first match
							// so the next keyword's indexOf sees the shortened text.
							copy = copy.replaceFirst(keyword, "");
						}
					}
					if (TextUtils.isEmpty(copy)) {
						break;
					}
				}
			}
		}

		// 需要排除的验证码
		Iterator<String> iterator = codes.iterator();
		// Candidates from either path go through the same three checks; the last two look at the
		// original message, not the URL-masked copy.
		while (iterator.hasNext()) {
			String code = iterator.next();
			// 验证码里含有排除词的需要排除
			Matcher excMatcher = exclusivePattern.matcher(code);
			if (excMatcher.find()) {
				iterator.remove();
				continue;
			}
			
			// 验证码不能紧跟着 " APP " 或 " 客户端 ", 例如 456312APP
			if (matchesKeywordAround(code, message)) {
				iterator.remove();
				continue;
			}
			// 验证码中含有排除的来源词
			if (containsExcludedWord(code, message)) {
				iterator.remove();
				continue;
			}
		}
		
		TedSDKLog.end(LOG_TAG);
		return codes;
	}

	/**
	 * 判断验证码后紧跟 " APP " 或 " 客户端 ", 或前面是 " 微信号 "
	 * 
	 * @param code
	 *            验证码
	 * @param message
	 *            包含验证码的原始短信内容
	 * @return 验证码匹配了特殊关键字时返回true,否则返回false
	 */
	private boolean matchesKeywordAround(final String code, final String message) {
		for (String kw : suffixKeywords) {
			// Quoting keeps the code's characters literal. For example, code "456312" is rejected
			// when 456312APP or 456312"APP occurs anywhere in the message, even if that occurrence
			// is not the one extracted.
			Pattern pattern = Pattern.compile(Pattern.quote(code) + "[\"”]?" + kw);
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return true;
			}
		}
		for (String kw : prefixKeywords) {
			// Likewise, a prefix keyword right before the code, optionally followed by an opening
			// quote, rejects it.
			Pattern pattern = Pattern.compile(kw + "[\"“]?" + Pattern.quote(code));
			Matcher matcher = pattern.matcher(message);
			if (matcher.find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断候选验证码是否含有某些特定来源词,如 " 集团 ", " 手机营业厅 "
	 * 
	 * @param code
	 *            候选验证码
	 * @param message
	 *            包含候选验证码的原始短信内容
	 * @return 候选验证码含有特定来源词时返回true,否则返回false
	 */
	private boolean containsExcludedWord(final String code, final String message) {
		for (String source : excludedSources) {
			// Plain substring test, so a source word anywhere inside the candidate rejects it.
			if (code.contains(source)) {
				return true;
			}
		}
		return false;
	}
	
	private static String[] excludedSources = new String[] { 
		"发布中心", "国内", "集团", "手机营业厅", "自然人电子税务局", "微信"
	};
	
	private String replaceUrls(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return msg;
		}
		if (!initialized) {
			return msg;
		}
		// replaceAll reads the placeholder as a replacement string, so $ and backslash in it are
		// treated specially.
		return msg.replaceAll(regexUrl, urlPlaceholder);
	}

}
