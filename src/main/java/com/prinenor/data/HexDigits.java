package com.prinenor.data;

/**
 * The hexadecimal digits, for writing colours as hex strings.
 */
final class HexDigits {
    static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexDigits() {
    }
}
