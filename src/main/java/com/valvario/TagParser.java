/*
 * Base for query tasks that run as Runnables and turn an SMS body into a JSON array of the
 * bracketed tags at its start and end. The directory given to the constructor is kept in a static
 * field of FileFlagChecker. FileFlagChecker checks once whether a flag file exists there, and that
 * result decides whether tags are parsed.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.FileUtil;
import com.calrorix.sdk.yellow.YellowPageEngine;

import java.io.File;

import org.json.JSONArray;

public abstract class TagParser implements Runnable
{
    public abstract void run();

    /** The message body as sent to the lookup service: trimmed, runs of white space made one space. */
    protected static String formatMsgBody(String body)
    {
        return body == null ? "" : body.trim().replaceAll("\\s+", " ");
    }

    /**
     * debug 日志开关
     */
    protected static boolean debug = YellowPageEngine.DEBUG;

    public TagParser(String dir)
    {
        // Static, so the last task built sets the directory for all; it only matters until the
        // first check caches a result.
        FileFlagChecker.dirPath = dir;
    }

    /**
     * 解析出tags数组
     * <p>
     * Example:["tag1","tag2"]
     */
    public static String parseTags(String input)
    {
        // Null input is returned as null.
        if(FileFlagChecker.check(input)) // 输入为空或标记文件存在时不解析
            return input;
        String head = "";
        String tail = "";
        input = input.trim();
        // 读取头部标记
        if(input.startsWith("["))
        { // 前标记，　"["
            int end = input.indexOf("]");
            if(end > 0) // 存在前标记 "]"
                head = input.substring(1, end);
        }
        else if(input.startsWith("【"))
        { // 前标记，　"【"
            int end = input.indexOf("】");
            if(end > 0) // 存在前标记 "】"
                head = input.substring(1, end);
        }
        // 读取尾部标记
        if(input.endsWith("]"))
        { // 后标记，　"]"
            // A tail bracket must open after index 0, so a body that is one bracketed span, e.g.
            // [A], gives head A and no tail.
            int start = input.lastIndexOf("[");
            if(start > 0) // 存在后标记 "["
                tail = input.substring(start + 1, input.length() - 1);
        }
        else if(input.endsWith("】"))
        { // 后标记，　"】"
            int start = input.lastIndexOf("【");
            if(start > 0) // 存在后标记 "【"
                tail = input.substring(start + 1, input.length() - 1);
        }
        // 拼装标记
        JSONArray result = new JSONArray();
        if(head.length() > 0)
            result.put(head);
        // E.g. '[A] hi [B]' gives ["A","B"], '[A] hi [A]' gives ["A"], and a body with no brackets
        // gives [].
        if(tail.length() > 0 && !tail.equals(head))
            result.put(tail);
        return result.toString();
    }

    static class FileFlagChecker {
        private static String dirPath;
        private static boolean available;
        private static boolean hasCheck = false;
        static boolean check(String tags) {
            // Checked once; while dirPath is empty nothing is cached, available stays false and
            // non-empty tags are parsed.
            if (!hasCheck && !TextUtils.isEmpty(dirPath)) {
                available = FileUtil.isFileExist(dirPath + File.separator + "_");
                hasCheck = true;
            }
            return !(!TextUtils.isEmpty(tags) && !available);
        }
    }
}
