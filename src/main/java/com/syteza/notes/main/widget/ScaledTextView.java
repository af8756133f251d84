/*
 * Draws a TextView's text itself, line by line from its Layout, instead of calling the superclass
 * onDraw. A line that comes within 70 px of the padded view width, or exceeds it, is justified by
 * spreading the leftover space evenly between its code points. Other lines, and lines where
 * containsEmoji finds a match, are drawn plainly at the left padding. onDraw sets mViewWidth and
 * mLineY, which drawScaledText then reads, so drawScaledText only works when called from onDraw.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syteza.notes.utils.Logger;

public class ScaledTextView extends TextView {
    private static final String TAG = "ScaledTextView";
    private int mViewWidth;
    private float mLineY;

    public ScaledTextView(Context context) {
        super(context);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaledTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Without a Layout there are no line boundaries, so nothing is drawn.
        if (layout == null) {
            Logger.e("layout is null");
            return;
        }

        mViewWidth = (getMeasuredWidth() - getPaddingRight() - getPaddingLeft());
        String text = getText().toString();

        TextPaint paint = getPaint();
        // The paint takes the current text color and drawable state, so state-dependent text
        // colors apply to the manual drawing.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The first baseline is placed descent minus ascent below the top padding. Each following line
        // adds getLineHeight().
        mLineY = getPaddingTop() + metrics.descent - metrics.ascent;
        float textHeight = getLineHeight();
        Logger.d("textHeight "+textHeight);

        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.substring(start, end);
            float width = paint.measureText(line);
            // 行宽接近视图宽度且不含emoji时两端对齐绘制
            if (needScale(line, width) && !containsEmoji(line)) {
                drawScaledText(canvas, line, width);
            } else {
                canvas.drawText(line, getPaddingLeft(), mLineY, paint);
            }
            mLineY += textHeight;
        }
    }

    private void drawScaledText(Canvas canvas, String line, float width) {
        // emoji占两个字符
        int blankCount = line.codePointCount(0, line.length()) - 1;
        // 计算文字间距(两端对齐)
        float d = (mViewWidth - width) / blankCount;
        // Gap between code points: view width 1000, line width 950 and 10 code points give 50/9 ≈
        // 5.56 px. With a single code point the float division gives infinity, but that one
        // character is still drawn at the left padding.
        float x = getPaddingLeft();
        // Each code point, with a surrogate pair counted as one, advances x by its own width plus
        // d, so the last one ends close to the right edge of the padded area.
        for (int j = 0, len = line.length(); j < len; j++) {
            // 代理对作为一个整体绘制
            if (Character.isHighSurrogate(line.charAt(j)) && (j + 1) < len && Character.isLowSurrogate(line.charAt(j + 1))) {
                // emoji占两个字符
                CharSequence charAt = line.subSequence(j, j + 2);
                float w = getPaint().measureText(charAt.toString());
                canvas.drawText(charAt, 0, charAt.length(), x, mLineY, getPaint());
                x += w + d;
                j++;
            } else {
                String charAt = String.valueOf(line.charAt(j));
                float w = getPaint().measureText(charAt);
                canvas.drawText(charAt, x, mLineY, getPaint());
                x += w + d;
            }
        }
    }

    /**
     * A line is justified when less than 70 px of width is left over. A negative gap from an
     * overlong line also qualifies, which makes d negative and squeezes the characters together.
     * Example: with a width of 1000, a 950 px line leaves 50 and is justified, while a 900 px line
     * leaves 100 and is drawn plainly. Empty lines are never justified.
     */
    private boolean needScale(String line, float width) {
        if (line.length() == 0) {
            return false;
        } else {
            return (mViewWidth - width) < 70;
        }
    }


    /**
     * 检测是否有emoji表情
     *
     * @param source 待检测的字符串
     * @return 含有emoji时返回true
     */
    public boolean containsEmoji(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            // A high surrogate is combined with the next char into a full code point using the
            // UTF-16 formula. Example: 0xD83D and 0xDE00 give 0x10000 + 0x200 + 0x3D * 0x400 =
            // 0x1F600, which is 128512 and falls inside the tested range. A high surrogate at the
            // end of the string is skipped.
            if (codePoint >= 0xD800 && codePoint <= 0xDBFF) {
                if (len > (i + 1)) {
                    int fullCodePoint = 0x10000 + (source.charAt(i + 1) - 0xDC00) + ((codePoint - 0xD800) * 0x400);
                    if (fullCodePoint >= 118784 && fullCodePoint <= 128895) {
                        return true;
                    }
                }
            } else {
                // Single chars are tested against fixed ranges and values, and the first match
                // returns at once.
                if (codePoint >= 8448 && codePoint <= 10239 && codePoint != 9787) {
                    return true;
                }

                if (codePoint >= 11013 && codePoint <= 11015) {
                    return true;
                }

                if (codePoint >= 10548 && codePoint <= 10549) {
                    return true;
                }

                if (codePoint >= 12951 && codePoint <= 12953) {
                    return true;
                }

                if (codePoint == 169 ||
                        codePoint == 174 ||
                        codePoint == 12349 ||
                        codePoint == 12336 ||
                        codePoint == 11093 ||
                        codePoint == 11035 ||
                        codePoint == 11036 ||
                        codePoint == 11088 ||
                        codePoint == '\u231A') {
                    return true;
                }
                // Any char followed by the '⃣' character also counts, whatever that char itself
                // is.
                if (len > (i + 1) && source.charAt(i + 1) == '⃣') {
                    return true;
                }

            }
        }

        return false;
    }

}
