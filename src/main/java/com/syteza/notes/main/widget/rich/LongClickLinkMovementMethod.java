/*
 * Handles touches in a NotesEditText so that replacement spans such as images, voice clips and
 * graffiti react to taps and long presses, while other touches go to Touch.onTouchEvent for
 * scrolling. ACTION_DOWN finds the span under the finger and posts a delayed runnable that selects
 * it. ACTION_MOVE cancels that runnable when the finger scrolls and may trigger the editor's long
 * click actions. ACTION_UP either clicks the span or records a long press, then clear ends the
 * gesture. The fields carry state between the events of one gesture, and ACTION_DOWN resets most
 * of them.
 */
package com.syteza.notes.main.widget.rich;

import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.textclassifier.TextLinks;
import android.widget.TextView;

import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LongClickLinkMovementMethod extends LinkMovementMethod {
    private ClickReplacementSpan mClickReplacementSpan;
    private final NotesEditText mNotesEditText;
    private final int mTouchSlop;

    /**
     * Long press timeout minus tap timeout, the wait from ACTION_DOWN before a span counts as long
     * pressed; a 500 ms and a 100 ms timeout would give 400 ms.
     */
    private final long longPressTime = ViewConfiguration.getLongPressTimeout() - ViewConfiguration

            .getTapTimeout();

    /**
     * Reference point for the vertical slop check, moved forward each time a scroll is detected.
     */
    private int lastY;

    /**
     * Text offset of the span awaiting selection, or -1 when nothing is pending.
     */
    private int imageSpanStart = -1;


    public LongClickLinkMovementMethod(NotesEditText notesEditText) {
        mNotesEditText = notesEditText;
        mTouchSlop = ViewConfiguration.get(mNotesEditText.getContext()).getScaledTouchSlop();
    }

    // selects the touched span once the long press delay has passed
    private final Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            // The bounds check keeps the one-character selection inside the text if it shrank
            // before the delay ran out.
            if (imageSpanStart >= 0 && imageSpanStart < mNotesEditText.length()) {
                mNotesEditText.setSelection(imageSpanStart, imageSpanStart + 1);
            }
        }
    };

    /**
     * Set on ACTION_UP when the span was held past longPressTime, which suppresses the click;
     * reset by clear.
     */
    public boolean mHasPerformedLongPress = false;
    /**
     * Becomes true once longClickActions accepts a press, so the long press check in ACTION_MOVE
     * acts at most once per gesture.
     */
    private boolean mIsShow = false;
    /**
     * Down position, the reference for the 10 pixel tolerance in isLongPressed.
     */
    private float mLastX;
    private float mLastY;

    /**
     * Set when a scroll is detected, so ACTION_UP does not click the span.
     */
    private boolean clickMoved = false;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageTouchTime = -1;
                imageSpanStart = -1;
                clickMoved = false;
                lastY = (int) event.getY();

                mHasPerformedLongPress = false;
                mIsShow = false;

                mLastX = event.getX();
                mLastY = event.getY();

                mClickReplacementSpan = getClickReplacementSpan(widget, buffer, event);
                if (mClickReplacementSpan == null) {
                    widget.setShowSoftInputOnFocus(true);
                }
                // Removing any earlier runnable first keeps a selection from a previous gesture
                // from firing in this one.
                NoteTaskExecutor.INSTANCE.removeCallbacks(selectRunnable);
                if (mClickReplacementSpan != null && !(mClickReplacementSpan instanceof VoiceSpan)) {

                    // Only a collapsed selection schedules the span selection, so an existing
                    // range selection is kept.
                    if (widget.getSelectionEnd() == widget.getSelectionStart()) {
                        imageSpanStart = mNotesEditText.getText().getSpanStart(mClickReplacementSpan);
                        imageTouchTime = System.currentTimeMillis();
                        NoteTaskExecutor.INSTANCE.postDelayed(selectRunnable, longPressTime);
                    }
                }
                // Long click stays off unless a voice span in edit mode, an image or a graffiti
                // span is touched; those cases return false, reporting the event as not handled
                // here.
                mNotesEditText.setEnableLongClick(false);

                if(mNotesEditText.getMode()  == NoteMode.EDIT && mClickReplacementSpan instanceof VoiceSpan){
                    mNotesEditText.setEnableLongClick(true);
                    return false;
                }

                if (mClickReplacementSpan instanceof ImageSpan || mClickReplacementSpan instanceof EmptyGraffitiSpan) {
                    mNotesEditText.setEnableLongClick(true);
                    return false;
                } else {
                    return Touch.onTouchEvent(widget, buffer, event);
                }


            case MotionEvent.ACTION_UP:
                // A lift outside the text of the touched line neither clicks the span nor runs the
                // long press bookkeeping or clear.
                if (mClickReplacementSpan != null && !(mClickReplacementSpan instanceof VoiceSpan) && outOfClickArea(widget, event)) {
                    return Touch.onTouchEvent(widget, buffer, event);
                }
                // imageTouchTime is set only when ACTION_DOWN scheduled a selection; with a 400 ms
                // delay, lifting at 500 ms marks a long press and lifting at 200 ms cancels the
                // pending selection.
                if (imageTouchTime != -1 && System.currentTimeMillis() - imageTouchTime > longPressTime) {
                    if (mClickReplacementSpan != null) {
                        mHasPerformedLongPress = true;
                    }
                } else {
                    NoteTaskExecutor.INSTANCE.removeCallbacks(selectRunnable);
                }
                // A click needs a span, no long press and no detected scroll.
                if (mClickReplacementSpan != null && !mHasPerformedLongPress && !clickMoved) {
                    if (mClickReplacementSpan instanceof ImageSpan && mNotesEditText.getMode()== NoteMode.T_MODE && event.getToolType(0)== MotionEvent.TOOL_TYPE_STYLUS){
                        // a stylus tap on an image in T mode does not click it
                    }else{
                        mClickReplacementSpan.onClick(mNotesEditText);
                    }
                }

                clear();

                return Touch.onTouchEvent(widget, buffer, event);
            case MotionEvent.ACTION_CANCEL:
                clear();
                return Touch.onTouchEvent(widget, buffer, event);
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();

                final int yDiff = (int) Math.abs((lastY - y));

                // With a 24 pixel slop and a 400 ms delay, a 30 pixel vertical move 150 ms after
                // down cancels the selection; the same move at 450 ms does not.
                float duration = event.getEventTime() - event.getDownTime();
                // a scroll before the long press delay cancels the pending selection
                if (yDiff > mTouchSlop && duration < longPressTime) {
                    imageTouchTime = -1;
                    imageSpanStart = -1;
                    NoteTaskExecutor.INSTANCE.removeCallbacks(selectRunnable);
                    lastY = (int) y;
                    clickMoved = true;
                }

                // Outside SHOW mode, moves over a graffiti span are left unhandled here with long
                // click enabled.
                if (mNotesEditText.getMode() != NoteMode.SHOW && mClickReplacementSpan instanceof EmptyGraffitiSpan) {
                    mNotesEditText.setEnableLongClick(true);
                    return false;
                }

                if (!mIsShow) {
                    // Uses a fixed 300 ms threshold measured from the down position, not
                    // longPressTime; the voice and image spans at the current point go to the
                    // editor, whose result decides whether this move counts.
                    if (isLongPressed(mLastX, mLastY, event.getX(), event.getY(), event.getDownTime(), event.getEventTime(), 300)) {

                        VoiceSpan voiceSpan = mNotesEditText.checkVoiceArea((int) event.getX(), (int) event.getY());

                        ImageSpan imageSpan = mNotesEditText.checkImageArea((int) event.getX(), (int) event.getY());
                        if (mNotesEditText.getMode() != NoteMode.SHOW) {
                            if (mNotesEditText.longClickActions(voiceSpan, imageSpan)) {
                                mIsShow = true;
                                return false;
                            }
                        }
                    }
                }

                boolean move = Touch.onTouchEvent(widget, buffer, event);
                Logger.e("LongClickLinkMovementMethod move:" + move);
                return move;
            default:
                break;
        }

        return Touch.onTouchEvent(widget, buffer, event);
    }

    /**
     * Converts the touch to layout coordinates (padding removed, scroll added) and finds the
     * ClickableSpan at that character offset. On ACTION_UP it clicks the span; on ACTION_DOWN it
     * hides the floating toolbar when the target SDK is P or higher. It returns true whenever a
     * span is found on UP or DOWN, even if a reflective call fails.
     */
    public static boolean clickClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            final int line = layout.getLineForVertical(y);
            final int off = layout.getOffsetForHorizontal(line, x);

            // Touches left or right of the line's text or below its bottom are misses, so tapping
            // the blank space after a short line hits nothing.
            if (outOfClickArea(x, y, layout, line)) {
                return false;
            }

            // With several spans at the offset, the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                ClickableSpan clickableSpan = link[0];
                if (action == MotionEvent.ACTION_UP) {
                    // Text link spans are clicked through a declared onClick(View, int) found by
                    // reflection, passing 0; lookup and call failures are swallowed.
                    if (clickableSpan instanceof TextLinks.TextLinkSpan) {
                        try {
                            final Class<?> clazz = TextLinks.TextLinkSpan.class;
                            //noinspection JavaReflectionMemberAccess
                            Method onClick = clazz.getDeclaredMethod("onClick", View.class, int.class);
                            onClick.setAccessible(true);
                            onClick.invoke(clickableSpan, widget, 0);
                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                            // ignored
                        }
                    } else {
                        clickableSpan.onClick(widget);
                    }
                } else {
                    if (widget.getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                        try {
                            Method hideMethod = TextView.class.getDeclaredMethod("hideFloatingToolbar", int.class);
                            hideMethod.setAccessible(true);
                            hideMethod.invoke(widget, 200);
                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                            // ignored
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    private boolean outOfClickArea(TextView widget, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(y);
        return outOfClickArea(x, y, layout, line);
    }

    /**
     * For a line spanning x 0 to 200 with bottom 60, a touch at (250, 30) is out and (150, 30) is
     * in; the top needs no check since the line was chosen from y.
     */
    private static boolean outOfClickArea(int x, int y, Layout layout, int line) {
        float right = layout.getLineRight(line);
        float left = layout.getLineLeft(line);
        int bottom = layout.getLineBottom(line);
        return x > right || y > bottom || x < left;
    }

    private long imageTouchTime = -1;

    /**
     * clickMoved, mIsShow and the stored positions are left for ACTION_DOWN to reset.
     */
    private void clear() {
        NoteTaskExecutor.INSTANCE.removeCallbacks(selectRunnable);
        mHasPerformedLongPress = false;
        mClickReplacementSpan = null;
    }

    /**
     * Returns the first non-image span on the touched line whatever the x position; an image
     * matches only when x lies between the positions of its start and end, so one drawn from 40 to
     * 140 matches x 100 but not 160. Returns null when nothing matches.
     */
    public ClickReplacementSpan getClickReplacementSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(y);
        final int lineEnd = layout.getLineEnd(line);
        final int lineStart = layout.getLineStart(line);
        final ClickReplacementSpan[] clickReplacementSpans = buffer.getSpans(lineStart, lineEnd, ClickReplacementSpan.class);
        for (ClickReplacementSpan clickReplacementSpan : clickReplacementSpans) {
            if (!(clickReplacementSpan instanceof ImageSpan)) {
                return clickReplacementSpan;
            } else {
                // an image span only counts when the touch lies horizontally within it
                final int spanStart = mNotesEditText.getText().getSpanStart(clickReplacementSpan);
                final int spanEnd = mNotesEditText.getText().getSpanEnd(clickReplacementSpan);
                final float primaryHorizontalStart = layout.getPrimaryHorizontal(spanStart);
                final float primaryHorizontalEnd = layout.getPrimaryHorizontal(spanEnd);
                if (primaryHorizontalStart <= x && x <= primaryHorizontalEnd) {
                    return clickReplacementSpan;
                }
            }
        }
        return null;
    }

    /**
     * Uses only the vertical position, so the first graffiti span anywhere on the touched line is
     * returned.
     */
    public static EmptyGraffitiSpan getEmptyGraffitiSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int y = (int) event.getY();
        y -= widget.getTotalPaddingTop();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(y);
        final int lineEnd = layout.getLineEnd(line);
        final int lineStart = layout.getLineStart(line);
        final EmptyGraffitiSpan[] clickReplacementSpans = buffer.getSpans(lineStart, lineEnd, EmptyGraffitiSpan.class);
        for (EmptyGraffitiSpan clickReplacementSpan : clickReplacementSpans) {
            if (clickReplacementSpan != null) {
                return clickReplacementSpan;
            }
        }
        return null;
    }

    /**
     * Both ends are inclusive, so the offset just after the span's last character still counts.
     */
    private boolean positionWithinTag(int position, Spannable buffer, Object tag) {
        int spanStart = buffer.getSpanStart(tag);
        int spanEnd = buffer.getSpanEnd(tag);
        return position >= spanStart && position <= spanEnd;
    }

    private ClickImageSpan getTodoSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        final int line = layout.getLineForVertical(y);
        final int lineEnd = layout.getLineEnd(line);
        final int lineStart = layout.getLineStart(line);
        final ClickImageSpan[] clickReplacementSpans = buffer.getSpans(lineStart, lineEnd, ClickImageSpan.class);
        for (ClickImageSpan clickReplacementSpan : clickReplacementSpans) {

            if (clickReplacementSpan instanceof TodoSpan) {
                TodoSpan todoSpan = (TodoSpan) clickReplacementSpan;
                if (todoSpan.isTouchIn(x, y)) {
                    return clickReplacementSpan;
                }
            }
        }
        return null;
    }

    /**
     * The longPressTime parameter hides the field. Moving 6 and 8 pixels over 350 ms with a 300 ms
     * threshold returns true, while 12 pixels on either axis returns false.
     */
    private boolean isLongPressed(float lastX, float lastY,
                                  float thisX, float thisY,
                                  long lastDownTime,
                                  long thisEventTime,
                                  long longPressTime) {
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        return offsetX <= 10 && offsetY <= 10 && intervalTime >= longPressTime;
    }
}
