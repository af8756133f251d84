package com.valvario;

import java.util.regex.Pattern;

/**
 * The link patterns of the bubble parsers: web addresses (main), mail addresses (alt) and phone
 * numbers (extra, the number in group 1). The pattern texts pass the decryptor before they are
 * compiled; the texts here are plain.
 */
public class PhonePatterns {

    public interface Decryptor {
        String decrypt(String s);
    }

    private static final String MAIN = "(?i)(?<![A-Za-z0-9.\\-@_])(?:(?:https?|rtsp|ftp)://[\\w\\-]+(?:\\.[\\w\\-]+)*(?::\\d{1,5})?"
            + "|www\\.[\\w\\-]+(?:\\.[\\w\\-]+)+|[a-z0-9][\\w\\-]*(?:\\.[\\w\\-]+)*\\.(?:com|cn|net|org|edu|gov|info|io)(?![A-Za-z0-9]))"
            + "(?:/[\\w\\-./?%&=#:+~!*',;@]*[\\w/=#%])?";
    private static final String ALT = "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}";
    private static final String EXTRA = "(?<![\\d+])((?:\\+?86[ \\-]?)?1[3-9]\\d[ \\-]?\\d{4}[ \\-]?\\d{4}"
            + "|0\\d{2,3}[ \\-]?\\d{7,8}|[48]00[ \\-]?\\d{3}[ \\-]?\\d{4}|95\\d{3,6}|1[0-2]\\d{3,4})(?=(\\D|$))";

    private static Decryptor decryptor;
    private static Pattern mainPattern;
    private static Pattern altPattern;
    private static Pattern extraPattern;

    public static synchronized void setDecryptor(Decryptor d) {
        decryptor = d;
        mainPattern = null;
        altPattern = null;
        extraPattern = null;
    }

    private static Pattern compile(String text) {
        return Pattern.compile(decryptor != null ? decryptor.decrypt(text) : text);
    }

    public static synchronized Pattern getMainPattern() {
        if (mainPattern == null) {
            mainPattern = compile(MAIN);
        }
        return mainPattern;
    }

    public static synchronized Pattern getAltPattern() {
        if (altPattern == null) {
            altPattern = compile(ALT);
        }
        return altPattern;
    }

    public static synchronized Pattern getExtraPattern() {
        if (extraPattern == null) {
            extraPattern = compile(EXTRA);
        }
        return extraPattern;
    }

    /**
     * The number to dial: its digits and a leading +.
     */
    public static String keepDigitsAndPlus(String text) {
        return text == null ? null : text.replaceAll("[^0-9+]", "");
    }
}
