/*
 * Edits a note body whose to-do checkboxes, images, voice clips and drawings live as spans, and
 * keeps them consistent through typing, deletion, cut, paste, drag and taps. A TextWatcher drives
 * each edit. beforeTextChanged records undo history, notes which side of an embedded span the edit
 * touches, and strips to-do spans from the affected paragraphs. onTextChanged re-applies those
 * spans or inserts line breaks, and afterTextChanged enforces a length limit and clears the
 * per-edit flags. Hardware and input-method backspace share one chain of deletion helpers. Touch,
 * stylus and drag positions are mapped to layout offsets to find spans, then handed to
 * host-supplied listeners.
 */
package com.syteza.notes.main.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.draganddrop.DropHelper;

import com.lenovo.api.stylusdraw.DoodleInputView;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.paragraph.Paragraph;
import com.syteza.notes.main.ui.edit.paragraph.ParagraphLayout;
import com.syteza.notes.main.ui.edit.paragraph.Selection;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.RefreshSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.ui.edit.undoredo.NoteCommand;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.utils.ContextHelper;
import com.syteza.notes.main.utils.ContextHelperKt;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImeUtilsKt;
import com.syteza.notes.main.utils.KeyguardToast;
import com.syteza.notes.main.utils.SystemPropertiesUtil;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.CustomizeDropHelper;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.utils.dragdrop.DragChangeFragmentState;
import com.syteza.notes.main.utils.dragdrop.LocalDragData;
import com.syteza.notes.main.widget.rich.ClickImageSpan;
import com.syteza.notes.main.widget.rich.ClickReplacementSpan;
import com.syteza.notes.main.widget.rich.LongClickLinkMovementMethod;
import com.syteza.notes.main.widget.rich.SpanClickListener;
import com.syteza.notes.main.widget.rich.TodoSpanClickListener;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.FastClickUtil;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ResUtils;
import com.syteza.notes.utils.VibratorHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NotesEditText is the body EditText for NoteEdit activity.
 */
public class NotesEditText extends BaseEditText implements KeyEvent.Callback, TodoSpanClickListener {

    /**
     * Single newline. It is compared against inserted text to tell an Enter keystroke from other
     * input, and it is inserted to push typed text off the line of an embedded span.
     */
    private static final String ENTER = "\n";

    /**
     * Built in initGestureDetectorListener. onTouchEvent feeds it each event before the
     * superclass, and a true result skips the superclass handling.
     */
    private GestureDetector mGestureDetector;

    /**
     * Drop listener returned by CustomizeDropHelper in onFinishInflate. onDragEvent forwards
     * events to it only while fromOut is set, that is while the dragged data belongs to a
     * different note.
     */
    private View.OnDragListener onDragListener;

    /**
     * To-do span on the line under the last ACTION_DOWN. When the touch lands on its checkbox
     * drawable, the span handles the click and the field is cleared.
     */
    private TodoSpan mTodoSpan;
    /**
     * Trailing placeholder bookkeeping. A lone space is appended as the last paragraph so that an
     * empty final to-do line has a character to carry its span, and appendSpaceHolder records that
     * this space exists. The two remove flags are set in removeTodoSpanForSelectedParagraphs
     * before an insertion. They tell updateTodoSpan to delete the placeholder either just before
     * the new text or at the end of the text.
     */
    private boolean removeFrontSpaceHolder;
    private boolean removeBehindSpaceHolder;
    private boolean appendSpaceHolder;
    /**
     * Index of the first paragraph touched by the current edit, captured before the change.
     * updateTodoSpan uses it to find where the to-do span goes back.
     */
    private int editParagraphIndex;

    /**
     * ACTION_DOWN position. ACTION_MOVE measures the pointer's travel from here when deciding
     * whether an image long press has become a drag.
     */
    private float mLastX;
    private float mLastY;
    private boolean mIsMoving;

    /**
     * When true, beforeTextChanged returns before any history, side detection or to-do stripping,
     * so programmatic inserts and deletes are not treated as user input. afterTextChanged resets
     * it to false as its last step, so a value set during an edit lasts until that edit completes.
     */
    public boolean ignoreTextChanged = false;

    /**
     * Selection range taken in onLongPress. performLongClick hands it to the drag helper, so a
     * long-press drag works on the range that was selected at press time.
     */
    private int longPressStart;
    private int longPressEnd;
    private long lastUpdateStateTime = 0;
    /**
     * Set by performLongClick and cleared on each ACTION_DOWN and in batchUpdateTodoSpans. While
     * it is set, removeTodoSpanForSelectedParagraphs leaves to-do spans in place and does not flag
     * the edit as a to-do edit, so text moved by a long-press drag keeps its checkboxes.
     */
    private boolean isLongClickDrag;

    /**
     * Host callback for text changes that also supplies the note identity. While no listener is
     * set, getNoteID returns null and getNoteInfoUUID returns an empty string.
     */
    public interface TextChangeListener {
        void onTextChanged();

        String getNoteInfoUUID();

        Long getNoteID();
    }

    private TextChangeListener mTextChangeListener;

    public void setTextChangeListener(TextChangeListener listener) {
        this.mTextChangeListener = listener;
    }

    /**
     * Per-edit markers for cut and paste, cleared in afterTextChanged. isCut is also set by
     * deleteKeyAction when a backspace selection spans paragraphs; while it is set, updateTodoSpan
     * neither appends a placeholder nor re-applies a to-do span. isPaste makes afterTextChanged
     * collapse any remaining selection to its end.
     */
    private boolean isCut = false;
    private boolean isPaste = false;

    /**
     * Start offset of the most recent change, stored by inputBlocker. afterTextChanged deletes the
     * character at preInputStart - 1 when removeVoiceSpan is set, so inputBlocker must have run
     * for that edit first, because the boxed value starts as null.
     */
    private Integer preInputStart = null;

    /**
     * While false, beforeTextChanged returns early, and onTextChanged skips span repair and
     * listener notification. afterTextChanged sets it back to true when the text exceeds the limit
     * or when voice text is not being shown.
     */
    private boolean allowEdit = true;
    /**
     * Blocks history recording while set. afterTextChanged clears it in the same step that
     * re-enables editing.
     */
    private boolean deleteIllegalText = false;

    /**
     * Side flags for the edit in progress, set in beforeTextChanged by checkForEditImageSide and
     * checkForGraffitiSide. Right means the character before the change is an image or drawing;
     * Left means the character after the replaced range is one. onTextChanged picks
     * dealImageRightChange or dealImageLeftChange from them, and afterTextChanged clears all of
     * them.
     */
    private boolean isEditImageLeft;
    private boolean isEditImageRight;

    private boolean isEditGraffitiLeft;
    private boolean isEditGraffitiRight;

    /**
     * Set alongside a side flag when the edit replaces existing characters (count > 0). It makes
     * the side handlers add a separating newline.
     */
    private boolean isEditMultiText;

    /**
     * Set in beforeTextChanged when the first edited paragraph carried a to-do span, together with
     * that span's checked state. onTextChanged then hands the edit to updateTodoSpan, which
     * recreates the checkbox in the same state.
     */
    private boolean isEditTodoSpan;
    private boolean isEditTodoSpanChecked;
    /**
     * Voice and filtered-input flags. If startVoiceText, isIllegalText or removeVoiceSpanProcess
     * is set, beforeTextChanged skips addHistory. isVoiceText also disables inputBlocker and
     * shifts the paragraph that updateTodoSpan targets by one. isIllegalText and isShowVoiceText
     * are cleared in afterTextChanged.
     */
    private boolean isIllegalText = false;
    private boolean isVoiceText = false;
    private boolean startVoiceText = false;
    private boolean isShowVoiceText = false;
    private boolean removeVoiceSpan = false;
    private boolean removeVoiceSpanProcess = false;

    /**
     * Set when an image long click reaches the image listener. The host reads and resets it
     * through getIsImageEditIng and setIsImageEditing.
     */
    private boolean mIsImageEditing;
    /**
     * Depth counter around the body of onTextChanged. Edits made inside onTextChanged fire
     * beforeTextChanged again while the counter is above zero, and addHistory records only at
     * zero. A repair such as an inserted newline therefore does not add its own undo entry.
     */
    private AtomicInteger modifyByProgramCounter = new AtomicInteger(0);
    private boolean mIsLongClicking = false;
    /**
     * Image and voice spans found under the pointer at ACTION_DOWN or on a secondary-button press.
     * ACTION_MOVE uses the image one to start a drag.
     */
    private ImageSpan mLongClickImageSpan;
    private VoiceSpan mLongClickVoiceSpan;
    /**
     * Position of the last voice span found by checkVoiceArea. The y value is offset by scroll,
     * top padding, the view's own y and the status bar height.
     */
    private int voiceX;
    private int voiceY;
    private int x;
    private int y;
    private PicLongClickPop mPicLongClickPop;
    private NoteTitleText mNoteTitleText;
    /**
     * While true, performLongClick declines the long click and returns false. ACTION_MOVE clears
     * it before starting an image drag.
     */
    private boolean enableLongClick = false;
    /**
     * True from ACTION_DRAG_ENTERED to ACTION_DRAG_ENDED when the dragged data belongs to another
     * note. While set, drag events are also routed to onDragListener.
     */
    private boolean fromOut = false;
    /**
     * Keeps ACTION_MOVE from calling performLongClick more than once per gesture. It is reset on
     * ACTION_DOWN.
     */
    private boolean alreadyPerformLongClick = false;
    private int mOriginalMinHeight = 0;
    private int mAddMinHeight = 0;
    /**
     * Line count seen by the last afterTextChanged. It is -1 until the first change; on that
     * change the listener is told the previous count was -1 and the minimum height is left alone.
     */
    private int mCurContentLine = -1;
    /**
     * Text length saved by sectionGraffitiSpans before a selection delete, backspace or undo/redo.
     * afterTextChanged reports a drawing deletion at the cursor when the text is now shorter.
     */
    private int mCurTextLength = 0;

    private NotesEditTextContentLineChangedListener mContentChangedListener;
    private NotesEditTextGraffitiSpanListener mGraffitiSpanListener;
    /**
     * Drawings inside the selection at the last sectionGraffitiSpans call, passed to the graffiti
     * span listener.
     */
    private EmptyGraffitiSpan[] mSelectionGraffitiSpans = null;

    /**
     * Offset chosen by updateCursorBySpan for a stylus touch near a span. While it is not -1,
     * getOffsetForPosition returns it instead of hit-testing. It is cleared on ACTION_UP or
     * ACTION_CANCEL in T_MODE.
     */
    private int index = -1;
    private GraffitiListener mGraffitiListener;

    public void setGraffitiListener(GraffitiListener graffitiListener) {
        this.mGraffitiListener = graffitiListener;
    }

    private NoteEditImageListener mEditImageListener;

    public void setNoteEditListener(NoteEditImageListener listener) {
        this.mEditImageListener = listener;
    }

    private NoteEditVoiceListener mNoteEditVoiceListener;

    public void setNoteEditVoiceListener(NoteEditVoiceListener listener) {
        this.mNoteEditVoiceListener = listener;
    }

    /**
     * Counts ImageSpan objects across the whole text. onReceiveContent compares the count with 10
     * to refuse another image.
     */
    public int getImageCount() {
        Editable edit = getText();
        ImageSpan[] imageSpans = edit.getSpans(0, edit.length(), ImageSpan.class);
        if (imageSpans == null) return 0;
        return imageSpans.length;
    }

    public void setIllegalText(boolean isIllegalText) {
        this.isIllegalText = isIllegalText;
    }

    public void setShowVoiceText(boolean isShowVoiceText) {
        this.isShowVoiceText = isShowVoiceText;
    }

    public void setVoiceText(boolean isVoiceText) {
        this.isVoiceText = isVoiceText;
    }

    public void setStartVoiceText(boolean isStartVoiceText) {
        this.startVoiceText = isStartVoiceText;
    }

    public interface NoteEditImageListener {
        void onCheckChanged(TodoSpan span);

        void onImageClicked(ImageSpan span);

        void onImageLongClicked(ImageSpan span);

        void onImageEditCancel();
    }

    public interface NoteEditVoiceListener {
        void onVoiceClicked(VoiceSpan span, NotesEditText editText);

        void onVoiceLongClicked(VoiceSpan span, NotesEditText editText, float x, float y);

        void stopCurrentVoice();

        void stopRecordVoice();

        void dismissVoicePop();
    }

    public interface OnDropFinishListener {
        void onDropFinish();

        String getGraffitiFolder();

        String getVoiceFolder();

        void onReceiveContent(ClipData.Item item, boolean isPlainText);
    }

    private OnDropFinishListener mDropFinishListener;

    public void setOnDropFinishListener(OnDropFinishListener dropFinishListener) {
        this.mDropFinishListener = dropFinishListener;
    }


    /**
     * Watches for size changes after layout. The content width nw is the view width minus
     * horizontal padding, for example 1080 - 48 - 48 = 984. When nw differs from the stored image
     * maximum, image bounds and drawing placeholders are resized and a new layout is requested.
     * After a width or height change, the drawing tops are recomputed in a posted runnable, after
     * the current layout callback returns.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int nw = getWidth() - getPaddingLeft() - getPaddingRight();
            int nh = getHeight();
            boolean changedW = nw != ImageEditHelper.getImageSpanMax();
            boolean changedH = nh != mHeight;
            if (nw > 0 && changedW) {
                Logger.d(".........GlobalLayout..........");
                ImageEditHelper.updateImageSpanMaxMin(nw, getActivity());
                updateEmptySpanHeight();
                requestLayout();
            }
            if ((nw > 0 && changedW) || (nh > 0 && changedH)) {
                mHeight = nh;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGraffitiListener != null) {
                            mGraffitiListener.updateGraffitiTop(getEditableText(), getLayout());
                        }
                    }
                });

            }
        }
    };

    /**
     * Two movement methods, swapped by enableMovement and disableMovement. afterTextChanged
     * switches back to the link-aware one once the text is non-empty while the key method is
     * installed.
     */
    private final LongClickLinkMovementMethod movement = new LongClickLinkMovementMethod(this);
    private final ArrowKeyMovementMethod keyMovementMethod = new ArrowKeyMovementMethod();

    /**
     * Asks every drawing placeholder to recompute its own height. It is called when the content
     * width changes.
     */
    public void updateEmptySpanHeight() {
        Editable edit = getText();
        int len = getText().length();
        EmptyGraffitiSpan[] spans = edit.getSpans(0, len, EmptyGraffitiSpan.class);
        if (spans == null || spans.length < 1) {
            return;
        }
        for (EmptyGraffitiSpan span : spans) {
            span.updateHeightWhenSizeChange();
        }
    }

