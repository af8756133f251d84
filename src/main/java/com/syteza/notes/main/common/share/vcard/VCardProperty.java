package com.syteza.notes.main.common.share.vcard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One line of a vCard: its name (upper case), its parameters (TYPE=HOME, ENCODING=…, bare types
 * go under TYPE) and its decoded value, split into the parts of a structured value.
 */
public class VCardProperty {
    private String mName;
    private final Map<String, List<String>> mParameters = new LinkedHashMap<>();
    private String mRawValue = "";
    private List<String> mValues = new ArrayList<>();

    public void setName(String name) {
        mName = name.toUpperCase(Locale.ROOT);
    }

    public String getName() {
        return mName;
    }

    public void addParameter(String name, String value) {
        String key = name.toUpperCase(Locale.ROOT);
        List<String> values = mParameters.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mParameters.put(key, values);
        }
        values.add(value);
    }

    public Map<String, List<String>> getParameterMap() {
        return mParameters;
    }

    public List<String> getParameters(String name) {
        return mParameters.get(name.toUpperCase(Locale.ROOT));
    }

    public void setRawValue(String rawValue) {
        mRawValue = rawValue;
    }

    public String getRawValue() {
        return mRawValue;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    public List<String> getValueList() {
        return mValues;
    }
}
