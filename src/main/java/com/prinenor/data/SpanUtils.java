/*
 * Styles a whole string in one go as black text at 35 pixels.
 */
package com.prinenor.data;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * SpanUtils 是一个工具类，用于创建带有样式的文本。
 */
public class SpanUtils {

    /**
     * 创建带有样式的文本。
     * @param text 文本内容。
     * @return 带有样式的文本。
     */
    public static Spanned createStyledText(String text) {
        // Both spans cover the full text and are exclusive at each end, so text later inserted at
        // either edge stays unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // 设置文字大小为 35
        int textSize = 35;
        builder.setSpan(new AbsoluteSizeSpan(textSize), 0, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置文字颜色为黑色
        int textColor = Color.BLACK;
        builder.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
