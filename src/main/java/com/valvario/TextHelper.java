/*
 * Static text helpers: full-width to half-width conversion, empty and blank tests, a mainland
 * mobile-number check, a CJK-block test and bracket balancing. Each method stands alone and keeps
 * no state.
 */
package com.valvario;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * 字符串，中英文符号（半角、全角）比较等操作工具
 */
public class TextHelper implements Serializable {
    
    private static final long serialVersionUID = -5809782578272243999L;
    
    public static final String EMPTY = "".intern();
    private static final Pattern UPPER_CASE_PATTERN = Pattern.compile("(?<![\\\\])([A-Z])");
    
    /**
     * Maps U+3000 (12288) to an ASCII space and U+FF01..U+FF5E to ASCII by subtracting 65248; for
     * example, full-width 'Ａ' (65313) becomes 'A' (65). Other characters are unchanged, and null
     * input throws.
     */
    public static String toHalfWidth(String str) {
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == 12288) {
                cs[i] = ' ';
            } else if (cs[i] > 65280 && cs[i] < 65375) {
                cs[i] = (char) (cs[i] - 65248);
            }
        }
        return new String(cs);
    }
    
    public static boolean isEmpty(String u) {
        return u == null || u.isEmpty();
    }
    
    /**
     * 判断是否为null、空串或只含空格
     */
    public static boolean isBlank(String u) {
        // Only the ASCII space counts, so a tab or a full-width space makes the string non-blank.
        return u == null || u.isEmpty() || u.matches(" +");
    }
    
    /**
     * 是否是中国手机号
     */
    public static boolean isPhoneNumber(String payerId) {
        
        if (isBlank(payerId)) {
            return false;
        }
        // After "+86", the rest must be exactly 11 digits starting with 1 and then 3, 4, 5, 7 or
        // 8; the length check below is skipped on this path.
        if (payerId.startsWith("+86")) {
            return payerId.substring(3).matches("1[34587][0-9]{9}");
        }
        // The regex already demands 11 characters, so this range check just rejects short or long
        // input early.
        if (payerId.length() < 7 || payerId.length() > 11) {
            return false;
        }
        return payerId.matches("1[34587][0-9]{9}");
    }
    
    /**
     * 判断字符是否属于中文汉字或中文标点相关的Unicode区块
     */
    private static boolean isChinese(char a) {
        final Character.UnicodeBlock chinese = Character.UnicodeBlock.of(a);
        return chinese == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || chinese == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || chinese == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || chinese == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || chinese == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || chinese == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || chinese == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
    
    /**
     * 是不是全部是中文字符
     */
    public static boolean isAllChinese(String text) {
        // An empty string returns true, and null input throws.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!isChinese(chars[i])) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 检查文本中的括号是否平衡
     */
    public static boolean isBalanced(String paper) {
        // Only round, square and curly brackets are tracked. Each closer must match the opener on
        // top of the stack by its position in "([{" and ")]}"; for example, "(]" compares 0 with 1
        // and fails. Any openers left over also fail.
        int len = paper.length();
        LinkedList<Character> st = new LinkedList();
        for (int i = 0; i < len; i++) {
            if (isOpenBracket(paper.charAt(i))) {
                st.push(paper.charAt(i));
            } else if (isCloseBracket(paper.charAt(i))) {
                if (st.isEmpty()) {
                    return false;
                }
                Character top = st.peek();
                if ("([{".indexOf(top) != ")]}".indexOf(paper.charAt(i))) {
                    return false;
                }
                st.pop();
            }
        }
        if (st.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public static boolean isOpenBracket(char b) {
        return b == '(' || b == '[' || b == '{';
    }
    
    public static boolean isCloseBracket(char b) {
        return b == ')' || b == ']' || b == '}';
    }
}
