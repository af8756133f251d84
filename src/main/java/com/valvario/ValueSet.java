/*
 * Describes one extracted field: a key, the text shown for it, its candidate values, required and
 * editable flags, a hint, a type code and a default value. Equality and hashing use only required,
 * editable, key and showText, so sets with different values lists compare equal.
 */
package com.valvario;

import java.util.List;

public class ValueSet {

    private String key;
    private String showText;
    private List<String> values;
    private boolean required = true;
    private boolean editable = true;
    private String hint;
    /**
     * Defaults to 1; the full constructor overwrites it from lineNum.
     */
    private byte type = 1;
    private String defaultValue;

    /**
     * The short constructors show the key itself as the text and leave both flags true.
     */
    public ValueSet(String key) {
        this.key = key;
        showText = key;
    }

    public ValueSet(String key, List<String> values) {
        this.key = key;
        showText = key;
        this.values = values;
    }

    public ValueSet(String key, String text, List<String> values, boolean required, boolean editable, String suffix, int lineNum) {
        this.key = key;
        this.editable = editable;
        this.required = required;
        this.showText = text;
        // The suffix argument is what getDefaultValue returns.
        this.defaultValue = suffix;
        // Narrowed to a byte, so lineNum values outside -128..127 wrap; for example, 200 becomes
        // -56. getType widens the value back to int.
        type = (byte)lineNum;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isRequired() {
        return required;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public int getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public String toString() {
        // Omits the key, so two sets with equal text and values but different keys print the same.
        return "Values{" +
                "showText='" + showText + '\'' +
                ", values=" + values +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ValueSet values = (ValueSet)o;

        if (required != values.required) return false;
        if (editable != values.editable) return false;
        if (key != null ? !key.equals(values.key) : values.key != null) return false;
        return showText != null ? showText.equals(values.showText) : values.showText == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals. With both flags true and a null key and showText,
        // the steps give 1, 32, 992, then 30752.
        int result = (required ? 1 : 0);
        result = 31 * result + (editable ? 1 : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (showText != null ? showText.hashCode() : 0);
        return result;
    }
}
