/*
 * Orders strings numerically by the first match of SmsParser.digitsPattern in each.
 */
package com.valvario;

import java.util.Comparator;
import java.util.regex.Matcher;

class PageNumberComparator implements Comparator {

    final SmsParser owner;

    PageNumberComparator(SmsParser m) {
        owner = m;
    }

    @Override
    public int compare(Object p1, Object p2) {
        return compareNumbers((String)p1, (String)p2);
    }
    /**
     * 比较两个字符串中首个匹配到的数字
     */
    public int compareNumbers(String p1,String p2){
        Matcher m2 = SmsParser.digitsPattern.matcher( p1);
        Matcher m3 = SmsParser.digitsPattern.matcher( p2);
        // If either string has no match, the pair counts as equal. Matches "2" and "10" give -1,
        // which is numeric rather than text order, and a match too large for int throws
        // NumberFormatException.
        if (m2.find() && m3.find()) {
            p1 = m2.group();
            p2 = m3.group();
            if (Integer.valueOf(p1) > Integer.valueOf(p2)) {
                return 1;
            }
            if (Integer.valueOf(p1) < Integer.valueOf(p2)) {
                return -1;
            }
        }
        return 0;
    }
}
