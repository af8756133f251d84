/*
 * Keeps handwriting canvases (SdkCustomView) lined up with one-character EmptyGraffitiSpan
 * placeholders inside a NotesEditText that sits in a RichScrollView. Callers must first supply the
 * scroll view, edit text, engine and per-view util map through updateInfo, and the note through
 * updateNoteInfo, because most later methods use these fields without checking them. A new canvas
 * is made by adding a placeholder string to the text, asking the engine to open part ids, and
 * placing the returned view with a top margin equal to the top of the placeholder's line. Existing
 * canvases are reopened a few at a time, moved when text lines shift, and saved or cleared through
 * the GraffitiViewUtil mapped to each view. There are two separate lazily created instances, one
 * for the edit screen and one for the main screen.
 */
package com.syteza.notes.main.ui.viewmodel;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.lenovo.api.stylusdraw.DoodleInputView;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.BluetoothUtils;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.RichScrollView;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ResUtils;
import com.syteza.notes.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description： 手写涂鸦操作类
 */

public class NoteGraffitiHelper {
    /**
     * Lazily built singletons using double-checked locking. They are volatile so that a thread
     * which reads a non-null reference also sees a fully constructed object. The main and edit
     * instances each hold their own views, engine, note and pending-failure list.
     */
    private static volatile NoteGraffitiHelper sMainInstance;
    private static volatile NoteGraffitiHelper sEditInstance;

