/*
 * A serializable key/value pair of strings; isComplete holds only when both are non-null and
 * non-empty.
 */
package com.valvario;

import android.text.TextUtils;

import java.io.Serializable;

public class KeyValuePair implements Serializable {
    private String value;
    private String key;
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public boolean isComplete() {
    	return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(key);
    }
}
