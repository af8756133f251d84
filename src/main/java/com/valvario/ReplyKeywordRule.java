/*
 * Decides how reply keywords in an SMS are handled. isEnabled needs both a reply-type word and a
 * numbering or service word in the body. isAllowed accepts a single character or a run of ASCII
 * letters, digits, colons and slashes. filter cuts text at the first full stop that is followed by
 * a non-digit.
 */
package com.valvario;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyKeywordRule extends UpdatePolicy {

    @Override
    public boolean isAllowed(String text) {
        if (text.length() == 1) {
            return true;
        }
        //字母、数字、：、/ 过滤
        Pattern pattern1 = Pattern.compile("[a-z0-9A-Z:/]+");
        Matcher matcher1 = pattern1.matcher(text);
        if (matcher1.matches()) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public boolean isEnabled(String body) {
        Pattern pattern = Pattern.compile("回|编辑|发送|评价");
        Matcher matcher = pattern.matcher(body);
        // The lookbehind rejects 序号 when it comes right after 登机.
        Pattern pattern1 = Pattern.compile("(?<!登机)序号|序列|编码|评价|更多业务|业务种类|获取服务|业务查询或办理|网点的回电|相应数字");
        Matcher matcher1 = pattern1.matcher(body);
        return matcher.find() && matcher1.find();
    }

    /**
     * 过滤   。  . 及其后的非数字内容
     */
    @Override
    public String filter(String url) {
        // E.g. "1.2. ok" becomes "1.2": the first dot is followed by a digit and stays, the second
        // is removed with the rest; a final lone dot stays, since a character must follow it.
        url = url.replaceAll("[。\\.][^0-9].*","");
        return url;
    }

}