    /**
     * 分割高度
     */
    public final int divisionHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_19);
    //手写最大缓存个数
    private static final int MAX_VIEW_CACHES = 3;
    /**
     * Returned by getScrollViewHeight when no scroll view has been supplied yet, so callers can
     * tell "unknown" apart from a measured height.
     */
    public static final int INVALID_HEIGHT = 0;
    /**
     * Fallback used by calculateGraffitiMaxHeight, but only when the computed visible height comes
     * out negative.
     */
    private static final int DEFAULT_VISIBLE_VIEW_HEIGHT = 1600;

    /**
     * Part ids that the engine did open but that openOldPart could not lay out, because the edit
     * text had no layout or text at that moment. checkOpenedPartGraffitiViewIsVisible retries
     * these ids and then empties the list. The next openOldPart call also clears it.
     */
    private List<String> mOpenFailPartList = new ArrayList<>();
    /**
     * The scroll view, edit text, note and engine are set only through updateInfo and
     * updateNoteInfo. Many methods below dereference them directly, so those two calls must come
     * first.
     */
    private RichScrollView mScrollView;
    private NotesEditText mEditText;
    private Note mNote;
    private EngineImplProxy mEngine;

    /**
     * 当前手写view
     */
    private SdkCustomView mCurGraffitiView = null;
    /**
     * updateInfo stores the caller's map reference and does not copy it, so putGraffitiViewUtil
     * writes into the caller's own map. Every save, delete and clear path looks up a view's util
     * here by the view object.
     */
    private Map<SdkCustomView, GraffitiViewUtil> mGraffitiViewUtilMap = null;

    /**
     * Called at the end of every bindGraffitiView, including when the same view is bound again.
     */
    private NoteGraffitiViewChangedListener mGraffitiViewChangedListener;

    /**
     * Pen-mode switch whose checked and enabled state is set only while the "first_create_doodle"
     * preference is still "0".
     */
    private Switch mSwitchWidget;

    /**
     * Cached window position of the scroll view. getLocationY refreshes it only while the cached y
     * is zero or negative. updateGraffitiUtilInfo refreshes it every time it reaches its last
     * line.
     */
    private final int[] mScrollViewLocation = new int[2];

    /**
     * Registered on the edit text by updateInfo. When the text's line count changes, opened
     * canvases are moved to follow their spans. This happens only while a block drag is still
     * running, the floating writing option is checked, or the editor is in EDIT mode.
     */
    private final NotesEditText.NotesEditTextContentLineChangedListener mContentChangedListener =
            (newLine, oldLine) -> {
                Logger.d("contentChangedListener newLine = " + newLine + " , oldLine = " + oldLine);
                if (!DragBlockHelper.isDragEnd() || FloatingViewUtils.getInstance().isWritingChecked() ||
                        mEditText.getMode() == NoteMode.EDIT) {
                    refreshOpenedGraffitiViewLocation();
                }
            };

    /**
     * Two-step callback pair used by the edit text. onSectionGraffitiSpans records the graffiti
     * spans inside the range about to be removed, and onDeleteGraffitiView acts only if that
     * record was non-empty. The flag keeps whatever the last selection callback set, so a later
     * delete with no new selection callback reuses the earlier spans.
     */
    private final NotesEditText.NotesEditTextGraffitiSpanListener mGraffitiSpanListener = new NotesEditText.NotesEditTextGraffitiSpanListener() {
        private EmptyGraffitiSpan[] selectionSpans;
        private boolean isDeleteGraffitiSpan = false;

        /**
         * 记录选中的涂鸦 span，在之后的删除回调中使用。
         */
        @Override
        public void onSectionGraffitiSpans(EmptyGraffitiSpan[] selectionSpans) {
            // True only for a non-null array holding at least one span. A null array and an empty
            // array both block the delete step.
            isDeleteGraffitiSpan = selectionSpans != null && selectionSpans.length > 0;
            this.selectionSpans = selectionSpans;
            if (selectionSpans != null)
                Logger.d("onSectionGraffitiSpans size = " + this.selectionSpans.length);
        }

        @Override
        public void onDeleteGraffitiView(int start) {
            // 不是删除 span 是不能走下一步的
            if (!isDeleteGraffitiSpan) {
                return;
            }
            // The recorded spans are passed along so their parts can be released when fewer than
            // three real canvases remain around the deleted offset.
            deleteEmptyGraffitiView(start, selectionSpans);
        }
    };

    /**
     * Private, so instances can come only from the two factory methods below.
     */
    private NoteGraffitiHelper() {
    }

    /**
     * 编辑界面与主界面分别使用各自的实例
     */
    public static NoteGraffitiHelper getInstance() {
        // The static flag is read on every call, so one caller can get a different instance after
        // the flag changes.
        if (FloatingViewUtils.isEditActivity) {
            return getEditInstance();
        } else {
            return getMainInstance();
        }
    }

    /**
     * 主界面使用的实例
     */
    public static NoteGraffitiHelper getMainInstance() {
        // The first check runs without the lock so that calls after creation stay cheap. The
        // second check, inside the lock, stops two threads from both creating an instance. Both
        // factories lock on the class object, so their creation steps also wait for each other.
        if (sMainInstance == null) {
            synchronized (NoteGraffitiHelper.class) {
                if (sMainInstance == null) {
                    sMainInstance = new NoteGraffitiHelper();
                }
            }
        }
        return sMainInstance;
    }


    /**
     * 编辑界面使用的实例
     */
    public static NoteGraffitiHelper getEditInstance() {
        // Same double-checked pattern as getMainInstance, but it fills the separate edit-screen
        // slot.
        if (sEditInstance == null) {
            synchronized (NoteGraffitiHelper.class) {
                if (sEditInstance == null) {
                    sEditInstance = new NoteGraffitiHelper();
                }
            }
        }
        return sEditInstance;
    }

    /**
     * 获取 ScrollView 的 y轴
     */
    public int getLocationY() {
        // A cached y of 0 is taken to mean "not measured yet", so a scroll view that really sits
        // at window y 0 is measured again on every call. Returns 0 when no scroll view was ever
        // set.
        if (mScrollView != null && mScrollViewLocation[1] <= 0) {
            mScrollView.getLocationInWindow(mScrollViewLocation);
        }
        return mScrollViewLocation[1];
    }

    /**
     * 设置笔模式开关
     *
     * @param mSwitchWidget 开关控件
     */
    public void setSwitchWidget(Switch mSwitchWidget) {
        // Stored only so that the first canvas creation can set the switch's checked and enabled
        // state.
        this.mSwitchWidget = mSwitchWidget;
    }

    /**
     * 传递操作此类所需的信息
     */
    public void updateInfo(RichScrollView scrollView, NotesEditText editText, EngineImplProxy engine,
                           Map<SdkCustomView, GraffitiViewUtil> graffitiViewUtilMap) {
        Logger.w("updateInfo---");
        // Each field is replaced only when the new reference differs from the stored one, so
        // repeating the call with the same objects does not register the listeners again. A null
        // argument is stored as well, which clears that field.
        if (mScrollView != scrollView) {
            mScrollView = scrollView;
            if (scrollView != null) {
                Logger.i("update RichScrollView: new -> " + scrollView.hashCode());
            }
        }
        if (mEditText != editText) {
            mEditText = editText;
            // Listeners are attached only to a new non-null edit text. This method does not detach
            // them from the edit text it replaces.
            if (mEditText != null) {
                Logger.i("update NotesEditText: new -> " + editText.hashCode());
                //设置内容行变化与涂鸦 span 的监听
                mEditText.setNotesEditTextContentLineChangedListener(mContentChangedListener);
                mEditText.setNotesEditTextGraffitiSpanListener(mGraffitiSpanListener);
            }
        }
        if (mEngine != engine) {
            mEngine = engine;
            if (engine != null) {
                Logger.i("update EngineImplProxy: new -> " + engine.hashCode());
            }
        }
        if (mGraffitiViewUtilMap != graffitiViewUtilMap) {
            mGraffitiViewUtilMap = graffitiViewUtilMap;
            if (graffitiViewUtilMap != null) {
                Logger.i("update graffitiViewUtilMap: new -> " + graffitiViewUtilMap.hashCode() + " , size = " + graffitiViewUtilMap.size());
            }
        }
    }

    /**
     * 更新 Note
     */
    public void updateNoteInfo(Note note) {
        Logger.w("updateNoteInfo--");
        // The note's image folder is given to every new EmptyGraffitiSpan. Both creation paths
        // read mNote without a null check, so this must be called before a canvas is created.
        mNote = note;
        if (mNote != null) {
            Logger.i("update Note: id = " + mNote.getId() + " , imageFolder = " + mNote.getImgFolder());
        }
    }


    /**
     * 释放当前手写view的引用
     */
    public void releaseInfo() {
        Logger.w("releaseInfo--");
        // Only the reference is dropped. The view, its util entry and the engine's opened parts
        // are left as they are.
        mCurGraffitiView = null;
    }

    /**
     * Treats an up event whose y exactly equals the down y as a tap, and forwards it with the
     * current canvas, which may be null. Any other action, or any vertical movement at all, is
     * ignored. For example, down at 420.0 and up at 420.0 is forwarded, while up at 420.5 is not.
     */
    public void fingerTouch(MotionEvent event, float touchDownY) {
        Logger.d("fingerTouch: event = " + event.getAction() + " -- " + event.getY() + " ,downY = " + touchDownY);
        // ACTION_UP且抬起处的y轴数值与按下时的y轴数值相同时
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() == touchDownY) {
            mEditText.onFingerTouchCustomView(mCurGraffitiView, event);
        }
    }

    /**
     * 将指定手写view绑定为当前手写view
     */
    public void bindGraffitiView(SdkCustomView customView) {
        // Auto-increase is turned on only when nothing but whitespace and line breaks follow the
        // canvas's span (POS_BOTTOM). It is worked out again on each bind, because text may have
        // been added after the span since the last bind.
        customView.setAutoIncrease(getGraffitiLocationType(customView.getEmptyGraffitiSpan()) == Constants.POS_BOTTOM);
        // When the bound view changes, the old one is marked as not current and, in pen mode, its
        // edge lines are hidden before the new view takes over. This way the outgoing canvas does
        // not keep showing its separator lines.
        if (mCurGraffitiView != customView) {
            if (mCurGraffitiView != null) {
                Logger.d("bindGraffitiView old hasCode = " + mCurGraffitiView.hashCode());
                mCurGraffitiView.setIsCurSdkCustomView(false);
                if (getMode() == NoteMode.PEN) mCurGraffitiView.edgeLineDisplay(false, false);
            }
            mCurGraffitiView = customView;
            Logger.d("bindGraffitiView new hasCode = " + mCurGraffitiView.hashCode());
            // Outside pen mode the new view is stored as current but is not flagged current on
            // itself and gets no edge lines.
            if (mEditText.getMode() == NoteMode.PEN) {
                mCurGraffitiView.setIsCurSdkCustomView(true);
                //笔模式下更新分隔线位置
                mCurGraffitiView.updateEdgeLineState(getGraffitiLocationType(mCurGraffitiView.getEmptyGraffitiSpan()));
            }
        } else {
            //笔模式下当前手写view未显示分隔线时，更新分隔线状态
            if (mEditText.getMode() == NoteMode.PEN &&
                    (!mCurGraffitiView.isTopDisplay() && !mCurGraffitiView.isIsBottomDisplay())) {
                // Rebinding the same view redraws its edge lines only when neither the top nor the
                // bottom line is showing. An edge-line state that is already visible is left
                // alone.
                mCurGraffitiView.updateEdgeLineState(getGraffitiLocationType(mCurGraffitiView.getEmptyGraffitiSpan()));
            }
        }

        // 调整编辑框的最小高度
        int screenHeight = ScreenUtils.getScreenHeight(mEditText.getContext());
        // This runs only while the editor's minimum height is below one screen height, so once the
        // minimum reaches the screen height, later binds skip it. The negative screen height is
        // passed to changeMinHeight as it stands.
        if (mCurGraffitiView != null && mEditText.getMinHeight() < screenHeight) {
            mEditText.changeMinHeight(-screenHeight);
        }
        // The listener receives the current view whether or not the binding actually changed.
        if (mGraffitiViewChangedListener != null) {
            mGraffitiViewChangedListener.onBindGraffitiView(mCurGraffitiView);
        }
    }

    /**
     * Mode is kept by the edit text itself, so both accessors need mEditText to be set.
     */
    public void setMode(NoteMode mode) {
        mEditText.setMode(mode);
    }

    public NoteMode getMode() {
        return mEditText.getMode();
    }

    public EngineImplProxy getEngine() {
        return mEngine;
    }

    /**
     * 在内容区域以下点击时添加新的手写view
     */
    public SdkCustomView onAddNewGraffitiView(MotionEvent ev) {
        // Only while the preference is still "0" (the first canvas ever) is the pen switch set:
        // checked when no pen is connected, and enabled only when one is. The preference is then
        // written as "1" before any early return. So this happens once, even if creation then
        // fails. Example: with no pen connected the switch ends up checked but disabled.
        if (Utils.getStringFromSharedPreferences("first_create_doodle", "0").equals("0")) {
            if (mSwitchWidget != null) {
                mSwitchWidget.setChecked(!BluetoothUtils.getInstance(mSwitchWidget.getContext()).isPenConnect());
                mSwitchWidget.setEnabled(BluetoothUtils.getInstance(mSwitchWidget.getContext()).isPenConnect());
            }
        }
        Utils.save2SharedPreferences("first_create_doodle", "1");
        if (mEditText == null) {
            Logger.w("onAddNewGraffitiView edit text is null.");
            return null;
        }
        Editable editable = mEditText.getEditableText();
        if (editable == null) {
            Logger.w("onAddNewGraffitiView edit text editable is null.");
            return null;
        }
        Layout layout = mEditText.getLayout();
        if (layout == null) {
            Logger.w("onAddNewGraffitiView edit text layout is null.");
            return null;
        }
        // The bottom of the text is the layout height plus the top padding. A touch at or above
        // that y counts as a touch inside the text.
        int contentHeight = layout.getHeight() + mEditText.getTotalPaddingTop();
        if (ev.getY() <= contentHeight) {
            //如果点击在文字内容区域内，则打开点击位置的涂鸦view
            Logger.w("onAddNewGraffitiView: touch in content return");
            // A touch inside the text creates nothing. The span under the touch y, if there is
            // one, is reopened together with its nearest real neighbours, and its view is looked
            // up by id. That lookup returns null if the engine did not open the part.
            EmptyGraffitiSpan span = mEditText.checkGraffitiSpan((int) ev.getY());
            if (span != null) {
                // 打开当前涂鸦区域及其前后的涂鸦view
                openUpAndDownGraffitiViewByCurrent(span);
                return mEngine.getOpenedViewById(span.getPartId());
            }
        } else {
            // A touch below the text: focus is cleared and the edit text is made non-focusable
            // before anything is appended.
            mEditText.clearFocus();
            mEditText.setFocusable(false);
            int heightByView = mScrollView.getMeasuredHeight();
            int screenHeight = ScreenUtils.getScreenHeight(ApplicationContext.context);
            int heightByScreen = screenHeight - mScrollView.getTop();
            // The new canvas height is the larger of the scroll view's measured height and the
            // screen height minus the scroll view's top. Example: measured 1500, screen 2400, top
            // 200 gives max(1500, 2200) = 2200.
            int height = heightByView < heightByScreen ? heightByScreen : heightByView;
            EmptyGraffitiSpan span = new EmptyGraffitiSpan(mNote.getImgFolder(), height);
            SpannableStringBuilder ssb = createGraffitiSpannableStringBuilder(span);

            int currentIndex = mEditText.getSelectionStart();
            int line = layout.getLineForOffset(currentIndex);
            int lineEnd = layout.getLineEnd(line);
            int lineStart = layout.getLineStart(line);
            // If the caret's line holds a to-do span, an extra newline is appended first, with
            // ignoreTextChanged set, so that the placeholder does not land on the to-do item's
            // line.
            TodoSpan[] todoSpans = editable.getSpans(lineStart, lineEnd, TodoSpan.class);
            if (todoSpans.length > 0) {
                mEditText.ignoreTextChanged = true;
                mEditText.append("\n");
            }
            // The placeholder is always appended at the very end, between two newlines, so it gets
            // a line of its own. The caret position is used only for the to-do check above.
            mEditText.append("\n");
            mEditText.append(ssb);
            mEditText.append("\n");
            // The span's offsets are read back from the editable after the append, since the
            // append is what placed it. resetRefreshSpan then receives that one-character range.
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            mEditText.resetRefreshSpan(spanStart, spanEnd);
            // The top of the placeholder's line becomes the view's top margin. POS_BOTTOM is
            // passed because the span was just appended at the end of the text.
            int spanLine = layout.getLineForOffset(spanStart);
            int spanTop = layout.getLineTop(spanLine);
            SdkCustomView customView = openNewCreatePart(span, spanTop, height, Constants.POS_BOTTOM, spanStart, spanEnd);
            if (customView != null) {
                Logger.d("onAddNewGraffitiView: spanTop = " + spanTop + " , spanHeight = " + height + ", new hasCode = " + customView.hashCode());
                return customView;
            }
        }
        return null;
    }

    /**
     * Description：在Edittext中插入手写view
     */
    public void onInsertNewGraffitiView() {
        // Same one-time switch setup and preference write as in onAddNewGraffitiView.
        if (Utils.getStringFromSharedPreferences("first_create_doodle", "0").equals("0")) {
            if (mSwitchWidget != null) {
                mSwitchWidget.setChecked(!BluetoothUtils.getInstance(mSwitchWidget.getContext()).isPenConnect());
                mSwitchWidget.setEnabled(BluetoothUtils.getInstance(mSwitchWidget.getContext()).isPenConnect());
            }
        }
        Utils.save2SharedPreferences("first_create_doodle", "1");
        int index = mEditText.getSelectionStart();
        // -1 means there is no caret. Nothing is inserted and the mode stays as it was.
        if (index == -1) {
            Logger.w("index is -1, there is no selection or cursor.");
            return;
        }
        Layout layout = mEditText.getLayout();
        int lineCount = layout.getLineCount();
        int line = layout.getLineForOffset(index);
        int lineEnd = layout.getLineEnd(line);
        int lineStart = layout.getLineStart(line);
        Editable editable = mEditText.getEditableText();
        TodoSpan[] todoSpans = null;
        if (editable != null) {
            todoSpans = editable.getSpans(lineStart, lineEnd, TodoSpan.class);
        }
        // When the caret's line holds a to-do span, the canvas goes after that item. A newline is
        // inserted at the span's end, or just before the end if the span's last character is a
        // line break, and the to-do span is reset to its old range. A span end of 0 is raised to 1
        // so the one-character read stays in range. Example: to-do span 10..18 whose character 17
        // is a line break gets a newline at 17, and index becomes 18.
        if (todoSpans != null && todoSpans.length > 0) {
            TodoSpan todoSpan = todoSpans[0];
            int spanStart = mEditText.getEditableText().getSpanStart(todoSpan);
            int spanEnd = mEditText.getEditableText().getSpanEnd(todoSpan);
            Logger.i("onInsertNewGraffitiView: spanStart = " + spanStart + " , spanEnd = " + spanEnd);
            spanEnd = spanEnd == 0 ? ++spanEnd : spanEnd;
            boolean isNextLineChar = Utils.isNextLineChar(mEditText.getEditableText().subSequence(spanEnd - 1, spanEnd).toString());
            int newIndex = isNextLineChar ? spanEnd - 1 : spanEnd;
            Logger.i("onInsertNewGraffitiView: isNextLineChar = " + isNextLineChar + " newIndex = " + newIndex);
            mEditText.ignoreTextChanged = true;
            mEditText.getEditableText().insert(newIndex, "\n");
            //更新todo 的span的范围
            todoSpan.resetSpanRange(mEditText.getEditableText(), spanStart, spanEnd);

            index = newIndex + 1;
            // The line count, line and line end are read again because the insert has shifted the
            // text.
            lineCount = layout.getLineCount();
            line = layout.getLineForOffset(index);
            lineEnd = layout.getLineEnd(line);
        }
        // "Insert at the end" means the caret is on the last layout line and exactly at that
        // line's end offset.
        boolean isInsertEnd = line == lineCount - 1 && index == lineEnd;
        Logger.i("onInsertNewGraffitiView: index = " + index + " line = " + line + " lineCount = " + lineCount +
                " lineEnd = " + lineEnd + " , isInsertEnd = " + isInsertEnd);
        //插入文末，直接占满整个屏幕
        int lineHeight = mEditText.getLineHeight();
        // The default height is ten text lines. At the end of the text it becomes the screen
        // height minus the scroll view's window y. Either way it is raised to getGraffitiMinHeight
        // when smaller. Example: a line height of 60 gives 600; at the end of the text, on a 2400
        // screen with the scroll view at y 200, it gives 2200.
        int spanHeight = lineHeight * 10;
        if (isInsertEnd) {
            int locationY = getLocationY();
            int screenHeight = ScreenUtils.getScreenHeight(ApplicationContext.context);
            spanHeight = screenHeight - locationY;
        }
        spanHeight = spanHeight < ImageEditHelper.getGraffitiMinHeight() ? ImageEditHelper.getGraffitiMinHeight() : spanHeight;
        EmptyGraffitiSpan emptyGraffitiSpan = new EmptyGraffitiSpan(mNote.getImgFolder(), spanHeight);
        // 创建一个带有手写涂鸦 span 的字符串
        SpannableStringBuilder ssb = createGraffitiSpannableStringBuilder(emptyGraffitiSpan);
        int start = index;
        // The lines holding the offsets just after and just before the caret are compared. If both
        // have the same start and end, the caret sits inside one line rather than between two
        // lines.
        int afterStartLine = layout.getLineForOffset(start + 1);
        int afterStart = layout.getLineStart(afterStartLine);
        int afterEnd = layout.getLineEnd(afterStartLine);
        int beforeStartLine = layout.getLineForOffset(start - 1);
        int beforeStart = layout.getLineStart(beforeStartLine);
        int beforeEnd = layout.getLineEnd(beforeStartLine);
        EmptyGraffitiSpan[] beforeGraffitiSpans = null;
        EmptyGraffitiSpan[] afterGraffitiSpans = null;
        if (editable != null) {
            afterGraffitiSpans = editable.getSpans(afterStart, afterEnd, EmptyGraffitiSpan.class);
            beforeGraffitiSpans = editable.getSpans(beforeStart, beforeEnd, EmptyGraffitiSpan.class);
        }
        boolean isSameStart = afterStart == beforeStart;
        boolean isSameEnd = afterEnd == beforeEnd;
        boolean isSameLine = isSameStart && isSameEnd;
        // 前后不在同一行、前后行都没有涂鸦且不在文末时，直接插入涂鸦
        if (!isSameLine && !(afterGraffitiSpans != null && afterGraffitiSpans.length > 0) &&
                !(beforeGraffitiSpans != null && beforeGraffitiSpans.length > 0)
                && !isInsertEnd
        ) {
            // The bare placeholder is inserted only when the caret falls between two different
            // lines, neither of those lines holds a graffiti span, and the caret is not at the end
            // of the text. In every other case a newline, the placeholder and another newline are
            // inserted at index, index+1 and index+2, so the placeholder gets its own line apart
            // from its neighbours.
            mEditText.getText().insert(index, ssb);
        } else {
            // 否则在涂鸦前后各加一个换行
            mEditText.getText().insert(index, "\n");
            mEditText.getText().insert(index + 1, ssb);
            mEditText.getText().insert(index + 2, "\n");
        }
        // Offsets are read again after the insert, because where the placeholder lands depends on
        // which branch ran.
        int spanStart = mEditText.getEditableText().getSpanStart(emptyGraffitiSpan);
        int spanEnd = mEditText.getEditableText().getSpanEnd(emptyGraffitiSpan);
        mEditText.resetRefreshSpan(spanStart, spanEnd);
        int spanTop = layout.getLineTop(layout.getLineForOffset(spanStart));
        // The location type is worked out from the final text and decides the edge lines and
        // auto-increase of the new view.
        int type = getGraffitiLocationType(emptyGraffitiSpan);
        SdkCustomView customView = openNewCreatePart(emptyGraffitiSpan, spanTop, spanHeight, type, spanStart, spanEnd);
        Logger.i("onInsertNewGraffitiView: spanTop = " + spanTop + " , spanHeight = " + spanHeight);
        // The new view becomes the current one only if the engine opened it.
        if (customView != null) {
            bindGraffitiView(customView);
        }
        // Mode changes are enabled and PEN mode is entered even when no view was returned.
        mEditText.setCanChangeMode(true);
        mEditText.setMode(NoteMode.PEN);
    }

    /**
     * 打开当前可视范围内的涂鸦span
     */
    public void openLocalVisibleGraffitiSpan() {
        // Keyed by part id, so spans that share an id collapse into one entry.
        Map<String, EmptyGraffitiSpan> map = new HashMap<>();
        Layout layout = mEditText.getLayout();
        if (layout == null) {
            Logger.w("layout is null");
            return;
        }
        Rect localVisibleRect = new Rect();
        // The scroll view's visible rectangle, in its own coordinates, is used as a vertical range
        // of the edit text's layout. Each edge is mapped to a line, and those lines are mapped to
        // character offsets.
        mScrollView.getLocalVisibleRect(localVisibleRect);
        int visibleRectTop = localVisibleRect.top;
        int visibleRectBottom = localVisibleRect.bottom;

        int startLine = layout.getLineForVertical(visibleRectTop);
        int endLine = layout.getLineForVertical(visibleRectBottom);
        int lineStart = layout.getLineStart(startLine);
        int lineEnd = layout.getLineEnd(endLine);

        Editable editable = mEditText.getText();
        if (editable == null) {
            Logger.w("openLocalVisibleGraffitiSpan current editable is null.");
            return;
        }
        EmptyGraffitiSpan[] visibleISpans = editable.getSpans(lineStart, lineEnd, EmptyGraffitiSpan.class);
        for (EmptyGraffitiSpan visibleISpan : visibleISpans) {
            if (!visibleISpan.isShowPreview()) { // 只打开非预览的涂鸦
                map.put(visibleISpan.getPartId(), visibleISpan);
            }
        }
        // Fallbacks apply when no real span is on screen. First the first real span found in the
        // whole text is opened by itself. Only when the note has no real span at all are up to
        // three preview spans opened.
        if (map.isEmpty()) {
            EmptyGraffitiSpan[] allISpans = editable.getSpans(0, editable.length(), EmptyGraffitiSpan.class);
            for (EmptyGraffitiSpan allISpan : allISpans) {
                if (!allISpan.isShowPreview()) { // 只打开第一个非预览的涂鸦
                    map.put(allISpan.getPartId(), allISpan);
                    break;
                }
            }
            if (map.isEmpty()) {
                for (EmptyGraffitiSpan allISpan : allISpans) {
                    if (allISpan.isShowPreview()) { // 预览涂鸦最多打开 3 个
                        if (map.size() < 3) {
                            map.put(allISpan.getPartId(), allISpan);
                        }
                    }
                }
            }
        }
        Logger.i("openLocalVisibleGraffitiSpan open parts size =" + map.size());
        // An empty map is passed on as well, and openOldPart then hands the engine an empty id
        // list.
        openOldPart(map);
    }

    /**
     * 打开已经存在的涂鸦部件
     */
    public void openOldPart(Map<String, EmptyGraffitiSpan> visibleSpans) {
        // 本地可视打开 partsId
        List<String> openParts = new ArrayList<>(visibleSpans.keySet());
        // 超过最大缓存数量时不打开
        if (openParts.size() > MAX_VIEW_CACHES) {
            // More than MAX_VIEW_CACHES ids, meaning four or more, opens nothing at all; no
            // partial set is opened.
            Logger.e("openOldPart error MAX VIEW CACHES!");
            return;
        }
        // The engine may open fewer parts than were asked for, and only the ids it returns are
        // laid out. The failure list is cleared after this call, so ids from an earlier failed
        // batch are lost unless they were retried before.
        List<String> realOpenedPartIds = mEngine.openPart(openParts);
        mOpenFailPartList.clear();
        for (String partId : realOpenedPartIds) {
            Logger.d("real opened partId = " + partId);
            SdkCustomView customView = mEngine.getOpenedViewById(partId);
            EmptyGraffitiSpan span = visibleSpans.get(partId);
            if (customView != null && span != null) {
                customView.setEmptyGraffitiSpan(span);
                // 更新 span 中 view 的 y轴偏移量
                float topOffsetY = span.getGraffitiTopLineOffsetY();
                Logger.i("openOldPart: id = " + partId + " , topOffsetY = " + topOffsetY);
                // The view is clamped to the span's stored top offset before its window position
                // and scroll heights are worked out.
                customView.getDoodleInputView().clampView(topOffsetY);
                calculateViewLocationWhenOpen(customView);
                Layout layout = mEditText.getLayout();
                Editable editable = mEditText.getText();
                if (layout == null || editable == null) {
                    Logger.e("layout or text is null!");
                    // The view stays hidden and its id is kept for
                    // checkOpenedPartGraffitiViewIsVisible to retry.
                    mOpenFailPartList.add(partId);
                    continue;
                }
                // 重新设置 span 高度并刷新
                span.changeSize(span.getHeight());
                refreshGraffitiSpan(span);
                // The view's top is the top of the placeholder's line. Its height is that line's
                // height minus an 8dp gap and the font descent. Type 0 hides the edge lines.
                int spanStart = editable.getSpanStart(span);
                int lineStart = layout.getLineForOffset(spanStart);
                int top = layout.getLineTop(lineStart);
                int bottom = layout.getLineBottom(lineStart);
                int descent = mEditText.getPaint().getFontMetricsInt().descent;
                // Example: a line from 300 to 2500, an 8dp gap of 24px and a descent of 12 give
                // 2200 - 24 - 12 = 2164.
                int height = bottom - top - ResUtils.getDimensionPixelSize(R.dimen.dp_8) - descent;
                Logger.i("top = " + top + " , height = " + height + " ,spanHeight = " + span.getHeight());
                onLayoutGraffitiView(customView, top, height, 0);
            } else {
                Logger.w("openOldPart partId=" + partId + "'s view is null or span is null");
            }
        }
    }

    /**
     * 检查打开失败的涂鸦view是否可见，不可见时重新布局
     */
    public void checkOpenedPartGraffitiViewIsVisible() {
        // With nothing pending, nothing is posted.
        if (mOpenFailPartList.size() == 0) {
            return;
        }
        if (mEngine != null && mEditText != null) {
            Logger.i("checkOpenedPartGraffitiViewIsVisible---");
            Map<String, EmptyGraffitiSpan> map = new HashMap<>();
            // All spans are gathered into a map by part id, and the engine's opened-view map is
            // fetched now. The posted task reads both later, when it runs on the UI queue.
            EmptyGraffitiSpan[] spans = mEditText.getEditableText().getSpans(0, mEditText.length() - 1, EmptyGraffitiSpan.class);
            for (int i = 0; i <= spans.length - 1; i++) {
                map.put(spans[i].getPartId(), spans[i]);
            }
            Map<String, SdkCustomView> openedViewMap = mEngine.getOpenedViewMap();
            // Deferred with post so the retry runs after the layout passes already queued. Only
            // views that are still not VISIBLE are laid out. The list is cleared at the end
            // whatever the outcome, so a part that fails again is not retried.
            mEditText.post(() -> {
                for (String partId : mOpenFailPartList) {
                    SdkCustomView customView = openedViewMap.get(partId);
                    EmptyGraffitiSpan span = map.get(partId);
                    if (customView != null && customView.getVisibility() != View.VISIBLE && span != null) {
                        customView.setEmptyGraffitiSpan(span);
                        // 更新 span 中 view 的 y轴偏移量
                        float topOffsetY = span.getGraffitiTopLineOffsetY();
                        customView.getDoodleInputView().clampView(topOffsetY);
                        calculateViewLocationWhenOpen(customView);
                        Layout layout = mEditText.getLayout();
                        Editable editable = mEditText.getText();
                        if (layout == null || editable == null) {
                            Logger.e("layout or text is null!");
                            continue;
                        }
                        span.changeSize(span.getHeight());
                        refreshGraffitiSpan(span);
                        int spanStart = editable.getSpanStart(span);
                        int lineStart = layout.getLineForOffset(spanStart);
                        int top = layout.getLineTop(lineStart);
                        int bottom = layout.getLineBottom(lineStart);
                        int descent = mEditText.getPaint().getFontMetricsInt().descent;
                        int height = bottom - top - ResUtils.getDimensionPixelSize(R.dimen.dp_8) - descent;

                        Logger.i("top = " + top + " , height = " + height + " ,spanHeight = " + span.getHeight());
                        onLayoutGraffitiView(customView, top, height, 0);
                    }
                }
                mOpenFailPartList.clear();
            });
        }
    }

    /**
     * Works in window coordinates; graffitiTop is the line top of the span plus the edit text's
     * window y. The scroll-up height is how far the canvas top sits below the scroll view's top
     * minus the division height. The scroll-down height is how far the canvas bottom reaches past
     * the scroll view's bottom plus the division height. Example: top 900, scroll view at y 200
     * with height 1800, division 50 and view height 2400 give up = 750 and down = 3300 - 2050 =
     * 1250.
     */
    private void calculateViewLocationWhenOpen(SdkCustomView view) {
        if (view != null && mScrollView != null) {
            EmptyGraffitiSpan span = view.getEmptyGraffitiSpan();
            if (span == null) {
                Logger.w("graffitiSpan is null.");
                return;
            }
            int graffitiTop = calculateSpanLocationInWindow(span);
            // Integer.MIN_VALUE is the "position unknown" result, and in that case nothing is set
            // on the view.
            if (graffitiTop == Integer.MIN_VALUE) {
                return;
            }
            Logger.d("topGraffiti = " + graffitiTop);
            int[] scrollViewLocation = new int[2];
            mScrollView.getLocationInWindow(scrollViewLocation);
            int svLocationY = scrollViewLocation[1];
            int scrollUpHeight = graffitiTop - (svLocationY - view.divisionViewHeight);
            view.setScrollUpContentHeight(scrollUpHeight);
            int scrollDownHeight = graffitiTop + view.getHeight() - (svLocationY + mScrollView.getHeight() + view.divisionViewHeight);
            view.setScrollDownContentHeight(scrollDownHeight);
            Logger.d("getScrollUpContentHeight = " + view.getScrollUpContentHeight() + ", getScrollDownContentHeight = " + view.getScrollDownContentHeight());
            // Content offsets are reset from the view's current size once both scroll heights have
            // been stored.
            view.resetOffsetYWhenShowAllContent(view.getWidth(), view.getWidth(), view.getHeight());
        } else {
            Logger.w("SdkCustomView or ScrollView is null, SdkCustomView = " + view + ", mScrollView = " + mScrollView);
        }
    }

    /**
     * 计算当前 span 在 window 的位置
     */
    private int calculateSpanLocationInWindow(Object span) {
        // Takes Object so that any span type can be measured. It returns Integer.MIN_VALUE when
        // the edit text, span, layout or text is missing.
        if (mEditText == null || span == null) {
            Logger.w("editText or span is null, mEditText = " + mEditText + ", span = " + span);
            return Integer.MIN_VALUE;
        }
        Layout layout = mEditText.getLayout();
        if (layout == null) {
            Logger.w("layout is null.");
            return Integer.MIN_VALUE;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            Logger.w("Editable is null.");
            return Integer.MIN_VALUE;
        }
        // Only the span's first line is used, so the result is the window y of the line that holds
        // the placeholder character.
        int spanStart = editable.getSpanStart(span);
        int spanStartLine = layout.getLineForOffset(spanStart);
        int spanTop = layout.getLineTop(spanStartLine);
        Logger.i(" span top  = " + spanTop);
        int[] editTextLocation = new int[2];
        mEditText.getLocationInWindow(editTextLocation);
        int editTextLocationY = editTextLocation[1];
        Logger.d("editTextLocation ------  = " + editTextLocationY);
        return spanTop + editTextLocationY;
    }

    /**
     * Description：用于创建新的手写view，并添加到Edittext中
     */
    private SdkCustomView openNewCreatePart(final EmptyGraffitiSpan span, int spanTop, int spanHeight,
                                            int containsSpanType, int spanStart, int spanEnd) {
        // Neighbour choice, taking the last entries of the "above" array and the first entries of
        // the "below" array. One real span above only: that one. Two or more above only: the two
        // nearest above. One below only: that one. Two or more below only: the first two below.
        // Spans on both sides: one from each side. The new id is added last, so at most three ids
        // reach the engine.
        int count = mEditText.getText().length();
        Logger.v("partId = " + span.getPartId() + " start = " + spanStart + " , end = " + spanEnd + " , length = " + count);
        List<String> partIds = new ArrayList<>();
        // Preview spans are dropped on both sides, so only real canvases count as neighbours.
        List<EmptyGraffitiSpan> topSpans = getLongGraffitiSpans(mEditText.getText().getSpans(0, spanStart,
                EmptyGraffitiSpan.class));
        List<EmptyGraffitiSpan> bottomSpans = getLongGraffitiSpans(mEditText.getText().getSpans(spanEnd + 1, count,
                EmptyGraffitiSpan.class));
        int toSpanSize = topSpans.size();
        int bottomSpanSize = bottomSpans.size();
        //根据前后涂鸦的数量，同时打开相邻的涂鸦view
        if (toSpanSize == 1 && bottomSpanSize == 0) {
            partIds.add(topSpans.get(toSpanSize - 1).getPartId());
        } else if (toSpanSize > 1 && bottomSpanSize == 0) {
            partIds.add(topSpans.get(toSpanSize - 1).getPartId());
            partIds.add(topSpans.get(toSpanSize - 2).getPartId());
        } else if (toSpanSize == 0 && bottomSpanSize == 1) {
            partIds.add(bottomSpans.get(0).getPartId());
        } else if (toSpanSize == 0 && bottomSpanSize > 1) {
            partIds.add(bottomSpans.get(0).getPartId());
            partIds.add(bottomSpans.get(1).getPartId());
        } else if (toSpanSize >= 1 && bottomSpanSize >= 1) {
            partIds.add(topSpans.get(toSpanSize - 1).getPartId());
            partIds.add(bottomSpans.get(0).getPartId());
        }
        partIds.add(span.getPartId());
        Logger.v("toSpanSize = " + toSpanSize + " , bottomSpanSize = " + bottomSpanSize + " partIds size = " + partIds.size());
        //打开对应占位span
        mEngine.openPart(partIds);
        SdkCustomView customView = mEngine.getOpenedViewById(span.getPartId());
        if (customView == null) {
            Logger.w("getOpenedView is null");
            return null;
        }
        // The span is attached before the layout step, because onLayoutGraffitiView reads it back
        // to decide auto-increase.
        customView.setEmptyGraffitiSpan(span);
        //更新该 view 对应工具类中的 span 信息
        updateGraffitiUtilInfo(span, customView);
        Logger.i("partId = " + span.getPartId() + " hashCode = " + customView.hashCode());
        onLayoutGraffitiView(customView, spanTop, spanHeight, containsSpanType);
        return customView;
    }

    /**
     * 删除空的 span
     *
     * @param spans  当前回退范围内的所有涂鸦 span
     * @param offset 删除偏移
     */
    public void deleteEmptyGraffitiView(int offset, EmptyGraffitiSpan[] spans) {
        // Uses the deleted offset to split the text into spans above and below. With three or more
        // real spans around it, the three nearest are reopened. If none are above, the first three
        // below. If three or more are above and none below, the last three above. If one or more
        // are above and two or more below, the last above and the first two below. Otherwise, the
        // last two above and the first below. Example: 2 above and 1 below takes the last branch.
        Logger.d("deleteEmptyGraffitiSpan start = " + offset);
        int count = mEditText.getText().length();
        List<EmptyGraffitiSpan> topSpans = getLongGraffitiSpans(mEditText.getText().getSpans(0, offset, EmptyGraffitiSpan.class));

        List<EmptyGraffitiSpan> bottomSpans = getLongGraffitiSpans(mEditText.getText().getSpans(offset + 1, count, EmptyGraffitiSpan.class));
        int toSpanSize = topSpans.size();
        int bottomSpanSize = bottomSpans.size();
        //前后涂鸦共有 3 个及以上时，打开离删除位置最近的 3 个
        if (toSpanSize + bottomSpanSize >= 3) {
            Map<String, EmptyGraffitiSpan> map = new HashMap<>();
            if (toSpanSize == 0 && bottomSpanSize >= 3) {
                map.put(bottomSpans.get(0).getPartId(), bottomSpans.get(0));
                map.put(bottomSpans.get(1).getPartId(), bottomSpans.get(1));
                map.put(bottomSpans.get(2).getPartId(), bottomSpans.get(2));
            } else if (toSpanSize >= 3 && bottomSpanSize == 0) {
                map.put(topSpans.get(toSpanSize - 1).getPartId(), topSpans.get(toSpanSize - 1));
                map.put(topSpans.get(toSpanSize - 2).getPartId(), topSpans.get(toSpanSize - 2));
                map.put(topSpans.get(toSpanSize - 3).getPartId(), topSpans.get(toSpanSize - 3));
            } else if (toSpanSize >= 1 && bottomSpanSize >= 2) {
                map.put(topSpans.get(toSpanSize - 1).getPartId(), topSpans.get(toSpanSize - 1));
                map.put(bottomSpans.get(0).getPartId(), bottomSpans.get(0));
                map.put(bottomSpans.get(1).getPartId(), bottomSpans.get(1));
            } else if (toSpanSize >= 2 && bottomSpanSize >= 1) {
                map.put(topSpans.get(toSpanSize - 1).getPartId(), topSpans.get(toSpanSize - 1));
                map.put(topSpans.get(toSpanSize - 2).getPartId(), topSpans.get(toSpanSize - 2));
                map.put(bottomSpans.get(0).getPartId(), bottomSpans.get(0));
            }
            openOldPart(map);
        } else {
            // With fewer than three real spans around, only the parts of the spans handed over by
            // the selection callback are released. Neighbouring parts are left open.
            for (EmptyGraffitiSpan emptyGraffitiView : spans) {
                Logger.d("releaseOpenedPart " + emptyGraffitiView.getPartId());
                mEngine.releaseOpenedPart(emptyGraffitiView.getPartId());
            }
        }
    }

    /**
     * 根据 view 不同修改管理类里的相关参数
     */
    public void updateGraffitiUtilInfo(EmptyGraffitiSpan span, SdkCustomView customView) {
        // Stores the span and its current text range in the view's util, so later saves know where
        // the placeholder sits. The scroll view's window position is refreshed even when the map
        // has no entry for this view, but not when the map itself is null.
        if (mGraffitiViewUtilMap == null) {
            Logger.w("mGraffitiViewUtilMap is null");
            return;
        }
        GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(customView);
        if (graffitiViewUtil != null) {
            if (mEditText != null && mEditText.getEditableText() != null) {
                graffitiViewUtil.setEmptyGraffitiSpan(span);
                int spanStart = mEditText.getEditableText().getSpanStart(span);
                int spanEnd = mEditText.getEditableText().getSpanEnd(span);
                graffitiViewUtil.setSpanStart(spanStart);
                graffitiViewUtil.setSpanEnd(spanEnd);
                Logger.i("spanStart:: " + spanStart + "; spanEnd:: " + spanEnd);
            }
        }
        mScrollView.getLocationInWindow(mScrollViewLocation);
    }

    /**
     * Description：手写View位置布局
     */
    private void onLayoutGraffitiView(SdkCustomView customView, int spanTop,
                                      int spanHeight, int containsSpanType) {
        if (customView == null) {
            Logger.w("view is null");
            return;
        }
        // 设置手写view的最大高度
        int maxHeight = calculateGraffitiMaxHeight();
        // The maximum height depends on the scroll view's current window y, so it is worked out
        // again on every layout.
        customView.setGraffitiMaxHeight(maxHeight);
        final int newHeight = spanHeight;
        int oldHeight = customView.getHeight();
        // The flag is set when the requested height differs from the view's current laid-out
        // height.
        customView.setIsNotUpdateHeight(oldHeight != newHeight);
        // A height exactly equal to the view's minimum height is raised by one pixel. Example:
        // with a minimum of 300, a requested 300 becomes 301, and 299 or 301 stay as they are.
        spanHeight = spanHeight == customView.getMinimumHeight() ? ++spanHeight : spanHeight;
        MarginLayoutParams layoutParams = (MarginLayoutParams) customView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = spanTop;
        customView.resetLineDisplay();
        // Type 0, which openOldPart passes, hides both edge lines. Any other type sets them from
        // the span's position.
        if (containsSpanType == 0) {
            customView.edgeLineDisplay(false, false);
        } else {
            customView.updateEdgeLineState(containsSpanType);
        }
        customView.setAutoIncrease(getGraffitiLocationType(customView.getEmptyGraffitiSpan()) == Constants.POS_BOTTOM);
        final int targetHeight = spanHeight;
        // Height and visibility are applied in a posted task. The width and top margin already set
        // on the same params object only take effect when that task calls setLayoutParams, and the
        // view becomes VISIBLE at that moment.
        customView.post(() -> {
            Logger.i("newHeight = " + targetHeight + " , oldHeight = " + customView.getHeight() + " hashCode = " + customView.hashCode());
            layoutParams.height = targetHeight;
            customView.setLayoutParams(layoutParams);
            customView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Description： 创建一个带 span 的字符串
     */
    private SpannableStringBuilder createGraffitiSpannableStringBuilder(EmptyGraffitiSpan span) {
        // A single U+FFFC object-replacement character carries the span. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps text typed at either edge outside the span.
        SpannableStringBuilder ssb = new SpannableStringBuilder("\ufffc");
        ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 刷新已经打开的手写涂鸦view位置
     */
    public void refreshOpenedGraffitiViewLocation() {
        // Only visible views with a bound span are moved. Layout params are written only when the
        // span line's top differs from the view's current top, so views already in place do not
        // trigger another layout.
        Layout layout = mEditText.getLayout();
        if (layout == null) {
            Logger.w("layout is null.");
            return;
        }
        for (SdkCustomView view : mEngine.getOpenedViewMap().values()) {
            //只对展示在UI上处理
            if (view != null && view.getVisibility() == View.VISIBLE) {
                EmptyGraffitiSpan bindSpan = view.getEmptyGraffitiSpan();
                if (bindSpan == null) {
                    Logger.w("bind span is null");
                    continue;
                }
                int spanStart = mEditText.getText().getSpanStart(bindSpan);
                int startLine = layout.getLineForOffset(spanStart);
                int top = layout.getLineTop(startLine);
                Logger.i("new top = " + top + " viewTop = " + view.getTop());
                if (top != view.getTop()) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();
                    layoutParams.topMargin = top;
                    view.setLayoutParams(layoutParams);
                }
            } else {
                Logger.w("view is null or is not using");
            }
        }
    }

    /**
     * 刷新 span
     */
    private void refreshGraffitiSpan(EmptyGraffitiSpan span) {
        if (mEditText == null) {
            Logger.w("refreshGraffitiSpan edit text is null.");
            return;
        }
        Editable editable = mEditText.getEditableText();
        if (editable == null) {
            Logger.w("refreshGraffitiSpan edit text editable is null.");
            return;
        }
        // Reads the span's current range and asks the edit text to refresh exactly that range.
        int spanStart = editable.getSpanStart(span);
        int spanEnd = editable.getSpanEnd(span);
        mEditText.resetRefreshSpan(spanStart, spanEnd);
    }

    /**
     * 把手写涂鸦内容工具类放进来便于可以操作基本的手写涂鸦任务(保存。删除等)
     */
    public void putGraffitiViewUtil(SdkCustomView customView, GraffitiViewUtil graffitiViewUtil) {
        // Does nothing when no map has been supplied yet.
        if (mGraffitiViewUtilMap != null) {
            mGraffitiViewUtilMap.put(customView, graffitiViewUtil);
        }
    }

    /**
     * 当前点击之前的手写涂鸦内容保存
     */
    public void saveOldEmptyGraffitiSpan(final NotesEditText editText,
                                         final SdkCustomView customView,
                                         final EngineImplProxy engine,
                                         final boolean saveBitmap, final Boolean forceSave) {
        // The export of the drawing into the edit text runs on an IO coroutine, while the util's
        // save starts straight away on the calling thread. The two steps therefore run in no fixed
        // order. Both use the editText and engine passed in, not the stored fields.
        if (mGraffitiViewUtilMap == null) {
            Logger.d("mGraffitiViewUtilMap is null");
            return;
        }
        GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(customView);
        if (graffitiViewUtil != null) {
            CoroutinesHelper.INSTANCE.launchIOThread(() -> {
                if (customView != null && customView.getEmptyGraffitiSpan() != null) {
                    editText.setExportString(customView.getEmptyGraffitiSpan().getPartId(), engine.exportString(customView));
                }
            });
            graffitiViewUtil.saveOldEmptyGraffitiSpan(editText, customView, engine, saveBitmap, forceSave);
        }

    }

    /**
     * 释放之前 部件保存数据
     */
    public void saveEmptyGraffitiSpanBeforeRelease(SdkCustomView sdkCustomView, boolean refreshActivity) {
        // Returns early when the view, its span or the map is missing. The export runs only when
        // refreshActivity is true, and that IO task uses mEngine and mEditText as they stand when
        // it runs. The util's save always receives the span read at the start.
        if (sdkCustomView == null) {
            Logger.w("saveEmptyGraffitiSpanBeforeRelease error graffiti view is null.");
            return;
        }
        EmptyGraffitiSpan span = sdkCustomView.getEmptyGraffitiSpan();
        if (span == null) {
            Logger.w("saveEmptyGraffitiSpanBeforeRelease error graffiti span is null.");
            return;
        }
        if (mGraffitiViewUtilMap == null) {
            Logger.w("saveEmptyGraffitiSpanBeforeRelease error mGraffitiViewUtilMap is null.");
            return;
        }
        GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(sdkCustomView);
        if (graffitiViewUtil != null) {
            if (refreshActivity) {
                CoroutinesHelper.INSTANCE.launchIOThread(() -> {
                    if (sdkCustomView.getEmptyGraffitiSpan() != null
                            && mEngine != null) {
                        mEditText.setExportString(sdkCustomView.getEmptyGraffitiSpan().getPartId(),
                                mEngine.exportString(sdkCustomView));
                    }
                });
            }
            graffitiViewUtil.saveEmptyGraffitiSpan(mEditText, sdkCustomView, span, true);
        }
    }

    /**
     * Description：保存手写涂鸦
     */
    public void saveGraffiti(final SdkCustomView mCustomView, final EngineImplProxy engine, long syncDelay) {
        // Passes the sync delay through to the view's util. Views with no util entry are ignored.
        if (mGraffitiViewUtilMap == null) {
            Logger.w("mGraffitiViewUtilMap is null");
            return;
        }
        GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(mCustomView);
        if (graffitiViewUtil != null) {
            graffitiViewUtil.saveGraffiti(mCustomView, engine, syncDelay);
        }
    }

    /**
     * 获取 ScrollView 高度
     */
    public int getScrollViewHeight() {
        // Returns INVALID_HEIGHT before a scroll view has been set.
        if (mScrollView == null) {
            return INVALID_HEIGHT;
        }
        return mScrollView.getHeight();
    }

    /**
     * 打开当前 span 的前、后涂鸦 span，[前、后都只打开一个]
     */
    public void openUpAndDownGraffitiViewByCurrent(EmptyGraffitiSpan currentSpan) {
        if (currentSpan == null) {
            Logger.i("openUpAndDownGraffitiViewByCurrent current span is null.");
            return;
        }
        String currentPartId = currentSpan.getPartId();
        if (TextUtils.isEmpty(currentPartId)) {
            Logger.i("openUpAndDownGraffitiViewByCurrent current partId is empty.");
            return;
        }

        if (mEditText == null) {
            Logger.i("openUpAndDownGraffitiViewByCurrent edit text is null.");
            return;
        }
        Editable editable = mEditText.getText();
        if (editable == null) {
            Logger.i("openUpAndDownGraffitiViewByCurrent editable is null.");
            return;
        }
        EmptyGraffitiSpan[] allSpans = editable.getSpans(0, editable.length(), EmptyGraffitiSpan.class);
        if (allSpans == null) {
            Logger.i("openUpAndDownGraffitiViewByCurrent emptyGraffitiSpans is null.");
            return;
        }
        // When the whole note holds a single real span, there are no neighbours to open. A lone
        // preview span still goes on to be reopened.
        if (allSpans.length == 1 && !currentSpan.isShowPreview()) {
            Logger.i("openUpAndDownGraffitiViewByCurrent only one limitless graffiti view no need handle.");
            return;
        }

        // 当前涂鸦区域
        Map<String, EmptyGraffitiSpan> map = new HashMap<>();
        map.put(currentPartId, currentSpan);
        int currentSpanStart = editable.getSpanStart(currentSpan);
        int currentSpanEnd = editable.getSpanEnd(currentSpan);
        Logger.i("currentSpanStart: " + currentSpanStart + "; currentSpanEnd: " + currentSpanEnd
                + "; currentPartId: " + currentSpan.getPartId());
        // The upper neighbour is the span above with the largest end offset, and the lower
        // neighbour is the span below with the smallest start offset. A preview neighbour is
        // skipped rather than replaced by the next real span. Example: spans ending at 12 and 40
        // above a span starting at 55 make the one ending at 40 the upper neighbour.
        int maxLineEnd = -1;
        EmptyGraffitiSpan upSpan = null;
        EmptyGraffitiSpan[] upSpans = editable.getSpans(0, currentSpanStart, EmptyGraffitiSpan.class);
        if (upSpans != null && upSpans.length > 0) {
            for (EmptyGraffitiSpan span : upSpans) {
                int spanEnd = editable.getSpanEnd(span);
                Logger.i("upSpans partId: " + span.getPartId() + "; isShowPreview:: " + span.isShowPreview() + "; spanEnd: " + spanEnd);
                if (spanEnd > maxLineEnd) {
                    maxLineEnd = spanEnd;
                    upSpan = span;
                }
            }
            if (upSpan != null && !upSpan.isShowPreview()) {
                map.put(upSpan.getPartId(), upSpan);
            }
        }
        int minLineStart = -1;
        EmptyGraffitiSpan downSpan = null;
        EmptyGraffitiSpan[] downSpans = editable.getSpans(currentSpanEnd + 1, editable.length(), EmptyGraffitiSpan.class);
        if (downSpans != null && downSpans.length > 0) {
            for (EmptyGraffitiSpan span : downSpans) {
                int spanStart = editable.getSpanStart(span);
                Logger.i("downSpans partId: " + span.getPartId() + "; isShowPreview:: " + span.isShowPreview() + "; spanStart: " + spanStart);
                if (minLineStart < 0 || spanStart < minLineStart) {
                    minLineStart = spanStart;
                    downSpan = span;
                }
            }
            if (downSpan != null && !downSpan.isShowPreview()) {
                map.put(downSpan.getPartId(), downSpan);
            }
        }
        Logger.d("openUpAndDownGraffitiViewByCurrent needOpenSpans=" + new ArrayList<>(map.keySet()));
        // The map holds at most three entries, the current span and one neighbour on each side, so
        // the MAX_VIEW_CACHES limit in openOldPart is never exceeded here.
        openOldPart(map);
    }

    /**
     * 获取 span 插入的位置，是位于文首、文末还是中间
     *
     * @return -2 文末，-1 文首，-3 中间，span 为空时为 0
     */
    public int getGraffitiLocationType(EmptyGraffitiSpan span) {
        // The end is checked before the start, so a span with only blank text on both sides counts
        // as POS_BOTTOM, not POS_TOP.
        int type = Constants.POS_INVALID;
        if (span != null) {
            if (isInsertEnd(span)) {
                type = Constants.POS_BOTTOM;
            } else if (isInsertStart(span)) {
                type = Constants.POS_TOP;
            } else {
                type = Constants.POS_CENTER;
            }
        }
        Logger.d("getGraffitiLocationType locationType = " + type);
        return type;
    }

    /**
     * A span counts as the start when its offset is 0 or -1, the text is empty, or the text before
     * it is blank once line breaks are removed and it is trimmed. Any to-do span before it rules
     * this out, even when the text before it is blank. Example: "\n \n" before the placeholder
     * counts as the start, but "a\n" does not.
     */
    private boolean isInsertStart(EmptyGraffitiSpan span) {
        if (mEditText == null) {
            Logger.w("isInsertStart edit text is null.");
            return false;
        }
        Editable editable = mEditText.getEditableText();
        if (editable == null) {
            Logger.w("isInsertStart edit text editable is null.");
            return false;
        }
        String allText = editable.toString();
        int spanStart = editable.getSpanStart(span);
        TodoSpan[] todoSpans = editable.getSpans(0, spanStart, TodoSpan.class);
        if (spanStart <= 0 || TextUtils.isEmpty(allText)) {
            return true;
        } else if (spanStart > allText.length()) {
            return false;
        } else if (todoSpans != null && todoSpans.length > 0) {
            return false;
        } else {
            String beforeText = allText.substring(0, spanStart);
            if (TextUtils.isEmpty(beforeText)) {
                return true;
            } else {
                beforeText = beforeText.replace("\n", "").trim();
                return TextUtils.isEmpty(beforeText);
            }
        }
    }

    /**
     * Mirror of isInsertStart. A span end of -1 gives false, and any to-do span from the span end
     * onward gives false. Otherwise only blank text and line breaks may follow. Example: a
     * placeholder followed by "\n\n" counts as the end, but one followed by "\nb" does not.
     */
    private boolean isInsertEnd(EmptyGraffitiSpan span) {
        if (mEditText == null) {
            Logger.w("isInsertEnd edit text is null.");
            return false;
        }
        Editable editable = mEditText.getEditableText();
        if (editable == null) {
            Logger.w("isInsertEnd edit text editable is null.");
            return false;
        }
        String allText = editable.toString();
        int spanEnd = editable.getSpanEnd(span);
        TodoSpan[] todoSpans = editable.getSpans(spanEnd, allText.length(), TodoSpan.class);
        if (spanEnd < 0) {
            return false;
        } else if (spanEnd > allText.length()) {
            return true;
        } else if (todoSpans != null && todoSpans.length > 0) {
            return false;
        } else {
            String afterText = allText.substring(spanEnd);
            if (TextUtils.isEmpty(afterText)) {
                return true;
            } else {
                afterText = afterText.replace("\n", "").trim();
                return TextUtils.isEmpty(afterText);
            }
        }
    }

    /**
     * 判断当前视图是否需要保存图片。预览涂鸦总是需要保存，其他涂鸦只有在前三个之内时才按是否位于顶部判断。
     *
     * @param view 当前操作的视图
     */
    public boolean needSaveBitmap(SdkCustomView view) {
        // The count and the first-three scan use every EmptyGraffitiSpan in text order, preview
        // spans included. Example: with five spans in the text and this view's id held by the
        // fourth, the result is false whatever isInTop returns.
        EmptyGraffitiSpan span = view.getEmptyGraffitiSpan();
        if (span != null && mEditText != null) {
            String partId = span.getPartId();
            if (TextUtils.isEmpty(partId)) {
                Logger.d("needSaveBitmap partId is empty.");
                return false;
            }
            // 预览图部件需要保存
            if (span.isShowPreview()) {
                return true;
            }
            Editable editable = mEditText.getText();
            if (editable == null) {
                Logger.d("needSaveBitmap editable is null.");
                return false;
            }
            EmptyGraffitiSpan[] spans = editable.getSpans(0, editable.length(), EmptyGraffitiSpan.class);
            if (spans == null) {
                return false;
            } else {
                if (spans.length < MAX_VIEW_CACHES) {
                    return view.isInTop();
                } else {
                    // 只检查最前面的三个涂鸦 span
                    for (int i = 0; i < MAX_VIEW_CACHES; i++) {
                        if (partId.equals(spans[i].getPartId())) {
                            return view.isInTop();
                        }
                    }
                }
            }
            Logger.d("needSaveBitmap graffiti view=" + partId + " is not the top three one");
        } else {
            Logger.d("needSaveBitmap span or edit text is null.");
        }
        return false;
    }

    /**
     * 获取当前的实际涂鸦 span
     */
    public List<EmptyGraffitiSpan> getLongGraffitiSpans(EmptyGraffitiSpan[] spans) {
        // Keeps the input order and drops preview spans. The array must not be null.
        List<EmptyGraffitiSpan> longSpans = new ArrayList<>();
        for (EmptyGraffitiSpan span : spans) {
            if (!span.isShowPreview()) {
                longSpans.add(span);
            }
        }
        return longSpans;
    }

    public NotesEditText getEditText() {
        return mEditText;
    }

    /**
     * 检查当前编辑的视图
     *
     * @param currentMode 不是笔模式时，需要关闭当前打开的涂鸦画笔边沿线
     */
    public void checkGraffitiViewEdgeLineIsHideIfNeed(NoteMode currentMode) {
        // In PEN mode nothing changes. In any other mode, visible opened views that show a top or
        // bottom line have both lines hidden.
        if (currentMode != NoteMode.PEN) {
            for (SdkCustomView sdkCustomView : mEngine.getOpenedViewMap().values()) {
                if (sdkCustomView != null && sdkCustomView.getVisibility() == View.VISIBLE
                        && (sdkCustomView.isTopDisplay()
                        || sdkCustomView.isIsBottomDisplay())) {
                    sdkCustomView.edgeLineDisplay(false, false);
                }
            }
        }
    }

    /**
     * 设置手写view绑定变化的监听
     */
    public void setNoteGraffitiViewChangedListener(NoteGraffitiViewChangedListener
                                                           graffitiViewChangedListener) {
        mGraffitiViewChangedListener = graffitiViewChangedListener;
    }

    /**
     * Only the placeholder span heights in the edit text are rescaled from the old screen size to
     * the new one. No view here is resized.
     */
    public void syncScrollViewSize(int beforeScreenWidth, int beforeScreenHeight, int currentScreenWidth, int currentScreenHeight) {
        if (mEditText != null) {
            mEditText.updateEmptySpanHeight(beforeScreenWidth, beforeScreenHeight, currentScreenWidth, currentScreenHeight);
        }
    }

    /**
     * DoodleInputView 为空或者其中 editor 已经关闭
     */
    public boolean isNullOrClose(DoodleInputView doodleInputView) {
        // The checks short-circuit from left to right, so the editor is fetched only when the
        // input view exists and isClosed is called only on a non-null editor.
        if (doodleInputView == null ||
                doodleInputView.getDrawingEditorView().getEditor() == null ||
                doodleInputView.getDrawingEditorView().getEditor().isClosed()) {
            Logger.d("isNullOrClose doodleInputView is null or editor closed!");
            return true;
        }
        return false;
    }

    /**
     * 切换 Note 时，需要对现有的 View 进行重置
     */
    public void resetGraffitiWhenNoteChange() {
        // Every opened view is set to GONE and its pending save work is removed. The engine's
        // opened parts and the current-view reference stay as they are.
        if (mEngine != null) {
            Map<String, SdkCustomView> openedMap = mEngine.getOpenedViewMap();
            for (SdkCustomView openedView : openedMap.values()) {
                // 重置当前打开的 View 为隐藏
                openedView.setVisibility(View.GONE);
                // 清除当前 View 有关保存的任务
                if (mGraffitiViewUtilMap != null) {
                    GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(openedView);
                    if (graffitiViewUtil != null) {
                        graffitiViewUtil.removeGraffitiSaveMessage();
                    }
                }
            }
        }
    }

    /**
     * 移除当前 view 的保存消息
     */
    public void removeGraffitiSaveMessage(SdkCustomView customView) {
        Logger.d("removeGraffitiSaveMessage");
        // Cancels pending save work for one view. It does nothing without a map or a util entry.
        if (mGraffitiViewUtilMap == null) {
            Logger.d("mGraffitiViewUtilMap is null");
            return;
        }
        GraffitiViewUtil graffitiViewUtil = mGraffitiViewUtilMap.get(customView);
        if (graffitiViewUtil != null) {
            graffitiViewUtil.removeGraffitiSaveMessage();
        }
    }

    /**
     * Description：计算手写View的最大高度
     */
    public int calculateGraffitiMaxHeight() {
        // The maximum is the screen height minus the scroll view's window y plus two division
        // heights. Example: 2400 - 200 + 2 × 50 = 2300. The 1600 fallback is used only when the
        // result is negative.
        Logger.d("topMarginHeight = " + getLocationY());
        int screenHeight = ScreenUtils.getScreenHeight(ApplicationContext.context);
        Logger.d("screenHeight = " + screenHeight);
        int visibleViewMaxHeight = screenHeight - getLocationY() + divisionHeight * 2;
        Logger.d("visibleViewMaxHeight = " + visibleViewMaxHeight);
        int graffitiMaxHeight = visibleViewMaxHeight < 0 ? DEFAULT_VISIBLE_VIEW_HEIGHT : visibleViewMaxHeight;
        Logger.d("calculate graffitiMaxHeight :::: " + graffitiMaxHeight);
        return graffitiMaxHeight;
    }

    /**
     * Description:当前手写view要求滚动时，同步设置 ScrollView 的滚动位置
     */
    public void setScrollViewScrollY(SdkCustomView customView, int scrollY) {
        // Only the current view may scroll the scroll view. Requests from any other view are
        // ignored, and the target y is also stored on the scroll view.
        if (mScrollView != null && mCurGraffitiView == customView) {
            Logger.d("getScrollY : " + mScrollView.getScrollY() + " ---> scrollY : " + scrollY);
            mScrollView.scrollTo(mScrollView.getScrollX(), scrollY);
            mScrollView.setCurrentScrollY(scrollY);
        }
    }

    /**
     * description：滑动到当前手写内容最顶部
     */
    public void scrollToContentTop() {
        // Does nothing when no view is bound.
        if (mCurGraffitiView != null) {
            mCurGraffitiView.scrollToContentTop();
        }
    }

    /**
     * description：滑动到当前手写内容最底部
     */
    public void scrollToContentBottom() {
        // Does nothing when no view is bound.
        if (mCurGraffitiView != null) {
            mCurGraffitiView.scrollToContentBottom();
        }
    }

    /**
     * Single callback fired by bindGraffitiView once the current view is set. It receives the
     * current view, which may be the same view as before.
     */
    public interface NoteGraffitiViewChangedListener {
        /**
         * 当前 view 绑定成功之后的回调
         */
        void onBindGraffitiView(SdkCustomView view);
    }
}
