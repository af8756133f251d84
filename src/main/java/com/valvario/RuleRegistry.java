/*
 * Static holder for the dictionaries, rule-template lines, parsed rule groups and named regexes
 * that other classes read. init stores the loader callback and base path, opens the dictionary
 * indexes and reads operatorConf.model and bankPatchConf.model into line lists. In CENTRALIZED
 * mode it also opens the flight and film tries and parses those lines into RuleGroups under
 * "operator" and "bank", and it ends by loading named regexes from rules.model. patternCache is
 * public and init does not set it; while it is null, compile builds a fresh Pattern on each call
 * and compileCached returns null. The search helpers, expandTemplate and openTrie read state that
 * init fills in.
 */
package com.valvario;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 规则、字典与命名正则的静态注册表，由init加载
 */

public class RuleRegistry implements Serializable {
    //-----------------------------------------------------------
    /**
     * 关键词匹配
     */
    public static ResourceIndex nameTrie = null;
    public static ResourceIndex stationTrie = null;
    public static ResourceIndex flightAirportTrie = null;
    public static ResourceIndex flightCityTrie = null;
    public static ResourceIndex filmNameTrie = null;
    public static ResourceIndex blackNameTrie = null;
    public static ResourceIndex whiteNameList = null;
    public static ResourceIndex blackNumberTrie = null;
    public static ResourceIndex blackAddressList = null;
    public static ResourceIndex lookupTrie = null;
    /**
     * 模板填充时通过这个回调取值
     */
    public static StringTransformer loader;

    /**
     * These hold the raw lines of operatorConf.model and bankPatchConf.model, filled by loadLists
     * in that order.
     */
    public static ArrayList<String> operatorConfLines = new ArrayList();
    public static ArrayList<String> bankConfLines = new ArrayList();

    /**
     * 规则模板
     */
    public static HashMap<String, ArrayList<RuleGroup>> rulesByType = new HashMap<>();
    //-----------------------------------------------------------
    /**
     * 预定义的命名正则表达式
     */
    public static final Map<String, Pattern> namedPatterns = new HashMap();

    public static Cache<String, Pattern> patternCache = null;
    private static String basePath;
    private static final long serialVersionUID = -5809782578272343999L;

    private static DeployMode mode = DeployMode.DECENTRALIZED;

    public static DeployMode getMode() {
        return mode;
    }

