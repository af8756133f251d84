package com.valvario;

public class StringUtil2 {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
