/*
 * Loads a token trie from a data file and a tab-separated rule file, then answers keyword searches
 * by querying the trie with the keyword plus "*" and filtering hit ids with per-id regex rules.
 * The constructor checks that both files exist and are at most 5 MiB, reads a verbose flag from a
 * properties file, and uses validateIndex to choose a layout. One layout is ranges of
 * consecutively numbered rules (loadRanges, filling lineRanges and ruleLists); the other is a
 * plain id-to-rule map (loadRules, filling ruleMap). search resolves each hit to its rule through
 * that layout, drops ids whose category, pos or word pattern fails, and returns the rest sorted
 * numerically.
 */
package com.valvario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineIndex {
    private static final String TAG = "wn";
    /**
     * True selects the plain ruleMap layout. It stays true when the constructor skips loading, and
     * is otherwise taken from validateIndex.
     */
    private boolean usePlainLines = true;
    /**
     * Set from the "verbose" property; an absent property or unreadable file leaves it false.
     */
    private boolean verbose = false;
    private TokenReader parser = null;
    /**
     * Each entry is a two-element list: the position of the range's first line among the rule
     * file's four-field lines, and the number on that line. Ranges are added in file order, so
     * start positions ascend, which findRangeIndex's binary search relies on.
     */
    private List<List<Integer>> lineRanges = null;
    /**
     * Parallel to lineRanges. Each entry holds the rules of one range in ascending number order.
     */
    private List<List<WordInfo>> ruleLists = null;
    /**
     * Plain layout, keyed by the number in the fourth field. A later line with the same id
     * replaces the earlier rule.
     */
    private Map<Integer, WordInfo> ruleMap = null;
    /**
     * Set only after the path and size checks pass; searchInto returns an empty list while it is
     * false.
     */
    private boolean loaded = false;

    public LineIndex(String propsPath, String dataPath, String indexPath) {
        FileInputStream propStream = null;
        InputStreamReader propReader = null;
        // An empty path, a missing file or a file over 5242880 bytes (5 MiB) leaves the object
        // unloaded.
        if (!CharSequenceChecks.isEmpty(propsPath) && !CharSequenceChecks.isEmpty(dataPath) && !CharSequenceChecks.isEmpty(indexPath)) {
            File dataFile = new File(dataPath);
            File indexFile = new File(indexPath);
            if (dataFile.exists() && dataFile.length() <= 5242880L && dataFile.length() >= 0L && indexFile.exists() && indexFile.length() <= 5242880L && indexFile.length() >= 0L) {
                // Decided before loading because it selects which loader runs.
                this.usePlainLines = this.validateIndex(dataPath, indexPath);

                try {
                    propStream = new FileInputStream(propsPath);
                    propReader = new InputStreamReader(propStream, "UTF-8");
                    Properties prop = new Properties();
                    prop.load(propReader);
                    this.verbose = Boolean.parseBoolean(prop.getProperty("verbose"));
                } catch (IOException e) {
                    ConsoleLog.print(TAG, e.getMessage());
                } finally {
                    if (propReader != null) {
                        try {
                            propReader.close();
                        } catch (Exception e) {
                            ConsoleLog.print(TAG, e.getMessage());
                        }
                    }

                    if (propStream != null) {
                        try {
                            propStream.close();
                        } catch (Exception e) {
                            ConsoleLog.print(TAG, e.getMessage());
                        }
                    }

                }

                // Both loaders load the trie from the data path and read rules from the index
                // path.
                this.parser = new TokenReader();
                if (!this.usePlainLines) {
                    this.loadRanges(dataPath, indexPath);
                } else {
                    this.loadRules(dataPath, indexPath);
                }

                this.loaded = true;
            }
        }
    }

    // Returns false only when every offset in the data file is a valid line of the index
    // and at least one offset is zero; otherwise the plain rule map is used.
    private boolean validateIndex(String dataPath, String indexPath) {
        FileReader indexReader = null;
        FileReader dataReader = null;
        LineNumberReader indexLineReader = null;
        boolean hasZeroOffset = false;
        BufferedReader bufferedReader = null;

        try {
            indexReader = new FileReader(indexPath);
            dataReader = new FileReader(new File(dataPath));
            indexLineReader = new LineNumberReader(indexReader);
            // Skipping to the end makes getLineNumber return the count of line terminators in the
            // index file, which is the upper bound for offsets.
            indexLineReader.skip(Long.MAX_VALUE);
            int totalLines = indexLineReader.getLineNumber();
            bufferedReader = new BufferedReader(dataReader);

            String line;
            while((line = bufferedReader.readLine()) != null) {
                // Data lines are space-separated. Only four-field lines are checked, and their
                // third field holds comma-separated offsets.
                String[] fields = line.split(" ");
                if (fields.length == 4) {
                    String[] offsets = fields[2].split(",");
                    int offsetCount = offsets.length;

                    for(int i = 0; i < offsetCount; ++i) {
                        String offsetStr = offsets[i];

                        int offset;
                        try {
                            offset = Integer.parseInt(offsetStr.trim());
                        } catch (Exception e) {
                            // An unparseable offset selects the plain layout at once.
                            return true;
                        }

                        if (offset == 0) {
                            hasZeroOffset = true;
                        }

                        // Example: with 50 counted index lines, an offset of 51 or -1 returns
                        // true, while 0 and 50 pass.
                        if (offset < 0 || offset > totalLines) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            // keep the result gathered so far
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }

            if (indexLineReader != null) {
                try {
                    indexLineReader.close();
                } catch (Exception e) {
                }
            }

            if (indexReader != null) {
                try {
                    indexReader.close();
                } catch (Exception e) {
                }
            }

            if (dataReader != null) {
                try {
                    dataReader.close();
                } catch (Exception e) {
                }
            }

        }
        // An exception partway through the scan also lands here, so the answer then depends only
        // on the lines read before it.
        return !hasZeroOffset;
    }

    /**
     * Builds the range layout. It always returns true; if the trie does not load, both lists stay
     * null.
     */
    private boolean loadRanges(String dataPath, String lineRuleLinePath) {
        if (!this.parser.load(dataPath)) {
            return true;
        } else {
            this.lineRanges = new ArrayList<>();
            this.ruleLists = new ArrayList<>();
            BufferedReader br = null;
            FileReader fr = null;

            try {
                // Starts one above Integer.MIN_VALUE, so after the increment below the first
                // parsed line opens a range unless its number is -2147483646.
                int preFreq = -2147483647;
                int lineIndex = -1;
                fr = new FileReader(new File(lineRuleLinePath));
                br = new BufferedReader(fr);

                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split("\t");
                    if (parts.length != 4) {
                        continue;
                    }

                    // Incremented before the number is parsed, so a four-field line with a bad
                    // number still takes a position but leaves preFreq unchanged.
                    ++lineIndex;

                    int freq;
                    try {
                        freq = Integer.parseInt(parts[3].trim());
                    } catch (Exception e) {
                        continue;
                    }

                    // a gap in the numbering starts a new range
                    ++preFreq;
                    // Example: numbers 10, 11, 12 and 20 at positions 0 to 3 give the ranges [0,
                    // 10] and [3, 20].
                    if (preFreq != freq) {
                        this.lineRanges.add(new ArrayList<Integer>());
                        this.lineRanges.get(this.lineRanges.size() - 1).add(lineIndex);
                        this.lineRanges.get(this.lineRanges.size() - 1).add(freq);
                        this.ruleLists.add(new ArrayList<WordInfo>());
                    }

                    // A line whose three fields are all "^" carries no constraint and is not
                    // stored. It still advances preFreq and can open a range, so a range's rule
                    // list may be empty or have gaps.
                    if (!"^".equals(parts[0]) || !"^".equals(parts[1]) || !"^".equals(parts[2])) {
                        WordInfo lf = new WordInfo();
                        lf.frequency = freq;
                        lf.category = parts[0].equals("^") ? null : parts[0];
                        lf.pos = parts[1].equals("^") ? null : parts[1];
                        lf.word = parts[2].equals("^") ? null : parts[2];
                        this.ruleLists.get(this.ruleLists.size() - 1).add(lf);
                    }

                    preFreq = freq;
                }
            } catch (Exception | OutOfMemoryError e) {
                // keep the ranges read so far
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }

                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                    }
                }

            }

            return true;
        }
    }

    /**
     * Builds the plain layout. It always returns true; if the trie does not load, ruleMap stays
     * null.
     */
    private boolean loadRules(String indexPath, String indexLinePath) {
        if (!this.parser.load(indexPath)) {
            return true;
        } else {
            this.ruleMap = new HashMap<>();
            BufferedReader br = null;
            FileReader fr = null;

            try {
                fr = new FileReader(new File(indexLinePath));
                br = new BufferedReader(fr);

                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split("\t");
                    // Only four-field lines with at least one field other than "^" become rules. A
                    // "^" field becomes null, and searchInto skips the check for a null field.
                    if (parts.length == 4 && (!"^".equals(parts[0]) || !"^".equals(parts[1]) || !"^".equals(parts[2]))) {
                        WordInfo lf = new WordInfo();
                        lf.category = parts[0].equals("^") ? null : parts[0];
                        lf.pos = parts[1].equals("^") ? null : parts[1];
                        lf.word = parts[2].equals("^") ? null : parts[2];

                        int id;
                        try {
                            id = Integer.parseInt(parts[3].trim());
                        } catch (Exception e) {
                            continue;
                        }

                        this.ruleMap.put(id, lf);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                // keep the rules read so far
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }

                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                    }
                }

            }

            return true;
        }
    }

    /**
     * The LinkedList is a buffer that the trie fills with values and searchInto then refills with
     * one value per returned id; only the id list is returned.
     */
    public List<String> search(String line, String kw) {
        return this.searchInto(line, kw, new LinkedList<String>());
    }

    private List<String> searchInto(String line, String kw, List<String> values) {
        // A null line or keyword, or an unloaded index, gives an empty list.
        if (line != null && kw != null) {
            if (!this.loaded) {
                return new ArrayList<String>();
            } else {
                List<String> keys = new ArrayList<>();
                // The loop below treats keys and values as parallel lists: keys.get(i) is a
                // comma-separated id list whose value is values.get(i).
                this.parser.search(kw + "*", values, keys);
                Map<String, String> fidvalmap = new HashMap<>();
                Map<String, String> reviseNoVal = new HashMap<>();
                String rulesFoundId = "";
                Set<Integer> ids = new HashSet<>();

                for(int i = 0; i < keys.size(); ++i) {
                    String key = keys.get(i);
                    String[] recs = key.split(",");
                    int j = 0;

                    for(int l = recs.length; j < l; ++j) {
                        String rec = recs[j];
                        // When an id appears under several keys, the last value wins; the ids set
                        // removes the duplicates.
                        fidvalmap.put(rec, values.get(i));
                        int id = Integer.parseInt(rec);
                        ids.add(id);
                    }
                }

                // The buffer is reused for output, so it is emptied before the values of surviving
                // ids are appended.
                values.clear();
                Iterator<Integer> idIterator = ids.iterator();

                String v;
                while(idIterator.hasNext()) {
                    int id = idIterator.next();
                    WordInfo rule = null;
                    if (!this.usePlainLines) {
                        // The rule is looked up with the raw id. The id is then shifted by the
                        // range's start number minus its start position, and the value is stored
                        // under the shifted id, which is also the id reported. Example: in range
                        // [5, 100], id 7 becomes 102. When r is -1 the id is left as is.
                        int r = this.findRangeIndex(id);
                        rule = r < 0 ? null : this.findRule(id, r);
                        v = fidvalmap.get(String.valueOf(id));
                        id = r < 0 ? id : id - this.lineRanges.get(r).get(0) + this.lineRanges.get(r).get(1);
                        reviseNoVal.put(String.valueOf(id), v);
                    } else if (this.ruleMap.containsKey(id)) {
                        rule = this.ruleMap.get(id);
                    }

                    // An id with no rule has no constraints and is kept.
                    if (rule == null) {
                        rulesFoundId = rulesFoundId + id + ",";
                    } else {
                        boolean delete = false;
                        // The category pattern must occur somewhere in the line.
                        if (rule.category != null) {
                            Pattern p = Pattern.compile(rule.category);
                            Matcher m = p.matcher(line);
                            if (!m.find()) {
                                idIterator.remove();
                                delete = true;
                            }
                        }

                        // The pos pattern must occur in at least one bracket tag of the keyword.
                        if (!delete && rule.pos != null) {
                            Pattern p = Pattern.compile(rule.pos);
                            Set<String> poses = extractBracketTags(kw);
                            boolean notMatch = true;
                            Iterator<String> tagIterator = poses.iterator();

                            while(tagIterator.hasNext()) {
                                String post = tagIterator.next();
                                Matcher m = p.matcher(post);
                                if (m.find()) {
                                    notMatch = false;
                                    break;
                                }
                            }

                            if (notMatch) {
                                idIterator.remove();
                                delete = true;
                            }
                        }

                        // The word pattern must occur in the keyword itself.
                        if (!delete && rule.word != null) {
                            Pattern p = Pattern.compile(rule.word);
                            Matcher m = p.matcher(kw);
                            if (!m.find()) {
                                idIterator.remove();
                                delete = true;
                            }
                        }

                        if (!delete) {
                            rulesFoundId = rulesFoundId + id + ",";
                        }
                    }
                }

                List<String> rst;
                // The id string ends with a comma, and split drops the trailing empty piece, so
                // "102,7," sorts to "7" and "102".
                if (rulesFoundId.equals("")) {
                    rst = new ArrayList<>();
                } else {
                    String[] recs = rulesFoundId.split(",");
                    rst = sortIntStrings(Arrays.<String>asList(recs));
                }

                Iterator<String> resultIterator = rst.iterator();

                // Values are appended in the sorted id order, each looked up by its reported id.
                while(resultIterator.hasNext()) {
                    v = resultIterator.next();
                    values.add(reviseNoVal.get(v));
                }

                return rst;
            }
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Collects the texts between an ASCII or full-width opening bracket and the next closing
     * bracket of either kind. Example: "a[n]b【v】" splits into "a", "n]b" and "v】" and yields {"n",
     * "v"}. A piece that is only a closer, as in "[]", splits to an empty array and adds nothing.
     * With no tags, the set holds one empty string so that a pos pattern able to match empty text
     * still passes.
     */
    private static Set<String> extractBracketTags(String kw) {
        Set<String> fields = new HashSet<>();
        if (null == kw) {
            return fields;
        } else {
            String[] groups = kw.split("\\[|\u3010");

            for(int i = 1; i < groups.length; ++i) {
                if (groups[i].contains("]") || groups[i].contains("\u3011")) {
                    String[] fieldsGroup = groups[i].split("\\]|\u3011");
                    if (fieldsGroup.length > 0) {
                        fields.add(fieldsGroup[0]);
                    }
                }
            }

            if (fields.isEmpty()) {
                fields.add("");
            }

            return fields;
        }
    }

    /**
     * Parses each string, prints and drops non-numeric ones, and returns the rest in ascending
     * order as strings, keeping duplicates.
     */
    private static List<String> sortIntStrings(List<String> values) {
        List<Integer> iv = new ArrayList<>();
        Iterator<String> valueIterator = values.iterator();

        while(valueIterator.hasNext()) {
            String v = valueIterator.next();

            try {
                iv.add(Integer.parseInt(v));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(iv);
        List<String> rst = new ArrayList<>();
        Iterator<Integer> sortedIterator = iv.iterator();

        while(sortedIterator.hasNext()) {
            int v = sortedIterator.next();
            rst.add(String.valueOf(v));
        }

        return rst;
    }

    /**
     * Binary search over range start positions for the last range starting at or before the id. It
     * returns -1 when the id comes before the first range or there are no ranges. Example: with
     * starts 0, 5 and 9 and id 7, low ends at 2 and the result is 1.
     */
    private int findRangeIndex(int freq) {
        int low = 0;
        int high = this.lineRanges.size() - 1;

        while(low <= high) {
            int mid = (low + high) / 2;
            if (this.lineRanges.get(mid).get(0) > freq) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }

        return low - 1;
    }

    /**
     * Turns the id into its number within the range, then binary-searches that range's rules,
     * which ascend because a range holds consecutive numbers. It returns null when no stored rule
     * has that number, as happens for an all-"^" line. Example: range [5, 100] and id 7 search for
     * 102.
     */
    private WordInfo findRule(int line, int rangeIndex) {
        line = line + this.lineRanges.get(rangeIndex).get(1) - this.lineRanges.get(rangeIndex).get(0);
        int low = 0;
        int high = this.ruleLists.get(rangeIndex).size() - 1;

        while(low <= high) {
            int mid = (low + high) / 2;
            int freq = this.ruleLists.get(rangeIndex).get(mid).frequency;
            if (freq == line) {
                return this.ruleLists.get(rangeIndex).get(mid);
            }

            if (freq < line) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }

        return null;
    }
}
