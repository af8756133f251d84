package com.syteza.notes.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.syteza.notes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import history.ContentChangeTask;

import logging.Logger;

import mode.EditMode;

import paragraph.Paragraph;
import paragraph.ParagraphLayout;
import paragraph.SelectionParagraph;

import spans.ImageSpan;
import spans.TodoSpan;
import spans.VoiceSpan;

import utils.ActivityUtils;
import utils.ScreenUtils;
import utils.ToastUtils;

/**
 * Registers itself as its own TextWatcher and selection action-mode callback in setupEditor, so
 * the three text callbacks see every edit, including the nested inserts and deletes its own
 * handlers make.
 */
public class NotesEditText extends BaseEditText implements TextWatcher, ActionMode.Callback, KeyEvent.Callback {
    private OnDropListener dropListener;
    /**
     * Set when an image long press reaches the listener; while set, a touch-down skips span
     * hit-testing, ends image editing through onExitImageEditing and is not passed on.
     */
    private boolean imageEditing;
    private NoteEditListener noteEditListener;
    private TextChangeListener textChangeListener;
    private NoteEditVoiceListener voiceListener;
    /**
     * Set by markImageOrVoiceSide when an edit beside an image replaces existing text (count > 0);
     * makes both newline helpers insert a separating newline straight away. Cleared in
     * afterTextChanged.
     */
    private boolean forceNewLine;
    /**
     * Set by adjustVoiceNewline when a replacement lands right after a voice span;
     * afterTextChanged then deletes the single character before changeStart.
     */
    private boolean removeCharBeforeChange = false;
    private boolean dataChanged;
    /**
     * Forces getParagraphLayout to rebuild its cached paragraphs on the next call; set on every
     * edit.
     */
    private boolean paragraphsDirty;
    private boolean lastTodoPlaceholder;
    /**
     * Set by updateTodoSpans when the change ends at the very end of the text; updateTodoSpan then
     * deletes the space just before the change start.
     */
    private boolean trailingSpaceRemoval;
    /**
     * Set by updateTodoSpans when the change ends one character before the end; updateTodoSpan
     * then deletes the final character if it is a space.
     */
    private boolean leadingSpaceRemoval;
    /**
     * Paragraph split of the current text, reused until paragraphsDirty is set.
     */
    private ParagraphLayout cachedParagraphLayout;
    private int touchSlop;
    /**
     * Screen position of the touched voice span, stored by checkVoiceArea and passed to
     * onVoiceLongClick.
     */
    private int voiceSpanLeft;
    /**
     * Time of the last tap that isRapidTap accepted; rejected taps leave it unchanged.
     */
    private long lastTapTime = 0;
    /**
     * Both flags are set by the context menu (cutting also by a cross-paragraph delete) before the
     * edit runs, and both are cleared in every afterTextChanged.
     */
    private boolean cutting = false;
    private boolean pasting = false;
    /**
     * URI of a non-plain-text drop, handed to the drop listener when the drag ends.
     */
    private Uri draggedUri = null;
    public boolean updatingText = false;

    /**
     * Position and length of the latest change, recorded by adjustVoiceNewline; afterTextChanged
     * uses them to delete text that was flagged as illegal.
     */
    private Integer changeStart = null;
    private Integer changeCount = null;

    /**
     * Cleared when adjustVoiceNewline flags an insertion as illegal; afterTextChanged restores it
     * and removes the inserted range, unless ignoreTextChange is set.
     */
    private boolean inputEnabled = true;

    /**
     * Stays set until afterTextChanged has removed the illegal text, so the removal itself records
     * no history and does not re-enter the newline rules in adjustVoiceNewline.
     */
    private boolean deleteIllegalText = false;

    /**
     * Set from outside to keep the next edit out of history; cleared by every afterTextChanged.
     */
    private boolean illegalText = false;

    /**
     * Drop counter: 1 after a drop, advanced to 2 by the next beforeTextChanged; the edit after
     * that resets it to 0 and records no history.
     */
    private int dropState = 0;

    /**
     * When true, onTextChanged skips adjustVoiceNewline and updateTodoSpan works on the paragraph
     * after firstTodoLine.
     */
    private boolean voiceText = false;

    /**
     * While true, beforeTextChanged records no undo history.
     */
    private boolean startVoiceText = false;

    /**
     * Keeps afterTextChanged from deleting flagged text; reset at the end of every
     * afterTextChanged.
     */
    private boolean ignoreTextChange = false;

    /**
     * Length-limit toast filter plus a 20000-character LengthFilter, built in the constructors
     * before setupEditor applies it.
     */
    private InputFilter[] inputFilters;

    /**
     * Index of the first paragraph touched by the last change, as set by updateTodoSpans and read
     * by updateTodoSpan.
     */
    private int firstTodoLine;

    private boolean todoLinePending;

    /**
     * Checked state of that stripped span, carried over when the span is re-applied.
     */
    private boolean todoChecked;

    /**
     * Coordinates are in layout space (padding removed, scroll added); the comparisons are strict,
     * so a touch on a line's edge or past the end of its text counts as outside.
     */
    private boolean isTouchInLine(int x, int y, int cursorLine) {
        int lineTop = getLayout().getLineTop(cursorLine);
        int lineBottom = getLayout().getLineBottom(cursorLine);
        float lineLeft = getLayout().getLineLeft(cursorLine);
        float lineRight = getLayout().getLineRight(cursorLine);
        return y > lineTop && y < lineBottom && ((float) x) > lineLeft && ((float) x) < lineRight;
    }

    /**
     * Set before an edit whose end sits just before an image (left) or whose start sits just after
     * one (right); onTextChanged clears the flag and runs the matching newline helper.
     */
    private boolean pendingLeftChange;
    private boolean pendingRightChange;

    /**
     * Set once a gesture scrolls or leaves the view bounds; the following release is then consumed
     * without a click.
     */
    private boolean touchMoved;

    /**
     * Release position in layout coordinates; setLocationForLastTodo reuses touchY.
     */
    private int touchX;
    private int touchY;

    /**
     * Y of the last scroll step, the base from which the next manual scroll delta is measured.
     */
    private int lastTouchY;

    /**
     * Spans under the current touch-down, rechecked while the finger moves; performLongPressAction
     * reads them.
     */
    private ImageSpan touchedImageSpan;
    private VoiceSpan touchedVoiceSpan;

    /**
     * Long-click listener used when the touch-down misses images and voice spans; returning false
     * leaves the long click to the default handling.
     */
    private boolean ignoreLongClick(View anyView) {
        return false;
    }

    private boolean isInLeftEdge(int touchX) {
        return touchX > 0 && touchX < 63;
    }

    /**
     * Long-click listener used over an image or voice span; it consumes the long click so the
     * timer alone drives the long-press action.
     */
    private boolean consumeLongClick(View anyView) {
        return true;
    }