    /**
     * Resizes drawing placeholders after the view changes size. Type 1 spans scale their inner
     * height with the width and keep the two divisionHeight margins fixed. For example, height 520
     * with divisionHeight 10 and a width change from 1000 to 1500 gives round(500 * 1500 / 1000) +
     * 20 = 770. These spans are skipped while in use or when oldw is 0, which avoids dividing by
     * zero. Type 0 spans are capped to the new view height.
     */
    public void updateEmptySpanHeight(int oldw, int oldh, int width, int height) {
        Editable edit = getText();
        int len = getText().length();
        EmptyGraffitiSpan[] spans = edit.getSpans(0, len, EmptyGraffitiSpan.class);
        if (spans == null || spans.length < 1) {
            return;
        }
        Logger.d("newW = " + width + ", newH = " + height);
        Logger.d("oldW = " + oldw + ", oldH = " + oldh);
        for (EmptyGraffitiSpan span : spans) {
            int heightType = span.getGraffitiSpanHeightType();
            if (heightType == 1) {
                if (span.isInUsing() || oldw == 0) {
                    continue;
                }
                int oldSpanHeight = span.getHeight() - (span.divisionHeight * 2);
                int newSpanHeight = Math.round((float) (oldSpanHeight * width) / oldw) + (span.divisionHeight * 2);
                Logger.d("new SpanHeight = " + newSpanHeight);
                span.changeSize(newSpanHeight);
            } else if (heightType == 0) {
                span.setMaxSpanHeight(height);
                span.updateHeightWhenSizeChange();
            }

        }

    }


    /**
     * Opens the drawing view for a span. It finds the line holding the span start and passes that
     * line's top and bottom, with POSBOTTOM in the line argument. Nothing happens before the text
     * has a layout.
     */
    public void onShowGraffitiView(EmptyGraffitiSpan span) {
        Logger.i("onShowGraffitiView...");
        Editable edit = getEditableText();
        if (edit != null) {
            int spanStart = edit.getSpanStart(span);
            Layout layout = getLayout();
            if (layout == null) {
                Logger.w("layout is null");
                return;
            }
            int curLine = layout.getLineForOffset(spanStart);
            int lineTop = layout.getLineTop(curLine);
            int lineBottom = layout.getLineBottom(curLine);
            if (mGraffitiListener != null) {
                mGraffitiListener.onShowGraffitiView(lineTop, lineBottom, GraffitiListener.POSBOTTOM, span);
            }
        }
    }

    public void setDataChanged(boolean mDataChanged) {
        this.mDataChanged = mDataChanged;
    }

    public void setSpanSizeChanged(boolean spanSizeChanged) {
        this.mSpanSizeChanged = spanSizeChanged;
    }

    public boolean isSpanSizeChanged() {
        return mSpanSizeChanged;
    }

    public boolean isDataChanged() {
        return mDataChanged;
    }

    /**
     * Edit markers. mDataChanged is set by each watcher callback and read by the host, and
     * mSpanSizeChanged is only set from outside. mNeedScrollState is set on every touch and
     * cleared after a text change in T_MODE. isDeleteContent marks a pure deletion in
     * beforeTextChanged so that afterTextChanged skips the length check.
     */
    private boolean mDataChanged;
    private boolean mSpanSizeChanged;
    private boolean mNeedScrollState = true;
    private boolean isDeleteContent = false;

    /**
     * Host hooks for drawing views. POSBOTTOM is passed as the line argument, and ERROR is passed
     * as lineBottom when no line exists below the text.
     */
    public interface GraffitiListener {

        int POSBOTTOM = -1;
        int ERROR = Integer.MIN_VALUE;

        void onShowGraffitiView(int top, int lineBottom, int curLine, EmptyGraffitiSpan span);


        /**
         * notify bar to notify to exit the pen mode.
         */
        void penModelToEditModel();

        void updateGraffitiTop(Editable editable, android.text.Layout layout);
    }

