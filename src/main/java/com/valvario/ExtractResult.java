/*
 * Holds the outcome of running extraction rules over one piece of text: the text it started from,
 * a working copy set later, the kind of rule that matched, free-form action info, and an ordered
 * list of type/value pairs. Callers fill it through the setters and addResult. getResultValues
 * reads back only the non-empty values, and toString dumps every field for logging.
 */
package com.valvario;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtractResult {

    /**
     * Labels for which rule produced a result. setMatchType stores one, and toString is the only
     * reader shown here.
     */
    enum MatchType {
        SIMPLE_CODE_VALUE,
        SIMPLE_VALUE_CODE,
        ENTERR_VALUE_TO,
        USE_VALUE_AS_CODE,
        USE_CODE_VALUE_FOR,
        USE_THIS_CODE,
        CODE_BLANK_DIGIT,
        CH_VERIFY_CODE,
        CODE_PURPOSE_IS_VALUE,
        VALUE_IS_PURPOSE_CODE,
        CODE_DIGIT
    }

    /**
     * Starts empty, so getResultValues can run before any addResult. getResults returns this same
     * list rather than a copy, so callers that change it change this result.
     */
    private List<CodeResult> results = new ArrayList<>();
    /**
     * origin source msg
     */
    private String originText;
    /**
     * Kept apart from originText, which is fixed in the constructor. It is set only through
     * setCurrentText.
     */
    private String currentText;


    private MatchType matchType;
    private String actionInfo;

    public ExtractResult(String originText) {
        this.originText = originText;
    }

    @Override
    public String toString() {
        return "ResultWraper{" +
            "results=" + results +
            ",originText='" + originText + '\'' +
            ", currentText='" + currentText + '\'' +
            ", MATCH_TYPE='" + matchType + '\'' +
            ", actionInfo='" + actionInfo + '\'' +
            '}';
    }

    public void setActionInfo(String actionInfo) {
        this.actionInfo = actionInfo;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
    }

    public List<CodeResult> getResults() {
        return results;
    }

    public void addResult(CodeResult codeResult) {
        if (results == null) {
            results = new ArrayList<>();
        }
        results.add(codeResult);
    }

    /**
     * Builds a new list in insertion order and skips values that are null or ""
     * (TextUtils.isEmpty). For example, pairs ("a","4821") and ("b",null) give ["4821"].
     */
    public List<String> getResultValues() {
        List<String> values = new ArrayList<>();
        for (CodeResult codeResult : results) {
            String value = codeResult.getValue();
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Pairs a value with a type label. Both fields are set once in the constructor and have no
     * setters.
     */
    public static class CodeResult {

        private String type,
            value;

        public String getValue() {
            return value;
        }

        public CodeResult(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return "CodeResult{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                '}';
        }
    }
}
