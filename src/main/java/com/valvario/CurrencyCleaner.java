/*
 * Removes a leading "人民币" prefix, with an optional colon or space and comma, from amount strings:
 * from one string, from each element of a list in place, or from a map entry's value.
 */
package com.valvario;

import java.util.List;
import java.util.Map;

public class CurrencyCleaner {
    /**
     * 去掉多余的前缀"人民币:"
     * 数字前有圆括号的情形不处理
     */
    public static String stripCurrencyPrefix(String value) {
        if(value != null && value.startsWith("人民币") && value.endsWith("元")){
            // The possessive quantifiers keep the separators from being given back, and the
            // lookahead rejects a following "(" or a remainder holding two 元, so "人民币:100元"
            // becomes "100元".
            String regex = "^人民币[: ]?+,?+(?![(]|.*元.*元$)";
            return value.replaceAll(regex, "") ;
        }
        return value;
    }

    /**
     * 列表中金额清理
     */
    public static void stripCurrencyPrefixes(List<String> values) {
        if(values == null || values.size()<=0){
            return;
        }
        String data;
        String subData;
        for(int i=0; i<values.size(); i++){
            data = values.get(i);
            subData = stripCurrencyPrefix(data) ;

            // A changed string is always shorter, so the length test detects a replacement; null
            // elements are left untouched.
            if(data != null && subData !=null && data.length() != subData.length()){
                values.set(i, subData);
            }
        }
    }

    public static void stripCurrencyPrefixOfEntry(Map.Entry<String, String> entry) {
        if(entry == null){
            return ;
        }
        String data = entry.getValue();
        String subData = stripCurrencyPrefix(data) ;
        if(data != null && subData !=null && data.length() != subData.length()){
            entry.setValue(subData);
        }
    }
}
