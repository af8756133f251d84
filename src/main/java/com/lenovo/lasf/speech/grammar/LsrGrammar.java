package com.lenovo.lasf.speech.grammar;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The grammar a client gives in its recognition intent: each "<main>" line is text with slots in
 * it, such as "打电话给<$CONTACT>", and each slot's values are the intent's string array extra of
 * that name. A line becomes text words and quote words, in order.
 */
public class LsrGrammar {

    private static final Pattern SLOT = Pattern.compile("(<.+?>)");

    private final List<GramLine> lines = new ArrayList<GramLine>();

    private final Map<String, String[]> lexcionsByName = new LinkedHashMap<String, String[]>();

    public LsrGrammar(Intent intent) {
        String[] mains = intent.getStringArrayExtra("<main>");
        if (mains == null) {
            return;
        }
        for (String main : mains) {
            GramLine line = new GramLine(main);
            Matcher m = SLOT.matcher(main);
            int start = 0;
            while (m.find()) {
                if (m.start() > start) {
                    line.words.add(new GramWordText(main.substring(start, m.start())));
                }
                String key = m.group(1);
                String[] values = intent.getStringArrayExtra(key);
                if (values == null) {
                    values = new String[0];
                }
                lexcionsByName.put(key, values);
                line.words.add(new GramWordQuote(key, values));
                start = m.end();
            }
            if (start < main.length()) {
                line.words.add(new GramWordText(main.substring(start)));
            }
            lines.add(line);
        }
    }

    public List<GramLine> getLines() {
        return lines;
    }

    public Map<String, String[]> getLexcionsByName() {
        return lexcionsByName;
    }

    /**
     * One "<main>" line; its name is the line as the client wrote it.
     */
    public static class GramLine {
        private final String name;
        private final List<GramWord> words = new ArrayList<GramWord>();

        GramLine(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<GramWord> getWords() {
            return words;
        }
    }

    public static abstract class GramWord {
    }

    public static class GramWordText extends GramWord {
        private final String text;

        GramWordText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class GramWordQuote extends GramWord {
        private final String key;
        private final String[] values;

        GramWordQuote(String key, String[] values) {
            this.key = key;
            this.values = values;
        }

        public String getKey() {
            return key;
        }

        public String[] getValues() {
            return values;
        }
    }
}