    /**
     * Moves the single refresh marker to [start, end). Every existing RefreshSpan is removed
     * first, so at most one remains. An invalid range returns before removal and leaves the old
     * marker. The exclusive flags keep text typed at either edge outside the marker.
     */
    public void resetRefreshSpan(final int start, final int end) {
        Logger.d("resetRefreshSpan, start: " + start + "; end: " + end);
        if (end < start || start < 0 || end > length()) {
            return;
        }
        Editable text = getText();
        final RefreshSpan[] spans = text.getSpans(0, text.length(), RefreshSpan.class);
        for (RefreshSpan c : spans) {
            text.removeSpan(c);
        }
        text.setSpan(new RefreshSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * True when any to-do span overlaps the paragraph's range.
     */
    public boolean paragraphIsTodoSpan(Paragraph paragraph) {
        TodoSpan[] spans = getText().getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Maps the cursor to a ParagraphLayout index and checks that paragraph for a to-do span.
     */
    private boolean cursorAtTodoParagraph(int cursor) {
        ParagraphLayout paragraphLayout = getParagraphLayout();
        int line = paragraphLayout.getLineForOffset(cursor);
        Paragraph paragraph = paragraphLayout.getParagraph(line);
        return paragraphIsTodoSpan(paragraph);
    }

    public interface NotesEditTextContentLineChangedListener {
        void onContentLineChanged(int curLines, int preLines);
    }

    public interface NotesEditTextGraffitiSpanListener {
        void onSectionGraffitiSpans(EmptyGraffitiSpan[] graffitiSpans);

        void onDeleteGraffitiView(int position);
    }

    /**
     * Runs from beforeTextChanged with the range about to be replaced. For each paragraph in the
     * range that holds a to-do span, the first one's state is recorded for updateTodoSpan and the
     * spans are removed, so they can be rebuilt over the new paragraph boundaries after the
     * change. Nothing happens during a block drag. During a long-press drag the spans stay and the
     * edit is not marked as a to-do edit.
     */
    private void removeTodoSpanForSelectedParagraphs(int start, int end, boolean isDeletion) {
        if (!DragBlockHelper.isDragEnd()) {
            Logger.d("removeTodoSpanForSelectedParagraphs isDragImageStart return");
            return;
        }
        ParagraphLayout paragraphLayout = getParagraphLayout();
        int startLine = paragraphLayout.getLineForOffset(start);
        int endLine = paragraphLayout.getLineForOffset(end);
        editParagraphIndex = startLine;
        for (int line = startLine; line <= endLine; line++) {
            Paragraph paragraph = paragraphLayout.getParagraph(line);
            TodoSpan[] spans = getText().getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
            if (spans != null && spans.length > 0) {
                if (line == startLine) {
                    if (isLongClickDrag) {
                        isEditTodoSpan = false;
                    } else {
                        isEditTodoSpan = true;
                    }
                    isEditTodoSpanChecked = spans[0].isChecked();
                }
                if (!isLongClickDrag) {
                    for (TodoSpan span : spans) {
                        span.remove(getText());
                    }
                }

                // handle the last empty line
                if (appendSpaceHolder && paragraph.isLast() && paragraph.length() == 1 && getText().charAt(length() - 1) == ' ') {
                    // Reached when the paragraph is only the trailing placeholder space. A
                    // deletion clears removeBehindSpaceHolder and stops. For an insertion into
                    // "a\n " (length 3), typing at 2, before the space, sets
                    // removeBehindSpaceHolder so that the space at the end goes. Typing at 3,
                    // after the space, sets removeFrontSpaceHolder so that the space just before
                    // the new text goes.
                    if (isDeletion) {
                        removeBehindSpaceHolder = false;
                        return;
                    }
                    if (end == length() - 1) {
                        removeBehindSpaceHolder = true;
                    } else if (end == length()) {
                        removeFrontSpaceHolder = true;
                    }
                }
            }
        }
    }


    /**
     * Called from onTextChanged when the edit began in a to-do paragraph, with the changed range
     * of the new text. Only the last inserted character decides the case: for "xy\n" inserted at
     * 5, end - start = 3, so s[7, 8) is read and an Enter is found. Each case rebuilds the to-do
     * span or a placeholder around the new paragraph boundaries, then any placeholder flagged
     * before the change is deleted. Exceptions are logged and swallowed, leaving spans as they
     * stand at that point.
     */
    private void updateTodoSpan(CharSequence s, int start, int end) {
        try {
            ParagraphLayout paragraphLayout = getParagraphLayout();
            // While voice text is being inserted, the span goes to the paragraph after the
            // recorded one.
            if (isVoiceText) {
                editParagraphIndex += 1;
            }
            Paragraph paragraph = paragraphLayout.getParagraph(editParagraphIndex);
            int sLine = -1;
            // For a single character, sLine equals start. For longer input it is the last
            // character, falling back to start when that offset is not positive.
            if (end - start > 1) {
                sLine = end - 1;
                if (sLine <= 0) {
                    sLine = start;
                }
            } else {
                sLine = start;
            }
            String subString = s.subSequence(sLine, end).toString();
            boolean isAppend = false;
            Editable edit = getEditableText();
            if (subString.equals(ENTER)) {
                /// next line
                if (removeBehindSpaceHolder) {
                    removeBehindSpaceHolder = false;
                }
                // old to checkbox
                TodoSpan todoSpan = new TodoSpan(isEditTodoSpanChecked, getThemeContext());
                // Enter case: the paragraph that was split keeps its recorded checked state.
                // ignoreTextChanged stays true for the appends and span changes that follow.
                todoSpan.set(getText(), paragraph.start(), paragraph.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ignoreTextChanged = true;
                Paragraph nextParagraph = paragraphLayout.getParagraph(editParagraphIndex + 1);
                if (edit != null) {
                    VoiceSpan[] voiceSpans = edit.getSpans(start, end + 1, VoiceSpan.class);
                    ImageSpan[] imageSpans = edit.getSpans(start, end + 1, ImageSpan.class);
                    // Follow-up spans are added only during a drag, or when no image lies in the
                    // changed range plus one character.
                    if (!DragBlockHelper.isDragEnd() || (imageSpans != null && imageSpans.length == 0)) {
                        // The new line is the empty last paragraph, which has no character to hold
                        // a span. A placeholder space carrying an unchecked to-do is therefore
                        // appended, and the cursor returns to end, just after the Enter.
                        if (nextParagraph.isLast() && nextParagraph.isEmpty()) {// last new line
                            SpannableStringBuilder emptyLineBuilder = new SpannableStringBuilder(" ");
                            TodoSpan newTodoSpan = new TodoSpan(false, getThemeContext());
                            newTodoSpan.set(emptyLineBuilder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            getText().append(emptyLineBuilder);
                            setSelection(end);
                            appendSpaceHolder = true;
                            isAppend = true;
                        } else if (!isEditImageLeft && !isEditGraffitiLeft && voiceSpans.length == 0) {// next line ,old to unchecked
                            TodoSpan newTodoSpan = new TodoSpan(false, getThemeContext());
                            newTodoSpan.set(getText(), nextParagraph.start(), nextParagraph.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } else {
                // Text typed just before an image gets a newline after it. The to-do span then
                // covers from the paragraph start through the typed text, which leaves the image
                // on its own line.
                if (isEditImageLeft) {
                    ignoreTextChanged = true;
                    getText().insert(end, "\n");
                    TodoSpan newTodoSpan = new TodoSpan(isEditTodoSpanChecked, getThemeContext());
                    newTodoSpan.set(getText(), paragraph.start(), end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ignoreTextChanged = false;
                } else if (paragraph.isLast() && paragraph.isEmpty() && !isCut) { // space holder
                    ignoreTextChanged = true;
                    SpannableStringBuilder emptyLineBuilder = new SpannableStringBuilder(" ");
                    TodoSpan newTodoSpan = new TodoSpan(isEditTodoSpanChecked, getThemeContext());
                    newTodoSpan.set(emptyLineBuilder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    getText().append(emptyLineBuilder);
                    setSelection(length() - 1);
                    appendSpaceHolder = true;
                    ignoreTextChanged = false;
                } else if (edit != null && edit.getSpans(start, end, EmptyGraffitiSpan.class).length > 0) {
                    getText().insert(start, "\n");
                } else {
                    // Plain edit: the span is re-applied to the paragraph unless this is a cut,
                    // under the same drag and image condition as the Enter case.
                    ImageSpan[] imageSpans = null;
                    if (edit != null) {
                        imageSpans = edit.getSpans(start, end + 1, ImageSpan.class);
                    }
                    if (!isCut && (!DragBlockHelper.isDragEnd() || (imageSpans != null && imageSpans.length == 0))) {
                        TodoSpan newTodoSpan = new TodoSpan(isEditTodoSpanChecked, getThemeContext());
                        newTodoSpan.set(getText(), paragraph.start(), paragraph.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }


            // Deletes the placeholder flagged before the change. The front one sits just before
            // the new text, and the behind one at the end of the text. appendSpaceHolder then
            // reflects whether this call appended a new placeholder.
            if (removeFrontSpaceHolder) {
                removeFrontSpaceHolder = false;
                if (getText().charAt(start - 1) == ' ') {
                    ignoreTextChanged = true;
                    getText().delete(start - 1, start);
                    ignoreTextChanged = false;
                    appendSpaceHolder = isAppend;
                }
            } else if (removeBehindSpaceHolder) {
                removeBehindSpaceHolder = false;
                if (getText().charAt(length()-1) == ' ') {
                    ignoreTextChanged = true;
                    getText().delete(length() - 1, length());
                    ignoreTextChanged = false;
                    appendSpaceHolder = isAppend;
                }
            }
            // Updates the hint, since the text may now be empty.
            refresh();
        } catch (Exception e) {
            Logger.e("updateTodoSpan error :: ");
            e.printStackTrace();
        }
    }


    /**
     * True when the paragraph is the transcription of a voice clip. That means a VoiceSpan lies in
     * the two characters before the paragraph, and the paragraph text without its newline equals
     * the span's result. For "[v]\nhello\n" with result "hello", the paragraph starts at 2, the
     * span is found in [0, 2), and "hello" matches.
     */
    private boolean isVoiceText(Paragraph paragraph) {
        int length = 2;
        VoiceSpan[] spans = getText().getSpans(paragraph.start() - length, paragraph.start(), VoiceSpan.class);
        if (spans.length > 0) {
            String voiceText = spans[0].getResult();
            if (voiceText != null && !"".equals(voiceText) && (paragraph.start() + voiceText.length()) <= getText().toString().length()) {
                String paragraphText = getText().toString().substring(paragraph.start(), paragraph.end());
                if (paragraphText.endsWith(ENTER)) {
                    paragraphText = paragraphText.substring(0, paragraphText.length() - 1);
                }
                return paragraphText.equals(voiceText);
            }
        }
        return false;

    }

    private boolean deleteFromTodoParagraphUntilEnd(Selection selection) {
        if (selection.end() != length()) {
            return false;
        }
        if (selection.start() != 0 && getText().charAt(selection.start() - 1) != '\n') {
            return false;
        }
        ParagraphLayout paragraphLayout = getParagraphLayout();
        Paragraph paragraph = paragraphLayout.getParagraphForOffset(selection.start());
        TodoSpan[] spans = getText().getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
        if (spans != null && spans.length > 0) {
            if (paragraph.start() == selection.start()) {
                getText().replace(selection.start(), selection.end(), " ");
                setSelection(selection.start());
                appendSpaceHolder = true;
                Logger.i("deleteFromTodoParagraphUntilEnd success !");
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each paragraph an unchecked to-do, skipping paragraphs that hold a voice span or are
     * voice transcriptions. The empty last paragraph cannot carry a span, so it receives an
     * appended placeholder space instead, and appendSpaceHolder is set.
     */
    private void addTodoSpans(ArrayList<Paragraph> paragraphs) {
        for (Paragraph paragraph : paragraphs) {
            if (getText().getSpans(paragraph.start(), paragraph.end(), VoiceSpan.class).length == 0 && !isVoiceText(paragraph)) {
                if (paragraph.isLast() && paragraph.isEmpty()) {
                    SpannableStringBuilder emptyLineBuilder = new SpannableStringBuilder(" ");
                    TodoSpan todoSpan = new TodoSpan(false, getThemeContext());
                    todoSpan.set(emptyLineBuilder, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    getText().append(emptyLineBuilder);
                    appendSpaceHolder = true;
                } else {
                    TodoSpan todoSpan = new TodoSpan(false, getThemeContext());
                    todoSpan.set(getText(), paragraph.start(), paragraph.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Removes each listed span. A null or empty list does nothing.
     */
    private void removeTodoSpans(ArrayList<TodoSpan> paragraphList) {
        if (paragraphList != null && paragraphList.size() > 0) {
            for (TodoSpan span : paragraphList) {
                span.remove(getText());
            }
        }
    }


    /**
     * Toggles to-do state for the selected paragraphs. The range ends at the paragraph holding
     * selection.end() - 1, so a selection ending right after a newline leaves the next paragraph
     * out. Paragraphs with an image or drawing are ignored. Existing spans are always removed, and
     * if any eligible paragraph lacked a to-do, every eligible one then gets an unchecked span.
     * Two to-do paragraphs plus one plain paragraph become three unchecked to-dos; three to-dos
     * are all cleared.
     */
    public void batchUpdateTodoSpans() {
        isLongClickDrag = false;
        boolean isAllTodo = true;
        ParagraphLayout paragraphLayout = getParagraphLayout();
        Selection selection = new Selection(this);

        int start = paragraphLayout.getLineForOffset(selection.start());
        int end;
        if (!selection.isEmpty()) {
            end = paragraphLayout.getLineForOffset(selection.end() - 1);
        } else {
            end = start;
        }
        ArrayList<Paragraph> needToAdds = new ArrayList<>(end - start + 1);
        ArrayList<TodoSpan> needToRemove = new ArrayList<>();
        for (int line = start; line <= end; line++) {
            Paragraph paragraph = paragraphLayout.getParagraph(line);
            ImageSpan[] imageSpans = getText().getSpans(paragraph.start(), paragraph.end(), ImageSpan.class);
            EmptyGraffitiSpan[] emptyGraffitiSpans = getText().getSpans(paragraph.start(), paragraph.end(), EmptyGraffitiSpan.class);
            if (!((imageSpans != null && imageSpans.length > 0) || (emptyGraffitiSpans != null && emptyGraffitiSpans.length > 0))) {
                TodoSpan[] spans = getText().getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
                if (spans != null && spans.length > 0) {
                    Collections.addAll(needToRemove, spans);
                } else {
                    isAllTodo = false;
                }
                needToAdds.add(paragraph);
            }
        }
        removeTodoSpans(needToRemove);

        if (!isAllTodo) {
            addTodoSpans(needToAdds);
        }
        setSelection(selection.end());
    }


    /**
     * True when a VoiceSpan overlaps [start, next).
     */
    private boolean isVoiceSpan(int start, int next) {
        VoiceSpan[] spans = getText().getSpans(start, next, VoiceSpan.class);
        return spans != null && spans.length > 0;
    }

    private boolean isGraffitiSpan(int start, int next) {
        EmptyGraffitiSpan[] spans = getText().getSpans(start, next, EmptyGraffitiSpan.class);
        if (spans != null && spans.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the cursor sits just before an image: the character at the cursor is U+FFFC, the
     * object replacement character, and it carries an ImageSpan. A negative cursor or one at the
     * end of the text gives false.
     */
    private boolean cursorAtImageLeft(int cursor) {
        if (cursor < 0) return false;
        if (!(length() > cursor && getText().charAt(cursor) == '\ufffc' && isImageSpan(cursor, cursor + 1))) {
            return false;
        }
        return true;
    }

    /**
     * Same test as cursorAtImageLeft, for a drawing span.
     */
    private boolean cursorAtGraffitiLeft(int cursor) {
        if (cursor < 0) return false;
        return length() > cursor && getText().charAt(cursor) == '\ufffc' && isGraffitiSpan(cursor, cursor + 1);
    }

    /**
     * True when the cursor sits just after an image: the character before it is U+FFFC with an
     * ImageSpan. Cursor 0 gives false, and any exception is logged and read as false.
     */
    private boolean cursorAtImageRight(int cursor) {
        if (cursor <= 0) return false;
        try {
            if (length() > (cursor - 1) && getText().charAt(cursor - 1) == '\ufffc' && isImageSpan(cursor - 1, cursor)) {
                return true;
            }
        } catch (Exception e) {
            Logger.e("cursorAtImageRight error !!! " + e.getMessage());
        }
        return false;
    }

    private boolean cursorAtGraffitiRight(int cursor) {
        if (cursor <= 0) return false;
        try {
            if (length() > (cursor - 1) && getText().charAt(cursor - 1) == '\ufffc' && isGraffitiSpan(cursor - 1, cursor)) {
                return true;
            }
        } catch (Exception e) {
            Logger.e("cursorAtGraffitiRight error !!! " + e.getMessage());
        }
        return false;
    }

    /**
     * Runs before a change of count characters at start, and the right side wins. If the character
     * before start is an image, the edit is right of it. Otherwise, if the character after the
     * replaced range (start + count) is an image, the edit is left of it. Replacing existing
     * characters also sets isEditMultiText.
     */
    private void checkForEditImageSide(int start, int count) {
        if (cursorAtImageRight(start)) {
            isEditImageRight = true;
            if (count > 0) {
                isEditMultiText = true;
            }
        } else if (cursorAtImageLeft(start + count)) {
            isEditImageLeft = true;
            if (count > 0) {
                isEditMultiText = true;
            }
        }
    }

    /**
     * Public form of the same test. It returns the result without setting any flags.
     */
    public boolean checkForImageSide(int start, int count) {
        return cursorAtImageLeft(start + count) || cursorAtImageRight(start);
    }

    /**
     * True when a voice span sits at start or just before it. An exception in either lookup is
     * logged and treated as no span.
     */
    public boolean checkForVoiceSide(int start) {
        boolean left = false;
        try {
            if (length() > start && getText().charAt(start) == '\ufffc' && isVoiceSpan(start, start + 1)) {
                left = true;
            }
        } catch (Exception e) {
            Logger.e("cursorAtVoiceLeft error !!! " + e.getMessage());
        }
        if (left) return true;
        boolean right = false;
        if (start > 0) {
            try {
                if (length() > (start - 1) && getText().charAt(start - 1) == '\ufffc' && isVoiceSpan(start - 1, start)) {
                    right = true;
                }
            } catch (Exception e) {
                Logger.e("cursorAtVoiceRight error !!! " + e.getMessage());
            }
        }
        return right;
    }

    /**
     * Drawing counterpart of checkForEditImageSide, setting the graffiti side flags.
     * beforeTextChanged calls it right after the image check.
     */
    public void checkForGraffitiSide(int start, int count) {
        if (cursorAtGraffitiRight(start)) {
            isEditGraffitiRight = true;
            if (count > 0) {
                isEditMultiText = true;
            }
        } else if (cursorAtGraffitiLeft(start + count)) {
            isEditGraffitiLeft = true;
            if (count > 0) {
                isEditMultiText = true;
            }
        }
    }

    /**
     * Runs after text was typed immediately before an image or drawing. Unless the input is a
     * single Enter, a newline is added after the new text and the cursor placed before it. Typing
     * "a" at 0 in front of an image gives "a[img]", then "a\n[img]" with the cursor at 1. An
     * inserted voice span only moves the cursor, and an inserted image needs nothing.
     * ignoreTextChanged stops the watcher from treating the newline as user input.
     */
    private void dealImageLeftChange(CharSequence sequence, int start, int count) {
        int sLine = start;
        int eLine = start + count;
        if (!ENTER.equals(sequence.subSequence(sLine, eLine).toString())) {
            ignoreTextChanged = true;
            try {
                if (isVoiceSpan(start, eLine)) {
                    setSelection(eLine);
                } else if (isEditGraffitiLeft) {
                    getText().insert(eLine, ENTER);
                    setSelection(eLine);
                } else if (isImageSpan(start, eLine)) {
                    // the inserted content is an image itself: nothing to add
                } else if (isEditMultiText) {
                    // new line
                    getText().insert(eLine, ENTER);
                    setSelection(eLine);
                } else {
                    // no new line
                    getText().insert(eLine, ENTER);
                    setSelection(eLine);
                }
            } catch (Exception e) {
                Logger.e("dealImageLeftChange error!!! " + e.getMessage());
            }
            ignoreTextChanged = false;
        }

    }

    /**
     * Runs after text was typed immediately after an image or drawing. Unless the input is a
     * single Enter, a newline goes in front of the new text and the cursor goes after it. Typing
     * "a" at 1 after an image gives "[img]a", then "[img]\na" with the cursor at curPosition + 1 =
     * 3.
     */
    private void dealImageRightChange(CharSequence sequence, int start, int count) {
        int curPosition = start + count;
        if (!ENTER.equals(sequence.subSequence(start, curPosition).toString())) {
            ignoreTextChanged = true;
            try {
                if (isImageSpan(start, curPosition)) {
                    // the inserted content is an image itself: nothing to add
                } else if (isEditGraffitiRight) {
                    getText().insert(start, ENTER);
                    setSelection(curPosition + 1);
                } else if (isEditMultiText) {
                    // new line
                    getText().insert(start, ENTER);
                    setSelection(curPosition + 1);
                } else if (curPosition < length() && !ENTER.equals(sequence.subSequence(curPosition, curPosition + 1).toString())) {
                    // no new line
                    if (cursorAtImageLeft(curPosition)) {
                        // Text typed between two images gets a newline on both sides. "[i1][i2]"
                        // with "a" typed at 1 becomes "[i1]\na\n[i2]", and the cursor lands at 3,
                        // after "a".
                        getText().insert(start, "\n");
                        ignoreTextChanged = true;
                        getText().insert(curPosition + 1, ENTER);
                        setSelection(curPosition + 1);
                    } else if (cursorAtTodoParagraph(curPosition + 1)) {
                        getText().insert(start, ENTER);
                        setSelection(curPosition + 1);
                    } else {
                        // A voice span typed after the image is left without the leading newline;
                        // other text gets one.
                        if (!isVoiceSpan(start, curPosition)) {
                            getText().insert(start, "\n");
                        }
                        setSelection(curPosition + 1);
                    }
                } else {
                    // The new text ends its line or the whole text, so only the leading newline is
                    // needed.
                    getText().insert(start, "\n");
                    setSelection(curPosition + 1);
                }
            } catch (Exception e) {
                Logger.e("dealImageRightChange error!!! " + e.getMessage());
            }
            ignoreTextChanged = false;
        }
    }

    /**
     * Registered in init. Its three callbacks share the per-edit flags in the order before, on,
     * after.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {

        // Runs before each change. A pure deletion (after 0, count > 0) is marked so the length
        // check is skipped later, and the drawing selection is reported. Undo/redo, muted
        // programmatic edits and disabled editing stop here. Otherwise the span sides are
        // detected, and a snapshot of the text is recorded for undo unless voice or filtered input
        // is in progress. Finally, to-do spans are stripped from the affected paragraphs.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            Logger.d("Start: " + start + " after: " + after + " count: " + count);
            if (after == 0 && count > 0) {
                isDeleteContent = true;
            }

            sectionGraffitiSpans(false);
            Logger.d("beforeTextChanged modifyByProgramCounter.get():" + modifyByProgramCounter.get());
            // A null executor also ends here, so addHistory below always finds one.
            if (getExecutor() == null || getExecutor().isUndoOrRedo || ignoreTextChanged || !allowEdit) {
                return;
            }

            checkForEditImageSide(start, count);
            checkForGraffitiSide(start, count);
            boolean shouldInput = !startVoiceText && !deleteIllegalText && !isIllegalText && !removeVoiceSpanProcess ;
            Logger.d("startVoiceText: " + startVoiceText
                    + " deleteIllegalText: " + deleteIllegalText
                    + " isIllegalText: " + isIllegalText
                    + " removeVoiceSpanProcess: " + removeVoiceSpanProcess
            );
            Logger.d("allowHistory: " + shouldInput);
            // With nothing replaced right after an image, one character inserted at 5 records 5
            // and 7. That is one more than the plain case, matching the newline that
            // dealImageRightChange then adds.
            if (isEditImageRight && shouldInput && count == 0) {
                addHistory(NotesEditText.this.clone(getText()), start + count, start + after + 1);// text added after an image: the front span index ++
            } else if (shouldInput) {
                addHistory(NotesEditText.this.clone(getText()), start + count, start + after);
            }

            // after == 0 tells the placeholder logic that nothing is being inserted.
            removeTodoSpanForSelectedParagraphs(start, start + count, after == 0);
            mLayoutChanged = true;
            mDataChanged = true;
        }

        // Runs after the text has changed, with the counter raised for the whole body so that
        // repairs made here add no undo entries. inputBlocker keeps voice clips off typed lines
        // unless voice text is being inserted, and voice playback stops. Outside a block drag, the
        // edit goes to at most one handler: to-do repair first, then text right of a span, then
        // text left of a span. Listeners hear of the change whenever editing is allowed.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (modifyByProgramCounter != null) {
                modifyByProgramCounter.getAndIncrement();
            }

            if (!isVoiceText) {
                inputBlocker(start, before, count, s.toString());
            }
            if (mNoteEditVoiceListener != null) {
                mNoteEditVoiceListener.stopCurrentVoice();
            }
            if (allowEdit) {
                if (DragBlockHelper.isDragEnd()) {
                    if (isEditTodoSpan) {
                        isEditTodoSpan = false;
                        updateTodoSpan(s, start, start + count);
                    } else if (isEditImageRight || isEditGraffitiRight) {
                        dealImageRightChange(s, start, count);
                        isEditImageRight = false;
                        isEditGraffitiRight = false;
                    } else if (isEditImageLeft || isEditGraffitiLeft) {
                        dealImageLeftChange(s, start, count);
                        isEditImageLeft = false;
                        isEditGraffitiLeft = false;
                    }
                } else {
                    Logger.d("onTextChanged isDragImageStart skip");
                }

                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged();
                }
                mLayoutChanged = true;
                mDataChanged = true;
            }
            if (modifyByProgramCounter != null) {
                modifyByProgramCounter.getAndDecrement();
            }
        }

        // Finishes each edit. It removes the clickable span that was selected when the input batch
        // began, notifies the line-count and drawing-deletion listeners, and enforces the length
        // limit. It then handles voice and paste follow-ups and clears every per-edit flag.
        @Override
        public void afterTextChanged(Editable s) {
            Editable edit = getEditableText();
            // onBeginBatchEdit captured the clickable spans inside a selection. Typing over that
            // selection drops the first of them from the text.
            if (edit != null && mSelectionSpans != null && mSelectionSpans.length > 0 && mHasSelection) {
                edit.removeSpan(mSelectionSpans[0]);
                mHasSelection = false;
                mSelectionSpans = null;
            }
            if (getMode() == NoteMode.T_MODE) {
                mNeedScrollState = false;
            }
            if (!TextUtils.isEmpty(s) && getMovementMethod() == keyMovementMethod) {
                enableMovement();
            }

            final int selectionStart = getSelectionStart();
            final int selectionEnd = getSelectionEnd();

            // A text shorter than the length saved by sectionGraffitiSpans means content was
            // removed, so the listener is told to delete any drawing view at the cursor.
            int len = getText().length();
            if (len < mCurTextLength && mGraffitiSpanListener != null) {
                mGraffitiSpanListener.onDeleteGraffitiView(selectionStart);
                mCurTextLength = len;
            }
            int curLines = getLineCount();
            if (mCurContentLine != curLines) {
                if (mContentChangedListener != null) {
                    mContentChangedListener.onContentLineChanged(curLines, mCurContentLine);
                }
                // With the input method shown, the minimum height moves by the lost lines times
                // the line height. For example, 10 lines becoming 12 at 60 px gives
                // changeMinHeight(-120), which raises the minimum by 120.
                if (mCurContentLine != -1 && ImeUtilsKt.hasIme(NotesEditText.this)) {
                    changeMinHeight((mCurContentLine - curLines) * getLineHeight());
                }
                mCurContentLine = curLines;
            }

            int str = 0;
            final boolean textOverLength;

            // A deletion cannot exceed the limit, so the count is skipped.
            if (isDeleteContent) {
                Logger.i("delete do not need to calculate");
                String noteBody = s.toString();
                isDeleteContent = false;
                textOverLength = false;
            } else {
                Logger.i("need to calculate");
                String noteBody = s.toString();
                // The limit counts the text after removing object replacement characters,
                // trimming, and Utils.replaceBlank. With 20005 counted characters and the cursor
                // at 300, str is 5, and the range [295, 300) is deleted.
                String replace = noteBody.replaceAll("\ufffc", "");
                noteBody = replace.trim();
                noteBody = Utils.replaceBlank(noteBody);
                str = noteBody.length() - 20000;
                textOverLength = noteBody.length() > 20000;
                Logger.d("s.length(): " + s.length() + " ,str: " + str
                        + " ,textOverLength: " + textOverLength);
                // Skipped during undo/redo and when the selection is unknown.
                // FloatingViewUtils.isEditActivity chooses a window-manager toast over a normal
                // one.
                if (textOverLength && !getExecutor().isUndoOrRedo) {
                    if (selectionStart != -1 && selectionEnd != -1) {
                        if (FloatingViewUtils.isEditActivity) {
                            KeyguardToast.getInstance().showToastbyWindowManager(getActivity(), R.string.note_too_long);
                        } else {
                            Utils.showToast(getContext(), getResources().getString(R.string.note_too_long));
                        }

                        // remove the part over the limit, ending at the cursor
                        s.delete(Math.max(0, selectionStart - str), selectionEnd);
                        setSelection(s.length());
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("type", "3");
                        UeAnalyze.getInstance().onAppEvent("ZNO132", hashMap);
                        Logger.d("notesBigData zno132 textToolLong: " + hashMap);
                    }
                }
            }

            // After an over-long input, or when editing was disabled and voice text is not being
            // shown, editing is re-enabled, any recording stops, and the host is told the data
            // changed.
            if (textOverLength || (!allowEdit && !isShowVoiceText)) {
                allowEdit = true;
                if (mNoteEditVoiceListener != null) {
                    mNoteEditVoiceListener.stopRecordVoice();
                }
                setDataChanged(true);
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged();
                }
                deleteIllegalText = false;
            }

            // Deletes the character just before the last input start. removeVoiceSpanProcess is
            // held during the replace so that its nested beforeTextChanged skips history.
            if(removeVoiceSpan){
                removeVoiceSpan = false;
                removeVoiceSpanProcess = true;
                s.replace(preInputStart - 1, preInputStart, "");
                removeVoiceSpanProcess = false;
            }

            // After a paste that leaves a selection, the cursor moves to the selection's end.
            if (isPaste && getSelectionStart() != getSelectionEnd()) {
                setSelection(getSelectionEnd());
            }

            // Every per-edit flag returns to its default so that the next change starts from a
            // clean state.
            isIllegalText = false;
            isCut = false;
            isPaste = false;
            isShowVoiceText = false;
            isEditImageLeft = false;
            isEditImageRight = false;
            isEditGraffitiLeft = false;
            isEditGraffitiRight = false;
            isEditMultiText = false;
            isEditTodoSpan = false;
            isEditTodoSpanChecked = false;
            mLayoutChanged = true;
            mDataChanged = true;
            // allow edit after operation
            ignoreTextChanged = false;
        }
    };
    /**
     * Clickable spans inside the selection at the start of an input batch, and whether a selection
     * existed. onBeginBatchEdit sets them and afterTextChanged consumes them.
     */
    private ClickReplacementSpan[] mSelectionSpans;
    private boolean mHasSelection = false;

    /**
     * Stores one part of the export text under a key. A repeated key replaces the earlier part.
     */
    public void setExportString(String key, String content) {
        Logger.d("setExportString: " + content);
        exportMap.put(key, content);
    }

    /**
     * Joins all stored parts with no separator, in HashMap iteration order, which does not follow
     * insertion order.
     */
    public String getExportString() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = exportMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            stringBuilder.append(entry.getValue());
        }
        Logger.d("getExportString: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    public void releaseExportMap() {
        exportMap.clear();
        Logger.d("releaseExportString: ");
    }

    private HashMap<String, String> exportMap = new HashMap<>();

    /**
     * Constructor for inflate NotesEditText.
     *
     * @param context context.
     * @param attrs   attributes set.
     */
    public NotesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both inflating constructors run init; the shorter ones delegate here or to the two-argument
     * form.
     */
    public NotesEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public NotesEditText(Context context) {
        this(context, null);
    }

    public NotesEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Runs once from the constructors. It sets plain multi-line input without suggestions, extra
     * line spacing from resources, and a line height span over the whole text that leaves font
     * metrics unchanged. It then installs the text watcher, the gesture detector and the action
     * mode callbacks.
     */
    private void init() {
        this.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        this.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.tv_line_spacing_extra_edit_activity), 1f);
        Editable edit = getText();
        // no-op line height span over the whole text
        edit.setSpan(new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {

            }
        }, 0, edit.length(), Spanned.SPAN_POINT_MARK);
        initListener();
        initCallback();
    }

    /**
     * Builds the gesture detector consulted by onTouchEvent. Its callbacks switch between SHOW and
     * EDIT modes, open clickable spans, record the long-press selection for dragging, and place
     * the cursor for pen input.
     */
    private void initGestureDetectorListener() {
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Re-enables a view that a SHOW-mode long press disabled, unless voice input is
                // active.
                if (!isEnabled() && !DeviceUtils.isVoicing()) {
                    setEnabled(true);
                }

                // From Android P on, a press in SHOW mode triggers any clickable span at the touch
                // point at once.
                if (getMode() == NoteMode.SHOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    LongClickLinkMovementMethod.clickClickableSpan(NotesEditText.this, getText(), event);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // In SHOW mode, a tap either opens a clickable span, consuming the tap and
                // dropping focus, or switches the view to EDIT. In other modes, focus is requested
                // when needed, and the pen handler places the cursor or leaves PEN mode.
                if (getMode() == NoteMode.SHOW) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (LongClickLinkMovementMethod.clickClickableSpan(NotesEditText.this, getText(), event)) {
                            clearFocus();
                            return true;
                        }
                    }
                    setMode(NoteMode.EDIT);
                } else {
                    if ((getMode() == NoteMode.EDIT || getMode() == NoteMode.ADD) && !isFocusable()) {
                        post(() -> requestFocus());
                    }
                    penModelTouchGraffiti(event);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (getMode() == NoteMode.SHOW) {
                    // Forbidding click in navigation mode
                    setEnabled(false);
                } else {
                    // Long press in editing modes. It stops the soft keyboard from opening on
                    // focus and saves the selection for performLongClick. A finger long press (not
                    // a stylus) in T_MODE switches to EDIT.
                    setShowSoftInputOnFocus(false);
                    longPressStart = getSelectionStart();
                    longPressEnd = getSelectionEnd();
                    Logger.d("start drag start==" + longPressStart + "   end===" + longPressEnd);

                    if (getMode() == NoteMode.T_MODE && !(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)) {
                        setCanChangeMode(true);
                        setMode(NoteMode.EDIT);
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                return false;
            }
        });
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // A double tap on a selected view gives a short vibration.
                if (isSelected()) {
                    VibratorHelper.INSTANCE.doOneShot(getContext());
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }
        });
    }

    private void initCallback() {
        initCustomSelectionActionModeCallback(true);
        initCustomInsertionActionModeCallback();
    }

    /**
     * Insertion-handle menu. It dismisses any voice popup, adds an item to insert a drawing, and
     * reports the chosen item to analytics. onActionItemClicked returns false so the framework
     * still performs cut, copy, paste and select all.
     */
    private void initCustomInsertionActionModeCallback() {
        setCustomInsertionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (mNoteEditVoiceListener != null) {
                    mNoteEditVoiceListener.dismissVoicePop();
                }

                Logger.d("no check single cursor");
                HashMap<String, String> hashMap = new HashMap<String, String>();
                editCursorStatus(hashMap, "1");
                menu.add(0, R.id.menu_insert_graffiti, 200, getContext().getString(R.string.insert_drawing));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("type", "1");
                if (item.getItemId() == R.id.menu_insert_graffiti) {
                    NoteGraffitiHelper.getInstance().onInsertNewGraffitiView();

                }
                switch (item.getItemId()) {
                    case android.R.id.cut:
                        hashMap.put("function", "2");
                        break;
                    case android.R.id.copy:
                        hashMap.put("function", "3");
                        break;
                    case android.R.id.paste:
                        hashMap.put("function", "5");
                        break;
                    case android.R.id.pasteAsPlainText:
                        hashMap.put("function", "6");
                        break;
                    case android.R.id.selectAll:
                        hashMap.put("function", "1");
                        break;
                    default:
                        break;
                }
                UeAnalyze.getInstance().onAppEvent("ZNO118", hashMap);
                Logger.d("notesBigData zno118 sgCursor: " + hashMap);
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    private void initListener() {
        addTextChangedListener(mTextWatcher);
        initGestureDetectorListener();
    }

    /**
     * Installs a selection callback whose onCreateActionMode returns false, which stops the
     * selection toolbar from being created.
     */
    public void invalidCustomSelectionActionModeCallback() {
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    public void enableMovement() {
        setMovementMethod(movement);
    }

    public void disableMovement() {
        setMovementMethod(keyMovementMethod);
    }

    /**
     * Registers the view as a drop target for plain text, images and the URI-list MIME type, with
     * a transparent highlight. The returned listener is kept for drags from other notes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onDragListener = CustomizeDropHelper.configureView(getActivity(), this,
                new String[]{"text/plain", "image/*", "application/x-arc-uri-list"},
                new DropHelper.Options.Builder()
                        .setHighlightColor(getResources().getColor(R.color.transparent, getContext().getTheme()))
                        .build());
        setTextClassifier(null);
    }


    /**
     * Copies the selection as plain text. Object replacement characters are removed, then lines
     * holding only whitespace are dropped with their line breaks, so "a\n[U+FFFC]\nb" becomes
     * "a\n\nb" and then "a\nb". A cut then deletes the range, through cutTodoSpans when to-do
     * spans are involved. A copy collapses the cursor to the selection end. Returns false, leaving
     * the framework to act, only when the selection or the editable is missing.
     */
    private boolean copyFilterObj(boolean cut) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        if (selectionStart >= 0 && selectionEnd >= 0) {
            Editable text = getEditableText();
            if (text == null) {
                return false;
            }
            String substring = text.subSequence(selectionStart, selectionEnd).toString();
            String replace = substring.replaceAll("\ufffc", "")
                    .replaceAll("(?m)^\\s*$(\\n|\\r\\n)", "");
            Utils.copyString2Clipboard(getContext(), replace);
            if (cut) {
                TodoSpan[] spans = text.getSpans(selectionStart, selectionEnd, TodoSpan.class);
                if (spans.length > 0) {
                    cutTodoSpans(text, getLayout(), selectionStart, selectionEnd);
                } else {
                    text.delete(selectionStart, selectionEnd);
                }
            }
            if (!cut) {
                setSelection(selectionEnd);
            }
            return true;
        }
        return false;
    }

    /**
     * Cuts a selection that touches to-do lines, working on visual lines. A to-do on the start
     * line is removed only when the cut begins at its start. One on the end line is removed only
     * when the cut reaches its end or stops right before its trailing newline. Other spans in the
     * covered lines are removed. For to-do lines "ab\n", "cd\n", "ef" and a cut of [1, 4), both
     * spans stay, a newline inserted at 1 shifts the range to [2, 5), and the result is
     * "a\nd\nef".
     */
    public void cutTodoSpans(Editable text, Layout layout, int selectionStart, int selectionEnd) {
        int startLine = layout.getLineForOffset(selectionStart);
        int endLine = layout.getLineForOffset(selectionEnd);
        int sLineStart = layout.getLineStart(startLine);
        int sLineEnd = layout.getLineEnd(startLine);
        int eLineStart = layout.getLineStart(endLine);
        int eLineEnd = layout.getLineEnd(endLine);
        int lineCount = layout.getLineCount();
        TodoSpan[] sTodoSpans = text.getSpans(sLineStart, sLineEnd, TodoSpan.class);
        TodoSpan[] eTodoSpans = text.getSpans(eLineStart, eLineEnd, TodoSpan.class);
        int deleteStart = selectionStart;
        int deleteEnd = selectionEnd;
        boolean isDeleteStartTodoSpan = true;
        boolean isDeleteEndTodoSpan = true;
        if (sTodoSpans.length > 0) {
            deleteStart = text.getSpanStart(sTodoSpans[0]);
            if (deleteStart != selectionStart) {
                deleteStart = selectionStart;
                isDeleteStartTodoSpan = false;
            }
        }
        // On a single line whose start span is kept, the end span is that same line's span, and it
        // stays too.
        if (startLine != endLine || isDeleteStartTodoSpan) {
            if (eTodoSpans.length > 0) {
                deleteEnd = text.getSpanEnd(eTodoSpans[0]);
                if (deleteEnd != selectionEnd) {
                    if (deleteEnd - selectionEnd == 1 && Utils.isNextLineChar(text.subSequence(deleteEnd - 1, deleteEnd).toString())) { // end line deleteEnd = selectionEnd +1
                        isDeleteEndTodoSpan = true;
                    } else {
                        deleteEnd = selectionEnd;
                        isDeleteEndTodoSpan = false;
                    }
                }
            }
        }else {
            isDeleteEndTodoSpan = false;
        }
        TodoSpan[] needToRemoveSpans = text.getSpans(sLineStart, eLineEnd, TodoSpan.class);
        for (TodoSpan span : needToRemoveSpans) {
            int spanStart = text.getSpanStart(span);
            if ((sLineStart == spanStart && !isDeleteStartTodoSpan) || (eLineStart == spanStart && !isDeleteEndTodoSpan)) {
                continue;
            }
            span.remove(text);
        }

        Logger.d("cutTodoSpans startLine = " + startLine + " endLine = " + endLine
                + " sLineStart = " + sLineStart
                + " sLineEnd = " + sLineEnd
                + " eLineStart = " + eLineStart
                + " eLineEnd = " + eLineEnd
                + " lineCount = " + lineCount
                + " deleteSelectionStart = " + selectionStart
                + " deleteSelectionEnd = " + selectionEnd
                + " deleteStart = " + deleteStart
                + " deleteEnd = " + deleteEnd
                + " isDeleteStartTodoSpan = " + isDeleteStartTodoSpan
                + " isDeleteEndTodoSpan = " + isDeleteEndTodoSpan
        );

        // A cut from a line start up to just before the end line's newline also takes that
        // newline, so no empty line is left.
        if (deleteStart == sLineStart && eLineEnd - deleteEnd == 1 && Utils.isNextLineChar(text.subSequence(eLineEnd - 1, eLineEnd).toString())) {
            deleteEnd = eLineEnd;
        }
        // A cut that starts mid-line and crosses lines first gets a newline at its start. This
        // keeps the head of the start line and the tail of the end line on separate lines. It is
        // skipped when the cut runs to the end of the last line.
        if (deleteStart != sLineStart && startLine != endLine) {  // cut twoLines
            if (!(deleteEnd == eLineEnd && endLine == lineCount - 1)) { // not textEnd
                ignoreTextChanged = true;
                text.insert(deleteStart, ENTER);
                deleteStart += 1;
                deleteEnd += 1;
            }
        }

        // ignoreTextChanged makes beforeTextChanged skip history and span checks for this delete.
        ignoreTextChanged = true;
        text.delete(deleteStart, deleteEnd);
    }

    /**
     * Cut and copy go through copyFilterObj and bypass the framework when it succeeds; a failed
     * cut reports the drawing selection first. Paste marks isPaste for afterTextChanged. Select
     * all reports the drawings in the new selection after the framework has selected.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.cut:
                isCut = true;
                if (copyFilterObj(true)) {
                    return true;
                }
                sectionGraffitiSpans(false);
                break;
            case android.R.id.copy:
                if (copyFilterObj(false)) {
                    return true;
                }
                break;
            case android.R.id.paste:
                isPaste = true;
                break;
            case android.R.id.pasteAsPlainText:
                break;
            default:
                break;
        }
        boolean superCon = super.onTextContextMenuItem(id);
        if (id == android.R.id.selectAll) {
            sectionGraffitiSpans(false);
        }
        return superCon;
    }

    /**
     * Rewrites incoming content as plain text from the first clip item, with the plain-text
     * conversion flag. If that fails, for example when the item has no text, the payload passes
     * through unchanged.
     */
    @Override
    public ContentInfo performReceiveContent(ContentInfo payload) {
        try {
            ClipData plainClip = ClipData.newPlainText(null, payload.getClip().getItemAt(0).getText().toString());
            payload = new ContentInfo.Builder(plainClip, payload.getSource()).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();


        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
        return super.performReceiveContent(payload);
    }

    /**
     * Captures, at the start of each input batch, the clickable spans inside the selection and
     * whether there is a selection, for afterTextChanged.
     */
    @Override
    public void onBeginBatchEdit() {
        super.onBeginBatchEdit();
        Editable edit = getText();
        if (edit == null) {
            Logger.w("getText is null.");
            return;
        }
        mSelectionSpans = edit.getSpans(getSelectionStart(), getSelectionEnd(), ClickReplacementSpan.class);
        if (hasSelection()) {
            mHasSelection = true;
        } else {
            mHasSelection = false;
        }
    }

    public boolean needScrollState() {
        return mNeedScrollState;
    }

    /**
     * Keeps typed text on its own line next to voice spans.
     *
     * @param start start position of the change
     * @param before length before change
     * @param after length after change
     * @param text text after change
     */
    private void inputBlocker(int start, int before, int after, String text) {
        // Runs from onTextChanged with the new text. At offset 0, a voice clip right after the
        // inserted text gets a newline in front of it: typing "x" before "[v]" gives "x[v]", then
        // "x\n[v]" with the cursor at 1. Elsewhere, text typed right after a voice clip gets a
        // newline before it, and a voice clip right after the cursor gets one separating it.
        // Nothing happens during a block drag, and errors are logged.
        if (!DragBlockHelper.isDragEnd()) {
            Logger.i("inputBlocker isDragImageStart return");
            return;
        }
        preInputStart = start;
        try {
            int curPosition = start + after;
            Editable edit = getEditableText();
            if (edit != null) {
                if (start == 0) {
                    if (edit.getSpans(curPosition, curPosition + 1, VoiceSpan.class).length != 0) {
                        if (before == 0 && !text.substring(curPosition - 1, curPosition).contains("\n")) {
                            getText().insert(curPosition, "\n");
                            setSelection(curPosition);
                        }
                    }
                } else {
                    if (edit.getSpans(start - 1, start, VoiceSpan.class).length != 0) {
                        if (text.length() > start && !text.substring(start, start + 1).contains("\n")) {
                            getText().insert(start, "\n");
                        }
                    }
                    int selectionStart = getSelectionStart();
                    if (edit.getSpans(selectionStart, selectionStart + 1, VoiceSpan.class).length != 0) {
                        if (!text.substring(selectionStart - 1, selectionStart).contains("\n")) {
                            getText().insert(selectionStart, "\n");
                            setSelection(selectionStart);
                        }
                    }

                }
            }

        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }

    /**
     * When the user triggers the delete and backsapce buttons, the characters to be deleted are judged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the framework connection so that input-method deletions pass through
        // BackspaceInputConnection. Returns null when the superclass provides no connection.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection != null) {
            return new BackspaceInputConnection(inputConnection, true);
        }
        return null;
    }

    /**
     * Routes input-method deletions through the same helpers, in the same order, as KEYCODE_DEL in
     * onKeyDown. The requested lengths are passed on only when no helper handled the deletion.
     */
    private class BackspaceInputConnection extends InputConnectionWrapper {
        public BackspaceInputConnection(InputConnection inputConnection, boolean mutable) {
            super(inputConnection, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            sectionGraffitiSpans(true);
            if (deleteVoiceSpanAround(getSelectionStart())) {
                return true;
            }
            if (deleteImageSpanAround(getSelectionStart())) {
                return true;
            }
            if (deleteKeyAction(new Selection(NotesEditText.this))) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    /**
     * Records an undo command holding the text before the change. It is skipped while the counter
     * shows a nested edit inside onTextChanged.
     */
    public void addHistory(Spannable beforeChange, int start, int after) {
        if (modifyByProgramCounter.get() == 0) {
            getExecutor().executeCommand(new NoteCommand(this, "edittext_content", beforeChange, start, after));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Keeps the stored input-method height current while the input method is shown. On a stylus
     * press in T_MODE, it pre-selects the cursor offset around an image or drawing before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ImeUtilsKt.hasIme(this)) {
            setImeHeight(ImeUtilsKt.getImeHeight(this));
        }
        final boolean isStylus = ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN && isStylus && getMode() == NoteMode.T_MODE) {
            checkEventOnTargetSpan(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks only at the touched line and prefers a drawing over an image.
     */
    private void checkEventOnTargetSpan(MotionEvent event) {
        final int touchY = (int) event.getY();
        Editable edit = getText();
        Layout layout = getLayout();
        int currentLine = layout.getLineForVertical(touchY);
        int lineEnd = layout.getLineEnd(currentLine);
        int lineStart = layout.getLineStart(currentLine);
        EmptyGraffitiSpan[] emptyGraffitiSpans = edit.getSpans(lineStart, lineEnd, EmptyGraffitiSpan.class);
        if (emptyGraffitiSpans != null && emptyGraffitiSpans.length > 0) {
            updateCursorBySpan(touchY, layout, currentLine, emptyGraffitiSpans[0]);
        } else {
            ImageSpan[] imageSpans = edit.getSpans(lineStart, lineEnd, ImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                updateCursorBySpan(touchY, layout, currentLine, imageSpans[0]);
            }
        }
    }

    /**
     * Picks the cursor offset for a stylus press on a span's line. The upper half of the span's
     * shown height puts the cursor before the span, or at the end of the previous line when that
     * line has no clickable span. The lower half puts it after the span, or at the end of the next
     * line (before its newline unless that line is the last). With line top 400 and height 300, y
     * 520 is below 550, so the upper half applies.
     */
    private void updateCursorBySpan(int touchY, Layout layout, int currentLine, ClickReplacementSpan span) {
        boolean isDownTop = touchY < layout.getLineTop(currentLine) + (span.getShowHeight() / 2);
        Editable edit = getEditableText();
        if (edit != null) {
            int spanStart = edit.getSpanStart(span);
            int spanEnd = edit.getSpanEnd(span);
            if (isDownTop) {
                int preLine = currentLine - 1;
                if (preLine >= 0) {
                    {
                        int lineStart = layout.getLineStart(preLine);
                        int lineEnd = layout.getLineEnd(preLine);
                        ClickReplacementSpan[] spans = getText().getSpans(lineStart, lineEnd, ClickReplacementSpan.class);
                        if (spans.length > 0) {
                            index = spanStart;
                        } else {
                            index = lineEnd - 1;
                        }
                    }
                } else {
                    index = spanStart;
                }
            } else {
                int lineCount = layout.getLineCount() - 1;
                if (currentLine == lineCount) {
                    index = spanEnd;
                } else {
                    int nextLine = currentLine + 1;
                    int lineStart = layout.getLineStart(nextLine);
                    int lineEnd = layout.getLineEnd(nextLine);
                    ClickReplacementSpan[] spans = getText().getSpans(lineStart, lineEnd, ClickReplacementSpan.class);
                    if (spans.length > 0) {
                        index = spanEnd;
                    } else {
                        index = (nextLine != lineCount) ? lineEnd - 1 : lineEnd;
                    }
                }
            }

            Logger.d("isDownTop: " + isDownTop
                    + "; line: " + currentLine
                    + "; index: " + index
                    + " spanStart = " + spanStart
                    + " spanEnd = " + spanEnd
            );

            if (!hasFocus()) {
                requestFocus();
            }
            // A drawing that is not in preview also scrolls its content to the matching edge.
            if (span instanceof EmptyGraffitiSpan && !((EmptyGraffitiSpan) span).isShowPreview()) {
                if (isDownTop) {
                    NoteGraffitiHelper.getInstance().scrollToContentTop();
                } else {
                    NoteGraffitiHelper.getInstance().scrollToContentBottom();
                }
            }
            setSelection(index);
        }
    }

    /**
     * While an offset from updateCursorBySpan is pending, returns it, so the framework's tap
     * handling lands there.
     */
    @Override
    public int getOffsetForPosition(float x, float y) {
        if (index != -1) {
            return index;
        }
        return super.getOffsetForPosition(x, y);
    }

    public void allowKeyboardShow(boolean isShow) {
        setEnabled(isShow);
    }

    /**
     * Handle long click and click events for the contents of noteEditText
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches before the gesture detector and the framework. A secondary mouse button
        // runs the long-click action for a voice or image span under the pointer. ACTION_DOWN
        // records the position and image, and a tap on a to-do checkbox toggles it and ends
        // handling. ACTION_MOVE over an image, held at least 300 ms and moved more than 20 px,
        // starts the drag once. ACTION_UP leaves image-drag mode and reports the drawing
        // selection.
        Logger.d("NotesEditText onTouchEvent ev.getAction()" + event.getAction());
        if (!isEnabled() && !DeviceUtils.isVoicing()) {
            setEnabled(true);
        }
        mNeedScrollState = true;

        if (MotionEvent.BUTTON_SECONDARY == event.getButtonState()) {
            mLongClickVoiceSpan = checkVoiceArea((int) event.getX(), (int) event.getY());
            mLongClickImageSpan = checkImageArea((int) event.getX(), (int) event.getY());
            if (longClickActions(mLongClickVoiceSpan, mLongClickImageSpan)) return true;
            if (mLongClickImageSpan != null || mLongClickVoiceSpan != null) {
                performLongClick();
                return true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isEnabled() && !DeviceUtils.isVoicing()) {
                    setEnabled(true);
                }

                alreadyPerformLongClick = false;
                mLastY = event.getY();
                mLastX = event.getX();
                mLongClickImageSpan = checkImageArea((int) event.getX(), (int) event.getY());
                isLongClickDrag = false;
                mTodoSpan = getTodoSpan((int) mLastX, (int) mLastY);
                if (mTodoSpan != null && mTodoSpan.isTouchInDrawable(mLastX, mLastY)) {
                    mTodoSpan.onClick(this);
                    mTodoSpan = null;
                    return true;
                }

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float curX = event.getX();
                float curY = event.getY();
                long curTime = event.getEventTime();
                boolean isLongPressAndMove = isLongPressAndMove(mLastX,mLastY,curX,curY, event.getDownTime(),curTime,300);
                if (mLongClickImageSpan != null && isLongPressAndMove) {
                    enableLongClick = false;
                    if(!alreadyPerformLongClick){
                        performLongClick();
                    }
                    alreadyPerformLongClick = true;
                    if(mPicLongClickPop!= null && mPicLongClickPop.isShowing()){
                        mPicLongClickPop.dismiss();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (getMode() == NoteMode.ISIMGSPANDRAG) {
                    setMode(NoteMode.EDIT);
                }
                sectionGraffitiSpans(false);
                break;
            }
        }
        // The framework handler runs only when the gesture detector does not consume the event.
        boolean isTouch = mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        // A cancelled gesture with a selection that contains an image dismisses the magnifier.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            ImageSpan[] imageSpans = getText().getSpans(getSelectionStart(), getSelectionEnd(), ImageSpan.class);
            if (getSelectionStart() != getSelectionEnd() && imageSpans != null && imageSpans.length > 0) {
                hideMagnifier(this);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (getMode() == NoteMode.T_MODE) {
                index = -1;
            }
        }
        return isTouch;
    }

    /**
     * Dismisses the text magnifier through reflection on TextView's editor fields. If a field or
     * method is missing on this platform version, the exception is logged and nothing else
     * happens.
     */
    public void hideMagnifier(EditText editText) {
        Logger.i("hideMagnifier");
        try {

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field magnifyField = editor.getClass().getDeclaredField("mMagnifierAnimator");
            magnifyField.setAccessible(true);
            Object magnify = magnifyField.get(editor);
            Method dismiss = magnify.getClass().getDeclaredMethod("dismiss");
            dismiss.setAccessible(true);
            dismiss.invoke(magnify);

        } catch (Exception e) {

            Logger.i("Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Acts only with a selection, on backspace, or during undo/redo. It saves the text length for
     * afterTextChanged and reports the drawings in the selection. For a backspace with a bare
     * cursor, a drawing that starts exactly at the cursor suppresses the report, since the
     * character to delete lies before it.
     */
    private void sectionGraffitiSpans(boolean isBackspace) {
        if (hasSelection() || isBackspace || (getExecutor() != null && getExecutor().isUndoOrRedo)) {
            mCurTextLength = getText().length();
            if (mGraffitiSpanListener != null) {
                mSelectionGraffitiSpans = getText().getSpans(getSelectionStart(), getSelectionEnd(), EmptyGraffitiSpan.class);
                if (isBackspace && !hasSelection()) {
                    for (EmptyGraffitiSpan span : mSelectionGraffitiSpans) {
                        int selectionEnd = getSelectionEnd();
                        int spanStart = getText().getSpanStart(span);
                        if (spanStart == selectionEnd) {
                            return;
                        }
                    }
                }
                mGraffitiSpanListener.onSectionGraffitiSpans(mSelectionGraffitiSpans);
            }
        }
    }

    /**
     * Handles a tap outside SHOW mode. In PEN mode the cursor moves to the character boundary
     * nearest the tap, or to the line end before its newline when the tap lies past the text. With
     * boundaries at x 100 and 130, a tap at 120 is 10 from the right, so the cursor goes after
     * that character. If the line has no drawing, or has one drawing that the tap misses, PEN mode
     * ends and the listener, which must be set, is told.
     */
    private void penModelTouchGraffiti(MotionEvent event) {
        Logger.d("penModelTouchGraffiti........");
        int top = getTotalPaddingTop();
        int y = ((int) event.getY()) - top + getScrollY();
        Layout layout = getLayout();
        int currentLine = layout.getLineForVertical(y);
        int lineEnd = layout.getLineEnd(currentLine);
        int lineStart = layout.getLineStart(currentLine);

        if (getMode() == NoteMode.PEN) {
            int left = getTotalPaddingLeft();
            int x = (int) event.getX() - left + getScrollX();
            int realLineEnd = lineEnd;// exclude the trailing "\n"
            if (lineEnd > 0 && getText().charAt(lineEnd - 1) == Constants.N_CHAR) {
                realLineEnd -= 1;
            }
            if (lineStart < realLineEnd) {
                if (!(x >= layout.getPrimaryHorizontal(realLineEnd))) {
                    int curEnd = realLineEnd - lineStart;
                    for (int i = 0; i < curEnd; i++) {
                        float lineLeftPosition = layout.getPrimaryHorizontal(lineStart + i);
                        float lineRightPosition = layout.getPrimaryHorizontal(lineStart + i + 1);
                        if (x == lineLeftPosition) {
                            setSelection(lineStart + i);
                            break;
                        } else if (x == lineRightPosition) {
                            setSelection(lineStart + i + 1);
                            break;
                        } else if ((x > lineLeftPosition) && (x < lineRightPosition)) {
                            if (Math.abs(x - lineLeftPosition) > Math.abs(x - lineRightPosition)) {// the distance between the clicked point to the right is smaller.
                                setSelection(lineStart + i + 1);
                            } else {
                                setSelection(lineStart + i);// the distance between the clicked point to the left is smaller
                            }
                            break;
                        }
                    }
                } else {// past the line end
                    setSelection(realLineEnd);
                }
            }

        }

        EmptyGraffitiSpan[] spans = getText().getSpans(lineStart, lineEnd, EmptyGraffitiSpan.class);
        Logger.d("line: " + currentLine + "; lineStart: " + lineStart + "; lineEnd: " + lineEnd
                + "; graffitiSpan: " + Arrays.toString(spans));
        if (spans != null) {
            Logger.d("graffitiSpan size: " + spans.length);
        }
        if (getMode() == NoteMode.PEN && (spans == null || (spans.length == 0
                || (spans.length == 1 && !spans[0].isTouchIn(event.getX(), event.getY()))))) {
            Logger.i("penModelTouchGraffiti  to edit....");
            mGraffitiListener.penModelToEditModel();
            setMode(NoteMode.EDIT);
        }

    }

    /**
     * Handles taps below the text, that is with y past the layout height plus top padding (beyond
     * 1240 for a 1200 px layout and 40 px padding). If the text ends with a drawing, an EDIT-mode
     * tap inside it opens that drawing. Otherwise, in PEN mode or with a stylus, a new drawing is
     * requested at that height plus the line spacing extra, with ERROR for the bottom and
     * POSBOTTOM for the line. Returns true when the tap was consumed.
     */
    public boolean checkPaddingBottomDrawGraffiti(MotionEvent event) {
        Logger.d("checkPaddingBottomDrawGraffiti");
        if (getMode() == NoteMode.SHOW) {
            return false;
        }

        int paddingTop = getTotalPaddingTop();
        int height = getLayout().getHeight() + paddingTop;
        if (height >= event.getY()) {
            return false;
        }
        Editable edit = getText();
        String text = edit.toString();
        int selectionStart = edit.length();
        // A trailing newline is stepped over, so a drawing just before it still counts as the last
        // span.
        if (text.endsWith("\n")) {
            selectionStart = Math.max(selectionStart - 1, 0);
        }

        EmptyGraffitiSpan[] emptyGraffitiSpans = edit.getSpans(selectionStart, edit.length(), EmptyGraffitiSpan.class);
        if (emptyGraffitiSpans != null && emptyGraffitiSpans.length != 0) {
            if (getMode() == NoteMode.EDIT) {
                EmptyGraffitiSpan span = emptyGraffitiSpans[0];
                boolean isTouchIn = span.isTouchIn(event.getX(), event.getY());
                if (isTouchIn) {
                    onShowGraffitiView(span);
                }
                return isTouchIn;
            }
        } else {
            if (getMode() == NoteMode.PEN || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                if (mGraffitiListener != null) {
                    int lineSpacing = (int) (height + getLineSpacingExtra());
                    mGraffitiListener.onShowGraffitiView(lineSpacing, GraffitiListener.ERROR, GraffitiListener.POSBOTTOM, null);
                }
                return true;
            }
        }
        return false;
    }

    public void insertGraffitiView(int top, int bottom, int line) {
        if (mGraffitiListener != null) {
            mGraffitiListener.onShowGraffitiView(top, bottom, line, null);
        }
    }

    /**
     * Converts view coordinates to layout coordinates by removing padding and adding scroll. A
     * voice span is accepted only when exactly one is found and the point lies strictly inside the
     * touched line's text bounds.
     */
    public VoiceSpan checkVoiceArea(int x, int y) {
        Logger.d("checkVoiceArea");
        int left = getTotalPaddingLeft();
        int xReverse = x - left + getScrollX();
        int top = getTotalPaddingTop();
        int yReverse = y - top + getScrollY();
        VoiceSpan[] voiceSpans = getVoiceSpans(xReverse, yReverse);
        int aLine = getLayout().getLineForVertical(yReverse);
        if (voiceSpans != null && voiceSpans.length == 1 && inImageBound(xReverse, yReverse, aLine)) {
            Logger.d("touch area voiceSpans");
            VoiceSpan voiceSpan = voiceSpans[0];
            voiceX = voiceSpan.getX();
            voiceY = voiceSpan.getY() - getTotalPaddingTop() - getScrollY() + (int) getY() + SystemPropertiesUtil.getStatusBarHeight(getContext());
            return voiceSpans[0];
        }
        return null;
    }

    /**
     * Same conversion and bounds test as checkVoiceArea, for the image whose horizontal extent
     * contains the point.
     */
    public ImageSpan checkImageArea(int x, int y) {
        Logger.d("checkImageArea");
        int left = getTotalPaddingLeft();
        int xReverse = x - left + getScrollX();
        int top = getTotalPaddingTop();
        int yReverse = y - top + getScrollY();
        ImageSpan[] imageSpans = getImageSpans(xReverse, yReverse);
        int aLine = getLayout().getLineForVertical(yReverse);
        if (imageSpans != null && imageSpans.length == 1 && inImageBound(xReverse, yReverse, aLine)) {
            Logger.d("touch area imageSpan");
            return imageSpans[0];
        }
        return null;
    }

    /**
     * Returns the first drawing on the touched line regardless of x. Returns null when there is no
     * layout.
     */
    public EmptyGraffitiSpan checkGraffitiSpan(int y) {
        int top = getTotalPaddingTop();
        int yReverse = y - top + getScrollY();
        Layout layout = getLayout();
        Editable editable = getText();
        if (layout == null || editable == null) {
            Logger.e("layout or editable is null.");
            return null;
        }
        int line = layout.getLineForVertical(yReverse);
        int realLineEnd = layout.getLineEnd(line);
        int realLineStart = layout.getLineStart(line);
        EmptyGraffitiSpan[] emptyGraffitiSpan = editable.getSpans(realLineStart, realLineEnd, EmptyGraffitiSpan.class);
        if (emptyGraffitiSpan != null && emptyGraffitiSpan.length > 0) {
            return emptyGraffitiSpan[0];
        }
        return null;
    }

    /**
     * Runs the long-click action for a voice span outside SHOW mode, otherwise for an image. The
     * voice popup goes 50 dp plus 5 px above the span's line, but no higher than that distance
     * above the visible top, and never negative. With the view at window y 300, line top 100 and
     * 50 dp = 150 px, y is 245; a visible top of 500 raises it to 345. Returns true whenever a
     * span is given, even without a listener.
     */
    public boolean longClickActions(VoiceSpan voiceSpan, ImageSpan imageSpan) {
        if (voiceSpan != null && getMode() != NoteMode.SHOW) {
            Logger.d("voice long click triggered ");
            if (mNoteEditVoiceListener != null) {
                Layout layout = getLayout();
                int voiceSpanStart = getText().getSpanStart(voiceSpan);
                int[] spanLocation = new int[2];
                getLocationInWindow(spanLocation);
                int dp50 = Utils.dp2px(getContext(), 50.0F);
                int Y = layout.getLineTop(layout.getLineForOffset(voiceSpanStart)) + spanLocation[1] - dp50 - 5;
                Rect rect = new Rect();
                getGlobalVisibleRect(rect);
                if (Y < rect.top - dp50 - 5) {
                    Y = rect.top - dp50 - 5;
                }
                int curY = Y <= 0 ? 0 : Y;
                mNoteEditVoiceListener.onVoiceLongClicked(voiceSpan, this,
                        (int) layout.getPrimaryHorizontal(voiceSpanStart) + getTotalPaddingLeft() + spanLocation[0], curY);
                movement.mHasPerformedLongPress = true;
            }
            return true;
        } else if (imageSpan != null) {
            Logger.d("image long click triggered ");
            if (mEditImageListener != null) {
                mEditImageListener.onImageLongClicked(imageSpan);
                movement.mHasPerformedLongPress = true;
                mIsImageEditing = true;
            }
            return true;
        }
        return false;

    }

    /**
     * Picks the voice span at the offset nearest x on the touched line. When x lies past half of
     * the line's right edge, the character before the offset is searched, otherwise the one at it.
     * With the line right at 600, x 400 searches [off - 1, off). Offset 0 searches [0, 1) either
     * way.
     */
    public VoiceSpan[] getVoiceSpans(int x, int y) {
        Layout layout = getLayout();
        Spannable buffer = getText();
        if (layout == null) return null;

        int aLine = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(aLine, x);
        if (isHaftRight(x, aLine)) {
            int realOff = off;
            int start = realOff > 0 ? realOff - 1 : 0;
            int end = realOff > 0 ? realOff : 1;
            return buffer.getSpans(start, end, VoiceSpan.class);
        } else {
            int start = Math.max(off, 0);
            int end = off > 0 ? off + 1 : 1;
            return buffer.getSpans(start, end, VoiceSpan.class);
        }
    }

    /**
     * Returns the single image whose horizontal extent on the touched line contains x. Returns
     * null when none does or when there is no layout.
     */
    public ImageSpan[] getImageSpans(int x, int y) {
        Layout layout = getLayout();
        Spannable buffer = getText();
        if (layout == null) return null;

        int line = layout.getLineForVertical(y);
        int realLineEnd = layout.getLineEnd(line);
        int realLineStart = layout.getLineStart(line);
        ImageSpan[] imageSpans = buffer.getSpans(realLineStart, realLineEnd, ImageSpan.class);
        for (ImageSpan span : imageSpans) {
            int spanStart = buffer.getSpanStart(span);
            int spanEnd = buffer.getSpanEnd(span);
            float spanLeft = layout.getPrimaryHorizontal(spanStart);
            float spanRight = layout.getPrimaryHorizontal(spanEnd);
            if (x >= spanLeft && x <= spanRight) {
                return new ImageSpan[]{span};
            }
        }

        return null;
    }

    /**
     * True when x is past half of the line's right coordinate.
     */
    private boolean isHaftRight(int x, int aLine) {
        if (getLayout() == null) return false;
        final float lineRight = getLayout().getLineRight(aLine);
        return !(x <= lineRight / 2);
    }

    public void setIsImageEditing(boolean isImageEditing) {
        this.mIsImageEditing = isImageEditing;
    }

    public boolean getIsImageEditIng() {
        return mIsImageEditing;
    }

    /**
     * Outside SHOW mode, shows the edit hint only while the text is empty.
     */
    public void refresh() {
        if (getMode() != NoteMode.SHOW) {
            if (TextUtils.isEmpty(getText().toString())) {
                setHint(R.string.note_body_edit_hint);
            } else {
                setHint("");
            }
        }
    }

    /**
     * Strict bounds: a point on a line's top, bottom, left or right edge counts as outside.
     */
    private boolean inImageBound(int x, int y, int line) {
        if (y > getLayout().getLineTop(line) && y < getLayout().getLineBottom(line)) {
            if (x > getLayout().getLineLeft(line) && x < getLayout().getLineRight(line)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles drags over the note. Start marks a block drag in progress, which makes the watcher
     * helpers skip span repair, and hides the keyboard. Enter stamps the drag with this note's id
     * and shows a copy shadow for data from another note; a missing id rejects the drag. While
     * dragging in EDIT or image-drag mode, a non-empty last line gets a newline to drop onto. Drop
     * and end pass local drags to the block helper, then all drag state is reset.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        int action = event.getAction();
        if (action == DragEvent.ACTION_DRAG_STARTED) {
            mDragBlockHelper.setExecuteDragDrop(false);
            DragBlockHelper.setDragEnd(false);
            ContextHelperKt.hideInputMethod(getContext(), getWindowToken());
            Logger.w("onDragEvent " + event.getAction() + " " + getMode());
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
            LocalDragData localState = (LocalDragData) event.getLocalState();
            if (localState != null) {
                if (getNoteID() == null) {
                    Logger.w("drag in edittext noteId is null,return");
                    return false;
                }
                localState.setId(getNoteID());
                fromOut = !localState.isSameNote();
                DragBlockHelper.NoteDragShadowBuilder shadowBuilder = localState.getShadowBuilder();
                if (fromOut && shadowBuilder != null) {
                    shadowBuilder.setCopy(true);
                    updateDragShadow(shadowBuilder);
                }
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
            LocalDragData localState = (LocalDragData) event.getLocalState();
            if (localState != null) {
                DragBlockHelper.NoteDragShadowBuilder shadowBuilder = localState.getShadowBuilder();
                if (shadowBuilder != null) {
                    shadowBuilder.setCopy(false);
                    updateDragShadow(shadowBuilder);
                }
            }
        }
        if (fromOut) {
            onDragListener.onDrag(this, event);
        }
        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION
                && (getMode() == NoteMode.EDIT || getMode() == NoteMode.ISIMGSPANDRAG)) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            int touchY = (int) event.getY();
            int height = getHeight();
            int lineHeight = getLineHeight();
            Layout layout = getLayout();
            int lineCount = layout.getLineCount();
            int currentLine = layout.getLineForVertical(touchY);
            if (currentLine == lineCount - 1) {
                int lineStart = layout.getLineStart(currentLine);
                int lineEnd = layout.getLineEnd(currentLine);
                Editable edit = getEditableText();
                if (edit != null) {
                    String lineText = edit.subSequence(lineStart, lineEnd).toString().trim();
                    SpanClickListener[] spans = edit.getSpans(lineStart, lineEnd, SpanClickListener.class);
                    // keep an empty last line to drop onto
                    if (lineStart != lineEnd && (!Utils.isBlankLine(lineText) || spans.length != 0)) {
                        edit.append(ENTER);
                    }
                }
            }
            // auto scroll while dragging near the visible edges
            if (touchY <= rect.top + lineHeight && rect.top > 0) {
                // Scrolling is rate-limited through FastClickUtil.isCallFast(30).
                if (!FastClickUtil.isCallFast(30)) {
                    scrollBy(0, -lineHeight);
                }
            } else if (touchY >= rect.bottom - lineHeight && rect.bottom < height && !FastClickUtil.isCallFast(30)) {
                scrollBy(0, lineHeight);
            }
        } else if (event.getAction() == DragEvent.ACTION_DROP) {
            LocalDragData localState = (LocalDragData) event.getLocalState();
            if (localState != null) {
                mDragBlockHelper.setExecuteDragDrop(true);
                Logger.w("onDragEvent " + event.getAction() + " " + getMode() + "   " + localState);
                return mDragBlockHelper.dragToContent(() -> mDropFinishListener.getGraffitiFolder(),
                        () -> mDropFinishListener.getVoiceFolder(), localState, getNoteTitleText());
            }
        } else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            LocalDragData localState = (LocalDragData) event.getLocalState();
            if (localState != null) {
                // A drag that ends without a drop still runs dragToContent once.
                if (!mDragBlockHelper.isExecuteDragDrop()) {
                    mDragBlockHelper.dragToContent(() -> mDropFinishListener.getGraffitiFolder(),
                            () -> mDropFinishListener.getVoiceFolder(), localState, getNoteTitleText());
                }
                Logger.w("onDragEvent " + event.getAction() + " " + getMode() + "   " + localState + " "
                        + mDragBlockHelper.isExecuteDragDrop());
                // Dragged images are set back to not translucent before the shared drag data is
                // recycled.
                ImageSpan[] imageSpans = localState.getImageSpans();
                if (imageSpans != null) {
                    for (ImageSpan span : imageSpans) {
                        span.setTranslucent(false);
                    }
                }
                localState.recycle();
            }
            mDragBlockHelper.setExecuteDragDrop(false);
            mDragBlockHelper.resetTextColor();
            if (mDropFinishListener != null) {
                mDropFinishListener.onDropFinish();
            }
            fromOut = false;
            DragBlockHelper.setDragEnd(true);
            setMode(NoteMode.EDIT);
            DragChangeFragmentState.changeNoteWithDrag();
        }
        return super.onDragEvent(event);
    }

    /**
     * On Android S and later, clipboard or URI content goes to the host with its first clip item.
     * A non-text URI is refused with a message when the note already has 10 images. Other content
     * goes to the block helper. Both paths return null to mark the content as consumed, and only
     * unhandled content reaches the framework.
     */
    @Override
    public ContentInfo onReceiveContent(ContentInfo payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && mDragBlockHelper.fromClipboardOrUri(payload)) {
            Logger.d("DragBlockHelper fromClipboardOrUri");
            ClipData.Item item = payload.getClip().getItemAt(0);
            boolean isPlainText = payload.getClip().getDescription().hasMimeType("text/plain");
            if (!isPlainText && item.getUri() != null && getImageCount() == 10) {
                Utils.showToast(getContext(), getResources().getString(R.string.too_many_pics_can_not_add));
            } else {
                mDropFinishListener.onReceiveContent(item, isPlainText);
            }
            return null;
        }
        Logger.d("DragBlockHelper other");
        if (mDragBlockHelper.onReceiveContent(() -> mDropFinishListener.getGraffitiFolder(),
                () -> mDropFinishListener.getVoiceFolder(), payload)) {
            return null;
        }
        return super.onReceiveContent(payload);
    }

    /**
     * Backspace next to a voice clip, found right after the cursor or two characters back (a clip
     * followed by a newline). With both, or once the checks below pass, the cursor moves back one
     * and the key is consumed, so the separating newline survives: in "[v]\nab" with the cursor at
     * 2, the cursor moves to 1. An empty line, a to-do start at the cursor, a selection, or a
     * blank line above lets normal deletion run. Requires cursor > 1.
     */
    private boolean deleteVoiceSpanAround(int cursor) {
        if (cursor > 1) {
            Editable editable = getEditableText();
            if (editable != null) {
                VoiceSpan[] beforeTwoVoiceSpans = editable.getSpans(cursor, cursor + 1, VoiceSpan.class);
                VoiceSpan[] beforeThreeVoiceSpans = editable.getSpans(cursor - 2, cursor - 1, VoiceSpan.class);
                boolean atTwoBehindVoice = beforeTwoVoiceSpans.length != 0;
                boolean atThreeBehindVoice = beforeThreeVoiceSpans.length != 0;
                if (atTwoBehindVoice || atThreeBehindVoice) {
                    if (atTwoBehindVoice ^ atThreeBehindVoice) {
                        Layout layout = getLayout();
                        int currentLine = layout.getLineForOffset(cursor);
                        int lineStart = layout.getLineStart(currentLine);
                        int lineEnd = layout.getLineEnd(currentLine);
                        if (atThreeBehindVoice) {

                            if (lineStart == lineEnd) {// empty line
                                return false;
                            } else if ((lineEnd - lineStart) == 1 && Utils.isNextLineChar(editable.subSequence(lineStart, lineEnd).toString())) {// empty line
                                return false;
                            } else {// not empty line
                                TodoSpan[] spans = editable.getSpans(lineStart, lineEnd, TodoSpan.class);
                                if (spans.length != 0) {
                                    if (editable.getSpanStart(spans[0]) == cursor) {
                                        return false;
                                    }
                                }
                                if (hasSelection()) {
                                    return false;
                                }
                            }
                        } else if (currentLine > 1) {

                            int upLine = currentLine - 1;
                            int upLineStart = layout.getLineStart(upLine);
                            int upLineEnd = layout.getLineEnd(upLine);
                            if ((upLineEnd - upLineStart) == 1 && Utils.isNextLineChar(editable.subSequence(upLineStart, upLineEnd).toString())) { // the up line is empty
                                return false;
                            }
                        }
                    }
                    setSelection(cursor - 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Backspace at the start of a visual line next to an image, found right after the cursor or
     * two characters back. When there are images on both sides and room on the line above (e.g.
     * 1000 - 400 = 600 > 500), deletion runs normally if any earlier image is at least as tall.
     * With one image, an empty line, a to-do start or a blank line above also allows normal
     * deletion. Otherwise history is recorded and the cursor moves back one, consuming the key.
     */
    private boolean deleteImageSpanAround(int cursor) {
        if (cursor > 1) {
            Editable editable = getEditableText();
            Layout layout = getLayout();
            if (layout == null) {
                Logger.d("layout is null");
                return false;
            }
            int currentLine = layout.getLineForOffset(cursor);
            int lineStart = layout.getLineStart(currentLine);
            if (editable != null) {
                if (cursor == lineStart) {// The position is at the beginning of the line.
                    ImageSpan[] atTwoBehindImageSpans = editable.getSpans(cursor, cursor + 1, ImageSpan.class);
                    ImageSpan[] atTwoFrontImageSpans = editable.getSpans(cursor - 2, cursor - 1, ImageSpan.class);
                    boolean atTwoBehindImages = atTwoBehindImageSpans.length != 0;
                    boolean atThreeBehindImages = atTwoFrontImageSpans.length != 0;
                    if (atTwoBehindImages || atThreeBehindImages) {
                        int lineEnd = layout.getLineEnd(currentLine);
                        if (atTwoBehindImages & atThreeBehindImages) {// two imageSpan are adjacent
                            if ((layout.getWidth() - layout.getLineWidth(currentLine - 1)) > atTwoBehindImageSpans[0].getShowWidth()) {// the upLine has room left for the image
                                boolean shouldDelete = true;
                                for (ImageSpan span : atTwoFrontImageSpans) {
                                    if (span.getShowHeight() >= atTwoBehindImageSpans[0].getShowHeight()) {
                                        shouldDelete = false;
                                    }
                                }
                                if (!shouldDelete) {
                                    return false;
                                }
                            }
                        } else if (atThreeBehindImages) {// only one adjacent
                            if (lineStart == lineEnd) {// empty line
                                return false;
                            } else if ((lineEnd - lineStart) == 1 && Utils.isNextLineChar(editable.subSequence(lineStart, lineEnd).toString())) {// empty line
                                return false;
                            } else {
                                TodoSpan[] spans = editable.getSpans(lineStart, lineEnd, TodoSpan.class);
                                if (spans.length != 0) {
                                    if (editable.getSpanStart(spans[0]) == cursor) {
                                        return false;
                                    }
                                }
                            }
                        } else if (currentLine > 1) {// only one adjacent

                            int upLine = currentLine - 1;
                            int upLineStart = layout.getLineStart(upLine);
                            int upLineEnd = layout.getLineEnd(upLine);
                            if ((upLineEnd - upLineStart) == 1 && Utils.isNextLineChar(editable.subSequence(upLineStart, upLineEnd).toString())) { // the up line is empty
                                return false;
                            }
                        }
                        addHistory(clone(getText()), cursor, cursor - 1);
                        setSelection(cursor - 1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copy of the text and its spans, used as the undo snapshot. SpannableStringBuilder's copy
     * holds the same span objects.
     */
    public Editable clone(Editable editable) {
        return new SpannableStringBuilder(editable);
    }

    /**
     * Declined with false while enableLongClick is true. Otherwise it marks a long-press drag and
     * lets the block helper drag the range saved at onLongPress. The plain framework long click is
     * the fallback, and it is also used when the helper throws.
     */
    @Override
    public boolean performLongClick() {
        try {
            if (enableLongClick) {
                return false;
            }
            isLongClickDrag = true;
            return mDragBlockHelper.performLongClick(this::superPerformLongClick, longPressStart, longPressEnd);
        } catch (Exception e) {
            return superPerformLongClick();
        }
    }

    public void setEnableLongClick(boolean enableLongClick) {
        this.enableLongClick = enableLongClick;
    }

    private boolean superPerformLongClick() {
        return super.performLongClick();
    }

    /**
     * The extracted-mode answer comes from the block drag helper rather than the framework.
     */
    @Override
    public boolean isInExtractedMode() {
        return DragBlockHelper.isInExtractedMode();
    }

    /**
     * The global layout listener is registered only while attached, paired with its removal on
     * detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public void onVoiceClicked(VoiceSpan span) {
        if (mNoteEditVoiceListener != null) {
            mNoteEditVoiceListener.onVoiceClicked(span, NotesEditText.this);
        }
    }

    public void onImageClicked(ImageSpan span) {
        if (mEditImageListener != null) {
            mEditImageListener.onImageClicked(span);
        }
    }

    /**
     * A finger touch in EDIT mode below the bottom of the drawing box moves the cursor out of the
     * drawing into the text after it. Nothing happens when the drawing view is missing or closed.
     */
    public void onFingerTouchCustomView(SdkCustomView sdkCustomView, MotionEvent event) {
        if (sdkCustomView == null) {
            Logger.d("sdkCustomView is null return.");
            return;
        }
        float y = event.getY();
        int toolType = event.getToolType(0);
        Logger.d("y = " + y + " ,toolType = " + toolType + " ,mode = " + getMode());
        if (MotionEvent.TOOL_TYPE_FINGER == toolType && NoteMode.EDIT == getMode()) {
            DoodleInputView doodleInputView = sdkCustomView.getDoodleInputView();
            if (NoteGraffitiHelper.getInstance().isNullOrClose(doodleInputView)) return;
            float customBottom = doodleInputView.getBoxBorder().second;
            Logger.d("customBottom = " + customBottom);
            if (y > customBottom) {
                onInsertEditTextView(sdkCustomView);
            }
        }
    }

    /**
     * Places the cursor after a drawing and shows the keyboard, unless the title has focus; the
     * title must be set. With no editable the cursor goes to 0, and with no layout or a detached
     * span it goes to the end. offset is one past the span end. If a to-do or clickable span
     * touches it, a newline is inserted after the drawing; an empty line takes the cursor
     * directly. Otherwise the cursor goes to the last offset before the next span, e.g. 34 when
     * the scan first meets a span at 35.
     */
    public void onInsertEditTextView(SdkCustomView customView) {
        if (mNoteTitleText.hasFocus()) {
            Logger.d("NoteTitleText hasFocus return!");
            return;
        }
        if (customView != null && customView.getEmptyGraffitiSpan() != null) {
            Editable edit = getEditableText();
            if (edit == null) {
                setSelection(0);
                postShowInputMethod();
                Logger.w("editable is null return setSelection: " + 0);
                return;
            }
            Layout layout = getLayout();
            if (layout == null) {
                int len = edit.length();
                setSelection(len);
                postShowInputMethod();
                Logger.w("layout is null return setSelection: " + len);
                return;
            }
            EmptyGraffitiSpan emptyGraffitiSpan = customView.getEmptyGraffitiSpan();
            int currentSpanIndex = edit.getSpanEnd(emptyGraffitiSpan);
            if (currentSpanIndex < 0) {
                int len = edit.length();
                setSelection(len);
                postShowInputMethod();
                Logger.w("currentSpanIndex = -1 return setSelection: " + len);
                return;
            }
            int offset = currentSpanIndex + 1;
            int line = layout.getLineForOffset(offset);
            int lineStartOffset = layout.getLineStart(line);
            int lineEndOffset = layout.getLineEnd(line);
            Logger.d("currentSpanIndex = " + currentSpanIndex + " ,isExistSpan = " + isExistSpan(offset) + " ,line = " + line +
                    " ,lineEnd = " + lineEndOffset + " ,lineStart = " + lineStartOffset);
            if (!hasFocus()) {
                requestFocus();
            }
            if (isExistSpan(offset)) {
                ignoreTextChanged = true;
                getText().insert(currentSpanIndex, ENTER);
                setSelection(offset);
            } else if (lineStartOffset == lineEndOffset) {
                setSelection(offset);
            } else {
                int select = 0;
                for (int i = lineStartOffset; i <= length(); i++) {
                    if (isExistSpan(i)) {
                        break;
                    } else {
                        select = i;
                    }
                }
                Logger.d("select = " + select);
                setSelection(select);
            }
            postShowInputMethod();
        }
    }

    private void postShowInputMethod() {
        post(() -> ContextHelperKt.showInputMethod(getContext(), this));
    }

    /**
     * A zero-width query returns spans that start or end at the offset as well as those covering
     * it, so an offset that touches a to-do or clickable span counts.
     */
    private boolean isExistSpan(int start) {
        Editable edit = getEditableText();
        if (edit == null) {
            return false;
        }
        int todoSpan = edit.getSpans(start, start, TodoSpan.class).length;
        int clickSpan = edit.getSpans(start, start, ClickReplacementSpan.class).length;
        if (todoSpan > 0 || clickSpan > 0) {
            return true;
        }
        return false;
    }

    public void onCheckChanged(TodoSpan span) {
        if (mEditImageListener != null) {
            mEditImageListener.onCheckChanged(span);
        }
    }

    public NoteTitleText getNoteTitleText() {
        return mNoteTitleText;
    }

    public void setNoteTitleText(NoteTitleText mNoteTitleText) {
        this.mNoteTitleText = mNoteTitleText;
    }

    /**
     * Null without a text listener, in which case onDragEvent rejects a drag entering the view.
     */
    public Long getNoteID() {
        if (mTextChangeListener == null) {
            return null;
        }
        return mTextChangeListener.getNoteID();
    }

    public String getNoteInfoUUID() {
        if (mTextChangeListener == null) {
            return "";
        }
        return mTextChangeListener.getNoteInfoUUID();
    }

    /**
     * True when the pointer has moved more than 20 px on either axis and at least compareTime ms
     * have passed since down. For example, down at 0, now at 350 and 25 px moved, with compareTime
     * 300, gives true.
     */
    public boolean isLongPressAndMove(float lastX, float lastY, float currentX, float currentY, long downTime, long currentTime, long compareTime){
        float deltaX = Math.abs(currentX-lastX);
        float deltaY = Math.abs(currentY-lastY);
        boolean isMove = deltaX > 20 || deltaY >20;
        boolean isLongClick = currentTime - downTime >= compareTime;
        return (isMove && isLongClick);
    }

    public void setPicLongClickPop(PicLongClickPop pop){
        this.mPicLongClickPop = pop;
    }

    /**
     * Collapses the current selection to its end by writing the cursor directly into the text's
     * selection spans.
     */
    public void setSelection() {
        Selection selection = new Selection(NotesEditText.this);
        Editable editable = getText();
        android.text.Selection.setSelection(editable, selection.end());
    }

    /* delete TodoSpan when the key of backspace is clicked */
    private boolean deleteKeyAction(Selection selection) {
        // Backspace handling after the voice and image helpers; returns true when the key is
        // consumed. Steps, in order: a cursor after the placeholder of an empty last to-do moves
        // before it instead of deleting it; a cross-paragraph selection marks isCut; at the start
        // of a non-empty to-do paragraph the checkbox goes first. Around drawings the cursor steps
        // back over separating newlines, and deleting an image or drawing lowers the minimum
        // height. Errors reset ignoreTextChanged and let deletion proceed.
        try {
            if (length() > 0 && length() == selection.start() && getText().charAt(length() - 1) == ' ' && appendSpaceHolder) {
                if (length() == 1 || getText().charAt(length() - 2) == '\n') {
                    TodoSpan[] spans = getText().getSpans(length() - 1, length(), TodoSpan.class);
                    if (spans != null && spans.length > 0) {
                        setSelection(length() - 1);
                        return true;
                    }
                }
            }

            ParagraphLayout paragraphLayout = getParagraphLayout();
            Paragraph paragraph = paragraphLayout.getParagraphForOffset(selection.start());
            Paragraph paragraphEnd = paragraphLayout.getParagraphForOffset(selection.end());

            if (paragraph != paragraphEnd) {
                isCut = true;
            }

            if (paragraph.start() == selection.start()) {
                boolean haveSelection = selection.isEmpty();
                boolean selectAllText = selection.start() == 0 && selection.end() == length();
                boolean emptyLine = paragraph.start() == paragraph.end();
                if ((haveSelection || selectAllText) && !emptyLine) { // bare cursor or all text selected, on a non-empty paragraph
                    TodoSpan[] spans = getText().getSpans(paragraph.start(), paragraph.end(), TodoSpan.class);
                    if (spans != null && spans.length > 0) {
                        addHistory(new SpannableStringBuilder(getText()), selection.start(), selection.start());
                        spans[0].remove(getText());
                        if (mTextChangeListener != null) {
                            mTextChangeListener.onTextChanged();
                        }
                        // Removing a span changes no characters, so the other watchers are called
                        // by hand to pick up the new state. This class's watcher is skipped, since
                        // its afterTextChanged would run the length check and flag reset for an
                        // edit that never happened.
                        TextWatcher[] watchers = getText().getSpans(0, length(), TextWatcher.class);
                        for (TextWatcher temp : watchers) {
                            if (temp == mTextWatcher) {
                                continue;
                            } else {
                                temp.afterTextChanged(getText());
                            }
                        }
                        refresh();
                        mDataChanged = true;
                        Logger.i("KEYCODE_DEL remove todoSpan");
                        // haveSelection is true for a bare cursor, so removing the checkbox
                        // consumes the key. With the whole text selected, false lets the framework
                        // delete the text as well.
                        return haveSelection;
                    }
                }
            }

            // When the cursor is just before a drawing and the line above is only a newline,
            // normal deletion removes that newline with the watcher muted. Otherwise the cursor
            // steps back one and the key is consumed.
            if (cursorAtGraffitiLeft(selection.start())) {
                Editable edit = getEditableText();
                Layout layout = getLayout();
                int line = layout.getLineForOffset(selection.start());
                if (line >= 1) {
                    int upLine = line - 1;
                    int upLineStart = layout.getLineStart(upLine);
                    int upLineEnd = layout.getLineEnd(upLine);
                    if ((upLineEnd - upLineStart) == 1 && Utils.isNextLineChar(edit.subSequence(upLineStart, upLineEnd).toString())) {
                        ignoreTextChanged = true;
                        return false;
                    }
                }
                addHistory(clone(getText()), selection.start(), selection.start() - 1);
                setSelection(selection.start() - 1);
                return true;
            }
            // Cursor after a drawing and its newline. An empty paragraph loses that newline;
            // otherwise the selected range is deleted. Either way the cursor lands right after the
            // drawing.
            if ((selection.start() > 0 && cursorAtGraffitiRight(selection.start() - 1) && getText().charAt(selection.start() - 1) == '\n')) {
                ignoreTextChanged = true;
                addHistory(clone(getText()), selection.start(), selection.start() - 1);
                ParagraphLayout paragraphLayout2 = getParagraphLayout();
                Paragraph currentParagraph = paragraphLayout2.getParagraphForOffset(selection.start());
                if (currentParagraph.isEmpty()) {
                    getText().delete(selection.start() - 1, selection.start());
                } else {
                    getText().delete(selection.start(), selection.end());
                }
                setSelection(selection.start() - 1);
                ignoreTextChanged = false;
                return true;
            }

            // The key is not consumed, so the framework deletes the image or drawing. Before that,
            // the minimum height shrinks by its shown height.
            if (selection.start() > 0 && (cursorAtImageRight(selection.start()) || cursorAtGraffitiRight(selection.start()))) {
                ClickReplacementSpan[] clickReplacementSpans = getText().getSpans(selection.start() - 1, selection.start(), ClickReplacementSpan.class);
                int height = clickReplacementSpans[0].getShowHeight();
                //Note Edit mode press back to delete pictures and graffiti to shorten height
                changeMinHeight(height);
            }
        } catch (Exception e) {
            ignoreTextChanged = false;
            Logger.e("KEYCODE_DEL error!!! " + e.getMessage());
        }
        return false;

    }

    /* direction: 0 up, otherwise down */
    private boolean move(int direction) {
        // A selection collapses to its start or end. A bare cursor moves one line and keeps its x
        // position, or goes to the line start when the neighbouring line has a different paragraph
        // direction. Returns true even at the first or last line, consuming the key; returns false
        // only without a layout.
        final int selectionStart = getSelectionStart();
        final int selectionEnd = getSelectionEnd();
        int selection;

        final Layout layout = getLayout();
        if (layout == null) return false;

        if (selectionStart != selectionEnd) {
            final int start = Math.min(selectionStart, selectionEnd);
            final int end = Math.max(selectionStart, selectionEnd);
            if (direction == 0) {
                selection = start;
            } else {
                selection = end;
            }
            setSelection(selection);
            if (start == 0) {
                length();
            }
            return true;
        }

        int line = layout.getLineForOffset(selectionEnd);

        if (direction == 0) {
            if (line > 0) {
                final int dir = layout.getParagraphDirection(line);
                final int otherDir = layout.getParagraphDirection(line - 1);
                if (dir != otherDir) {
                    selection = layout.getLineStart(line - 1);
                } else {
                    final float horizontal = layout.getPrimaryHorizontal(selectionEnd);
                    selection = layout.getOffsetForHorizontal(line - 1, horizontal);
                }
                setSelection(selection);
            }
        } else {
            if (line < layout.getLineCount() - 1) {
                final int dir = layout.getParagraphDirection(line);
                final int otherDir = layout.getParagraphDirection(line + 1);
                if (dir != otherDir) {
                    selection = layout.getLineStart(line + 1);
                } else {
                    final float horizontal = layout.getPrimaryHorizontal(selectionEnd);
                    selection = layout.getOffsetForHorizontal(line + 1, horizontal);
                }
                setSelection(selection);
            }
        }
        return true;
    }

    /* direction: 0 left, otherwise right */
    private boolean moveSelection(int direction) {
        // Moves the cursor one character from the selection start, clamped to the text, and
        // collapses any selection: with 5 to 9 selected, right gives 6. The key is consumed even
        // at either end; returns false only without a layout.
        final int selectionStart = getSelectionStart();
        int selection;

        final Layout layout = getLayout();
        if (layout == null) return false;
        if (direction == 0) {
            if (selectionStart - 1 >= 0) {
                selection = selectionStart - 1;
                setSelection(selection);
            }
        } else {
            if (selectionStart + 1 <= length()) {
                selection = selectionStart + 1;
                setSelection(selection);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Drawings in the selection are reported before a backspace is handled. Backspace tries
        // the voice, image and to-do helpers in that order, the same chain the input connection
        // uses, and the arrow keys use the custom movers.
        sectionGraffitiSpans(keyCode == KeyEvent.KEYCODE_DEL);
        Selection selection = new Selection(this);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: {
                if (deleteVoiceSpanAround(selection.start())) return true;
                if (deleteImageSpanAround(selection.start())) return true;
                if (deleteKeyAction(selection)) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (move(0)) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (move(1)) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (moveSelection(0)) return true;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (moveSelection(1)) return true;

                break;
            }
            case KeyEvent.KEYCODE_FORWARD_DEL: {
                // nothing to delete after the cursor at the end of text
                Editable edit = getEditableText();
                if (edit != null && selection.isEmpty() && selection.start() == edit.length()) {
                    return true;
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(TodoSpan span) {

    }


    /**
     * Returns the first to-do among the clickable image spans on the touched line, regardless of
     * x. The caller checks whether the checkbox drawable was hit.
     */
    private TodoSpan getTodoSpan(int x, int y) {
        int left = getTotalPaddingLeft();
        int xR = x - left + getScrollX();
        int top = getTotalPaddingTop();
        int yR = y - top + getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(yR);
        int realLineEnd = layout.getLineEnd(line);
        int realLineStart = layout.getLineStart(line);
        ClickImageSpan[] imageSpans = getText().getSpans(realLineStart, realLineEnd, ClickImageSpan.class);
        for (ClickImageSpan span : imageSpans) {
            if (span instanceof TodoSpan) {
                return (TodoSpan) span;
            }
        }
        return null;
    }

    /**
     * Lowers the minimum height by delHeight. A negative value raises it, so -120 adds 120 px.
     */
    public void changeMinHeight(int delHeight) {
        setMinHeight(getMinHeight() - delHeight);
    }

    /**
     * Sets the minimum height to the current height plus a third of the input-method height plus
     * one line, e.g. 1500 + 900 / 3 + 60 = 1860. Nothing happens when the minimum already equals
     * the height.
     */
    public void resetToAdaptedMinHeight(){
        if (getMinHeight() == getHeight()) return;
        setMinHeight(getHeight()+getImeHeight()/3 + getLineHeight());
    }

    /**
     * Drops focus when the bottom of the cursor's line, read as the top of the next line, lies
     * outside the visible part of the view.
     */
    public void clearFocusWhenOutVisible() {
        if (!hasFocus()) return;
        Layout layout = getLayout();
        int selection = getSelectionStart();
        if (layout == null || selection < 0) return;
        int nextLineBottom = layout.getLineTop(layout.getLineForOffset(selection) + 1);
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        Logger.i("lineTop: " + nextLineBottom + "; visibleTop: " + rect.top + "; visibleBottom: " + rect.bottom);
        if (nextLineBottom < rect.top || nextLineBottom > rect.bottom) {
            Logger.i("clear focus!");
            clearFocus();
        }
    }

    public void resetToOriginalMinHeight(){
        setMinHeight(ResUtils.getDimensionPixelSize(R.dimen.dp_400));
    }

    public void setNotesEditTextContentLineChangedListener(NotesEditTextContentLineChangedListener contentChangedListener) {
        mContentChangedListener = contentChangedListener;
    }

    public void setNotesEditTextGraffitiSpanListener(NotesEditTextGraffitiSpanListener graffitiSpanListener) {
        mGraffitiSpanListener = graffitiSpanListener;
    }

    /**
     * Skips the superclass when the value is unchanged, avoiding a needless layout request.
     */
    @Override
    public void setMinHeight(int minHeight) {
        if (minHeight == getMinHeight()) return;
        super.setMinHeight(minHeight);
    }

    /**
     * Last input-method height recorded by dispatchTouchEvent, used by resetToAdaptedMinHeight. It
     * holds a built-in default until the first update.
     */
    private int imeHeight = 876;

    public int getImeHeight() {
        return imeHeight;
    }

    public void setImeHeight(int imeHeight) {
        if (imeHeight == this.imeHeight) return;
        this.imeHeight = imeHeight;
    }

    /**
     * The activity is cached through a weak reference, so this view does not keep it alive. A
     * cleared or missing reference is resolved again from the view, and a null result is cached as
     * well.
     */
    private Activity getActivity() {
        // cached weakly, resolved from the view when missing
        if (activityWeakReference != null) {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                return activity;
            }
        }
        Activity activity = ContextHelper.Companion.getActivityFromView(this);
        activityWeakReference = new WeakReference<>(activity);
        return activity;
    }

    private WeakReference<Activity> activityWeakReference;

    /**
     * View height seen by the global layout listener. A change in it triggers the drawing top
     * update.
     */
    private int mHeight = 0;

    /**
     * To-do spans are built with the view's context while the screen-off edit activity is showing,
     * and with the application context otherwise.
     */
    private Context getThemeContext(){
        return FloatingViewUtils.getInstance().isScreenOffEditActivity() ? getContext() : MainApplication.getInstance().getApplicationContext();
    }
}