    /**
     * Any exception is printed and swallowed, so after a failure the fields assigned before it
     * stay set and the rest keep their previous values. loadLists runs before the CENTRALIZED
     * parsing because the parsers receive the filled line lists.
     */
    public static void init(StringTransformer loader, String basePath) {
        try {
            RuleRegistry.loader = loader;
            RuleRegistry.basePath = basePath;
            // basePath is concatenated directly, so it needs a trailing separator; for example,
            // "dict" with "name.txt.trie" gives "dictname.txt.trie".
            RuleRegistry.whiteNameList = new ResourceIndex(basePath + "whiteNameList.txt.bs");
            RuleRegistry.blackAddressList = new ResourceIndex(basePath + "blackAddressList.txt.bs");
            RuleRegistry.nameTrie = new ResourceIndex(basePath + "name.txt.trie");
            RuleRegistry.blackNumberTrie = new ResourceIndex(basePath + "blackNumberList.txt.trie");
            RuleRegistry.stationTrie = new ResourceIndex(basePath + "stations.txt.trie");
            RuleRegistry.blackNameTrie = new ResourceIndex(basePath + "blackNameList.txt.trie");
            if (DeployMode.CENTRALIZED.equals(mode)) {
                // openTrie reads the static basePath, which is assigned above before these calls.
                openTrie("flightCity.txt.trie");
                openTrie("filmName.txt.trie");
                openTrie("flightAirport.txt.trie");
            }
            loadLists(basePath, new String[]{"operatorConf.model", "bankPatchConf.model"});
            if (DeployMode.CENTRALIZED.equals(mode)) {
                NoticeClassifier operatorClassifier = new NoticeClassifier("operator");
                rulesByType.put("operator", operatorClassifier.parseRules(operatorConfLines));

                BankNoticeChannel bankChannel = new BankNoticeChannel("operator");
                rulesByType.put("bank", bankChannel.parseRules(bankConfLines));
            }
            loadNamedPatterns(basePath + "rules.model");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a cache, compiled patterns are reused by regex text; for example, KeyRule.getPattern
     * then hits the entry warmed by its constructor.
     */
    public static Pattern compile(String regex) {
        if (patternCache == null) {
            return Pattern.compile(regex);
        }
        return compileCached(regex);
    }

    /**
     * Returns null when no cache exists, and the rule constructors ignore its result. On a cache
     * miss it compiles the pattern and stores it; an invalid regex throws PatternSyntaxException
     * from Pattern.compile.
     */
    public static Pattern compileCached(String regex) {
        if (patternCache == null) {
            return null;
        }
        Pattern p = patternCache.get(regex);
        if (p == null) {
            p = Pattern.compile(regex);
            patternCache.put(regex, p);
        }
        return p;
    }

    //-----------------------------------------------------------
    public static List<String> searchPrefix(String keyword, ResourceIndex listTrie) {
        if (listTrie == null) {
            return new ArrayList<>();
        }
        return listTrie.getValuesByKey(keyword);
    }

    public static List<String> searchInfix(String query, ResourceIndex listTrie) {
        if (listTrie == null) {
            return new ArrayList<>();
        }
        return listTrie.getValuesAlt(query);
    }

    public static List<String> searchExact(String query, ResourceIndex listTrie) {
        if (listTrie == null) {
            return new ArrayList<>();
        }
        return listTrie.getValues(query);
    }

    /**
     * 每行格式：名称 "\t" 正则表达式
     */
    public static void loadNamedPatterns(String path) {
        // Entries go into the shared namedPatterns map, and a repeated name overwrites the earlier
        // regex. On an IOException the error is printed and the map keeps what was read so far; a
        // malformed regex throws PatternSyntaxException past this catch.
        FileReader fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileReader(path);
            reader = new BufferedReader(fis);
            String line = null;
            while ((line = reader.readLine()) != null) {
                //以#开头的行是注释
                if (line.startsWith("#")) {
                    continue;
                }
                // split drops trailing empty fields, so "name\t" yields one part and is skipped,
                // as is any line with extra tabs.
                String[] parts = line.split("\t");
                if (parts.length != 2) {
                    continue;
                }
                String group = parts[0];
                String regex = parts[1];
                if ("^".equals(regex)) {
                    continue;
                }
                namedPatterns.put(group, Pattern.compile(regex));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每行格式：键 "\t" 值
     */
    public static Map<String, String> loadTable(String path) {
        // Uses the same line format and skipping as loadNamedPatterns, except that values stay
        // strings and "^" values are kept. On a read error the partial table is still returned,
        // and a missing file gives an empty one.
        FileReader fis = null;
        BufferedReader reader = null;
        Map<String, String> table = new HashMap();
        try {
            fis = new FileReader(path);
            reader = new BufferedReader(fis);
            String line = null;
            while ((line = reader.readLine()) != null) {
                //以#开头的行是注释
                if (line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\t");
                if (parts.length != 2) {
                    continue;
                }
                String group = parts[0];
                String regex = parts[1];
                table.put(group, regex);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return table;
    }

    /**
     * paths[i] fills the i-th of the two lists below, so at most two paths are accepted, in
     * operator-then-bank order. Lines are appended, so running init again adds them a second time.
     * Unreadable files are skipped silently, and the result is true either way.
     */
    public static boolean loadLists(String base, String[] paths) {
        ArrayList[] lines = new ArrayList[]{
            operatorConfLines, bankConfLines
        };

        FileReader fis = null;
        BufferedReader reader = null;
        for (int i = 0; i < paths.length; i++) {
            ArrayList list = lines[i];
            String fileName = paths[i];
            String path = base + fileName;
            try {
                fis = new FileReader(path);
                reader = new BufferedReader(fis);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    list.add(line);
                }
            } catch (IOException e) {
                //读取失败的文件被忽略
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    public static String expandTemplate(String content, String templateName) {
        if (TextHelper.isBlank(content)) {
            return TextHelper.EMPTY;
        }
        // The lazy (.*?) stops at the next '@', so in "@a@b@" the variable is "a" and no second
        // pair follows.
        Pattern varPattern = Pattern.compile("(?:@)(.*?)(?:@)");
        Matcher varMatcher = varPattern.matcher(content);
        while (varMatcher.find()) {
            for (int k = 1; k <= varMatcher.groupCount(); k++) {
                String var = varMatcher.group(k);
                String commonKey = templateName + "#common#" + var;
                String value = loader.transform(commonKey);
                // Pattern.quote and quoteReplacement keep regex characters in names, and '$' or
                // '\' in values, literal.
                content = content.replaceFirst(Pattern.quote("@" + var + "@"), Matcher.quoteReplacement(value == null ? "" : value));
            }
        }
        return content;
    }

    /**
     * Returns null for unknown names unless SmsTemplateExtractor.isServiceType accepts the name.
     */
    public static TextExtractor createService(String templateName) {
        // Names are matched exactly and case-sensitively, so "Bank" falls through to the fallback
        // check; each call builds a new instance.
        TextExtractor result = null;

        if ("airplane".equals(templateName)) {
            result = new FlightSmsParser(templateName);
        } else if ("train".equals(templateName)) {
            result = new TrainSmsParser(templateName);
        } else if ("film".equals(templateName)) {
            result = new MovieTicketParser(templateName);
        } else if ("epay".equals(templateName)) {
            result = new PaymentNoticeParser(templateName);
        } else if ("ebusiness".equals(templateName)) {
            result = new LoanNoticeParser(templateName);
        } else if ("bank".equals(templateName)) {
            result = new CreditCardNoticeParser(templateName);
        } else if ("hotel".equals(templateName)) {
            result = new HotelSmsParser(templateName);
        } else if ("express".equals(templateName)) {
            result = new ParcelRecordValidator(templateName);
        } else if ("gpurchase".equals(templateName)) {
            result = new SmsCouponParser(templateName);
        } else if ("meeting".equals(templateName)) {
            result = new MeetingInfoParser(templateName);
        } else if ("scenic".equals(templateName)) {
            result = new TicketNoticeParser(templateName);
        } else if ("operator".equals(templateName)) {
            result = new NoticeClassifier(templateName);
        } else if ("tapwater".equals(templateName)) {
            result = new SmsParser(templateName);
        } else if ("electricity".equals(templateName)) {
            result = new ElectricityBillParser(templateName);
        } else if ("investment".equals(templateName)) {
            result = new PlainParser(templateName);
        }

        if (result == null && SmsTemplateExtractor.isServiceType(templateName)) {
            result = new SmsTemplateExtractor(templateName);
        }
        return result;
    }

    /**
     * Only these three file names are recognised, and any other name does nothing; it depends on
     * the basePath set by init.
     */
    public static void openTrie(String trieFile) {
        if ("flightAirport.txt.trie".equals(trieFile)) {
            RuleRegistry.flightAirportTrie = new ResourceIndex(basePath + trieFile);
        } else if ("flightCity.txt.trie".equals(trieFile)) {
            RuleRegistry.flightCityTrie = new ResourceIndex(basePath + trieFile);
        } else if ("filmName.txt.trie".equals(trieFile)) {
            RuleRegistry.filmNameTrie = new ResourceIndex(basePath + trieFile);
        }
    }
}
