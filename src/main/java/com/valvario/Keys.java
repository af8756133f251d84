package com.valvario;

/**
 * Labels of parsed values.
 */
public class Keys {
    public static final String transactionContent = "交易内容";
}
