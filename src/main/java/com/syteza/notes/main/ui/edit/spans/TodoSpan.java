/*
 * Checkbox span for to-do lines: it draws a checked or unchecked box as a leading margin and, when
 * checked, pairs itself with a ForegroundColorSpan over the same range to color the text. set,
 * remove, resetSpanRange and resetTodoColors keep the two spans on the same range. Tapping the box
 * hands the toggle to NotesEditText and then notifies the text's watchers.
 */
package com.syteza.notes.main.ui.edit.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.ClickImageSpan;
import com.syteza.notes.main.widget.rich.SpanClickListener;
import com.syteza.notes.utils.Logger;

import java.util.HashMap;

public class TodoSpan extends ClickImageSpan implements SpanClickListener{
    private static final int DEFAULT_PADDING = 20;
    /**
     * getColorSpan replaces this on every call; remove and resetTodoColors rely on it pointing at
     * the color span that is currently in the text.
     */
    private ForegroundColorSpan mColorSpan;
    private boolean mIsChecked;

    public TodoSpan(boolean isChecked) {
        this(isChecked, MainApplication.getInstance().getApplicationContext());
    }

    public TodoSpan(boolean isChecked, Context c) {
        super(isChecked ? c.getDrawable(R.drawable.checkbox_pressed) : c.getDrawable(R.drawable.checkbox_normal), DEFAULT_PADDING);
        mIsChecked = isChecked;

        getColorSpan();
        if (isChecked) {
            HashMap<String, String> map = new HashMap<>();
            // Creating a checked span reports event ZNO125 with an empty map.
            UeAnalyze.getInstance().onAppEvent("ZNO125", map);
            Logger.d("notesBigData zno125 toDoSpan: " + map);
        }

    }

    public void resetTodoColors(Spannable span, int start, int end, Context c) {
        super.setDefaultDrawable(isChecked() ? c.getDrawable(R.drawable.checkbox_pressed) : c.getDrawable(R.drawable.checkbox_normal));
        // The old color span must be removed before getColorSpan replaces the field, or it would
        // stay in the text with nothing left to reach it. Unlike set, this applies the new color
        // span even when unchecked, using the normal content color.
        span.removeSpan(mColorSpan);
        span.setSpan(getColorSpan(), start, end, span.getSpanFlags(this));
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public Spannable set(Spannable span, int start, int end, int flag) {
        span.setSpan(this, start, end, flag);
        if (mIsChecked) {
            span.setSpan(mColorSpan, start, end, flag);
        }
        return span;
    }

    public void remove(Spannable span) {
        span.removeSpan(this);
        span.removeSpan(mColorSpan);
    }

    public void resetSpanRange(Spannable span, int start, int end) {
        // Clamps end so the range never runs past the text; start is not checked.
        if (end > span.length()) {
            end = span.length();
        }
        int flag = span.getSpanFlags(this);
        span.setSpan(this, start, end, flag);
        if (mIsChecked) {
            span.setSpan(mColorSpan, start, end, span.getSpanFlags(this));
        }
    }

    public ForegroundColorSpan getColorSpan() {
        int color_id = isChecked() ? R.color.ev_edit_activity_check_text_color : R.color.edit_content_text_color;
        mColorSpan = new ForegroundColorSpan(MainApplication.getInstance().getApplicationContext().getColor(color_id));
        return mColorSpan;
    }

    public boolean isTouchInDrawable(float x, float y) {
        // In right-to-left layout only x is checked, against a band that ends at mRight.
        // Left-to-right checks the full box, so with mLeft 0 and a show width of 60, x from 0 to
        // 60 is accepted.
        if (Utils.isRTL()) {
            if ((x <= mRight) && (x >= mRight - getShowWidth())) {
                return true;
            }
        } else {
            if ((x >= mLeft) && (x <= mLeft + getShowWidth())
                    && (y >= mTop) && (y <= mTop + getShowHeight())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        super.drawLeadingMargin(c, p, x, dir, top, baseline, bottom, text, start, end, first, layout);
        setTouchX(x);
        setTouchBottom(bottom - p.getFontMetricsInt().descent);
        // The show size is refreshed from the drawable on each draw, so touch tests use the last
        // drawn size.
        setShowWidth(mDrawableWidth);
        setShowHeight(mDrawableHeight);
    }

    @Override
    public void onLongClick(NotesEditText editText) {
        // Long presses on the checkbox are ignored.
        return;
    }

    @Override
    public void onClick(NotesEditText editText) {
        editText.onCheckChanged(this);
        // notify the text watchers attached to the text of the change
        TextWatcher[] textWatchers = editText.getText().getSpans(0, editText.getText().length(), TextWatcher.class);
        for (TextWatcher textWatcher : textWatchers) {
            textWatcher.afterTextChanged(editText.getText());
        }
    }
}
