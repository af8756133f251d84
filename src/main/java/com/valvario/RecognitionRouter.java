/*
 * Routes a message to a named TextExtractor. The constructor reads numbered "rule##name"
 * dispatcher entries from configuration. recognize tries them in that order and hands the message
 * to the first enabled name whose regex finds a match in the converted text. It uses an extractor
 * created on first use and cached per name. Senders 10010, 10001 or numbers starting with 10086
 * can bypass the dispatchers through an already cached "operator" extractor.
 */
package com.valvario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecognitionRouter implements Serializable {
    private Map<String, TextExtractor> recognizerCache = Collections.synchronizedMap(new HashMap());
    private final List<Dispatcher> dispatchers;
    /**
     * Names are split from the comma list without trimming, so "a, b" enables "a" and " b". The
     * field is null when the list is empty, which makes recognize skip every dispatcher.
     */
    private final List<String> allowedNames;
    private static boolean enabled = true;
    private static boolean initializing = true;
    private static int cacheSize = -1;
    private static final Long versionId = -5809782578272943999L;

    static class Dispatcher {
        final String rule;
        final String name;
        final int seq;

        public Dispatcher(String rule, String name, int seq) {
            this.rule = rule;
            this.name = name;
            this.seq = seq;
        }

        @Override
        public String toString() {
            return "Dispatcher{" +
                    "name='" + name + '\'' +
                    ", seq=" + seq +
                    ", rule='" + rule + '\'' +
                    '}';
        }
    }

    public RecognitionRouter(String enabledServices, String dispatcherDir, StringTransformer configSource) {
        initializing = false;
        // The pattern cache is a static field, so building another router replaces the cache that
        // every existing router shares.
        RuleRegistry.patternCache = new LruMapCache<>(cacheSize);

        if (TextHelper.isEmpty(dispatcherDir)) {
            // The directory is joined to "config.txt" by plain concatenation, so it must end with
            // a separator.
            dispatcherDir = "conf/";
        }

        // 需要识别的名称
        this.allowedNames = !TextHelper.isEmpty(enabledServices) ? Arrays.asList(enabledServices.split(",")) : null;


        if (configSource == null) {
            Map<String, String> config = RuleRegistry.loadTable(dispatcherDir + "config.txt");
            configSource = new MapConfigSource(config);
        }

        RuleRegistry.init(configSource, dispatcherDir);

        // init dispatchers
        List<Dispatcher> recognizers = new ArrayList();

        // Any exception, such as a non-numeric size, ends the loop and keeps the dispatchers added
        // before it.
        try {
            // Expects "dispatchersSize" = N and keys "dispatchers1" to "dispatchersN";
            // "X##tapwater" yields rule X, name tapwater, seq 1. Entries that do not split into
            // exactly two parts are skipped but still use up their seq.
            int len = Integer.parseInt(RuleRegistry.loader.transform("dispatchersSize"));
            for(int i = 1; i <= len; ++i) {
                String[] values = RuleRegistry.loader.transform("dispatchers" + i).split("##");
                if (values.length == 2) {
                    recognizers.add(new Dispatcher(values[0], values[1], i));
                }
            }
        } catch (Exception e) {
        }

        dispatchers = recognizers;

    }

    private TextExtractor getRecognizer(String name) {
        TextExtractor textExtractor;
        // Only enabled names get an extractor; others return null, and recognize then moves on to
        // the next dispatcher.
        if (allowedNames != null && allowedNames.contains(name)) {
            if (recognizerCache == null) {
                recognizerCache = Collections.synchronizedMap(new HashMap());
            }

            textExtractor = recognizerCache.get(name);
            if (textExtractor == null) {
                textExtractor = RuleRegistry.createService(name);
                if (recognizerCache != null) {
                    recognizerCache.put(name, textExtractor);
                }
            }

            return textExtractor;
        }

        return null;

    }

    public static boolean isEnabled() {
        return enabled;
    }

    public Recognition recognize(String phone, String fullText) {
        Recognition reply = new Recognition();
        // When TextHelper.isPhoneNumber accepts the sender, no routing happens and the empty
        // Recognition is returned.
        if (TextHelper.isPhoneNumber(phone)) {
            return reply;
        }
        String text = CharWidthMap.convert(fullText);
        // The shortcut only fires once an "operator" extractor is cached, that is, after an
        // earlier message was routed to it through the dispatchers.
        if ((phone.matches("100(?:10|86|01)") || phone.startsWith("10086")) && this.recognizerCache.containsKey("operator")) {
            text = CharWidthMap.convert(fullText, "operator");
            TextExtractor recognizer = this.recognizerCache.get("operator");
            return recognizer.parse(phone, text);
        }

        for(Dispatcher disp : dispatchers) {
            String name = disp.name;
            if (this.allowedNames != null && this.allowedNames.contains( name)) {
                if (name.equals( "operator")) {
                    // text keeps the last conversion applied, so dispatchers after an "operator"
                    // entry match against the operator-converted text.
                    text = CharWidthMap.convert(fullText, "operator");
                }
                Pattern p = RuleRegistry.compile(disp.rule);
                Matcher m = p.matcher(text);
                if (m.find()) {
                    if (SmsParser.verbose) {
                        System.out.println(text);
                        System.out.println(disp);
                    }
                    // After a match, the text is converted again with a mode chosen by name before
                    // parsing; other names keep the conversion used for matching.
                    if (name.equals( "tapwater")) {
                        text = CharWidthMap.convert(fullText, "tapwater");
                    } else if (name.equals( "electricity")) {
                        text = CharWidthMap.convert(fullText, "tapwater");
                    } else if (name.equals( "meeting")) {
                        text = CharWidthMap.convert(fullText, "meeting");
                    } else if (name.equals( "ebusiness")) {
                        text = CharWidthMap.convert(fullText, "ebusiness");
                    }

                    TextExtractor recognizer = this.getRecognizer(name);
                    if (recognizer != null) {
                        // The meeting extractor receives the raw fullText rather than the
                        // converted text.
                        if (name.equals( "meeting")) {
                            return recognizer.parse(phone, fullText);
                        }
                        return recognizer.parse(phone, text);
                    }

                }
            }
        }
        return reply;
    }

}