    // Triggers the long press on a touched image or voice span after one second
    private final CountDownTimer timer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        // Marks the long press so the release that follows does not also fire onVoiceClick;
        // onTouchEvent clears the mark after that release.
        @Override
        public void onFinish() {
            longPressTriggered = true;
            performLongPressAction();
        }
    };

    /**
     * Called from each constructor after inputFilters is built, because setFilters here reads that
     * array.
     */
    private void setupEditor(Context context) {
        setInputType(655361);
        setLineSpacing(getResources().getDimensionPixelSize(R.dimen.tv_line_spacing_extra_edit_activity), 1.0f);
        setFilters(inputFilters);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addTextChangedListener(this);
        setCustomSelectionActionModeCallback(this);
        applyLineHeightSpan();
    }

    /**
     * Covers the whole text with a LineHeightSpan whose chooseHeight body is empty, so line
     * metrics stay as they are; inclusive on both ends, the span grows with text typed at either
     * end.
     */
    private void applyLineHeightSpan() {
        Editable text = getText();
        LineHeightSpan span = (text2, start, end, spanstartv, lineHeight, fm) -> {

        };
        text.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Called from onTextChanged with the already-changed text. It keeps typed text off a voice
     * clip's line: it either inserts a newline or flags the insertion for deletion in
     * afterTextChanged. Any exception, such as an out-of-range substring, is logged and the edit
     * is left as it is.
     */
    private void adjustVoiceNewline(int start, int before, int count, String text) {
        changeCount = count;
        changeStart = start;
        try {
            VoiceSpan[] voiceSpans = getEditableText().getSpans(start, start + count, VoiceSpan.class);
            boolean hasVoiceSpan = voiceSpans.length != 0;
            // Pure insertion at the start, directly before a voice span: a newline goes after the
            // inserted text and the cursor stays before it, so the text sits on its own line above
            // the clip.
            if (start == 0) {
                if (getEditableText().getSpans(start + count, start + count + 1, VoiceSpan.class).length != 0 && before == 0 && !text.substring(start + count, start + count + 1).contains("\n")) {
                    getText().insert(start + count, "\n");
                    setSelection(start + count);
                }
            } else if (start > 0 && start + count >= text.length()) {
                if (getEditableText().getSpans(start - 1, start, VoiceSpan.class).length != 0 && before == 0 && !text.substring(start - 1, start).contains("\n")) {
                    getText().insert(start, "\n");
                }
            } else {
                // hasNewLineBefore tests the character before start; hasNewLineAfter tests the
                // character at start, which is the first inserted character when count > 0.
                boolean hasNewLineBefore = text.substring(start - 1, start).contains("\n");
                boolean hasNewLineAfter = text.substring(start, start + 1).contains("\n");
                Logger.debug("hasNewLineBefore: " + hasNewLineBefore + "  hasNewLineAfter: " + hasNewLineAfter);
                VoiceSpan[] voiceSpanAfter = getEditableText().getSpans(start + count, start + count + 1, VoiceSpan.class);
                VoiceSpan[] voiceSpanBefore = getEditableText().getSpans(start - 1, start + count, VoiceSpan.class);
                Logger.debug("voiceSpanAfter: " + voiceSpanAfter.length + "  voiceSpanBefore: " + voiceSpanBefore.length);
                // A replacement next to a voice span covering start-1 or the new range:
                // afterTextChanged will also delete the character before start.
                if (voiceSpanBefore.length != 0 && before != 0 && !deleteIllegalText) {
                    removeCharBeforeChange = true;
                }
                // A replacement just before a voice span with none before it gets a newline at
                // start, keeping the clip on its own line.
                if (voiceSpanBefore.length == 0 && voiceSpanAfter.length != 0 && before != 0 && !deleteIllegalText) {
                    getText().insert(start, "\n");
                    setSelection(start);
                }
                // Marks the insertion illegal when it would join a voice clip's line: clip right
                // after, newline before, first inserted character not a newline and no clip in the
                // range; or a clip before with no newline.
                if (!hasNewLineAfter || hasNewLineBefore) {
                    if (voiceSpanAfter.length != 0 && hasNewLineBefore && !hasNewLineAfter && !hasVoiceSpan) {
                        inputEnabled = false;
                        deleteIllegalText = true;
                    } else if (voiceSpanBefore.length != 0 && !hasNewLineBefore) {
                        inputEnabled = false;
                        deleteIllegalText = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returning true lets the selection action mode start with its default menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * Only retitles the select-all item. It keeps the select-all title when the note has one
     * paragraph, when the selection covers more than one paragraph, or when it covers exactly one
     * whole paragraph without its trailing newline. Otherwise the item is titled as an expand
     * action. For example, with paragraph "abc\n" at 0..4, selecting 0..3 keeps select all and
     * selecting 1..3 gets the expand title.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == android.R.id.selectAll) {
                ParagraphLayout layout = getParagraphLayout();
                if (layout.getParagraphs().size() == 1) {
                    item.setTitle(getResources().getString(R.string.menu_item_select_all));
                } else {
                    int startLine = layout.getLineForOffset(selStart);
                    int endLine = layout.getLineForOffset(selEnd);
                    if (startLine == endLine) {
                        Paragraph line = layout.getParagraph(startLine);
                        if (line.start() == selStart &&
                                (line.isLast() ? line.end() == selEnd : line.end() - 1 == selEnd)) {
                            item.setTitle(getResources().getString(R.string.menu_item_select_all));
                        } else {
                            item.setTitle(getResources().getString(R.string.menu_item_expand_select));
                        }
                    } else {
                        item.setTitle(getResources().getString(R.string.menu_item_select_all));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Voice spans take priority over images. It returns true whenever a span was touched, even
     * with no listener set, so the caller treats the press as handled.
     */
    private boolean performLongPressAction() {
        if (touchedVoiceSpan != null) {
            Logger.debug("voice long click triggered ");
            if (voiceListener != null) {
                voiceListener.onVoiceLongClick(touchedVoiceSpan, this, voiceSpanLeft, voiceSpanTop);
            }
            return true;
        }
        if (touchedImageSpan != null) {
            Logger.debug("image long click triggered ");
            if (noteEditListener != null) {
                noteEditListener.onImageLongClick(touchedImageSpan);
                imageEditing = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Set by the long-press timer and cleared after the next release is processed.
     */
    private boolean longPressTriggered = false;

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        Spanned spanned = getText();
        // When the button state equals 2, both span kinds are hit-tested and the long-press action
        // runs at once instead of waiting for the timer.
        if (evt.getButtonState() == 2) {
            touchedVoiceSpan = checkVoiceArea((int) evt.getX(), (int) evt.getY());
            touchedImageSpan = checkImageArea((int) evt.getX(), (int) evt.getY());
            if (performLongPressAction()) {
                return true;
            }
            if (touchedImageSpan != null || touchedVoiceSpan != null) {
                performLongClick();
                return true;
            }
        }
        switch (evt.getAction()) {
            // Touch start: records the Y used for scrolling and picks the long-click listener. The
            // timer starts only when an image or voice span is under the finger.
            case 0:
                touchMoved = false;
                if (!imageEditing) {
                    lastTouchY = (int) evt.getY();
                    touchedVoiceSpan = checkVoiceArea((int) evt.getX(), (int) evt.getY());
                    touchedImageSpan = checkImageArea((int) evt.getX(), (int) evt.getY());
                    if (touchedImageSpan == null && touchedVoiceSpan == null) {
                        setOnLongClickListener(this::ignoreLongClick);
                    } else {
                        setOnLongClickListener(this::consumeLongClick);
                        timer.start();
                    }
                }
                if (imageEditing && noteEditListener != null) {
                    noteEditListener.onExitImageEditing();
                    imageEditing = false;
                    return false;
                }
                break;
            // Scrolls the text by hand. With touchSlop 16, a move from lastTouchY 400 to 370 gives
            // deltaY 30; that exceeds the slop inside the long-press timeout, so the timer stops
            // and the view scrolls 30 pixels, clamped by clampScroll.
            case 2:
                float eventX = evt.getX();
                float eventY = evt.getY();
                int deltaY = (int) (lastTouchY - eventY);
                int absDeltaY = Math.abs(deltaY);
                float eventTime = evt.getEventTime() - evt.getDownTime();
                if (absDeltaY > touchSlop && eventTime < ViewConfiguration.getLongPressTimeout()) {
                    touchMoved = true;
                    timer.cancel();
                    scrollBy(0, clampScroll(deltaY));
                    lastTouchY = (int) eventY;
                }
                if (!isWithinBounds(eventX, eventY, touchSlop)) {
                    timer.cancel();
                    touchMoved = true;
                }
                // The long press survives only while the finger stays on the same kind of span;
                // sliding off cancels the timer.
                if (!touchMoved && touchedImageSpan != null) {
                    touchedImageSpan = checkImageArea((int) evt.getX(), (int) evt.getY());
                    if (touchedImageSpan == null) {
                        timer.cancel();
                    }
                }
                if (!touchMoved && touchedVoiceSpan != null) {
                    touchedVoiceSpan = checkVoiceArea((int) evt.getX(), (int) evt.getY());
                    if (touchedVoiceSpan == null) {
                        timer.cancel();
                    }
                }
                break;
            // Release: a moved gesture is consumed, and a second tap within 500 ms is returned
            // unhandled without reaching super.
            case 1:
                timer.cancel();
                if (touchMoved) {
                    touchMoved = false;
                    return true;
                }
                if (isRapidTap()) {
                    return false;
                }
                if (!imageEditing) {
                    touchX = (int) evt.getX();
                    touchY = (int) evt.getY();
                    // Converts the release point into layout coordinates, the space that Layout
                    // offsets and span positions use.
                    touchX -= getTotalPaddingLeft();
                    touchY -= getTotalPaddingTop();
                    touchX += getScrollX();
                    touchY += getScrollY();
                    Layout layout = getLayout();
                    if (layout != null) {
                        int cursorLine = layout.getLineForVertical(touchY);
                        int cursorPos = layout.getOffsetForHorizontal(cursorLine, touchX);
                        // The offset for the same touch shifted left by half of the line's right
                        // edge; in RTL, an unchanged offset sends the lookup to the character at
                        // cursorPos rather than the one before it.
                        int cursorLeftPos = layout.getOffsetForHorizontal(cursorLine, touchX - (getLayout().getLineRight(cursorLine) / 2.0f));
                        TodoSpan[] spans = null;
                        ImageSpan[] imageSpans;
                        VoiceSpan[] voiceSpans;
                        if (isRightHalf(touchX, cursorLine)) {
                            if (ActivityUtils.isRtl() && cursorPos == cursorLeftPos) {
                                imageSpans = spanned.getSpans(Math.max(cursorPos, 0), cursorPos > 0 ? cursorPos + 1 : 1, ImageSpan.class);
                                voiceSpans = spanned.getSpans(Math.max(cursorPos, 0), cursorPos > 0 ? cursorPos : 1, VoiceSpan.class);
                            } else {
                                imageSpans = spanned.getSpans(cursorPos > 0 ? cursorPos - 1 : 0, cursorPos > 0 ? cursorPos : 1, ImageSpan.class);
                                voiceSpans = spanned.getSpans(cursorPos > 0 ? cursorPos - 1 : 0, cursorPos > 0 ? cursorPos + 1 : 1, VoiceSpan.class);
                            }

                        } else {
                            imageSpans = spanned.getSpans(Math.max(cursorPos, 0), cursorPos > 0 ? cursorPos + 1 : 1, ImageSpan.class);
                            voiceSpans = spanned.getSpans(Math.max(cursorPos, 0), cursorPos > 0 ? cursorPos + 1 : 1, VoiceSpan.class);
                            if (isInLeftEdge(touchX)) {
                                spans = spanned.getSpans(cursorPos, cursorPos + 1, TodoSpan.class);
                            }
                        }
                        if (spans == null || spans.length != 1) {
                            if (imageSpans.length == 1) {
                                if (isNegativeX(touchX)) {
                                    evt.setAction(3);
                                } else if (isTouchInLine(touchX, touchY, cursorLine)) {
                                    if (noteEditListener != null) {
                                        noteEditListener.onImageClick(imageSpans[0]);
                                        evt.setAction(3);
                                    }
                                }
                            } else if (voiceSpans.length == 1) {
                                if (isNegativeX(touchX)) {
                                    evt.setAction(3);
                                } else if (isTouchInLine(touchX, touchY, cursorLine)) {
                                    // a click right after a long press is not handled
                                    if (voiceListener != null && !longPressTriggered) {
                                        voiceListener.onVoiceClick(voiceSpans[0], this);
                                        evt.setAction(3);
                                    }
                                }
                            }
                        } else if (spanned.getSpanStart(spans[0]) == cursorPos) {
                            if (noteEditListener != null) {
                                noteEditListener.onTodoClick(spans[0]);
                                evt.setAction(3);
                                return super.onTouchEvent(evt);
                            }
                        }
                        // Cleared here so that only the release right after a long press skips the
                        // voice click.
                        longPressTriggered = false;
                        if (clickUrlSpan(cursorLine, touchX, touchY, cursorPos)) {
                            return true;
                        }
                        setLocationForLastTodo(evt, cursorPos, cursorLine);
                        if (getMode() == EditMode.SHOW) {
                            setMode(EditMode.EDIT);
                        }
                    }
                }
                break;
            // Gesture cancelled: clears the movement flag and stops a pending long press.
            case 3:
                touchMoved = false;
                timer.cancel();
                break;
        }
        return super.onTouchEvent(evt);
    }

    private void setLocationForLastTodo(MotionEvent evt, int cursorPos, int cursorLine) {
        try {
            if (cursorPos == length() && lastTodoPlaceholder) {
                Logger.debug("1");
                int lineStart = getLayout().getLineStart(cursorLine);
                int lineEnd = getLayout().getLineEnd(cursorLine);
                CharSequence lineText = getText().subSequence(lineStart, lineEnd);
                int lineLength = lineText.length();
                if ((lineStart == 0 || getText().charAt(lineStart - 1) == '\n') && lineLength == 1
                        && lineText.toString().equals(" ")) {
                    TodoSpan[] spans = getText().getSpans(lineStart, lineEnd, TodoSpan.class);
                    if (spans != null && spans.length == 1) {
                        int leadingMargin = spans[0].getLeadingMargin(true);
                        evt.setLocation((int) getPaint().measureText(lineText, 0, lineLength - 1) + getTotalPaddingLeft()
                                - getScrollX() + leadingMargin, touchY);
                        Logger.info("setLocationForLastPgTodoSpan success");
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("setLocationForLastPgTodoSpan error :: " + e.getMessage());
        }
    }

    private boolean isNegativeX(int touchX) {
        return touchX < 0;
    }

    /**
     * Compares against half of the line's right edge, not half the view width: a line ending at x
     * 600 counts as its right half for x above 300. False when there is no layout.
     */
    private boolean isRightHalf(int touchX, int cursorLine) {
        return getLayout() != null && touchX > getLayout().getLineRight(cursorLine) / 2.0f;
    }

    /**
     * Clicks the first ClickableSpan at the tapped offset. On the URL's last line the tap must lie
     * inside the line's height and left of the measured width of the text from line start to URL
     * end; on any earlier line of the URL every tap clicks. Errors are logged and give false.
     */
    private boolean clickUrlSpan(int cursorLine, int touchX, int touchY, int cursorPos) {
        try {
            Layout layout = getLayout();
            Editable editable = getText();
            ClickableSpan[] urlSpans = editable.getSpans(cursorPos, cursorPos, ClickableSpan.class);
            if (urlSpans.length != 0) {
                int urlStart = editable.getSpanStart(urlSpans[0]);
                int urlEnd = editable.getSpanEnd(urlSpans[0]);
                int startLine = layout.getLineForOffset(urlStart);
                int endLine = layout.getLineForOffset(urlEnd);
                if (cursorLine == endLine) {
                    if (layout.getLineTop(cursorLine) < touchY && layout.getLineBottom(cursorLine) > touchY && touchX < ((int) getPaint().measureText(editable.subSequence(layout.getLineStart(cursorLine), urlEnd).toString()))) {
                        urlSpans[0].onClick(this);
                        return true;
                    }
                } else if (cursorLine >= startLine && cursorLine < endLine) {
                    urlSpans[0].onClick(this);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("clickUrlSpan error :: " + e.toString());
        }
        return false;
    }

    /**
     * With taps at 0, 300 and 600 ms, the 300 ms tap is rejected (300 < 500) and the 600 ms tap is
     * accepted, since it is measured from the last accepted tap at 0.
     */
    private boolean isRapidTap() {
        if (System.currentTimeMillis() - lastTapTime < 500) {
            return true;
        }
        lastTapTime = System.currentTimeMillis();
        return false;
    }

    private boolean isTodoLine(int cursor) {
        ParagraphLayout paragraphLayout = getParagraphLayout();
        int line = paragraphLayout.getLineForOffset(cursor);
        Paragraph p = paragraphLayout.getParagraph(line);
        return hasTodoSpan(p);
    }

    private void insertNewlineAfterImage(CharSequence s, int start, int count) {
        int end = start + count;
        if (!"\n".equals(s.subSequence(start, end).toString())) {
            updatingText = true;
            try {
                if (forceNewLine) {
                    getText().insert(start, "\n");
                    setSelection(end + 1);
                } else if (end < length() && "\n".equals(s.subSequence(end, end + 1).toString())) {
                    if (isCursorAtImageLeft(end + 1)) {
                        getText().insert(start, "\n");
                        setSelection(end + 1);
                    } else if (isTodoLine(end + 1)) {
                        getText().insert(start, "\n");
                        setSelection(end + 1);
                    } else if (!hasVoiceSpan(start, end)) {
                        getText().insert(start, "\n").delete(end + 1, end + 2);
                        setSelection(end + 1);
                    } else {
                        setSelection(end + 1);
                    }
                } else {
                    getText().insert(start, "\n");
                    setSelection(end + 1);
                }
            } catch (Exception e) {
                Logger.error("dealImageRightChange error!!! " + e.getMessage());
            }
            updatingText = false;
        }
    }

    private void insertNewlineBeforeImage(CharSequence s, int start, int count) {
        int end = start + count;
        if (!"\n".equals(s.subSequence(start, end).toString())) {
            updatingText = true;
            try {
                if (forceNewLine) {
                    getText().insert(end, "\n");
                    setSelection(end);
                } else if (start > 0 && "\n".equals(s.subSequence(start - 1, start).toString())) {
                    if (isCursorAtImageRight(start - 1)) {
                        getText().insert(end, "\n");
                        setSelection(end);
                    } else if (isTodoLine(start - 1)) {
                        getText().insert(end, "\n");
                        setSelection(end);
                    } else if (start - 2 < 0 || hasVoiceSpan(start - 2, start)) {
                        setSelection(end);
                    } else {
                        getText().delete(start - 1, start).insert(end - 1, "\n");
                        setSelection(end - 1);
                    }
                } else {
                    getText().insert(end, "\n");
                    setSelection(end);
                }
            } catch (Exception e) {
                Logger.error("dealImageLeftChange error!!! " + e.getMessage());
            }
            updatingText = false;
        }
    }

    /**
     * Checks images only, on both sides of the replaced range, with the left side tested first.
     * forceNewLine is set only when existing text is replaced, not for a pure insertion.
     */
    private void markImageOrVoiceSide(int start, int count) {
        if (isCursorAtImageLeft(start + count)) {
            pendingLeftChange = true;
            if (count > 0) {
                forceNewLine = true;
            }
        } else if (isCursorAtImageRight(start)) {
            pendingRightChange = true;
            if (count > 0) {
                forceNewLine = true;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger.debug("Start: " + start + " after: " + after + " count: " + count);

        // Nothing is recorded while the executor is running a task, during the class's own edits,
        // or while illegal input is being removed.
        if (getExecutor() == null || getExecutor().executing || updatingText || !inputEnabled) {
            return;
        }
        // Must run before the text changes, because the image checks use the old offsets.
        markImageOrVoiceSide(start, count);

        // Insertions next to a voice clip are kept out of history.
        boolean isVoiceSide = isCursorAtVoiceSide(start + count) && after != 0;

        boolean allowHistory = !startVoiceText && !isVoiceSide && !deleteIllegalText && !illegalText && !removeVoiceSpanProcess;

        if (dropState == 1) {
            dropState++;
        } else if (dropState == 2) {
            dropState = 0;
            allowHistory = false;
        }

        Logger.debug("startVoiceText: " + startVoiceText + " isVoiceSide: " + isVoiceSide + " deleteIllegalText: " +
                deleteIllegalText + " isIllegalText: " + illegalText + " removeVoiceSpanProcess: " +
                removeVoiceSpanProcess);
        Logger.debug("allowHistory: " + allowHistory);

        // Snapshots the text before the change. Beside an image on the right, the recorded range
        // is one position longer, matching the newline that insertNewlineAfterImage adds.
        if (pendingRightChange && allowHistory) {
            postContentChange(copyEditable(getText()), start + count, start + after + 1);
        } else if (allowHistory) {
            postContentChange(copyEditable(getText()), start + count, start + after);
        }
        updateTodoSpans(start, start + count, after == 0);

        paragraphsDirty = true;
        dataChanged = true;
    }

    private void updateTodoSpans(int changeStart, int changeEnd,
                                 boolean beforeChangeApplied) {
        ParagraphLayout layout = getParagraphLayout();
        int startLine = layout.getLineForOffset(changeStart);
        int endLine = layout.getLineForOffset(changeEnd);
        firstTodoLine = startLine;
        for (int i = startLine; i <= endLine; i++) {
            Paragraph p = layout.getParagraph(i);
            TodoSpan[] spans = getText().getSpans(p.start(), p.end(),
                    TodoSpan.class);
            if (spans != null && spans.length > 0) {
                if (i == startLine && !cutting) {
                    todoLinePending = true;
                    todoChecked = spans[0].isChecked();
                }
                for (TodoSpan span : spans) {
                    span.removeFrom(getText());
                }
                // placeholder space of a trailing empty todo paragraph
                if (lastTodoPlaceholder && p.isLast() && p.length() == 1) {
                    char lastChar = getText().charAt(length() - 1);
                    if (lastChar == ' ') {
                        // A deletion touching the placeholder stops here, skipping any later
                        // paragraphs in the range.
                        if (beforeChangeApplied) {
                            leadingSpaceRemoval = false;
                            return;
                        }
                        if (changeEnd == length() - 1) {
                            leadingSpaceRemoval = true;
                        } else if (changeEnd == length()) {
                            trailingSpaceRemoval = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Logger.debug("" + editable);

        // deleteIllegalText is still true during this replace, so the nested beforeTextChanged
        // records no history for it.
        if (!inputEnabled && !ignoreTextChange) {
            inputEnabled = true;
            editable.replace(changeStart, changeStart + changeCount, "");
            deleteIllegalText = false;
        }

        // removeVoiceSpanProcess is held around the replace for the same reason: the removal of
        // the character before a voice span stays out of history.
        if (removeCharBeforeChange) {
            removeCharBeforeChange = false;
            removeVoiceSpanProcess = true;
            editable.replace(changeStart - 1, changeStart, "");
            removeVoiceSpanProcess = false;
        }

        // After a paste that leaves a range selected, the selection collapses to its end.
        if (pasting && getSelectionStart() != getSelectionEnd()) {
            setSelection(getSelectionEnd());
        }

        // These flags describe a single edit, so each is reset once the edit is complete.
        illegalText = false;

        cutting = false;

        pasting = false;

        ignoreTextChange = false;

        pendingLeftChange = false;
        pendingRightChange = false;
        forceNewLine = false;

        todoLinePending = false;
        todoChecked = false;

        paragraphsDirty = true;
        dataChanged = true;
    }

    /**
     * The flags are set before super runs, so the text callbacks of the paste or cut already see
     * them.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            pasting = true;
        } else if (id == android.R.id.cut) {
            cutting = true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        super.onSelectionChanged(start, end);
    }

    /**
     * Expects layout coordinates and returns null when no layout exists yet. The right half of a
     * line tests the character before the offset; the left half tests the one at it.
     */
    public VoiceSpan[] getVoiceSpansAt(int x, int y) {
        Layout layout = getLayout();
        Spanned spanned = getText();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int cursorPos = layout.getOffsetForHorizontal(line, x);
            return isRightHalf(x, line) ? spanned.getSpans(cursorPos > 0 ? cursorPos - 1 : 0, cursorPos > 0 ? cursorPos : 1, VoiceSpan.class) : spanned.getSpans(Math.max(cursorPos, 0), cursorPos > 0 ? cursorPos + 1 : 1, VoiceSpan.class);
        }
        return null;
    }

    /**
     * Screen Y of the touched voice span, built from the span's top plus the view's Y and the
     * status-bar height, minus padding and scroll.
     */
    private int voiceSpanTop;

    /**
     * Converts view coordinates to layout coordinates, returns a voice span only when exactly one
     * is found and the touch is inside its line, and stores its position for the long-press
     * callback.
     */
    private VoiceSpan checkVoiceArea(int x, int y) {
        Logger.debug("checkVoiceArea");
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();
        x += getScrollX();
        y += getScrollY();
        VoiceSpan[] spans = getVoiceSpansAt(x, y);
        VoiceSpan voiceSpan;
        int line = getLayout().getLineForVertical(y);
        if (spans.length == 1 && isTouchInLine(x, y, line)) {
            Logger.debug("touch area voiceSpans");

            voiceSpan = spans[0];
            voiceSpanLeft = voiceSpan.getLeft();
            voiceSpanTop = voiceSpan.getTop() - getTotalPaddingTop() - getScrollY() + (int) this.getY() + ScreenUtils.getStatusBarHeight(getContext());

            return spans[0];
        }
        return null;
    }

    /**
     * Same lookup as the release branch of onTouchEvent, including the RTL case where shifting the
     * touch by half the line leaves the offset unchanged.
     */
    public ImageSpan[] getImageSpansAt(int x, int y) {
        Layout layout = getLayout();
        Spanned spanned = getText();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int cursorPos = layout.getOffsetForHorizontal(line, x);
            int cursorLeftPos = layout.getOffsetForHorizontal(line, x - (getLayout().getLineRight(line) / 2.0f));
            return isRightHalf(x, line) ? ActivityUtils.isRtl() && cursorPos == cursorLeftPos ? spanned.getSpans(cursorPos > 0 ? cursorPos : 0, cursorPos > 0 ? 1 + cursorPos : 1, ImageSpan.class) : spanned.getSpans(cursorPos > 0 ? cursorPos - 1 : 0, cursorPos > 0 ? cursorPos : 1, ImageSpan.class) : spanned.getSpans(cursorPos > 0 ? cursorPos : 0, cursorPos > 0 ? cursorPos + 1 : 1, ImageSpan.class);
        }
        return null;
    }

    /**
     * Converts to layout coordinates and returns the image only when exactly one is found and the
     * touch is inside its line.
     */
    private ImageSpan checkImageArea(int x, int y) {
        Logger.debug("checkImageArea");
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();
        x += getScrollX();
        y += getScrollY();
        ImageSpan[] imageSpans = getImageSpansAt(x, y);
        int line = getLayout().getLineForVertical(y);
        if (imageSpans.length == 1 && isTouchInLine(x, y, line)) {
            Logger.debug("touch area imageSpan");
            return imageSpans[0];
        }
        return null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug("Start: " + start + " before: " + before + " count: " + count);

        if (!voiceText) {
            adjustVoiceNewline(start, before, count, s.toString());
        }
        if (voiceListener != null) {
            voiceListener.onEditTextChanged();
        }

        if (inputEnabled) {
            Logger.debug("onTextChanged ::");
            if (todoLinePending) {
                todoLinePending = false;
                updateTodoSpan(s, start, start + count);

            } else if (pendingLeftChange) {
                pendingLeftChange = false;
                insertNewlineBeforeImage(s, start, count);
            } else if (pendingRightChange) {
                pendingRightChange = false;
                insertNewlineAfterImage(s, start, count);
            }

            if (textChangeListener != null) {
                textChangeListener.onContentChanged();
            }

            paragraphsDirty = true;
            dataChanged = true;
        }
    }

    private void updateTodoSpan(CharSequence s, int start, int end) {
        try {
            ParagraphLayout layout = getParagraphLayout();
            if (voiceText) {
                firstTodoLine++;
            }
            Paragraph p = layout.getParagraph(firstTodoLine);
            boolean extraSpace = false;
            boolean isNewlineInput = s.subSequence(start, end).toString().equals("\n");
            if (isNewlineInput) {
                if (leadingSpaceRemoval) {
                    leadingSpaceRemoval = false;
                }
                TodoSpan newSpan = new TodoSpan(todoChecked);
                newSpan.applyTo(getText(), p.start(), p.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                updatingText = true;
                Paragraph p1 = layout.getParagraph(firstTodoLine + 1);

                VoiceSpan[] voiceSpans = getEditableText().getSpans(start, end + 1, VoiceSpan.class);
                if (p1.isLast() && p1.isEmpty()) {    // last paragraph and is empty
                    SpannableStringBuilder builder = new SpannableStringBuilder(" ");
                    TodoSpan span = new TodoSpan(false);
                    getText().append(span.applyTo(builder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                    setSelection(end);
                    extraSpace = true;
                    lastTodoPlaceholder = true;
                } else {
                    if (!pendingLeftChange && voiceSpans.length == 0) {
                        TodoSpan newSpan1 = new TodoSpan(false);
                        newSpan1.applyTo(getText(), p1.start(), p1.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                updatingText = false;
            } else {
                if (pendingLeftChange) {
                    updatingText = true;
                    getText().insert(end, "\n");
                    TodoSpan newSpan = new TodoSpan(todoChecked);
                    newSpan.applyTo(getText(), p.start(), end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    updatingText = false;
                } else if (p.isLast() && p.isEmpty() && !cutting) {    // last paragraph and is empty
                    updatingText = true;
                    SpannableStringBuilder builder = new SpannableStringBuilder(" ");
                    TodoSpan span = new TodoSpan(todoChecked);
                    getText().append(span.applyTo(builder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                    setSelection(length() - 1);
                    lastTodoPlaceholder = true;
                    updatingText = false;
                } else if (!cutting) {
                    TodoSpan newSpan = new TodoSpan(todoChecked);
                    newSpan.applyTo(getText(), p.start(), p.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // At most one space is removed: the one before the change start, or the last character
            // of the text. lastTodoPlaceholder then stays true only if this call appended a new
            // placeholder.
            if (trailingSpaceRemoval) {
                trailingSpaceRemoval = false;
                if (getText().charAt(start - 1) == ' ') {
                    updatingText = true;
                    getText().delete(start - 1, start);
                    updatingText = false;
                    lastTodoPlaceholder = extraSpace;
                }
            } else if (leadingSpaceRemoval) {
                leadingSpaceRemoval = false;
                if (getText().charAt(length() - 1) == ' ') {
                    updatingText = true;
                    getText().delete(length() - 1, length());
                    updatingText = false;
                    lastTodoPlaceholder = extraSpace;
                }
            }
            updateHint();
        } catch (Exception e) {
            Logger.error("updateTodoSpan error :: ");
            e.printStackTrace();
        }
    }

    /**
     * Clears the hint outside SHOW mode; in SHOW mode the hint is left as it is.
     */
    public void updateHint() {
        if (getMode() != EditMode.SHOW) {
            setHint("");
        }
    }

    /**
     * Wraps the keyboard connection so soft-keyboard deletes go through deleteKeyFromConnection,
     * just as the hardware delete key does in onKeyDown.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection input = super.onCreateInputConnection(outAttrs);
        return new DeleteInterceptConnection(input, true);
    }

    // Shows a toast when more text is entered into a note that is already at the length limit
    private CharSequence filterTooLong(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // enableRender needs the note to hold 20000 characters already, a non-empty source under
        // 20000 and focus.
        boolean enableRender = length() >= 20000 && end > 0 && end < 20000 && hasFocus();
        // The toast shows only when enableRender holds and no executor task is running. Returning
        // null keeps the input as given; the LengthFilter does the cutting.
        if ((enableRender || !inputEnabled && !ignoreTextChange) && enableRender && !getExecutor().executing) {
            ToastUtils.show(getContext(), getResources().getString(R.string.note_too_long));
        }
        return null;
    }

    /**
     * Wraps the snapshot and range in a ContentChangeTask under the key "edittext_content" and
     * runs it on the executor, the same executor whose executing flag beforeTextChanged checks.
     */
    public void postContentChange(Spannable data, int start, int count) {
        ContentChangeTask task = new ContentChangeTask(this, "edittext_content", data, start, count);
        getExecutor().execute(task);
    }

    public void toggleTodoOnSelection() {
        ParagraphLayout paragraphLayout = getParagraphLayout();
        SelectionParagraph selection = new SelectionParagraph(this);
        int startLine = paragraphLayout.getLineForOffset(selection.start());
        int endLine = selection.isEmpty() ? startLine : paragraphLayout
                .getLineForOffset(selection.end() - 1);
        boolean hasTodoSpans = true;
        List<Paragraph> editParagraphs = new ArrayList<>(endLine - startLine
                + 1);
        List<TodoSpan> todoSpans = new ArrayList<>();

        for (int i = startLine; i <= endLine; i++) {
            Paragraph p = paragraphLayout.getParagraph(i);
            ImageSpan[] imageSpans = getText().getSpans(p.start(), p.end(), ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                continue;
            }
            TodoSpan[] spans = getText().getSpans(p.start(), p.end(), TodoSpan.class);
            if (spans != null && spans.length > 0) {
                Collections.addAll(todoSpans, spans);
            } else {
                hasTodoSpans = false;
            }
            editParagraphs.add(p);
        }
        if (hasTodoSpans) {
            removeTodoSpans(todoSpans);
        } else {
            removeTodoSpans(todoSpans);
            ensureTodoSpans(editParagraphs);
        }
        Selection.setSelection(getText(), selection.end());
    }

    private void removeTodoSpans(List<TodoSpan> spans) {
        if (spans != null && spans.size() > 0) {
            for (TodoSpan span : spans) {
                span.removeFrom(getText());
            }
        }
    }

    public boolean hasTodoSpan(Paragraph line) {
        TodoSpan[] spans = getText().getSpans(line.start(), line.end(),
                TodoSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Skips paragraphs with a voice clip or holding a clip's transcribed text; an empty last
     * paragraph gets an appended placeholder space instead.
     */
    private void ensureTodoSpans(List<Paragraph> paragraphs) {
        for (Paragraph p : paragraphs) {
            if (getText().getSpans(p.start(), p.end(),
                    VoiceSpan.class).length != 0 || isVoiceTextParagraph(p)) {
                continue;
            }
            if (p.isLast() && p.isEmpty()) {
                SpannableStringBuilder builder = new SpannableStringBuilder(" ");
                TodoSpan span = new TodoSpan(false);
                getText().append(span.applyTo(builder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
                lastTodoPlaceholder = true;
            } else {
                TodoSpan span = new TodoSpan(false);
                span.applyTo(getText(), p.start(), p.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Rebuilds only when nothing is cached yet or an edit set paragraphsDirty; the lock on this
     * guards the cached instance.
     */
    public ParagraphLayout getParagraphLayout() {
        synchronized (this) {    // for paragraphs cached thread safety
            if (cachedParagraphLayout == null
                    | paragraphsDirty) {
                cachedParagraphLayout = new ParagraphLayout(getText());
                paragraphsDirty = false;
            }
            return cachedParagraphLayout;
        }
    }

    /**
     * Looks for a voice span in the two characters before the paragraph, where a clip and its
     * newline sit, and compares the paragraph without its trailing newline to the span's voice
     * text. Example: in "￼\nhello", the paragraph at 2 matches a clip whose text is "hello".
     */
    private boolean isVoiceTextParagraph(Paragraph paragraph) {
        VoiceSpan[] spans = getText().getSpans(paragraph.start() - 2, paragraph.start(), VoiceSpan.class);
        if (spans.length > 0) {
            String text = spans[0].getVoiceText();
            if (text != null && !text.equals("")) {
                if (paragraph.start() + text.length() > getText().toString().length()) {
                    return false;
                }
                String paraText = getText().toString().substring(paragraph.start(), paragraph.end());
                if (paraText.endsWith("\n")) {
                    paraText = paraText.substring(0, paraText.length() - 1);
                }
                return paraText.equals(text);
            }
        }
        return false;
    }

    /**
     * Forwards soft-keyboard deletes unless deleteKeyFromConnection handles them; when it does,
     * the requested lengths are ignored.
     */
    private class DeleteInterceptConnection extends InputConnectionWrapper {
        public DeleteInterceptConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            SelectionParagraph selection = new SelectionParagraph(NotesEditText.this);
            if (deleteKeyFromConnection(NotesEditText.this, selection)) return true;
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Held during the removal of the character before a voice span, keeping that edit out of
     * history.
     */
    private boolean removeVoiceSpanProcess = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SelectionParagraph selection = new SelectionParagraph(this);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (deleteKeyFromConnection(this, selection)) return true;
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                // Forward delete with a bare cursor at the end of the text is swallowed.
                if (selection.isEmpty() && selection.start() == getEditableText().length()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Vertical arrows are always consumed once a layout exists, even on the first or
                // last line.
                if (moveCursorVertically(0)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (moveCursorVertically(1)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Left from just after an image jumps two characters back, over the image and the
                // character before it; at offset 1 the key is swallowed without moving.
                if (selection.isEmpty()) {
                    if (isCursorAtImageRight(selection.start())) {
                        if (selection.start() > 1) {
                            setSelection(selection.start() - 2);
                        }
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Right at the end of the text is swallowed. With the character after the next one
                // an image, the cursor jumps two ahead, so in "ab\n￼" it goes from 2 to 4.
                if (getSelectionEnd() == length()) return true;
                if (selection.isEmpty()) {
                    if (selection.start() + 1 < length()) {
                        if (isCursorAtImageLeft(selection.start() + 1)) {
                            setSelection(selection.start() + 2);
                            return true;
                        }
                    }
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by onKeyDown and the input connection. Each branch that edits records its own
     * snapshot and holds updatingText, since beforeTextChanged skips edits made under that flag.
     * It returns true when the delete was handled here; false, also after a logged error, lets the
     * normal delete run.
     */
    private static boolean deleteKeyFromConnection(NotesEditText _this, SelectionParagraph selection) {
        try {
            if (_this.length() > 0 && _this.length() == selection.start()) {
                char lastChar = _this.getText().charAt(_this.length() - 1);
                if (lastChar == ' ' && _this.lastTodoPlaceholder) {
                    if (_this.length() == 1 || _this.getText().charAt(_this.length() - 2) == '\n') {
                        TodoSpan[] spans = _this.getText().getSpans(_this.length() - 1, _this.length(), TodoSpan.class);
                        if (spans != null && spans.length > 0) {
                            _this.setSelection(_this.length() - 1);
                            return true;
                        }
                    }
                }
            }
            Paragraph p = _this.getParagraphLayout().getParagraphForOffset(selection.start());
            if (p != _this.getParagraphLayout().getParagraphForOffset(selection.end())) {
                _this.cutting = true;
            }
            if (p.start() == selection.start()) {
                boolean cursor = selection.isEmpty();
                boolean selectAll = selection.start() == 0 && selection.end() == _this.length();
                boolean emptyParagraph = p.start() == p.end();

                if ((cursor || selectAll) && !emptyParagraph) {
                    TodoSpan[] spans = _this.getText().getSpans(p.start(), p.end(),
                            TodoSpan.class);
                    if (spans != null && spans.length > 0) {
                        _this.postContentChange(new SpannableStringBuilder(_this.getText()), selection.start(), selection.start());
                        spans[0].removeFrom(_this.getText());
                        if (_this.textChangeListener != null) {
                            _this.textChangeListener.onContentChanged();
                        }
                        _this.updateHint();
                        _this.dataChanged = true;
                        Logger.info("KEYCODE_DEL remove todoSpan");
                        return cursor;
                    }
                }
            }

            // Backspace right before an image never joins the image to the previous line: a
            // newline before it only moves the cursor, and any other character is replaced by a
            // newline.
            if (selection.start() > 0 && _this.isCursorAtImageLeft(selection.start())) {
                _this.postContentChange(_this.copyEditable(_this.getText()), selection.start(),
                        selection.start() - 1);
                _this.updatingText = true;
                if (_this.getText().charAt(selection.start() - 1) == '\n') {
                    _this.setSelection(selection.start() - 1);
                } else {
                    _this.getText().replace(selection.start() - 1, selection.start(), "\n");
                    _this.setSelection(selection.start() - 1);
                }
                _this.updatingText = false;
                return true;
            }

            // Backspace just after the newline that follows an image: an empty paragraph loses
            // that newline. Otherwise the selected range is deleted and the cursor lands before
            // the newline; in "￼\nabc" at 2 the cursor just moves to 1.
            if (selection.start() > 0 && _this.isCursorAtImageRight(selection.start() - 1) &&
                    _this.getText().charAt(selection.start() - 1) == '\n') {
                _this.updatingText = true;
                _this.postContentChange(_this.copyEditable(_this.getText()),
                        selection.start(), selection.start() - 1);
                if (_this.getParagraphLayout().getParagraphForOffset(selection.start()).isEmpty()) {
                    _this.getText().delete(selection.start() - 1, selection.start());
                } else {
                    _this.getText().delete(selection.start(), selection.end());
                }
                _this.setSelection(selection.start() - 1);
                _this.updatingText = false;
                return true;
            }
        } catch (Exception e) {
            Logger.error("KEYCODE_DEL error!!! " + e.getMessage());
        }
        return false;
    }

    /**
     * Rebuilds the payload as plain text of the first clip item with every U+FFFC removed; the
     * image and voice checks key on that character. If anything fails, such as an item without
     * text, the original payload goes to super unchanged.
     */
    @Override
    public ContentInfo performReceiveContent(ContentInfo payload) {
        try {
            ClipData newClipData = ClipData.newPlainText(null, payload.getClip().getItemAt(0).getText().toString().replace("\ufffc", ""));
            payload = new ContentInfo.Builder(newClipData, 1)
                    .setFlags(1).build();
        } catch (Exception e) {
            Logger.debug(e.getMessage());
        }
        return super.performReceiveContent(payload);
    }

    private boolean hasImageSpan(int start, int end) {
        ImageSpan[] imageSpans = getText().getSpans(start, end, ImageSpan.class);
        return imageSpans != null && imageSpans.length > 0;
    }

    private boolean hasVoiceSpan(int start, int end) {
        VoiceSpan[] voiceSpans = getText().getSpans(start, end, VoiceSpan.class);
        return voiceSpans != null && voiceSpans.length > 0;
    }


    /**
     * Direction 0 moves up and any other value moves down. A selection collapses to its start or
     * end. A cursor moves to the same horizontal spot on the adjacent line, or to that line's
     * start when the two lines have different paragraph directions. Once a layout exists it
     * returns true, so super never moves the cursor.
     */
    private boolean moveCursorVertically(int direction) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        Layout layout = getLayout();
        if (layout == null) return false;
        if (start != end) {
            int max = Math.max(start, end);
            int min = Math.min(start, end);
            if (direction == 0) {
                setSelection(min);
            } else {
                setSelection(max);
            }
            if (min == 0) {
                length();
            }
        } else {
            int line = layout.getLineForOffset(end);
            if (direction == 0) {
                if (line > 0) {
                    int parDir = layout.getParagraphDirection(line);
                    int nextParDir = layout.getParagraphDirection(line - 1);
                    setSelection(parDir == nextParDir ? layout.getOffsetForHorizontal(line - 1, layout.getPrimaryHorizontal(end)) : layout.getLineStart(line - 1));
                }
            } else if (line < layout.getLineCount() - 1) {
                int parDir = layout.getParagraphDirection(line);
                int nextParDir = layout.getParagraphDirection(line + 1);
                setSelection(parDir == nextParDir ? layout.getOffsetForHorizontal(line + 1, layout.getPrimaryHorizontal(end)) : layout.getLineStart(line + 1));

            }
        }
        return true;
    }

    /**
     * View-local bounds grown by margin on every side, so small overshoots still count as inside.
     */
    private boolean isWithinBounds(float x, float y, float margin) {
        return x >= -margin && y >= -margin && x < ((float) (getRight() - getLeft())) + margin && y < ((float) (getBottom() - getTop())) + margin;
    }

    /**
     * Limits a scroll step to the range 0..maxScrollY, where maxScrollY is the layout height minus
     * the visible height. With scrollY 100, a delta of -150 becomes -100; text that fits the view
     * gives 0.
     */
    private int clampScroll(int deltaY) {
        int scrollY = getScrollY();
        int availableHeight = (getHeight() - getCompoundPaddingTop()) - getCompoundPaddingBottom();
        int documentHeight = getLayout().getHeight();
        int maxScrollY = documentHeight - availableHeight;
        if (maxScrollY <= 0) {
            return 0;
        }
        if (deltaY < 0 && scrollY + deltaY < 0) {
            return -scrollY;
        }
        if (deltaY > 0 && scrollY + deltaY > maxScrollY) {
            return maxScrollY - scrollY;
        }
        return deltaY;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean change) {
        this.dataChanged = change;
    }

    /**
     * The flag lasts for a single edit: afterTextChanged resets it.
     */
    public void setIgnoreTextChange(boolean ignoreTextChange) {
        this.ignoreTextChange = ignoreTextChange;
    }

    public boolean getIsImageEditIng() {
        return imageEditing;
    }

    /**
     * Same image tests as markImageOrVoiceSide: an image right after start + count or right before
     * start.
     */
    public boolean isCursorBesideImage(int start, int count) {
        return isCursorAtImageLeft(count + start) || isCursorAtImageRight(start);
    }

    public void setIsImageEditing(boolean isImageEdit) {
        imageEditing = isImageEdit;
    }

    /**
     * True only when the character at the offset is U+FFFC and it carries an ImageSpan; offsets at
     * or past the end give false.
     */
    public boolean isCursorAtImageLeft(int cursor) {
        boolean r = false;
        try {
            int len = length();
            if (len > cursor) {
                char c = getText().charAt(cursor);
                r = c == '\ufffc'
                        && hasImageSpan(cursor, cursor + 1);
            }
        } catch (Exception e) {
            Logger.error("cursorAtImageLeft error !!! " + e.getMessage());
        }
        return r;
    }

    /**
     * Same test on the character before the offset; offset 0 gives false.
     */
    public boolean isCursorAtImageRight(int cursor) {
        boolean r = false;
        if (cursor > 0) {
            try {
                int len = length();
                if (len > cursor - 1) {
                    char c = getText().charAt(cursor - 1);
                    r = c == '\ufffc'
                            && hasImageSpan(cursor - 1, cursor);
                }
            } catch (Exception e) {
                Logger.error("cursorAtImageRight error !!! " + e.getMessage());
            }
        }
        return r;
    }

    /**
     * True when a voice span's U+FFFC sits at the offset or just before it.
     */
    public boolean isCursorAtVoiceSide(int cursor) {
        boolean r1 = false;
        boolean r2 = false;
        try {
            int len = length();
            if (len > cursor) {
                char c = getText().charAt(cursor);
                r1 = c == '\ufffc'
                        && hasVoiceSpan(cursor, cursor + 1);
            }
        } catch (Exception e) {
            Logger.error("cursorAtVoiceLeft error !!! " + e.getMessage());
        }
        if (cursor > 0) {
            try {
                int len = length();
                if (len > cursor - 1) {
                    char c = getText().charAt(cursor - 1);
                    r2 = c == '\ufffc'
                            && hasVoiceSpan(cursor - 1, cursor);
                }
            } catch (Exception e) {
                Logger.error("cursorAtVoiceRight error !!! " + e.getMessage());
            }
        }
        return r1 || r2;
    }

    /**
     * True when the paragraph at the offset holds the transcribed text of the voice clip before
     * it; errors give false.
     */
    public boolean isCursorAtVoiceText(int cursor) {
        try {
            ParagraphLayout paragraphLayout = getParagraphLayout();
            Paragraph p = paragraphLayout.getParagraphForOffset(cursor);
            return isVoiceTextParagraph(p);
        } catch (Exception e) {
            Logger.error("cursorAtVoiceTextSide error !!!" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // A drop arms dropState for beforeTextChanged; a drop that is not plain text also keeps
        // its first item's URI.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            dropState = 1;
            if (event.getClipData() == null || event.getClipData().getDescription() == null) {
                Logger.error("dropped ClipData is null");
                return true;
            }
            if (event.getClipData().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                Logger.debug("dropped text plain"); else {
                Logger.debug("dropped other type");
                draggedUri = event.getClipData().getItemAt(0).getUri();
            }
        }

        // The listener gets that URI at drag end (null for a text drop or no drop), and it is then
        // cleared; super still handles every drag event.
        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            if (dropListener != null)
                dropListener.onDropFinished(draggedUri);
            draggedUri = null;
        }

        return super.onDragEvent(event);
    }

    /**
     * Snapshot handed to the history task, so later edits do not change the recorded state.
     */
    public Editable copyEditable(Editable editable) {
        return new SpannableStringBuilder(editable);
    }

    /**
     * Keeps the next edit out of history; afterTextChanged clears it.
     */
    public void setIllegalText(boolean illegalText) {
        this.illegalText = illegalText;
    }

    public void setNoteEditListener(NoteEditListener listener) {
        this.noteEditListener = listener;
    }

    public void setNoteEditVoiceListener(NoteEditVoiceListener listener) {
        this.voiceListener = listener;
    }

    public void setOnDropFinishListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * While true, edits record no undo history.
     */
    public void setStartVoiceText(boolean startVoiceText) {
        this.startVoiceText = startVoiceText;
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setVoiceText(boolean voiceText) {
        this.voiceText = voiceText;
    }

    public NotesEditText(Context context) {
        this(context, null);
    }

    /**
     * inputFilters must be built before setupEditor, which applies them.
     */
    public NotesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputFilters = new InputFilter[]{this::filterTooLong, new InputFilter.LengthFilter(20000)};
        firstTodoLine = 0;
        todoLinePending = false;
        todoChecked = false;
        setupEditor(context);
    }

    /**
     * Delegates with a default style resource of 0.
     */
    public NotesEditText(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public NotesEditText(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inputFilters = new InputFilter[]{this::filterTooLong, new InputFilter.LengthFilter(20000)};
        firstTodoLine = 0;
        todoLinePending = false;
        todoChecked = false;
        setupEditor(context);
    }

    public interface TextChangeListener {
        void onContentChanged();
    }

    /**
     * Receives the URI of a non-text drop, or null, once the drag ends.
     */
    public interface OnDropListener {
        void onDropFinished(Uri u);
    }

    public interface NoteEditListener {
        void onExitImageEditing();

        void onImageLongClick(ImageSpan imageSpan);

        void onTodoClick(TodoSpan tSpan);

        void onImageClick(ImageSpan imageSpan);
    }

    /**
     * x and y of onVoiceLongClick are the span position computed in checkVoiceArea;
     * onEditTextChanged fires on every text change.
     */
    public interface NoteEditVoiceListener {
        void onVoiceLongClick(VoiceSpan voice, NotesEditText editText, float x, float y);

        void onEditTextChanged();

        void onVoiceClick(VoiceSpan voice, NotesEditText editText);
    }
}
