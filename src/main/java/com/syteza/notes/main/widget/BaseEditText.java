/*
 * An abstract EditText base for note editing. It forwards mode queries to an optional
 * NoteModeManager, installs a custom text-selection action mode, keeps a lazily built
 * ParagraphLayout, and vibrates once per selection. The selection callback adds quick search,
 * expand-to-paragraph and share items, and sets their visibility on each prepare from the
 * selection's paragraph and content. It reports analytics events through UeAnalyze when the mode
 * is created and when an item is clicked. The ParagraphLayout is rebuilt only after mLayoutChanged
 * is set. Touch-up and selection changes both feed one vibration flag.
 */
package com.syteza.notes.main.widget;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.share.ShareUtils;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.ui.edit.paragraph.Paragraph;
import com.syteza.notes.main.ui.edit.paragraph.ParagraphLayout;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.utils.ContextHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.utils.dragdrop.DragBlockHelper;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.VibratorHelper;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseEditText extends EditText {
    private static final String TAG = "BaseEditText";
    /**
     * Optional: while it is null, getMode returns SHOW, isPenToEdit returns false, and the setters
     * do nothing.
     */
    private NoteModeManager mNoteModeManager;
    private CommandExecutor mExecutor;


    private Intent mQuickSearchIntent;
    private ParagraphLayout mParagraphLayout = null;
    /**
     * Callers set this to true after the text changes, so the next getParagraphLayout call
     * rebuilds from the current text and clears it.
     */
    public boolean mLayoutChanged = false;

    protected DragBlockHelper mDragBlockHelper = new DragBlockHelper(this);
    /**
     * A boxed Boolean that stays null until initCustomSelectionActionModeCallback assigns it
     * before installing the callback that unboxes it.
     */
    private Boolean saveTitleOrEdit;
    /**
     * True once a pulse has fired for the current selection; it is cleared only when no text is
     * selected.
     */
    private boolean hasOnceVibrator;

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNoteModeManager(NoteModeManager noteModeManager){
        mNoteModeManager = noteModeManager;
    }

    public NoteMode getMode() {
        if (mNoteModeManager != null) {
            return mNoteModeManager.getMode();
        }
        return NoteMode.SHOW;
    }

    public boolean isPenToEdit(){
        return mNoteModeManager != null && mNoteModeManager.isPenToEdit();
    }

    public void setMode(NoteMode mode) {
        if (mNoteModeManager != null) {
            mNoteModeManager.setMode(mode);
        }
    }

    /**
     * Lets the soft keyboard open on focus, or keeps it shut (while a voice clip records).
     */
    public void allowKeyboardShow(boolean allow) {
        setShowSoftInputOnFocus(allow);
    }

    public void setCanChangeMode(boolean canChangeMode){
        if(mNoteModeManager != null){
            mNoteModeManager.setCanChangeMode(canChangeMode);
        }
    }

    public CommandExecutor getExecutor() {
        return mExecutor;
    }

    /**
     * Must be called for the custom menu items to appear. isEditActivity adds the expand item and
     * lets the selection enable or disable the floating check buttons.
     */
    public void initCustomSelectionActionModeCallback(boolean isEditActivity) {
        saveTitleOrEdit = isEditActivity;
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Logger.d("checkCursor");
                HashMap<String, String> cacheZno117 = new HashMap<>();
                // Reports a ZNO117 event with type "2" each time an action mode is created.
                editCursorStatus(cacheZno117, "2");
                // Rebuilt on every creation and reused by onActionItemClicked for quick search,
                // which depends on this step having run first.
                mQuickSearchIntent = new Intent("android.intent.action.WEB_SEARCH");
                //查询设备内是否存在查询引擎，如果存在，添加菜单项
                if (getContext() != null && Utils.isIntentAvailable(getContext(), mQuickSearchIntent, null)) {
                    MenuItem mQuickSearch = menu.add(0, R.id.menu_quick_search, 200, getContext().getString(R.string.quick_search));
                    mQuickSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                if(saveTitleOrEdit){
                    MenuItem item = menu.add(0, R.id.expansion_to_choose, 199, getContext().getString(R.string.menu_item_expand_select));
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
                // The system share item is replaced with one that shares the text after stripping
                // embedded objects. The orders 198, 199 and 200 sort share, expand and search in
                // that sequence.
                menu.removeItem(android.R.id.shareText);
                MenuItem item = menu.add(0, R.id.menu_shareText, 198, getContext().getString(R.string.share));
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                int start = getSelectionStart();
                int end = getSelectionEnd();

                if (saveTitleOrEdit) {
                    // getSpans finds ImageSpans overlapping the selection. Any overlap disables
                    // the three check buttons, and otherwise they are enabled. Each button is
                    // null-checked because it may be absent in the current layout.
                    if (isImageSpan(start, end)) {
                        if (null != FloatingViewUtils.getInstance().getBottomLlEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getBottomLlEditActivityIvCheck().setEnabled(false);
                        }
                        if (null != FloatingViewUtils.getInstance().getPortraitEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getPortraitEditActivityIvCheck().setEnabled(false);
                        }

                        if (null != FloatingViewUtils.getInstance().getPhoneEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getPhoneEditActivityIvCheck().setEnabled(false);
                        }
                    } else {
                        if (null != FloatingViewUtils.getInstance().getBottomLlEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getBottomLlEditActivityIvCheck().setEnabled(true);
                        }
                        if (null != FloatingViewUtils.getInstance().getPortraitEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getPortraitEditActivityIvCheck().setEnabled(true);
                        }

                        if (null != FloatingViewUtils.getInstance().getPhoneEditActivityIvCheck()) {
                            FloatingViewUtils.getInstance().getPhoneEditActivityIvCheck().setEnabled(true);
                        }
                    }
                }

                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getItemId() == R.id.expansion_to_choose) {
                        ParagraphLayout paragraphLayout = getParagraphLayout();
                        ArrayList<Paragraph> paragraphs = paragraphLayout.getParagraphs();
                        // The expand item is hidden when the paragraph list is null or has one
                        // entry, or when the selection's start and end fall on different lines.
                        if (paragraphs != null && paragraphs.size() != 1) {
                            int startLine = paragraphLayout.getLineForOffset(start);
                            int endLine = paragraphLayout.getLineForOffset(end);
                            if (startLine == endLine) {
                                Paragraph p = paragraphLayout.getParagraph(startLine);
                                // The item is hidden only when the selection already covers its
                                // paragraph: from p.start() to p.end() for the last paragraph, or
                                // to p.end() - 1 otherwise. For example, with start 10 and end 21
                                // in a non-last paragraph, selecting 10 to 20 hides it, while 10
                                // to 15 or 12 to 20 shows it.
                                if (p.start() != start) {
                                    item.setVisible(true);
                                } else if (p.isLast()) {
                                    if (p.end() != end) {
                                        item.setVisible(true);
                                    } else {
                                        item.setVisible(false);
                                    }
                                } else if ((p.end() - 1) != end) {
                                    item.setVisible(true);
                                } else {
                                    item.setVisible(false);
                                }
                            } else {
                                item.setVisible(false);
                            }
                        } else {
                            item.setVisible(false);
                        }
                    } else if (item.getItemId() == R.id.menu_shareText) {

                        String content = getText().subSequence(start, end).toString();
                        // U+FFFC, the object replacement character, marks embedded objects. A
                        // selection holding only an image becomes empty after removing it and
                        // trimming, which hides share.
                        content = content.replace("\uFFFC", "").trim();
                        boolean isEnabled = content.length() > 0;
                        item.setVisible(isEnabled);
                    }
                }

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // 点击状态
                HashMap<String, String> cacheZno118 = new HashMap<>();
                cacheZno118.put("type", "2");
                if (item.getItemId() == R.id.menu_quick_search) {
                    // 快速搜索引擎
                    cacheZno118.put("function", "7");
                    // The flag lets the search activity start in a new task.
                    mQuickSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    // Unlike share, the query has object characters removed but is not trimmed.
                    mQuickSearchIntent.putExtra(SearchManager.QUERY, getText().subSequence(start, end).toString().replaceAll("\uFFFC", ""));
                    ContextHelper.Companion.getActivityFromView(BaseEditText.this).startActivity(mQuickSearchIntent);
                } else if (item.getItemId() == R.id.expansion_to_choose) {
                    cacheZno118.put("function", "4");
                    ParagraphLayout editLayout = getParagraphLayout();
                    Paragraph paragraph = editLayout.getParagraphForOffset(getSelectionStart());
                    // Selects the paragraph at the selection start with the same end rule as the
                    // visibility check, so the expand item hides on the next prepare.
                    setSelection(paragraph.start(), paragraph.isLast() ? paragraph.end() : (paragraph.end() - 1));

                } else if (item.getItemId() == R.id.menu_shareText) {
                    int start = getSelectionStart();
                    int end = getSelectionEnd();
                    String content = getText().subSequence(start, end).toString();
                    content = content.replace("\uFFFC", "").trim();
                    ShareUtils.shareText(getContext(), content);
                    cacheZno118.put("function", "10");
                }

                // Labels the built-in items; the custom items already set their function above. An
                // unmatched item is reported with only the type key.
                switch (item.getItemId())
                {
                    case android.R.id.pasteAsPlainText:
                        cacheZno118.put("function", "6");// 纯文本粘贴
                        break;
                    case android.R.id.selectAll:
                        cacheZno118.put("function", "1");
                        break;
                    case android.R.id.cut:
                        cacheZno118.put("function", "2");
                        break;
                    case android.R.id.copy:
                        cacheZno118.put("function", "3");
                        break;
                    case android.R.id.paste:
                        cacheZno118.put("function", "5");// 粘贴。

                        break;
                    default:
                        break;
                }
                // Every click is reported as a ZNO118 event, including clicks on items that match
                // no case.
                UeAnalyze.getInstance().onAppEvent("ZNO118",cacheZno118);
                Logger.d( "notesBigData zno118 ckCursor: " + cacheZno118);
                // Returning false lets the framework carry out built-in actions such as cut, copy
                // and paste after the event is recorded.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    public void editCursorStatus(HashMap<String, String> cacheZno117,String cursorStauts) {
        cacheZno117.put("type", cursorStauts);
        UeAnalyze.getInstance().onAppEvent("ZNO117",cacheZno117);
        Logger.d( "notesBigData zno117 editCursorStatus --> cursorStauts: " + cacheZno117);
    }

    public boolean isImageSpan(int start, int end) {
        // True when at least one ImageSpan overlaps the range from start to end.
        ImageSpan[] imageSpans = getText().getSpans(start, end, ImageSpan.class);
        return imageSpans != null && imageSpans.length > 0;
    }

    public ParagraphLayout getParagraphLayout() {
        // Locks on the view so two callers cannot both rebuild the layout and clear the flag.
        synchronized (this) {
            if (mParagraphLayout == null || mLayoutChanged) {
                mParagraphLayout = new ParagraphLayout(getText());
                mLayoutChanged = false;
            }
            return mParagraphLayout;
        }
    }


    public void setExecutor(CommandExecutor executor) {
        mExecutor = executor;
    }

    public void resetDragColorText() {
        mDragBlockHelper.resetTextColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked on touch-up as well as on selection change; the flag keeps the two paths from
        // pulsing twice.
        if (event.getAction() == MotionEvent.ACTION_UP ) {
            selectionVibrator();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        selectionVibrator();
    }

    private void selectionVibrator() {
        // For example, a long press selects a word and pulses once. Dragging the handles changes
        // the selection without pulsing. Tapping clears the selection and resets the flag, so the
        // next selection pulses again.
        if (!hasOnceVibrator && hasSelection()) {
            VibratorHelper.INSTANCE.doOneShot(getContext());
            hasOnceVibrator = true;
        } else if (!hasSelection()) {
            hasOnceVibrator = false;
        }
    }
}
