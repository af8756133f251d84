/*
 * A TextView that draws its own lines, keeping the line breaks of its Layout but spreading a
 * nearly full line across the whole content width. onDraw sets contentWidth and walks the lines,
 * moving the shared baseline down by the line height each time. shouldJustify picks lines with
 * less than 70 px left, and drawJustifiedLine places each character with equal extra gaps. The
 * standard TextView drawing is not called, so nothing is drawn until a Layout exists.
 */
package com.syteza.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import log.Logger;

public class ScaledTextView extends TextView {
    private int contentWidth;
    private float baseline;

    public ScaledTextView(Context context) {
        super(context);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 获取 Layout 对象
        Layout layout = getLayout();

        if (layout == null) {
            Logger.error("layout is null");
            return;
        }

        // 获取 TextView 的宽度
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();

        // 获取文本内容
        String text = getText().toString();

        // 设置画笔
        TextPaint paint = getPaint();
        // The paint is the TextView's own, so the current colour and drawable state are copied in
        // before drawing with it.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        // 计算文本高度
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The first baseline is the font's full height (descent minus ascent) below the top
        // padding, and each line adds the line height.
        baseline = getPaddingTop() + fontMetrics.descent - fontMetrics.ascent;
        float textHeight = getLineHeight();
        Logger.debug("textHeight " + textHeight);

        // 绘制每一行文本
        for (int i = 0; i < layout.getLineCount(); i++) {
            // 获取行的文本内容
            String lineText = text.substring(layout.getLineStart(i), layout.getLineEnd(i));

            // 计算文本宽度
            float textWidth = paint.measureText(lineText);

            // 如果剩余空间小于 70,则进行两端对齐
            if (shouldJustify(lineText, textWidth)) {
                drawJustifiedLine(canvas, lineText, textWidth);
            } else {
                // Lines that are not justified are drawn from the left padding with no extra
                // spacing.
                canvas.drawText(lineText, getPaddingLeft(), baseline, paint);
            }

            baseline += textHeight;
        }
    }

    private boolean shouldJustify(String lineText, float textWidth) {
        if (lineText.length() == 0) {
            return false;
        }
        float remainingWidth = contentWidth - textWidth;
        return remainingWidth < 70f;
    }

    private void drawJustifiedLine(Canvas canvas, String lineText, float textWidth) {
        // 计算字符间距
        int spaceNum = lineText.codePointCount(0, lineText.length()) - 1; // 字符间隙的数量
        float spaceLen = (contentWidth - textWidth) / spaceNum; // 间隙平均长度

        int lineLen = lineText.length();
        float xStart = getPaddingLeft();
        for (int i = 0; i < lineLen; ++i) {
            CharSequence item;
            int oneCharLen;
            // A surrogate pair is drawn as one item so it isn't split into two halves; an unpaired
            // surrogate is drawn alone.
            if (Character.isHighSurrogate(lineText.charAt(i))
                    && i + 1 < lineLen
                    && Character.isLowSurrogate(lineText.charAt(i + 1))
            ) {
                item = lineText.subSequence(i, i + 2);
                oneCharLen = 2;
            } else {
                item = String.valueOf(lineText.charAt(i));
                oneCharLen = 1;
            }
            float itemWidth = getPaint().measureText(item.toString());
            canvas.drawText(item, 0, item.length(), xStart, baseline, getPaint());
            xStart += itemWidth + spaceLen;
            // Skips the low surrogate just drawn when the item was a pair.
            i += oneCharLen - 1;
        }
    }

}
