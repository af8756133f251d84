/*
 * Extracts labelled fields from Chinese credit-card and bank notification texts on top of
 * TextExtractor. The constructor registers a blocked word, a filter pattern and a fallback
 * BankNoticeChannel. onBeforeParse rewrites this.text before extraction: it prepends a trailing
 * card signature, cuts trailing promotional or instructional clauses, and normalises dates and
 * amounts. After extraction, postProcess cleans and renames items, and removeEmptyItems calls
 * reset() in many category-specific cases. parse returns the inherited result when it has entries
 * and otherwise hands the message to the fallback channel.
 */
package com.valvario;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardNoticeParser extends TextExtractor {
	/**
	 * Item keys and display labels. removeEmptyItems compares against identical literal strings
	 * rather than these fields, so editing a value here does not change those checks.
	 */
	public static String installmentAmount = "分期金额";
	public static String statementAmount = "账单金额";
	public static String foreignStatementAmount = "外币账单金额";
	public static String principal = "本金";
	public static String periodPrincipal = "每期本金";
	public static String periodFee = "每期手续费";
	public static String interestDue = "应还利息";
	public static String overpayment = "溢缴款";
	public static String pendingCredit = "待入账金额";
	public static String loanAmount = "贷款金额";
	public static String refundAmount = "退款金额";
	public static String serviceFee = "服务费";
	public static String requiredDeposit = "需补存金额";
	public static String arrears = "欠款";
	public static String transactionTime = "交易时间";
	public static String handleTime = "办理时间";
	public static String statementMonth = "账单月份";
	public static String billTime = "账单时间";
	public static String repaymentTime = "还款时间";
	public static String dueDate = "到期还款日";
	public static String cutoffTime = "截止时间";
	public static String cardOpenTime = "开卡时间";
	public static String validity = "有效期";
	public static String lossReportTime = "挂失时间";
	public static String modifiedTime = "修改时间";
	public static String dueTime = "到期时间";
	public static String accountNumber = "账号";
	public static String password = "密码";
	/**
	 * Static, so all instances share it; each constructor replaces it, and parse therefore uses
	 * the channel built for the most recently constructed category.
	 */
	public static BankNoticeChannel ruleEngine;
	public static String expiryTime = "到期时间";
	public static String effectiveTime = "生效时间";
	public static String paymentTime = "缴费时间";
	public static String issueDate = "发放日期";
	public static String firstRepaymentDate = "首期还款日";
	public static String overdueTerms = "逾期期数";
	public static String overdueDays = "逾期天数";
	public static String loanType = "贷款类型";
	public static String loanStatus = "贷款状态";
	public static String repaymentMethod = "还款方式";
	public static String status = "状态";
	public static String interestRate = "利率";
	public static String transactionType = "交易类型";
	public static String transactionContent = "交易内容";
	public static String transactionMode = "交易方式";
	public static String fee = "手续费";
	public static String serviceName = "服务名称";
	public static String orderNumber = "订单号";
	public static String installmentTerms = "分期期数";
	public static String currentTerm = "当前期数";
	public static String consumePoints = "消费积分";
	public static String expiringPoints = "到期积分";
	public static String accumulatedPoints = "累积积分";
	public static String newPoints = "新增积分";
	public static String remainingPoints = "剩余积分";
	public static String verificationCode = "验证码";
	public static String repaymentAccount = "还款账号";
	public static String cardType = "卡类型";
	public static String transactionAmount = "交易金额";
	public static String accountBalance = "账户余额";
	public static String foreignAccountBalance = "外币账户余额";
	public static String loanBalance = "贷款余额";
	public static String availableBalance = "可用余额";
	public static String creditLimit = "信用额度";
	public static String tempLimit = "临时额度";
	public static String foreignTempLimit = "外币临时额度";
	public static String minimumPayment = "最低还款额";
	public static String foreignMinPayment = "外币最低还款额";
	public static String remainingMinPayment = "剩余最低还款额";
	public static String minPaymentRemainingUnpaid = "最低还款额剩余未还金额";
	public static String overdueAmount = "逾期金额";
	public static String paidAmount = "已还金额";
	public static String dueAmount = "应还金额";
	public static String remainingDue = "剩余应还额";
	public static String cashLimit = "取现额度";
	public static String availableCashLimit = "可用取现额度";
	public static String availableLimit = "可用额度";
	public static String periodPayment = "每期还款额";
	public static String firstPayment = "首期还款额";
	public static String interestAmount = "结息金额";
	public static String installableAmount = "可分期金额";

	public CreditCardNoticeParser(String categoryName) {
		super(categoryName);
		ruleEngine = new BankNoticeChannel(categoryName);
		this.blockedWords.add("10086");
		// Lookarounds narrow several alternatives. For example, 社保 only counts when not preceded
		// by 开通电子 and not followed by one of the listed continuations such as 代发 or 交易.
		this.filterRegex = "信用卡额度变现金|特约取款|扣费失败|累计交易|寄出|预算|股市|小贴士|抵扣|溢缴款|额度将?恢复为|利率调整|正在通过电话银行申请|确认本人使用|已被停用|申请.*预借现金|账单已过(?!还款日|截止日)|逾期超过.*将|\\*{4}(?![0-9]{4}的.{2,4}贷)|已超过?信用额度|(?:新西兰|瑞士法郎|新加坡)元|交易如下:|境外|将关户|没有透支款项|(?<!尚余(?:\\d|\\d[\\d\\.]{0,9}\\d)|账单)人民币未还|(?<!开通电子)社保(?!费代理|收入\\d|(?:养老金)?代发|交易|完成|发放)|电话银行人工查询尾号|^\\[.{2,6}银行\\].+?您在(?:去哪儿网)[一-龥]{3,5}成功贷款\\d|币种账户好享贷修改成功|BANCS号|可将[\\d\\.]+元申请分\\d+期.*前回.*可直接申请|转账[0-9\\.]+元至活期\\+|请审批[\\u4e00-\\u9fa5]{0,4}业务|活期\\+支付|购物券";
	}

	@Override
	public void onBeforeParse() {
		// Matches a card signature at the very end of the text, either Chinese characters followed
		// by 信用卡[...] or a bracketed [...信用卡].
		Pattern pattern = Pattern.compile("(?:[\\u4E00-\\u9FFF]+信用卡\\[[^\\[\\]]+\\]|\\[.+信用卡\\])$");
		Matcher matcher = pattern.matcher(this.text);
		// The signature is copied to the front only when the rest of the text never mentions 信用卡
		// or 贷记卡; the trailing copy is left in place.
		if (matcher.find() && !this.text.replace(matcher.group(), "").matches(".*(信用卡|贷记卡).*")) {
			this.text = matcher.group() + " " + this.text;
		}
		// Each truncation below drops everything from its trigger phrase to the end, so these run
		// before the normalisations. Negative lookaheads keep clauses that still carry data; here
		// a 欠款为 within 26 characters prevents the cut.
		this.text = this.text.replaceAll("(?:感谢|欢迎|敬[请表]|您可|祝您|谢谢)(?!.{0,26}欠款为).*$", ""); 
		this.text = this.text.replaceAll("(([0-9/月日]+前|现在)可?(办理|回复|通过)).*$", "");
		this.text = this.text.replaceAll("((分[0-9]+期还款)?回复|编辑|发送(?!短信]|序号)).*$", "");
		// Cuts at 我行 unless it follows a verb such as 签约 or 开通, or is followed by loan, overdue,
		// limit or tail-number wording that the extractor still needs.
		this.text = this.text.replaceAll("(?<!签约|办理|开通|注销|收到|参加)我行(?!将于到期还款日\\d+月|用卡记录|车贷本期|(?:个人|住房|办理的(?:个人)?)?贷款|的(?:无担保个人|线上白领通项下)?贷款(?:扣款日)?|合同号[A-Z0-9]+的借款|微信服务号|催缴电话|.{0,6}信用卡已经逾期|将于[年月日0-9]{4,11}(?:前|调升)|.{0,11}信用额度已|办理的.{2,7}已逾期|已为您尾号[0-9]).*$", "");
		this.text = this.text.replaceAll("邀您.*$", "");
		this.text = this.text.replaceAll("(合计费率|分期[0-9]+期及以上|可申请按?([0-9/]{4,}|本)期).*$", "");
		// Has no $ anchor and uses a lookahead, so only the text between 若未 and 最后还款日 is removed
		// and the due-date phrase survives.
		this.text = this.text.replaceAll("若未.*(?=最后还款日)", "");
		this.text = this.text.replaceAll("若[因要您未已非](?!.*(?:到期还款日)).*$", "");
		// 如 starts a cut unless it is followed by instalment wording, a tail number, or the listed
		// repayment-deadline phrases.
		this.text = this.text.replaceAll("如([遇需您有](?!\\)\\.请最晚于此还款日前一日[0-9]+时前足额存款|分期还款|.*尾号\\d|\\),请您及时安排还款,本期扣款日)|已(?!于|还款)|不足).*$", "");
		this.text = this.text.replaceAll("(?:(?:微信)?(?:关注|绑定?(?!定?账户自动还款))|可加).*$", "");
		this.text = this.text.replaceAll("(登[陆录]).*$", "");
		this.text = this.text.replaceAll("搜索微信公众号.*$", "");
		// Without an end anchor this removes only the span from 点击 to the last 服务, keeping
		// anything after it.
		this.text = this.text.replaceAll("点击.*服务", "");
		this.text = this.text.replaceAll("即日(?:起(?!您|.天内)至?|在|生效|畅享).*$", "");
		// 请 followed by an instruction verb truncates the text. 请确保 is kept when a MM月DD日 date or
		// 您的...银行卡 follows, and 请注意 is kept before 及时还款.
		this.text = this.text.replaceAll("请您?(?:确[保](?!在?[0-9]{2}月[0-9]{2}日|您的.{0,4}银行卡)|点击|检查|查[询收看]|登录|关注|核[对实]|联系|致电|留意(?!尾号)|注意(?!及时还款)|妥善|[至以勿]).*$", "");
		this.text = this.text.replaceAll("为了?(?:保[持护障证]|避免(?!停卡后|对您|您账款|造成)|维护|确保).*$", "");
		this.text = this.text.replaceAll("(?:以[免便]).*$", "");
		this.text = this.text.replaceAll("持..(?:银行)?信用卡.*$", "");
		this.text = this.text.replaceAll("(?:特别提示|详[情见洽询])(?!.{0,22}欠款为).*$", "");
		this.text = this.text.replaceAll("(?:致电|拨打).*$", "");
		this.text = this.text.replaceAll("使用\".{2,7}银行\"手机银行查询.*$", "");
		this.text = this.text.replaceAll("本(?:[行卡](?!ATM(?:人民币|转入|存款)|人民币可用额度|[\\u4e00-\\u9fa5]{2,3}支行办理的[\\u4e00-\\u9fa5]{2,4}贷款)|短信|内容|信息).*$", "");
		this.text = this.text.replaceAll("(APP理财|猛戳|[0-9]{1,2}月期间).*$", "");
		// Rewrites the phrase to 账户卡存入金额.
		this.text = this.text.replaceAll("账户卡存金额", "账户卡存入金额");
		// Joins spaced dates, so digits written as "N 年 M 月 D 日" become "N年M月D日"; the next two
		// lines apply the same joining to month-day and month-day-hour-minute forms.
		this.text = this.text.replaceAll("([0-9]+) 年 ?([0-9]+) 月 ?([0-9]+) ?日", "$1年$2月$3日");
		this.text = this.text.replaceAll("([0-9]+月) ([0-9]+日)", "$1$2");
		this.text = this.text.replaceAll("([0-9]+) (月) ?([0-9]+) ?(日) ?([0-9]+) (时) ?([0-9]+) ?(分)", "$1$2$3$4$5$6$7$8");
		// Inserts the missing space when a time is glued to a yyyy-MM-dd date.
		this.text = this.text.replaceAll("([0-9]{4})-([0-9]{2})-([0-9]{2})([0-9]{2}):([0-9]{2}):([0-9]{2})", "$1-$2-$3 $4:$5:$6");
		// "50 元" and "50.元" both become "50元", so the amount sits directly against the unit.
		this.text = this.text.replaceAll("(?<=[0-9])[ .]元", "元");
		// Removes single-digit segment counters such as "(1/2)".
		this.text = this.text.replaceAll("\\([1-9]/[1-9]\\)", "");
		this.text = this.text.replaceAll("用途.*$", "");
		this.text = this.text.replaceAll("今日累计[^,]+", "");
		this.text = this.text.replaceAll("((摘要|附言):(?!撤销|[\\u4e00-\\u9fa5]{0,4}汇款失败)|还在为).*$", "");
		this.text = this.text.replaceAll("(?:分期限时|拖欠行为属于).*$", "");
		this.text = this.text.replaceAll("(?<!信用卡已)逾期.*超过.*天.*将.*$", "");
		this.text = this.text.replaceAll("马上分期.*成功后.*前.*办理.*$", "");
		this.text = this.text.replaceAll("月末狂欢趴.*$", "");
		this.text = this.text.replaceAll("小浦同游.*$", "");
		this.text = this.text.replaceAll("可将账单中人民币[0-9,.]+元分\\d{1,2}期.*$", "");
		this.text = this.text.replaceAll("信用卡转出\\.$", "");
		this.text = this.text.replaceAll("\\d-\\d月分期更可.*$", "");
		this.text = this.text.replaceAll("尾号为(?=\\d+)", "尾号");
		// Gives bare integer amounts a unit: "账单为500," becomes "账单为500.00元,". The (?!\d) keeps
		// decimals like "500.5" untouched.
		this.text = this.text.replaceAll("账单为(\\d+)([.,;])(?!\\d)", "账单为$1.00元$2");
		this.text = this.text.replaceAll("最低还款额(\\d+)([.,;])(?!\\d)", "最低还款额$1.00元$2");
	}

	@Override
	public void postProcess() {
		// Runs the inherited post-processing first, so the values read below are already
		// extracted.
		super.postProcess();
		List<String> list = getItemValues(transactionType);
		if (list != null && !list.isEmpty()) {
			String value = list.get(0);
			// Only the first transaction-type value is cleaned. "[消费]" loses its brackets, a
			// leading 要求 and a trailing ",金额" are stripped, and runs of two or more whitespace
			// characters are deleted entirely rather than collapsed.
			if (value.matches("\\[.+\\]")) {
				value = value.replaceAll("[\\[\\]]", "");
			}
			value = value.replaceAll("^要求", "");
			value = value.replaceAll(",?金额$", "");
			value = value.replaceAll("\\s{2,}", "");
			list.set(0, value);
		}

		if (items.containsKey(statementMonth)) {
			list = getItemValues(statementMonth);
			if (list != null && list.size() == 1) {
				String value = list.get(0);
				// A single statement-month value that names a day (contains 日) and is not relative
				// (no 本) is really a bill date. It is removed from statementMonth and re-keyed as
				// billTime.
				if (value != null && !value.contains("本")) {
					if (value.contains("日")) {
						ValueSet valueSet = items.get(statementMonth);
						items.remove(statementMonth);
						// When billTime already exists, the moved value is simply dropped, so an
						// existing bill time is never overwritten.
						if (!items.containsKey(billTime)) {
							valueSet.setKey(billTime);
							valueSet.setShowText(billTime);
							items.put(billTime, valueSet);
						}
					}
				}
			}
		}
		renameItem(transactionType, transactionContent, 6);
		dedupeValues(accountNumber);
		dedupeValues(repaymentAccount);
	}

	@Override
	public void removeEmptyItems() {
		// Pruning by the parent runs first; the checks below then either drop single items or
		// discard the whole result through reset().
		super.removeEmptyItems();
		// When instalment data is present, the due date is treated as not belonging to this notice
		// and is removed.
		if (items.containsKey("可分期金额") && items.containsKey("分期期数") && items.containsKey("到期还款日")) {
			items.remove("到期还款日");
		}

		List<String> list = getItemValues("分期期数");
		// Several candidate instalment counts are ambiguous, so the item is removed rather than
		// guessed.
		if (list != null && list.size() > 1) {
			items.remove("分期期数");
		}

		// More than one account number or statement amount, or only one item overall, discards the
		// whole result.
		list = getItemValues("账号");
		if (list != null && list.size() > 1) {
			this.reset();
		} else {
			list = getItemValues("账单金额");
			if (list != null && list.size() > 1) {
				this.reset();
			} else if (items.size() == 1) {
				this.reset();
			} else {
				// The score stored under 已还金额 is compared with the offset just past 存款金额 (4
				// characters). If 存款金额 is absent, indexOf gives -1 and i becomes 3.
				Integer paidAmountIndex = this.state.getScores().get("已还金额");
				int i = this.normalizedText.indexOf("存款金额", 0);
				i += 4;
				// In a repayment reminder, a paid amount whose score lies within 2 of that offset
				// resets the result.
				if (this.equalsAny(this.state.getCategory(), new String[]{"信用卡还款提醒"}) && items.containsKey("已还金额") && paidAmountIndex != null
					&& Math.abs(paidAmountIndex.intValue() - i) < 2) {
					this.reset();
				} else if (this.equalsAny(this.state.getCategory(), new String[]{"银行通知", "交易提醒"})
					&& !(items.containsKey("账号") || items.containsKey("贷款账号"))) {
					this.reset();
				} else if (this.equalsAny(this.state.getCategory(),
					new String[]{"信用卡还款失败", "信用卡还款提醒", "信用卡还款成功", "银行通知", "信用卡额度调整成功"}) && items.size() == 2
					&& items.containsKey("账号") && items.containsKey("卡类型")) {
					this.reset();
				} else if (this.state.getCategory().equals("分期提醒")
					&& !this.containsAnyKey("分期金额,可分期金额,首期还款额,每期还款额", items)) {
					this.reset();
				} else if (this.state.getCategory().equals("交易提醒") && !this.containsAnyKey("交易金额", items)) {
					this.reset();
				} else if (this.equalsAny(this.state.getCategory(),
					new String[]{"积分提醒", "分期提醒", "银行通知", "激活提醒", "余额提醒", "交易失败提醒"})) {
					this.reset();
				} else if (this.equalsAny(this.state.getCategory(), new String[]{"信用卡还款成功", "信用卡还款提醒"}) && items.size() <= 2) {
					this.reset();
				} else {
					// Final check: any remaining item holding two or more values resets the
					// result; the loop stops at the first one found.
					Iterator<Map.Entry<String, ValueSet>> it = items.entrySet().iterator();
					while (true) {
						if (it.hasNext()) {
							Map.Entry<String, ValueSet> entry = it.next();
							if (entry.getValue().getValues().size() >= 2) {
								this.reset();
								break;
							}
							continue;
						}
						break;
					}

				}
			}
		}
	}

	@Override
	public Recognition parse(String sender, String msg) {
		// An inherited result with at least one entry is returned as is.
		Recognition r = super.parse(sender, msg);
		if (r != null && r.getResult() != null && r.getResult().size() > 0) {
			return r;
		} else {
			// Otherwise the fallback channel parses this.originalText rather than the rewritten
			// this.text.
			return ruleEngine.parse(sender, this.originalText);
		}
	}

}
