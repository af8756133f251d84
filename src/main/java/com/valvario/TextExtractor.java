/*
 * Extracts labelled values from one text message for one category, driven by rule specs fetched
 * through RuleRegistry.loader. The constructor reads the sub-category count and, except for the
 * "operator" category, loadRules builds the sub-categories and a RuleIndex of extractors. parse
 * reloads the per-message fields (text, originalText, normalizedText, state), stops early on a
 * blocked brand or filter hit, and picks the first sub-category whose pattern finds the text. It
 * then runs runExtractors, postProcess, removeEmptyItems and resolveItems in that order, and each
 * step reads the items and state the previous one left. The name and phrase helpers (addItem,
 * collectWords, isName, isNoise) feed the same items and position maps for subclasses.
 */
package com.valvario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextExtractor implements Serializable {
    private static final long serialVersionUID = -5809782578272943911L;
    protected String brand;
	protected String keyword;
	protected String detail;
	protected String originalText;
	/**
	 * Snapshot of text taken after onBeforeParse and before any blanking, so offsets stored by
	 * recordIndex refer to this string.
	 */
	protected String normalizedText;
	/**
	 * Working copy that runExtractors blanks with spaces and collectWords cuts matches out of, so
	 * later rules and helpers see only unconsumed text.
	 */
	protected String text;
	protected List<String> bracketTexts;
	protected Recognition state;
	protected Map<String, ValueSet> items;
	/**
	 * Stays null for the "operator" category because loadRules is skipped.
	 */
	protected RuleIndex extractors;
	protected Set<String> blockedWords = new HashSet<String>();
	protected Set<String> excludedWords = new HashSet<String>();
	protected Set<String> reservedWords = new HashSet<String>();
	/**
	 * An empty or blank value disables the filter in matchesFilter.
	 */
	protected String filterRegex = "";
	private static final Comparator<Rule> indexComparator = new PriorityComparator();
	/**
	 * Captures a bracketed tag of 2 to 8 characters at the very start, e.g. "[abcd]rest" yields
	 * "abcd".
	 */
	private Pattern prefixPattern = Pattern.compile("^\\[(.{2,8}?)]");
	/**
	 * Captures a bracketed tag of 2 to 8 non-']' characters at the end, optionally followed by one
	 * period.
	 */
	private Pattern suffixPattern = Pattern.compile("\\[([^\\]]{2,8}?)]\\.?$");
	/**
	 * Compiled from filterRegex on first use and reused afterwards.
	 */
	private Pattern filterPattern = null;
	private String[] holidayWords = {"中秋", "国庆"};
	private String[] surnames = {"王", "李", "张", "刘", "陈", "杨", "黄", "孙", "赵", "吴", "周", "徐", "马", "朱", "胡", "郭", "何", "高", "罗", "林"};

	protected String categoryName;
	private final int subCategoryCount;
	private final List<TitledRule> subCategories;

	/**
	 * Any exception while reading or parsing the "#subCategorySize" value, including a null
	 * loader, leaves the count at 0, so no sub-categories are loaded and parse stops at
	 * findSubCategory.
	 */
	public TextExtractor(String categoryName) {
		this.categoryName = categoryName;
		int detail = 0;
		try {
			detail = Integer.parseInt(RuleRegistry.loader.transform(categoryName + "#subCategorySize"));
		} catch (Exception e) {

		}
		this.subCategoryCount = detail;
		this.subCategories = new ArrayList<TitledRule>(this.subCategoryCount);
		if (!categoryName.equals("operator")) {
			loadRules();
		}
	}

	/**
	 * Each sub-category spec splits on "##" into at least six fields: name, a comma list of
	 * extractor labels, then four values passed to TitledRule. Labels are gathered into a set so
	 * an extractor shared by several sub-categories is loaded once. Each extractor spec gives the
	 * RuleIndex key, the rule name and a template expanded per category. Exactly three fields use
	 * the two-argument Rule constructor, and otherwise fields 3 and 4 are parsed as an int and a
	 * boolean.
	 */
	private void loadRules() {
		this.extractors = new RuleIndex();
		Set<String> labelSet = new HashSet<String>();
		if (RuleRegistry.loader != null && this.subCategoryCount > 0) {
			int index = 1;
			while (true) {
				if (index > this.subCategoryCount) {
					break;
				}
				String spec = RuleRegistry.loader.transform(categoryName + "#subCategory#" + index);
				String[] specs = spec.split("##");
				List<String> keywords = Arrays.asList(specs[1].split(","));
				TitledRule subCategory;
				subCategory = new TitledRule(specs[0], keywords, specs[2], specs[3], specs[4], specs[5]);
				this.subCategories.add(subCategory);
				labelSet.addAll(keywords);
				index++;
			}
			for (String labelKey : labelSet) {
				String labelData = RuleRegistry.loader.transform(categoryName + "#extractor#" + labelKey.trim());
				String[] labelParts = labelData.split("##");
				
				Rule rule;
				if (labelParts.length == 3){
					rule = new Rule(labelParts[1], RuleRegistry.expandTemplate(labelParts[2], categoryName));
				} else {
					rule = new Rule(labelParts[1], RuleRegistry.expandTemplate(labelParts[2], categoryName), Integer.parseInt(labelParts[3]), Boolean.parseBoolean(labelParts[4]));
				}
				
				// The label is stored untrimmed, matching the untrimmed keywords that
				// selectExtractors and sortedExtractors compare against.
				rule.setLabel(labelKey);
				this.extractors.addRule(labelParts[0], rule);
			}
		}
	}

	/**
	 * Clears items and scores and drops category, sub-category and title; positions and code are
	 * left as they were.
	 */
	protected void reset() {
		this.items.clear();
		this.state.getScores().clear();
		this.state.setCategory((String) null);
		this.state.setSubCategory((String) null);
		this.state.setTitle((String) null);
	}

	/**
	 * Items marked not editable are cut to their first value (a subList view), and required items
	 * have their values passed to CurrencyCleaner.
	 */
	protected void postProcess() {
		for (Map.Entry<String, ValueSet> itemEntry : this.items.entrySet()) {
			if (itemEntry.getValue().getKey() == null) {
				System.out.println(getClass().getName() + ":" + itemEntry.getValue().getKey() + " not exist!");
			}
			if (!itemEntry.getValue().isEditable()) {
				itemEntry.getValue().setValues(itemEntry.getValue().getValues().subList(0, 1));
			}
			if (itemEntry != null) {
				ValueSet amountItem = itemEntry.getValue();
				if (amountItem != null && amountItem.isRequired()) {
					CurrencyCleaner.stripCurrencyPrefixes(amountItem.getValues());
				}

			}
		}
	}

	/**
	 * Despite its name this drops every item whose ValueSet is not marked required; an entry that
	 * throws is printed and kept. resetIfUnmatched runs afterwards, so its check only sees
	 * required items.
	 */
	protected void removeEmptyItems() {
		Iterator<Map.Entry<String, ValueSet>> iterator = this.items.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ValueSet> item = iterator.next();
			try {
				if (!item.getValue().isRequired()) {
					iterator.remove();
				}
			} catch (Exception e) {
				System.out.println(item);
			}
		}

		try {
			resetIfUnmatched();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The state code comes from the sub-category title set in applySubCategory. When a named
	 * pattern exists for it and the index text is non-empty, a pattern miss wipes the result via
	 * reset.
	 */
	protected void resetIfUnmatched() {
		if (RuleRegistry.namedPatterns == null || this.state == null) {
			return;
		}
		String code = this.state.getCode();
		Pattern pattern = RuleRegistry.namedPatterns.get(code);
		if (pattern == null) {
			return;
		}
		StringBuilder key = buildIndexText();
		if (key != null && key.length() > 0 && !pattern.matcher(key).find()) {
			reset();
		}
	}

	/**
	 * Builds the ordered result map in state. "none" mode orders item codes by text position and
	 * then appends leftovers keyed by their show text. Otherwise the subtitle's comma list fixes
	 * the order, and getMode() == 1 also appends unlisted items by position. The sub-category
	 * value list then chooses the subtitle item. If none is present, the earliest remaining
	 * position supplies it.
	 */
	protected void resolveItems(TitledRule subCategory) {
		if (this.items.size() == 0) {
			return;
		}
		if (subCategory == null) {
			return;
		}
		String desiredTypes = subCategory.getSubtitle();
		if (desiredTypes == null) {
			return;
		}
		Map<String, ValueSet> availableItems = this.items;
		Map<String, ValueSet> results = new LinkedHashMap<String, ValueSet>();
		// This is the TreeMap held by state, so the pruning further down also changes state's
		// positions.
		TreeMap<Integer, String> sortedScores = this.state.getPositions();
		Map<String, Integer> rawScores = this.state.getScores();
		// Re-inserts every score as offset -> code; two codes with the same offset leave only the
		// last one visited.
		if (rawScores != null && this.state.getSubCategory() != null) {
			for (Map.Entry<String, Integer> entry : rawScores.entrySet()) {
				sortedScores.put(entry.getValue(), entry.getKey());
			}
		}
		boolean isNoneMode = "none".equals(desiredTypes);
		if (isNoneMode) {
			Map<String, ValueSet> remaining = new HashMap<String, ValueSet>(availableItems);
			for (Map.Entry<Integer, String> entry : sortedScores.entrySet()) {
				String code = entry.getValue();
				if (remaining.containsKey(code)) {
					results.put(code, remaining.get(code));
					remaining.remove(code);
				}
			}
			if (remaining.size() != 0) {
				for (Map.Entry<String, ValueSet> entry : remaining.entrySet()) {
					ValueSet item = entry.getValue();
					results.put(item.getShowText(), item);
				}
			}
		} else {
			int mode = getMode();		
			final String columns[] = desiredTypes.split(",");
			for (String col : columns) {
				ValueSet target = availableItems.get(col);
				if (target != null) {
					results.put(col, target);
				}

			}
			if (mode == 1) {
				for (Map.Entry<Integer, String> entry : sortedScores.entrySet()) {
					String col = entry.getValue();
					if (!results.containsKey(col)) {
						ValueSet target = availableItems.get(col);
						if (target != null) {
							results.put(col, target);
						}
					}
				}
			}

		}
		final String subTitleColumns[] = subCategory.getValue().split(",");

		for (String col : subTitleColumns) {
			ValueSet target = availableItems.get(col);
			if (target != null) {
				this.state.setSubTitle(target);
				break;
			}
		}

		// Removes positions whose code did not make it into results, so the subtitle fallback
		// below only picks a kept item.
		Iterator<Map.Entry<Integer, String>> iterator = sortedScores.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			if (!results.containsKey(entry.getValue())) {
				iterator.remove();
			}
		}

		if (this.state.getSubTitle() == null && sortedScores.size() > 0) {
			this.state.setSubTitle(availableItems.get(sortedScores.firstEntry().getValue()));
		}
		this.state.setResult(results);
	}

	/**
	 * Null words are skipped and the rest joined with single spaces; all nulls give "".
	 */
	protected String joinWords(String... words) {
		StringBuilder sb = new StringBuilder();
		for (String word : words) {
			if (word != null) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(word);
			}
		}
		return sb.toString();
	}

	/**
	 * Once any list is non-empty, found stays true for the remaining lists, so the result is true
	 * exactly when at least one list has an element; no lists gives false.
	 */
	protected boolean hasAnyValue(List<String>... lists) {
		if (lists == null || lists.length <= 0) {
			return false;
		}
		boolean found = false;
		for (List<String> list : lists) {
			if (found || CollectionUtils.isNotEmpty(list)) {
				found = true;
				continue;
			}
			found = false;
		}
		return found;
	}

	/**
	 * Returns null for a null or empty list or an index at or past the end.
	 */
	protected String itemAt(List<String> list, Integer index) {
		if (list == null) {
			return null;
		}
		return CollectionUtils.isNotEmpty(list) && index < list.size() ? list.get(index) : null;
	}

	public List<String> toList(String... items) {
		List<String> list = new LinkedList<String>();
		for (String item : items) {
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	private boolean isBlocked(String text) {
		if (blockedWords.contains(text)) {
			return true;
		}
		return false;
	}

	private Pattern getFilterPattern() {
		if (this.filterPattern == null) {
			this.filterPattern = Pattern.compile(this.filterRegex);
		}
		return this.filterPattern;
	}

	/**
	 * Runs against text, which at the point parse calls it still equals the original input.
	 */
	private boolean matchesFilter() {
		if (this.filterRegex.trim().isEmpty()) {
			return false;
		}
		return getFilterPattern().matcher(text).find();
	}

	/**
	 * Yields at most two tags, prefix first; subclass defaults are used only when neither bracket
	 * form is found.
	 */
	private List<String> extractBrackets() {
		List<String> tags = new LinkedList<String>();
		Matcher prefixMatcher = this.prefixPattern.matcher(this.text);
		Matcher suffixMatcher = this.suffixPattern.matcher(text);
		if (prefixMatcher.find()) {
			tags.add(prefixMatcher.group(1));
		}
		if (suffixMatcher.find()) {
			tags.add(suffixMatcher.group(1));
		}
		if (tags.size() == 0) {
			List<String> defaults = getDefaultTags();
			if (defaults != null && defaults.size() > 0) {
				tags.addAll(defaults);
			}
		}
		return tags;
	}

	/**
	 * Sub-categories are tried in load order and the first pattern that finds the text wins.
	 */
	private TitledRule findSubCategory() {
		for (TitledRule subCategory : this.subCategories) {
			Pattern pattern = subCategory.compilePattern();
			if (pattern.matcher(this.text).find()) {
				return subCategory;
			}
		}
		return null;
	}

	private void applySubCategory(TitledRule subCategory, Recognition state) {
		state.setSubCategory(subCategory.getName());
		state.setTitle(subCategory.getName());
		// The TitledRule title becomes the code that resetIfUnmatched uses to look up a named
		// pattern.
		state.setCode(subCategory.getTitle());
	}

	final List<ValueSet> extractItems(Rule rule) {
		List<ValueSet> matchItems = new LinkedList<ValueSet>();
		String keyAndId[] = rule.getName().split(":");
		for (int itemIndex = 0; itemIndex < keyAndId.length; itemIndex++) {
			int typeValue = itemIndex;
			String defaultKey = "";
			String refIndex[] = keyAndId[itemIndex].split("@");
			switch (refIndex.length) {
			case 2: {
				typeValue = Integer.parseInt(refIndex[1]);
				break;
			}
			case 3: {
				typeValue = Integer.parseInt(refIndex[1]);
				defaultKey = refIndex[2];
				break;
			}
			default: {
				// without an explicit group number the item takes the next group, counted from 1
				typeValue = itemIndex + 1;
				defaultKey = "";
			}
			}
			String spec = RuleRegistry.loader.transform(categoryName + "#text#" + refIndex[0]);
			String meta[] = spec.split("##");
			String key = meta[2];
			boolean required = Boolean.parseBoolean(meta[0]);
			boolean editable = Boolean.parseBoolean(meta[1]);
			matchItems.add(new ValueSet(key, "", new LinkedList<String>(),
										 required, editable, defaultKey, typeValue));
		}
		return matchItems;
	}

	/**
	 * An empty group list returns the static key. Otherwise the listed groups are concatenated,
	 * e.g. "1,3" with group 1 "ab" and group 3 "cd" gives "abcd".
	 */
	final String buildReplacement(String typeGroup, String staticKey,
			Matcher matcher) {
		if (typeGroup.isEmpty()) {
			return staticKey;
		}
		String keys[] = typeGroup.split(",");
		StringBuilder sbBodyId = new StringBuilder();
		for (String key : keys) {
			int keyType = Integer.parseInt(key);
			sbBodyId.append(matcher.group(keyType));
		}
		return sbBodyId.toString();
	}

	/**
	 * Rules run in sub-category keyword order, and each match adds one value per item group under
	 * its refined key. The earliest text position of each key is then moved to its latest start
	 * offset. The consumed body is blanked afterwards. The Matcher keeps scanning the string it
	 * was created on, so blanking affects only the rules that follow.
	 */
	public void runExtractors(TitledRule subCategory) {
		Map<String, ValueSet> matchedValues = new HashMap<String, ValueSet>();
		Map<String, Integer> dedupedPositions = new HashMap<String, Integer>();
		TreeMap<Integer, String> refinedValues = new TreeMap<Integer, String>();

		List<Rule> selectedRules = selectExtractors(subCategory);
		for (Rule rule : selectedRules) {
			List<ValueSet> matchItems = extractItems(rule);
			if (SmsParser.verbose) {
				String key = null;
				for (ValueSet matchItem : matchItems){
					if (key == null){
						key = matchItem.getKey();
					} else{
						key = key + "#" + matchItem.getKey();
					}
				}
				System.out.print("\t\t" + rule.getLabel() + "\t" + key + "\t" + rule.getRegex() + "\t" + this.text + "\n");
			}

			// Compares the items' static keys with keys already collected; a disabled rule is
			// skipped only when all of them are present.
			boolean allExists = true;
			for (ValueSet matchItem : matchItems){
				if (!matchedValues.containsKey(matchItem.getKey())){
					allExists = false;
				}
			}
			if (allExists && !rule.isEnabled()){
				continue;
			}

			Matcher matcher = rule.compilePattern().matcher(this.text);
			if (SmsParser.verbose) {
				System.out.println(">> " + rule.getLabel() + ": " + matcher.pattern().pattern());
			}
			boolean once = false;
			while (matcher.find()) {
				if (SmsParser.verbose && !once) {
					once = true;
					System.out.println("▊   sms:" + this.text);
				}
				for (ValueSet matchItem : matchItems){
					int typeGroup = matchItem.getType();
					String itemKey = matcher.group(typeGroup);
					if (itemKey == null || itemKey.isEmpty()){
						continue;
					}
					itemKey = itemKey.trim();
					int keyIndex = matcher.start(typeGroup);

					String refinedKey = buildReplacement(
							matchItem.getDefaultValue(), matchItem.getKey(),
							matcher);

					matchItem.setShowText(refinedKey);
					if (matchedValues.containsKey(refinedKey)) {
						List<String> bucket = matchedValues.get(refinedKey).getValues();
						bucket.add(itemKey);
						// When a key repeats, its value is still added, but its position moves to
						// the later start offset. Two keys starting at the same offset overwrite
						// each other in refinedValues.
						if (dedupedPositions.get(refinedKey) < keyIndex) {
							refinedValues.remove(dedupedPositions.get(refinedKey), refinedKey);
							dedupedPositions.put(refinedKey, keyIndex);
							refinedValues.put(keyIndex, refinedKey);
						}
					} else {
						List<String> bucket = new LinkedList<String>();
						bucket.add(itemKey);
						// The stored ValueSet is keyed by the refined key but keeps the static key
						// as its key.
						matchedValues.put(refinedKey, new ValueSet(matchItem.getKey(), refinedKey, bucket, matchItem.isRequired(), matchItem.isEditable(), matchItem.getDefaultValue(), typeGroup));
						dedupedPositions.put(refinedKey, keyIndex);
						refinedValues.put(keyIndex, refinedKey);
					}
				}

				String body = "";
				// A negative level means the rule consumes nothing from the text.
				if (rule.getLevel() >= 0){
					body = matcher.group(rule.getLevel());
				}
				if (SmsParser.verbose) {
					System.out.println("######:" + rule.getLabel() + "\t" + rule.getRegex() + "------" + body);
				}

				// blank out the consumed text so that later rules do not match it again
				if (!TextHelper.isBlank(body)) {
					// Spaces replace the body one for one, so offsets into text stay valid. A
					// bracket pair left holding only spaces is then turned into spaces of the same
					// length, e.g. "[ab]" becomes "[  ]" and then four spaces.
					this.text = this.text.replace(body,
							padWithSpaces(body)).replaceAll(
							"(?:[\\[\\(]( +)[\\]\\)])",
							" $1 ");
				}
				if (SmsParser.verbose) {
					for (int index = 0; index <= matcher.groupCount(); index++) {
						System.out.println("▊   group" + index + ":" + matcher.group(index));
					}
					System.out.println("▊   sms:" + this.text);
					System.out.println("");
				}

			}
			if (SmsParser.verbose) {
				System.out.println("");
			}
		}
		// Replaces items, scores and positions wholesale, dropping anything stored before this
		// call.
		this.items = matchedValues;
		this.state.setScores(dedupedPositions);
		this.state.setPositions(refinedValues);

	}

	/**
	 * Keeps only rules whose index matches the text, ordered by the sub-category keyword list.
	 * Keywords without a matching rule are skipped, and if two rules share a label the later one
	 * wins.
	 */
	private List<Rule> selectExtractors(TitledRule subCategory) {
		List<Rule> matchedRules = this.extractors.match(this.text);
		Map<String, Rule> ruleMap = new HashMap<String, Rule>();
		for (Rule rule : matchedRules) {
			ruleMap.put(rule.getLabel(), rule);
		}
		List<Rule> selected = new ArrayList<Rule>();
		for (String keyword : subCategory.getKeywords()) {
			Rule rule = ruleMap.get(keyword);
			if (rule != null) {
				selected.add(rule);
			}
		}
		return selected;
	}

	/**
	 * The keyword position is written into each Rule's level before sorting. That level is the
	 * same field runExtractors reads as the body group, so calling this changes what later
	 * extraction blanks.
	 */
	final List<Rule> sortedExtractors(TitledRule subCategory) {
		List<Rule> matchedRules = this.extractors.match(this.text);
		List<Rule> selected = new ArrayList<Rule>(32);
		List<String> keywords = subCategory.getKeywords();
		for (Rule rule : matchedRules) {
			int position = keywords.indexOf(rule.getLabel());
			if (position >= 0) {
				rule.setLevel(position);
				selected.add(rule);
			}

		}
		Collections.sort(selected, this.indexComparator);
		return selected;
	}

	private String padWithSpaces(String value) {
		StringBuilder replacer = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			replacer.append(" ");
		}
		return replacer.toString();
	}

	/**
	 * Returns the live value list, so callers' changes alter the stored item.
	 */
	protected List<String> getItemValues(String code) {
		Map<String, ValueSet> collection = this.items;
		if (collection != null && collection.containsKey(code)) {
			return this.items.get(code).getValues();
		}
		return null;
	}

	protected String getFirstValue(String code) {
		List<String> values = getItemValues(code);
		return values != null && values.size() > 0 ? values.get(0) : null;
	}

	/**
	 * Combines pattern hits with free phrases and stores them under key, replacing any existing
	 * item, then records each value's position.
	 */
	public void addItem(String key, String[] patterns) {
		Set<String> names = collectWords(patterns);
		names.addAll(collectPhrases());
		if (names.size() > 0) {
			List<String> items = new LinkedList<String>(names);
			ValueSet matchItem = new ValueSet(key, items);
			this.items.put(key, matchItem);
			for (String item : names) {
				recordIndex(key, item);
			}
		}

	}

	/**
	 * The offset is the first occurrence in normalizedText, or -1 if absent. A code already mapped
	 * elsewhere keeps its old position entry, and a shared offset is overwritten by the latest
	 * code.
	 */
	public void recordIndex(String code, String item) {
		try {
			if (this.state != null) {
				int startAt = this.normalizedText.indexOf(item);
				TreeMap<Integer, String> map = this.state.getPositions();
				Map<String, Integer> rawMap = this.state.getScores();
				rawMap.put(code, startAt);
				map.put(startAt, code);
			}
		} catch (Exception e) {
			if (SmsParser.verbose){
				e.printStackTrace();
			}

		}
	}

	/**
	 * Removes every position entry that maps to code, not only the one recorded in scores.
	 */
	private void removeIndex(String code) {
		try {
			if (this.state != null) {
				TreeMap<Integer, String> map = this.state.getPositions();
				Map<String, Integer> rawMap = this.state.getScores();
				if (rawMap != null && rawMap.containsKey(code)) {
					rawMap.remove(code);
				}
				if (map != null) {
					Iterator<Map.Entry<Integer, String>> it = map.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, String> entry = it.next();
						if (entry != null) {
							if (code.equals(entry.getValue())) {
								it.remove();
							}
						}

					}
				}
			}
		} catch (Exception e) {
			if (SmsParser.verbose){
				e.printStackTrace();
			}
		}

	}

	protected void removeItem(String code) {
		Map<String, ValueSet> collection = this.items;
		if (collection != null && collection.containsKey(code)) {
			this.items.remove(code);
		}
		removeIndex(code);
	}

	public StringBuilder buildIndexText() {
		StringBuilder sb = new StringBuilder();
		try {
			if (this.state != null
					&& this.state.getPositions() != null
					&& this.state.getPositions().entrySet() != null) {
				Iterator<Map.Entry<Integer, String>> it = this.state.getPositions()
						.entrySet().iterator();
				if (it != null) {
					while (it.hasNext()) {
						Map.Entry<Integer, String> entry = it.next();
						sb.append(entry.getValue());
						sb.append(".....");
					}
				}
			}
		} catch (Exception e) {
			if (SmsParser.verbose){
				e.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * Moves the whole value list, not just the long values, once any value is longer than limit.
	 * For example, with limit 3, ["ab","abcd"] moves both. The values merge into an existing
	 * target or the ValueSet is rekeyed to toCode, and positions are recorded again under the new
	 * code.
	 */
	protected void renameItem(String fromCode, String toCode, final int limit) {
		Map<String, ValueSet> collection = this.items;
		if (collection != null && collection.containsKey(fromCode)) {
			List<String> items = getItemValues(fromCode);
			if (items != null) {
				boolean hasItemData = false;
				for (String item : items) {
					if (item != null && item.length() > limit) {
						hasItemData = true;
						break;
					}
				}
				if (hasItemData) {
					ValueSet matchItem = this.items.get(fromCode);
					ValueSet target = this.items.get(toCode);
					removeItem(fromCode);
					if (target != null) {
						target.getValues().addAll(items);
					} else {
						matchItem.setKey(toCode);
						matchItem.setShowText(toCode);
						this.items.put(toCode, matchItem);
					}
					for (String item : items) {
						if (item != null && item.length() > 0) {
							recordIndex(toCode, item);
						}

					}
				}
			}
		}
	}

	/**
	 * When duplicates exist, the list is rebuilt from a HashSet, so the original value order is
	 * not kept.
	 */
	protected void dedupeValues(String code) {
		Map<String, ValueSet> collection = this.items;
		if (collection == null || !collection.containsKey(code)) {
			return;
		}
		if (this.items.get(code) == null) {
			return;
		}
		List<String> items = this.items.get(code).getValues();
		if (items == null) {
			return;
		}
		if (items.size() <= 1) {
			return;
		}
		Set<String> itemSet = new HashSet<String>(items);
		if (itemSet.size() != items.size()) {
			items.clear();
			items.addAll(itemSet);
		}
	}

	/**
	 * True only when the whole text is one of the listed names.
	 */
	public boolean isProvince(String text){
		String province = "浙江|安徽|福建|江西|湖南|山东|河南|内蒙古|湖北|宁夏|新疆|广东|西藏|广西|四川|河北|贵州|山西|云南|辽宁|陕西|吉林|甘肃|黑龙江|青海|江苏|台湾|海南";
		return Pattern.compile(province)
				.matcher(text).matches();
	}

	/**
	 * True when the text begins with one of the listed names.
	 */
	public boolean startsWithProvince(String text){
		String province = "(浙江|安徽|福建|江西|湖南|山东|河南|内蒙古|湖北|宁夏|新疆|广东|西藏|广西|四川|河北|贵州|山西|云南|辽宁|陕西|吉林|甘肃|黑龙江|青海|江苏|台湾|海南).*";
		return Pattern.compile(province)
				.matcher(text).matches() ? true : false;
	}

	
	/**
	 * Each pattern must capture the candidate in group 1. Candidates starting with a CJK character
	 * need isName and not isNoise, and others need at least two distinct characters and lose "
	 * MR"/" MS". Every match is cut from text whether kept or not, so later patterns and
	 * collectPhrases never see it.
	 */
	public Set<String> collectWords(String[] contexts) {
		Set<String> values = new LinkedHashSet<String>();
		for (String context : contexts) {
			Pattern pattern = Pattern.compile(context);
			Matcher matcher = pattern.matcher(this.text);
			while (matcher.find()) {
				String punchWord = matcher.group(1).trim();
				if (punchWord.matches("[\\u4E00-\\u9FFF].*")) {
					if (isName(punchWord) && !isNoise(punchWord)) {
						values.add(punchWord);
					}
				} else {
					Set<Character> set = new HashSet<Character>();
					for (int i = 0; i < punchWord.length(); i++) {
						set.add(punchWord.charAt(i));
					}
					if (set.size() > 1) {
						values.add(punchWord.replaceAll(" M[RS]", ""));
					}
				}
				this.text = this.text.replace(matcher.group(), "");
			}
		}
		String[] exceptWord = { "VPN NG" };
		for (int i = 0 ; i < exceptWord.length ; i++) {
			if (values.contains(exceptWord[i])) {
				values.remove(exceptWord[i]);
			}
		}
		return values;
	}

	/**
	 * Works on text after any collectWords removals, splitting on punctuation and the listed words
	 * and keeping tokens that pass isName and not isNoise.
	 */
	public Set<String> collectPhrases() {
		Set<String> rawValues = new LinkedHashSet<String>();
		String[] rawItems = this.text.split("(?:[\\\\ ,\\.\\[\\]\\(\\)/:;!|'<>\\-\"★_]|(?:为)?您|[请你等](?:凭)?|[已改][为购订]|妥|[乘旅]客(?:姓名)?|[乘登][机车]人|客户|先生|女士|已?预[定订]时?|持购票证件|乘坐|(?:已|在其)?[退机免客出]票[时费]?|谢谢|成人票?|婴儿|儿童|已?成功|已[为签]|已?改签|身份(?:未验证)?|五日|票号|核对|购买|携带|填写|使用|授权|提醒|商务舱|经济舱|火车票(?:达人)?|(?:候补)?订单|申请|客官|行程[单]?|将对|操作|[将所]乘坐|[需须]在|已?改期|原来|(?:尚未)?支付|开始|九元|微信|ALIPAY|两位)");
		for (int i = 0; i < rawItems.length; i++) {
			if (isName(rawItems[i])) {
				rawValues.add(rawItems[i]);
			}
		}
		Iterator<String> iterator = rawValues.iterator();
		while (iterator.hasNext()) {
			String punchWord = iterator.next();
			if (isNoise(punchWord)) {
				iterator.remove();
			}
		}
		return rawValues;
	}
	
	/**
	 * Only 2 to 4 characters qualify. A listed ending returns true before the CJK and trie checks.
	 * Otherwise a one-character prefix found in nameTrie allows up to 3 characters, and a
	 * two-character prefix allows up to 4.
	 */
	public boolean isName(String content){
		if (content == null || content.length() > 4 || content.length() < 2 ){
			return false;
		}
		String badName = ".*(卓玛|央吉|拉姆|本玛|尼玛|泽仁|志玛|曲措|降措|达哇|次仁|娜仁|普赤|艳木|乐玛)";
		if (Pattern.compile(badName).matcher(content).matches()){
			return true;
		}
		String chinese = "[\\u4E00-\\u9FFF]+";

		if (!Pattern.compile(chinese).matcher(content).matches()){
			return false;
		}
		if (RuleRegistry.nameTrie == null) {
			return false;
		}
		if (RuleRegistry.nameTrie.lookup(content.substring(0, 1)) && content.length() <= 3 ) {
			return true;
		}
		if (RuleRegistry.nameTrie.lookup(content.substring(0, 2)) && content.length() <= 4 ) {
			return true;
		}
		return false;

	}

	/**
	 * Checks run in order: the first pattern list matches any content that starts with a listed
	 * word, the second needs an exact match, then provinces, excludedWords, place names and the
	 * black-name trie. A black hit is ignored when whiteNameList is null, the hit or content is
	 * whitelisted, or isSurnameMatch applies.
	 */
	public boolean isNoise(String content) {
		String regexNoise = "(?:车[站次票]|关[于注闭联]|单[号程]|姓名|由[此于]|原[定因订谅购]|[今明][天日]|时间|公[司众斤里]|安[排检全]|成功|[火开]车|计划|代(?:理|金券|泊车)|补班|保[护险单留证障]|游客|查[阅验收]|[东海]航|吉祥|南[站航]|支付|查[看询]|周[一二三四五六日]|美[团国]|占座|订单|官网|华[夏信]|钱财|随机|信息|开售|那么|全[价程]|厚爱|银行卡|商[家务旅](?:网)?|来拿|高[雄端]|吉隆坡|乐享|使用|阳光|火柴|原计划|台州|未[能]|未保护|降落|普通|铁友网?|万顺通|海拉尔|万游网|依照|位置|管家|普吉|权利|建[议设]|奥凯|浦东|全部|元[整]|刚[刚才]|班机座位|左右|都赔付|方式|万象|凌晨|余[额款]|先[到至]|强顺达|金鹿|沈阳|银川|开票|原中正|封顶|开头|经停|问[询讯]台|从(?:家飞|机场)|群号|贵处|及时|及航班|及动态|国籍|ALIPAY|巴黎航|时长|代购|户端|任务|金牛区|武侯区|成华区|口东|勾选|后打勾|关心下|席位|印度航|国内航|马上去|易流为|舒服|过道).*";
		if (Pattern.compile(regexNoise).matcher(content).matches()) {
			return true;
		}
		regexNoise = "(?:申退|张三|户名|铁旅|藏航空|游世界|方便网|桃園|(?:高速|路桥)费|来约|候车[室地区]|.[一二三四五]层)";
		if (Pattern.compile(regexNoise).matcher(content).matches()) {
			return true;
		}
		if (isProvince(content)) {
			return true;
		}
		if (excludedWords.contains(content)){
			return true;
		}
		if (isPlaceName(content)) {
			return true;
		}
		List<String> matchedWords1 = RuleRegistry.searchInfix(content,
				RuleRegistry.blackNameTrie);
		if (matchedWords1.size() > 0 && RuleRegistry.whiteNameList != null
				&& !RuleRegistry.whiteNameList.contains(matchedWords1.get(0))
				&& !RuleRegistry.whiteNameList.contains(content)
				&& !isSurnameMatch(matchedWords1, content)) {
			return true;
		}
		appearsInOriginal(content);
		return false;
	}
	
	/**
	 * Exempts content only when the single black hit is one of holidayWords and the content starts
	 * with a listed surname.
	 */
	private boolean isSurnameMatch(List<String> matchedWords, String content){
		if (content == null){
			return false;
		}
		if (matchedWords.size() == 1 && Arrays.asList(holidayWords).contains(matchedWords.get(0))){
			for (int i = 0 ; i < surnames.length; i++){
				if (content.startsWith(surnames[i])){
					return true;
				}
			}			
		}
		return false;		
	}
	
	
	/**
	 * Requires a character that is neither CJK nor an ASCII letter on both sides, so content at
	 * the very start or end of originalText is not found.
	 */
	private boolean appearsInOriginal(String content) {
		String regexMatcher = "[^\\u4E00-\\u9FFFA-Za-z]" + Pattern.quote(content) + "[^\\u4E00-\\u9FFFA-Za-z]";
		if (Pattern.compile(regexMatcher).matcher(this.originalText).find()){
			return true;
		}
		return false;
	}
	
	/**
	 * Spaces, '-' and '+' are removed before the trie search, so "+1-2 3" is searched as "123".
	 */
	public boolean isPhoneNumber(String text){
		if (RuleRegistry.blackNumberTrie == null) {
			return false;
		}
		String target = text.replace(" ", "");
		target = target.replace("-", "");
		target = target.replace("+", "");
		List<String> matchedWords = RuleRegistry.blackNumberTrie.search(target);
		return matchedWords.size() > 0;
	}

	public boolean matchesLookupTrie(String text) {
		if (RuleRegistry.lookupTrie == null) {
			return false;
		}
		return RuleRegistry.lookupTrie.search(text).size() > 0;
	}

	/**
	 * Needs both an exact and an infix station hit. The exception list is a substring test on the
	 * comma string, so any substring of it is exempt too.
	 */
	private boolean isPlaceName(String content) {
		if (RuleRegistry.stationTrie == null) {
			return false;
		}
		List<String> matchedWords1 = RuleRegistry.searchExact(content,
				RuleRegistry.stationTrie);
		List<String> matchedWords2 = RuleRegistry.searchInfix(content,
				RuleRegistry.stationTrie);
		return matchedWords1.size() > 0 && matchedWords2.size() > 0 && !"邵东,卫星,向阳,罗江,吴忠".contains(content);

	}

	protected boolean containsAnyKey(String keyArg, Map<String, ValueSet> map) {
		String[] keys = keyArg.split(",");
		boolean found = false;
		for (String key : keys) {
			if (map.containsKey(key)) {
				found = true;
				break;
			}
		}
		return found;
	}

	protected boolean equalsAny(String value, String... others) {
		boolean found = false;
		for (String other : others) {
			if (other.equals(value)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * text must be set before extractBrackets, which reads it. A blocked brand or filter hit
	 * returns a state with no category. onBeforeParse may rewrite text before normalizedText is
	 * taken, and the final steps must run in this order because each reads what the previous one
	 * stored.
	 */
	public Recognition parse(String brand, String text) {
		this.originalText = text;
		this.text = text;
		this.bracketTexts = extractBrackets();
		this.state = new Recognition();
		if (SmsParser.verbose) {
			System.out.println(categoryName + "\n");
		}
		if (isBlocked(brand) || matchesFilter()) {
			if (SmsParser.verbose) {
				System.out.println("黑词\n");
			}
			return this.state;
		}
		this.state.setCategory(categoryName);
		onBeforeParse();
		this.normalizedText = this.text;
		TitledRule subCategory = findSubCategory();
		if (subCategory == null) {
			return this.state;
		}
		if (SmsParser.verbose) {
			System.out.println(subCategory.getName() + "--" + subCategory.getRegex());
		}
		applySubCategory(subCategory, this.state);
		runExtractors(subCategory);
		postProcess();
		removeEmptyItems();

		resolveItems(subCategory);
		return this.state;
	}

	/**
	 * Subclass hook for tags used when no bracket tag is found; null means none.
	 */
	protected List<String> getDefaultTags() {
		return null;
	}

	/**
	 * Subclass hook run after the category is set and before normalizedText is taken.
	 */
	protected void onBeforeParse() {
	}
	
	/**
	 * Return 1 to have resolveItems also append items not named in the subtitle list.
	 */
	protected int getMode() {
		return 0;
	}

}
