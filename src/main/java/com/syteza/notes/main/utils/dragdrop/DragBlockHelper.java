package com.syteza.notes.main.utils.dragdrop;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.draganddrop.DropHelper;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.edit.NoteMode;
import com.syteza.notes.main.home.MainViewModel;
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;
import com.syteza.notes.main.ui.edit.spans.IImage;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.ui.edit.spans.helper.SaveImage;
import com.syteza.notes.main.utils.ContextHelper;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.NoteTaskExecutor;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.NoteTitleText;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.main.widget.rich.ClickReplacementSpan;
import com.syteza.notes.main.widget.rich.SpanClickListener;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.VibratorHelper;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

/**
 * One instance is bound to one EditText. Its per-drag flags are reset at each content long press
 * and are then read by the shadow builder while that drag runs.
 */
public class DragBlockHelper {

    /**
     * Static, so it is shared by all helpers and both nested listener classes; together with
     * fromOutWithClipData it decides whether a starting drag counts as coming from outside.
     */
    private static boolean hasDragEnd = true;
    /**
     * Set when the selection being dragged holds image spans; it picks the image shadow layout and
     * the half-size shadow in NoteDragShadowBuilder.
     */
    private boolean isImageSpan = false;
    /**
     * Cleared at each content long press; when true it makes the shadow use the image layout and
     * half size, the same as isImageSpan does.
     */
    private boolean isGRAFFITISpans = false;
    /**
     * Selected text with object-replacement characters removed, so its length counts only real
     * characters; a selection of one image plus "ab" gives length 2.
     */
    private CharSequence textString = "";
    /**
     * Static time of the most recent long press on any helper, in milliseconds; stays 0 until the
     * first one.
     */
    private static long longDragTime;
    /**
     * One span object per helper; setting it again moves it to the new range, and resetTextColor
     * removes it.
     */
    private final ForegroundColorSpan mForegroundColorSpan;
    private boolean isTodoSpan = false;
    private final EditText mEditText;
    /**
     * Only stored and exposed here; no method of this class reads it.
     */
    private boolean isExecuteDragDrop = false;

    public DragBlockHelper(EditText editText) {
        mEditText = editText;
        mForegroundColorSpan = new ForegroundColorSpan(mEditText.getContext().getColor(R.color.not_sync_tips_c));
    }

    public static void setDragEnd(boolean dragFlag) {
        hasDragEnd = dragFlag;
    }

    public static boolean isDragEnd() {
        return hasDragEnd;
    }

    public boolean isExecuteDragDrop() {
        return isExecuteDragDrop;
    }

    public void setExecuteDragDrop(boolean executeDragDrop) {
        isExecuteDragDrop = executeDragDrop;
    }

    public static boolean isInExtractedMode() {
        return true;
    }

    /**
     * True when more than 800 ms have passed since the last long press. A long press at t=1000 and
     * a drag start at t=1200 give 200, so false and the drag counts as in-app. Before any long
     * press the difference is the whole epoch time, so true.
     */
    public static boolean fromOutWithClipData() {
        return (System.currentTimeMillis() - longDragTime) > 800;
    }


    /**
     * Handles content dropped or pasted from outside. It requires a caret, reads only the first
     * clip item, rejects drops that would push the note past 20000 characters, always copies media
     * into this note's folders, and derives the leading-block flags from the content itself before
     * inserting. Each rejection returns false so the caller can fall back to other handling.
     */
    public final boolean onReceiveContent(Function0<String> imageFolderPath, Function0<String> voiceFolderName, ContentInfo payload) {

        Editable editable = mEditText.getText();  //获取edittext内容
        if (editable == null) {
            Logger.w("onReceiveContent payload editable is null");
            return false;
        }
        // -1 means the editable holds no selection, so there is no place to insert.
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionEnd == -1) {
            Logger.w("onReceiveContent payload selectionEnd is -1");
            return false;
        }

        ClipData clip = payload.getClip();
        // Any further items in a multi-item clip are ignored.
        ClipData.Item item = clip.getItemAt(0);
        if (item == null) {
            Logger.w("onReceiveContent payload item is null");
            return false;
        }

        Uri uri = item.getUri();   //获取item的 uri
        CharSequence text = item.getText();   //获取 item 拖拽的文字
        if (uri == null && text == null) {
            Logger.w("onReceiveContent payload uri and text is null");
            return false;
        }
        // A URI-only item goes on with empty text; the URI itself is not turned into content here.
        if (text == null) text = "";

        // Example: a note of 19990 characters plus 20 dropped gives 20010, which is over the cap,
        // so a toast is shown and nothing is inserted.
        if (editable.length() + text.length() > 20000) {
            Utils.showToast(mEditText.getContext(), mEditText.getResources().getString(R.string.note_too_long));
            return false;
        }

        SpannableStringBuilder contentString = SpannableStringBuilder.valueOf(text);
        // Passing false means content from outside is always treated as coming from another note,
        // so any media spans are copied into this note.
        handleDroppedMedia(imageFolderPath, voiceFolderName, false, contentString);

        ImageSpan[] imageSpans = contentString.getSpans(0, contentString.length(), ImageSpan.class);
        // An image at offset 0 maps to flag 3 below. Unlike flags 1 and 2, flag 3 does not get a
        // trailing newline in insertNewContent.
        boolean startWithImageFlag = imageSpans.length > 0 && contentString.getSpanStart(imageSpans[0]) == 0;

        TodoSpan[] todoSpans = contentString.getSpans(0, contentString.length(), TodoSpan.class);
        boolean isStartWithTodo = todoSpans.length > 0 && contentString.getSpanStart(todoSpans[0]) == 0;

        int startWithImgFlag = startWithImageFlag ? 3 : 0;
        insertNewContent(editable, mEditText.getLayout(), startWithImgFlag, isStartWithTodo, contentString);
        return true;
    }


    /**
     * Drop handler for the title field: mEditText is the title here. Content carrying any
     * SpanClickListener span is refused, so only plain text reaches the title. For a move within
     * the same note the source range is removed first, from this editable when the drag began in
     * the title and from the editor passed in otherwise.
     */
    public final boolean dragToTitle(LocalDragData localDragData, NotesEditText titleEditText) {
        Editable editable = mEditText.getText();  //获取edittext内容
        if (editable == null) {
            Logger.w("dragToTitle editable is null");
            return false;
        }

        SpannableStringBuilder contentString = localDragData.getContentString();
        SpanClickListener[] spans = contentString.getSpans(0, contentString.length(), SpanClickListener.class);
        if (spans.length > 0) {
            Logger.w("dragToTitle title accept only text");
            return false;
        }

        if (localDragData.isSameNote()) {
            if (localDragData.isFromTitle()) {
                editable.delete(localDragData.getSelectionStart(), localDragData.getSelectionEnd());
            } else {
                if (titleEditText != null && titleEditText.getEditableText() != null) {
                    titleEditText.getEditableText().delete(localDragData.getSelectionStart(), localDragData.getSelectionEnd());
                }
            }
        }


        // The caret is a span in the editable, so a deletion before it in the same editable has
        // already shifted it to the right place.
        final int selectionEnd = Selection.getSelectionEnd(editable);
        editable.insert(selectionEnd, contentString);
        return true;
    }


    /**
     * Drop handler for the note body. The order matters: validate, refuse a drop onto its own
     * source, delete the source range, copy media, then insert. insertNewContent reads the caret
     * and layout after the deletion, so it places the content relative to the text that remains.
     */
    public final boolean dragToContent(Function0<String> imageFolderPath, Function0<String> voiceFolderName, LocalDragData localDragData, NoteTitleText titleEditText) {
        Editable editable = mEditText.getText();  //获取edittext内容
        if (editable == null) {
            Logger.w("dragToContent editable is null");
            return false;
        }
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionEnd == -1) {
            Logger.w("onReceiveContent payload selectionEnd is -1");
            return false;
        }

        // Layout lines are visual lines, so a wrapped paragraph counts as several lines in the
        // steps below.
        final Layout layout = mEditText.getLayout();
        SpannableStringBuilder contentString = localDragData.getContentString();
        int deleteSelectionStart = localDragData.getSelectionStart();
        int deleteSelectionEnd = localDragData.getSelectionEnd();

        // The source range is still in the editable at this point, so a same-note move is measured
        // with both copies present.
        if (editable.length() + contentString.length() > 20000) {
            Utils.showToast(mEditText.getContext(), mEditText.getResources().getString(R.string.note_too_long));
            return false;
        }

        ImageSpan[] allImageSpanList = contentString.getSpans(0, contentString.length(), ImageSpan.class);
        // The cap applies only across notes. With 9 images in the note and 2 dropped, 11 > 10 is
        // refused; within the same note the images move, so the count does not grow.
        if (((NotesEditText) mEditText).getImageCount() + allImageSpanList.length > 10 && !localDragData.isSameNote()) {
            Utils.showToast(mEditText.getContext(), mEditText.getResources().getString(R.string.too_many_pics_can_not_add));
            return false;
        }


        // Both bounds are inclusive, so a caret at either edge of the selected source also counts
        // as dropping onto it.
        if (!localDragData.isFromTitle() && localDragData.isSameNote() && selectionEnd >= deleteSelectionStart && selectionEnd <= deleteSelectionEnd) {
            //同一笔记内拖到被选中的区域内，不处理
            Logger.i("dragToContent selectionEnd = " + selectionEnd + " deleteSelectionStart = " + deleteSelectionStart + " deleteSelectionEnd = " + deleteSelectionEnd);
            return false;
        }

        if (localDragData.isSameNote()) {
            if (!localDragData.isFromTitle()) {
                deleteOldContent(editable, layout, deleteSelectionStart, deleteSelectionEnd);
            } else {
                if (titleEditText != null && titleEditText.getEditableText()!=null) {
                    titleEditText.getEditableText().delete(deleteSelectionStart, deleteSelectionEnd);
                }
            }
        }

        // Text dragged from the title holds no media spans, so the media step is skipped for it.
        if (!localDragData.isFromTitle()) {
            handleDroppedMedia(imageFolderPath, voiceFolderName, localDragData.isSameNote(), contentString);
        }
        insertNewContent(editable, layout, localDragData.getStartWithImageFlag(), localDragData.isStartWithTodo(), contentString);
        return true;
    }

    /**
     * For another note, each image file (graffiti included) is saved into this note's image folder
     * and its span is repointed, and voice files are copied on a coroutine. For the same note no
     * files move; only an analytics event is sent, whose type lists "1" always, plus "2" when
     * images are present and "4" when voice is present, for example "1,2,4".
     */
    private void handleDroppedMedia(Function0<String> imageFolderPath, Function0<String> voiceFolderName, boolean isOldNote, SpannableStringBuilder contentString) {
        IImage[] allImageSpanList = contentString.getSpans(0, contentString.length(), IImage.class);
        VoiceSpan[] allVoiceSpanList = contentString.getSpans(0, contentString.length(), VoiceSpan.class);

        if (!isOldNote) {//不是同一条笔记 需要 复制 图片
            // Resolved once before the loop so every image of this drop goes to the same folder.
            final String imageFolder = imageFolderPath.invoke();
            if (allImageSpanList != null && allImageSpanList.length > 0) {
                Logger.d("onReceiveContent images.length: " + allImageSpanList.length);
                for (IImage span : allImageSpanList) {
                    // Graffiti spans carry their own file path; other images are located from file
                    // name and folder.
                    String imagePath = span instanceof EmptyGraffitiSpan ? ((EmptyGraffitiSpan) span).getGraffitiPath() : ImageUtils.getImageAbsolutePath(span.getFileName(), span.getFolder());
                    SaveImage.getInstance().saveBitmap(imageFolder, imagePath, span);
                    // Repointed only after saving, because the source path above still has to name
                    // the old folder.
                    span.setPath(imageFolder, span.getFileName()); //图片存储的路径不一样
                }
            }

            // Resolved on the calling thread; the coroutine below only captures the string.
            String voiceFolder = voiceFolderName.invoke();
            // The copy is launched and not awaited, so insertion goes ahead while files are still
            // being copied; each span's folder changes only after its own copy.
            CoroutinesHelper.INSTANCE.launch(() -> {
                for (VoiceSpan voiceSpan : allVoiceSpanList) {
                    // Source and target paths are both built with the image folder-path helper,
                    // differing only in the folder name.
                    String voicePath = DataUtil.INSTANCE.getImageFolderPath(mEditText.getContext(), voiceFolder) + File.separator + voiceSpan.getFileName();
                    FileHelper.copyFile(DataUtil.INSTANCE.getImageFolderPath(mEditText.getContext(), voiceSpan.getFolder()) + File.separator + voiceSpan.getFileName(), voicePath);
                    voiceSpan.setFolder(voiceFolder);
                }
            });
        }

        if (isOldNote) {
            StringBuilder stringBuilder = new StringBuilder();
            appendComma(stringBuilder, "1");
            if (allImageSpanList != null && allImageSpanList.length != 0) {
                appendComma(stringBuilder, "2");
            }
            if (allVoiceSpanList != null && allVoiceSpanList.length != 0) {
                appendComma(stringBuilder, "4");
            }

            Logger.d("stringBuilder: " + stringBuilder);
            HashMap<String, String> param = new HashMap<>();
            param.put("type", stringBuilder.toString());
            UeAnalyze.getInstance().onAppEvent("ZNO135", param);
        }
    }

    private void deleteOldContent(Editable editable, Layout layout, int deleteSelectionStart, int deleteSelectionEnd) {
        int sLine = layout.getLineForOffset(deleteSelectionStart);
        int eLine = layout.getLineForOffset(deleteSelectionEnd);

        int sLineStart = layout.getLineStart(sLine);
        int sLineEnd = layout.getLineEnd(sLine);

        int eLineStart = layout.getLineStart(eLine);
        int eLineEnd = layout.getLineEnd(eLine);

        TodoSpan[] sLineTodoSpans = editable.getSpans(sLineStart, sLineEnd, TodoSpan.class);
        TodoSpan[] eLineTodoSpans = editable.getSpans(eLineStart, eLineEnd, TodoSpan.class);
        // Images are looked up only on the end line, which decides whether the deletion runs to
        // that line's end.
        ImageSpan[] allImageSpanList = editable.getSpans(eLineStart, eLineEnd, ImageSpan.class);

        boolean isDeleteStartTodoSpan = true;
        boolean isDeleteEndTodoSpan = true;

        int deleteStart = deleteSelectionStart;
        int deleteEnd = deleteSelectionEnd;
        if (sLineTodoSpans.length > 0) {
            int sTodoStart = editable.getSpanStart(sLineTodoSpans[0]);
            if (sTodoStart != deleteSelectionStart) {
                isDeleteStartTodoSpan = false;
            } else {
                deleteStart = sTodoStart;
            }
        }


        // Exactly one image on the end line means the whole line, newline included, goes.
        if (allImageSpanList.length == 1) {//图片独占一行时，eLineEnd 就是要删除的位置
            deleteEnd = eLineEnd;
        } else if (!(sLine == eLine && !isDeleteStartTodoSpan)) {
            if (eLineTodoSpans.length <= 0) {
                deleteEnd = deleteSelectionEnd;
            } else {
                int eTodoEnd = editable.getSpanEnd(eLineTodoSpans[0]);
                if (eTodoEnd != deleteSelectionEnd) {
                    if ((eTodoEnd - deleteSelectionEnd == 1) && Utils.isNextLineChar(editable.subSequence(eTodoEnd - 1, eTodoEnd).toString())) {
                        isDeleteEndTodoSpan = true;
                        deleteEnd = eTodoEnd;
                    } else {
                        deleteEnd = deleteSelectionEnd;
                        isDeleteEndTodoSpan = false;
                    }
                } else {
                    deleteEnd = eTodoEnd;
                }
            }
        } else {
            isDeleteEndTodoSpan = false;
        }

        TodoSpan[] todoSpans = editable.getSpans(sLineStart, eLineEnd, TodoSpan.class);
        for (int i = 0; i < todoSpans.length; i++) {
            TodoSpan todoSpan = todoSpans[i];
            if (i == 0 && !isDeleteStartTodoSpan) {
                continue;
            }
            if (i == todoSpans.length - 1 && !isDeleteEndTodoSpan) {
                break;
            }
            todoSpan.remove(editable);
        }

        Logger.d("deleteOldContent startLine = " + sLine +
                " endLine = " + eLine +
                " sLineStart = " + sLineStart +
                " sLineEnd = " + sLineEnd +
                " eLineStart = " + eLineStart +
                " eLineEnd = " + eLineEnd +
                " deleteSelectionStart = " + deleteSelectionStart +
                " deleteSelectionEnd = " + deleteSelectionEnd +
                " deleteStart = " + deleteStart +
                " deleteEnd = " + deleteEnd +
                " isDeleteStartTodoSpan = " + isDeleteStartTodoSpan +
                " isDeleteEndTodoSpan = " + isDeleteEndTodoSpan
        );

        //是否需要删除换行符
        if (deleteStart == sLineStart) {
            // With the deletion starting at a line start and stopping just before the end line's
            // newline, that newline is taken as well, so no empty line is left. For "abc\n" at
            // 0..4 and a range of 0..3, the range becomes 0..4.
            if ((eLineEnd - deleteEnd == 1) && Utils.isNextLineChar(editable.subSequence(eLineEnd - 1, eLineEnd).toString())) {
                deleteEnd = eLineEnd;
            }
        }

        // A range that starts mid-line and spans lines gets a newline inserted at its start first,
        // and both bounds shift by one. The kept prefix of the start line and the kept tail of the
        // end line then stay on separate lines.
        if (deleteStart != sLineStart && sLine != eLine) {
            editable.insert(deleteStart, "\n");
            deleteStart = deleteStart + 1;
            deleteEnd = deleteEnd + 1;
        }

        editable.delete(deleteStart, deleteEnd);
    }


    private void insertNewContent(Editable editable, Layout layout, int startWithImageFlag, boolean isStartWithTodo, SpannableStringBuilder contentString) {
        int selectionEnd = Selection.getSelectionEnd(editable);
        int line = layout.getLineForOffset(selectionEnd);
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);

        String selectedText = editable.subSequence(lineStart, lineEnd).toString().trim();

        TodoSpan[] todoSpans = editable.getSpans(lineStart, lineEnd, TodoSpan.class);
        ClickReplacementSpan[] imageSpans = editable.getSpans(lineStart, lineEnd, ClickReplacementSpan.class);
        boolean isNotSpans = todoSpans.length == 0 && imageSpans.length == 0;
        boolean isBlankLine = (lineStart == lineEnd) || (Utils.isBlankLine(selectedText) && isNotSpans);

        // Single-line image drags (flags 1 and 2) get a trailing newline so the text that follows
        // starts a new line. Branches below cut it off again when the image joins an existing
        // line.
        if (startWithImageFlag == 2 || startWithImageFlag == 1) {//图片有两种情况， 需要加一个换行符做处理
            contentString.append("\n");
        }

        Logger.d("insertNewContent selectionEnd = " + selectionEnd + " line = " + line +
                " lineStart = " + lineStart + " lineEnd = " + lineEnd +
                " isBlank = " + isBlankLine + " startWithImageFlag = " + startWithImageFlag +
                " isStartWithTodo = " + isStartWithTodo + " todoSpans.length = " + todoSpans.length + " imageSpans.length = " + imageSpans.length);


        // The search stops one character short of the end, so the newline appended above is not
        // scanned. Images made translucent at drag start become opaque again here.
        ImageSpan[] allImageSpanList = contentString.getSpans(0, contentString.length() - 1, ImageSpan.class);
        for (ImageSpan span : allImageSpanList) { //恢复不透明
            span.setTranslucent(false);
        }


        if (!isBlankLine) { //非空行

            // True when the caret sits at the very start of its line.
            boolean isInStartLine = lineStart == selectionEnd;
            if (todoSpans.length > 0) {  //todo行
                TodoSpan todoSpan = todoSpans[0];
                int deleteStart = editable.getSpanStart(todoSpan);
                int deleteEnd = editable.getSpanEnd(todoSpan);

                // Offset of the line's last character; isLineEnd tells whether it is the line's
                // newline.
                int sIndex = (lineEnd - 1);
                boolean isLineEnd = Utils.isNextLineChar(editable.subSequence(sIndex, lineEnd).toString());

                if (startWithImageFlag == 0 && !isStartWithTodo) {
                    SpanClickListener[] listeners = contentString.getSpans(0, contentString.length(), SpanClickListener.class);
                    if (listeners.length > 0) {
                        editable.insert(isLineEnd || ((lineEnd - lineStart) == 1) ? sIndex : lineEnd, contentString);
                        todoSpan.resetSpanRange(editable, deleteStart, deleteEnd + contentString.getSpanStart(listeners[0]) - 1);
                    } else {
                        editable.insert(selectionEnd, contentString);
                        todoSpan.resetSpanRange(editable, deleteStart, deleteEnd + contentString.length());
                    }
                    return;
                }

                if (isLineEnd) {
                    lineEnd = sIndex;
                }
                editable.insert(lineEnd, "\n");
                todoSpan.resetSpanRange(editable, deleteStart, deleteEnd); //这里会删除一个，所以需要重置
                selectionEnd = lineEnd + 1;

            } else if (imageSpans.length > 0) {  //图片行
                boolean needInsertNewLineFlag;
                ClickReplacementSpan clickReplacementSpan = imageSpans[0];
                int deleteStart = editable.getSpanStart(clickReplacementSpan);
                int deleteEnd = editable.getSpanEnd(clickReplacementSpan);

                // This branch is reached only when the line's first span is an image smaller than
                // MAX and the dropped content is a single-line image (flag 1 or 2); only then may
                // the image share the line.
                if (clickReplacementSpan instanceof ImageSpan && ((ImageSpan) clickReplacementSpan).getSizeType() != ImageSpan.ImageSpanSizeType.MAX.getNum() && (startWithImageFlag == 1 || startWithImageFlag == 2)) {

                    // The image that was dropped, looked up in the content being inserted.
                    ImageSpan imageSpan = allImageSpanList[0];
                    float lineWidth = layout.getLineWidth(line);
                    float layoutWidth = layout.getWidth();

                    // Free width is the layout width minus the used line width. With a width of
                    // 1000, a line width of 600 and an image of 300, 400 > 300, so it fits. It is
                    // then placed on a new line when the image after the caret is taller, or the
                    // one before it is shorter, than the dropped image.
                    if ((layoutWidth - lineWidth) > imageSpan.getShowWidth()) {
                        int suff = selectionEnd;
                        int pre = selectionEnd - 1;
                        if (isInStartLine) {
                            ImageSpan[] suffImages = editable.getSpans(suff, suff + 1, ImageSpan.class);
                            if (suffImages.length > 0 && suffImages[0].getShowHeight() > imageSpan.getShowHeight()) {
                                needInsertNewLineFlag = true;
                            } else {
                                needInsertNewLineFlag = false;
                            }
                        } else {
                            ImageSpan[] preImages = editable.getSpans(pre, pre + 1, ImageSpan.class);
                            if (preImages.length > 0 && preImages[0].getShowHeight() < imageSpan.getShowHeight()) {
                                needInsertNewLineFlag = true;
                            } else {
                                ImageSpan[] suffImages = editable.getSpans(suff, suff + 1, ImageSpan.class);
                                if ((suffImages != null && suffImages.length > 0) && suffImages[0].getShowHeight() > imageSpan.getShowHeight()) {
                                    needInsertNewLineFlag = true;
                                } else {
                                    needInsertNewLineFlag = false;
                                }
                            }
                        }


                    } else {
                        // Not enough free width, so the image always goes on a new line.
                        needInsertNewLineFlag = true;
                    }

                    // The caret moves to the line end. On the last line it moves one further, past
                    // the newline the content carries.
                    if (needInsertNewLineFlag) {
                        if (line == layout.getLineCount() - 1) {
                            selectionEnd = lineEnd + 1;
                        } else {
                            selectionEnd = lineEnd;
                        }
                    } else if (selectionEnd != lineEnd) {
                        contentString = (SpannableStringBuilder) contentString.subSequence(0, contentString.length() - 1);
                    } else {
                        contentString = (SpannableStringBuilder) contentString.subSequence(0, contentString.length() - 1);
                    }

                } else {
                    // Several images on the line. At the line start a newline pushes them down and
                    // the first span's range shifts with it. Otherwise the content is split off
                    // after the caret.
                    if (imageSpans.length > 1) {
                        ClickReplacementSpan lastImageSpan = imageSpans[imageSpans.length - 1];
                        int lastImageStart = editable.getSpanStart(lastImageSpan);
                        int lastImageEnd = editable.getSpanEnd(lastImageSpan);

                        if (isInStartLine) {
                            editable.insert(selectionEnd, "\n");
                            clickReplacementSpan.resetSpanRange(editable, deleteStart + 1, deleteEnd + 1);
                        } else {
                            // A caret strictly inside the run of images gets two newlines, so the
                            // content sits on its own line between the images. Past them it gets
                            // one, and the last image's range is set back to where it was.
                            boolean isTwoSpan = selectionEnd > deleteStart && selectionEnd < lastImageEnd;
                            if (isTwoSpan) {
                                editable.insert(selectionEnd, "\n");
                                editable.insert(selectionEnd, "\n");
                            } else {
                                editable.insert(selectionEnd, "\n");
                                lastImageSpan.resetSpanRange(editable, lastImageStart, lastImageEnd);
                            }
                            selectionEnd++;
                        }
                    } else {

                        // Single image: a newline is inserted at the caret; the span range shifts
                        // by one only when the newline went in before it.
                        editable.insert(selectionEnd, "\n");
                        clickReplacementSpan.resetSpanRange(editable, isInStartLine ? deleteStart + 1 : deleteStart, isInStartLine ? deleteEnd + 1 : deleteEnd);
                        if (!isInStartLine) {
                            selectionEnd++;
                        }
                    }
                }

            } else if (startWithImageFlag != 0 || isStartWithTodo) {
                if (isInStartLine || selectionEnd >= lineEnd - 1) {
                    int suff = lineEnd - 1;
                    // The caret is on the last character and that character is not a newline, so
                    // this line has no trailing newline. An extra break is added here and the
                    // content's appended newline is cut off.
                    if (selectionEnd == suff && !Utils.isNextLineChar(editable.subSequence(suff, lineEnd).toString())) {
                        if (startWithImageFlag == 2 || startWithImageFlag == 1) {//去掉末尾追加的换行符
                            contentString = (SpannableStringBuilder) contentString.subSequence(0, contentString.length() - 1);
                        }
                        editable.insert(selectionEnd, "\n");
                    }
                } else {
                    if (startWithImageFlag == 2 || startWithImageFlag == 1) {//去掉末尾追加的换行符
                        contentString = (SpannableStringBuilder) contentString.subSequence(0, contentString.length() - 1);
                    }
                    editable.insert(selectionEnd, "\n");
                }
                // One more break always goes in at the caret; unless the caret was at the line
                // start, the caret steps past it so the content starts below the old text.
                editable.insert(selectionEnd, "\n");
                if (!isInStartLine) {
                    selectionEnd++;
                }
            }

            editable.insert(selectionEnd, contentString);  //插入新内容
            // Leaves the caret right after the inserted content.
            Selection.setSelection(editable, selectionEnd + contentString.length());//光标移到新内容之后
        } else {
            //空行：替换整行
            if (lineStart != lineEnd) {
                // A whitespace-only line is reduced to a bare newline before the content goes in
                // at its start; an empty line is left as is.
                editable.replace(lineStart, lineEnd, "\n");
            }

            editable.insert(lineStart, contentString);
        }
    }


    /**
     * Text-only receive path. ContentInfo exists from API 31, so on older versions nothing is
     * inserted and true is returned. It inserts the first item's text at the caret with no length
     * or image checks, and returns false only when the editable, the item or its text is missing.
     */
    public final boolean onReceiveContent(ContentInfo payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mEditText == null) {
                return true;
            }

            Editable editable = mEditText.getText();  //获取edittext内容
            if (editable == null) {
                Logger.w("onReceiveContent payload editable is null");
                return false;
            }

            ClipData clip = payload.getClip();
            ClipData.Item item = clip.getItemAt(0);
            if (item == null) {
                Logger.w("onReceiveContent payload item is null");
                return false;
            }

            CharSequence text = item.getText();   //获取文字
            if (text == null) {
                Logger.w("onReceiveContent payload text is null");
                return false;
            }

            final int selectionEnd = Selection.getSelectionEnd(editable);
            mEditText.getText().insert(selectionEnd, text);
        }
        return true;
    }

    /**
     * Comma-joins tokens: "" with "1" gives "1", then "2" gives "1,2".
     */
    private void appendComma(StringBuilder stringBuilder, String s) {
        if (stringBuilder.length() != 0) {
            stringBuilder.append(",");
        }
        stringBuilder.append(s);
    }

    /**
     * True for a paste from the clipboard, or for any source whose first item has a URI; a drag of
     * plain text gives false.
     */
    public boolean fromClipboardOrUri(ContentInfo payload) {
        int source = payload.getSource();
        if (source == ContentInfo.SOURCE_CLIPBOARD) { //剪贴板
            return true;
        }
        ClipData clip = payload.getClip();  //获取 item的数据集
        ClipData.Item item = clip.getItemAt(0);  //获取第一个item
        Uri uri = item.getUri();  //获取item的 uri
        return uri != null;
    }

    /**
     * Starts a drag of [selectionStart, selectionEnd) in the note body. It resets the per-drag
     * flags, switches the editor mode, and hands straight to the callback when there is no note
     * id, the selection has graffiti or voice, or it is blank. Otherwise it fills a LocalDragData
     * with the block flags, tints the source, makes images translucent and starts the system drag.
     * Every path returns the callback's result through runnableCall.
     */
    public final boolean performLongClick(Callable<Boolean> drag, int selectionStart, int selectionEnd) throws Exception {

        Editable editable = mEditText.getText();  //获取edittext内容
        isImageSpan = false;
        isGRAFFITISpans = false;
        isTodoSpan = false;
        // The cast means this method works only when the bound editor is a NotesEditText.
        Long noteID = ((NotesEditText) mEditText).getNoteID();
        if (editable == null || noteID == null) {
            return runnableCall(drag);
        }

        ((NotesEditText) mEditText).setMode(NoteMode.EDIT);
        String folder = "";
        Uri uri = null;
        ImageSpan[] allImageSpanList = editable.getSpans(selectionStart, selectionEnd, ImageSpan.class);
        EmptyGraffitiSpan[] graffitiSpans = editable.getSpans(selectionStart, selectionEnd, EmptyGraffitiSpan.class);

        // Only a non-empty selection with images switches to the image-drag mode.
        if (selectionStart != selectionEnd && allImageSpanList != null && allImageSpanList.length > 0) {
            ((NotesEditText) mEditText).setMode(NoteMode.ISIMGSPANDRAG);
            isImageSpan = true;
            // Each pass overwrites uri, so the clip carries the last selected image only.
            for (ImageSpan span : allImageSpanList) {
                folder = span.getFolder();
                String imageName = span.getFileName();
                String imagePath = ImageUtils.getImageAbsolutePath(imageName, folder);
                // A content URI from the app's FileProvider lets other apps read the file when the
                // drag is granted global URI read.
                uri = FileProvider.getUriForFile(mEditText.getContext(), mEditText.getContext().getPackageName() + ".fileprovider", new File(imagePath));
            }
        }

        // Drags holding graffiti or voice spans are not started here; only the callback runs.
        if (graffitiSpans != null && graffitiSpans.length > 0) {
            return runnableCall(drag);
        }

        if (editable.getSpans(selectionStart, selectionEnd, VoiceSpan.class).length != 0) {
            return runnableCall(drag);
        }

        TodoSpan[] todoSpans = editable.getSpans(selectionStart, selectionEnd, TodoSpan.class);
        if (todoSpans != null && todoSpans.length > 0) {
            isTodoSpan = true;
        }
        // U+FFFC is the object-replacement character, so this counts only real text around
        // embedded objects.
        String pureText = editable.subSequence(selectionStart, selectionEnd).toString().replaceAll("\uFFFC", "");
        textString = pureText;

        CharSequence selectedText = editable.subSequence(selectionStart, selectionEnd);

        if (selectedText.toString().trim().length() == 0) {
            return runnableCall(drag);
        }

        // Stamped before the drag starts, so the DRAG_STARTED that follows lands inside the 800 ms
        // window and counts as in-app.
        longDragTime = System.currentTimeMillis();
        DragChangeFragmentState.restoreChangedFragment();

        mEditText.getEditableText().setSpan(mForegroundColorSpan, selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LocalDragData localDragData = LocalDragData.obtain();
        localDragData.setFromTitle(false);
        localDragData.setSelectionStart(selectionStart);
        localDragData.setSelectionEnd(selectionEnd);
        localDragData.setContentString(SpannableStringBuilder.valueOf(selectedText));
        localDragData.setOriginId(noteID);

        Layout layout = mEditText.getLayout();

        int sLine = layout.getLineForOffset(selectionStart);
        int eLine = layout.getLineForOffset(selectionEnd);

        int sLineStart = layout.getLineStart(sLine);
        int sLineEnd = layout.getLineEnd(sLine);

        int eLineStart = layout.getLineStart(eLine);
        int eLineEnd = layout.getLineEnd(eLine);

        ImageSpan[] sImageSpans = editable.getSpans(sLineStart, sLineEnd, ImageSpan.class);
        // The flag is taken from image spans anywhere on the start line: 3 when the selection
        // spans lines, 1 for a MIN-size image on a single line, 2 for any other size on a single
        // line, and 0 when no image was selected or the start line has none.
        if (isImageSpan && sImageSpans.length > 0) {
            if (sLine != eLine) {
                localDragData.setStartWithImageFlag(3);
            } else {
                localDragData.setStartWithImageFlag(sImageSpans[0].getSizeType() == ImageSpan.ImageSpanSizeType.MIN.getNum() ? 1 : 2);
            }
        } else {
            localDragData.setStartWithImageFlag(0);
        }

        ImageSpan[] selectedImageSpans = editable.getSpans(selectionStart, selectionEnd, ImageSpan.class);
        for (ImageSpan span : selectedImageSpans) {//拖拽中的图片设为半透明
            span.setTranslucent(true);
        }
        // These images stay translucent until insertNewContent clears them, or until the drag
        // fails to start.
        localDragData.setImageSpans(selectedImageSpans);


        TodoSpan[] sLineTodoSpans = editable.getSpans(sLineStart, sLineEnd, TodoSpan.class);
        if (sLineTodoSpans.length > 0) {  //处理 选中文本起始行有todo的情况
            TodoSpan todoSpan = sLineTodoSpans[0];
            int sTodoStart = editable.getSpanStart(todoSpan);
            int sTodoEnd = editable.getSpanEnd(todoSpan);

            boolean isStartWithTodo = (sTodoStart == selectionStart) && ((eLine - sLine) > 0 || selectionEnd == sTodoEnd || ((sTodoEnd - selectionEnd == 1) && Utils.isNextLineChar(editable.subSequence(sTodoEnd - 1, sTodoEnd).toString())));
            localDragData.setStartWithTodo(isStartWithTodo);
            if (!localDragData.isStartWithTodo()) {//不是块首todo，删除todo
                todoSpan.remove(localDragData.getContentString());
            }
        }

        TodoSpan[] eLineTodoSpans = editable.getSpans(eLineStart, eLineEnd, TodoSpan.class);
        if (sLine != eLine && eLineTodoSpans.length > 0) {  //处理 选中文本结束行有todo的情况
            TodoSpan todoSpan = eLineTodoSpans[0];
            boolean isDrag = false;
            int eTodoEnd = editable.getSpanEnd(todoSpan);
            if (eTodoEnd == selectionEnd || ((eTodoEnd - selectionEnd == 1) && Utils.isNextLineChar(editable.subSequence(eTodoEnd - 1, eTodoEnd).toString()))) {
                isDrag = true;
            }
            if (!isDrag) {//结束行todo未被完整选中，删除todo
                todoSpan.remove(localDragData.getContentString());
            }
        }


        int contentLineType = localDragData.getStartWithImageFlag();
        ClipData data = null;
        // Plain text goes out for blocks without a leading image. An image-led block goes out as a
        // URI clip only when an image URI was found; otherwise data stays null and the drag
        // carries only the local state.
        if (contentLineType == 0 && (textString.length() != 0 || !isImageSpan)) {
            data = ClipData.newPlainText(null, selectedText);
        } else {
            if (uri != null) {
                data = ClipData.newUri(mEditText.getContext().getContentResolver(), selectedText, uri);
            }
        }

        Logger.d("performLongClick data = " + data + " startLine = " + sLine +
                " endLine = " + eLine +
                " isImageSpan = " + isImageSpan +
                " length = " + textString.length() +
                " uri = " + uri + " localDragData = " + localDragData);

        // A selection mixing text and images gets flags 0, which keeps the drag inside this app.
        // Anything else is global with URI read permission, so other windows can receive it.
        int dragFlags = (textString.length() > 0) && isImageSpan ? 0 : View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ;
        NoteDragShadowBuilder textThumbnailBuilder = getTextThumbnailBuilder(selectedText);

        localDragData.setShadowBuilder(textThumbnailBuilder);

        boolean dragStart = mEditText.startDragAndDrop(data, textThumbnailBuilder, localDragData, dragFlags);

        // On success the device vibrates once. If the system refuses to start the drag, the images
        // are made opaque again.
        if (dragStart) { //开始拖拽
            VibratorHelper.INSTANCE.doOneShot(mEditText.getContext());
        } else {
            for (ImageSpan span : selectedImageSpans) {
                span.setTranslucent(false);
            }
        }
        return runnableCall(drag);
    }

    /**
     * Returns the callback's result, or false when there is no callback or it returns null;
     * exceptions from the callback propagate.
     */
    private boolean runnableCall(Callable<Boolean> drag) throws Exception {
        Boolean call;
        if (drag != null) {
            call = drag.call();
            if (call != null) {
                return call;
            }
        }
        return false;
    }


    /**
     * Builds the drag shadow from an inflated layout: the text layout for text over 2000
     * characters or with no image, the image layout otherwise. The view is measured unconstrained
     * and laid out at its measured size before use, because the shadow builder sizes the shadow
     * from getWidth and getHeight, which stay 0 for a view never laid out.
     */
    private NoteDragShadowBuilder getTextThumbnailBuilder(
            CharSequence text) {

        View shadow;

        if ((text.length() > 2000) || (!isImageSpan && !isGRAFFITISpans)) {
            shadow = View.inflate(mEditText.getContext(), R.layout.drag_text_view, null);
        } else {
            shadow = View.inflate(mEditText.getContext(), R.layout.drag_img_view, null);
        }
        if (shadow == null) {
            throw new IllegalArgumentException("Unable to inflate text drag thumbnail");
        }

        TextView mTextTextView = shadow.findViewById(R.id.text);
        ImageView imgAdd = shadow.findViewById(R.id.img_add);

        // For pure text each line is cut to 20 characters; if that leaves nothing, the full text
        // is shown instead.
        if (mTextTextView != null) {//纯文本时按行截断展示
            if (isImageSpan || isGRAFFITISpans || isTodoSpan) {
                mTextTextView.setText(text);
            } else {
                CharSequence noBlankLine = getNoBlankLine(text);
                mTextTextView.setText(noBlankLine.toString().length() == 0 ? text : noBlankLine);
            }
            mTextTextView.setTextColor(Color.BLACK);

        }

        shadow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shadow.measure(size, size);
        shadow.layout(0, 0, shadow.getMeasuredWidth(), shadow.getMeasuredHeight());
        shadow.invalidate();

        NoteDragShadowBuilder builder = new NoteDragShadowBuilder();
        builder.setView(shadow);
        builder.setAdd(imgAdd);

        return builder;
    }

    public void resetTextColor() {
        Editable editableText = mEditText.getEditableText();
        if (editableText != null) {
            editableText.removeSpan(mForegroundColorSpan);
        }
    }

    /**
     * Cuts each line to its first 20 characters and rejoins with newlines. "hello world this is
     * long\nhi" becomes "hello world this is \nhi". String.split drops trailing empty pieces, so
     * trailing newlines vanish.
     */
    private CharSequence getNoBlankLine(CharSequence text) {
        StringBuilder string = new StringBuilder();
        String[] split = text.toString().split("\n");
        for (int i = 0; i < split.length; i++) {
            String line = split[i];
            if (line.length() > 20) {
                line = line.substring(0, 20);
            }
            string.append(line);
            if (i != split.length - 1) {
                string.append("\n");
            }
        }
        return string.toString();
    }

    /**
     * Title counterpart of performLongClick. The bound editor must be a NoteTitleText. The
     * timestamp is stamped before any bail-out, and the title's own selection is used. The drag
     * always carries plain text with global flags, and the device vibrates whatever
     * startDragAndDrop returns.
     */
    public final boolean performTitleLongClick(Callable<Boolean> drag) throws Exception {
        longDragTime = System.currentTimeMillis();
        NoteTitleText titleEditText = (NoteTitleText) mEditText;
        if (titleEditText == null || titleEditText.getNoteID() == null) {
            return runnableCall(drag);
        }

        Editable editable = titleEditText.getText();
        int selectionStart = titleEditText.getSelectionStart();
        int selectionEnd = titleEditText.getSelectionEnd();

        CharSequence selectedText = editable.subSequence(selectionStart, selectionEnd);
        // An empty selection starts no drag; only the callback runs.
        if (selectedText.length() == 0) {
            return runnableCall(drag);
        }

        DragChangeFragmentState.restoreChangedFragment();

        editable.setSpan(mForegroundColorSpan, selectionStart, selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClipData data;
        data = ClipData.newPlainText(null, selectedText);

        LocalDragData localDragData = LocalDragData.obtain();
        localDragData.setSelectionStart(selectionStart);
        localDragData.setSelectionEnd(selectionEnd);
        localDragData.setContentString(SpannableStringBuilder.valueOf(selectedText));
        localDragData.setOriginId(titleEditText.getNoteID());
        localDragData.setFromTitle(true);

        NoteDragShadowBuilder textThumbnailBuilder = getTextThumbnailBuilder(selectedText);

        localDragData.setShadowBuilder(textThumbnailBuilder);

        titleEditText.startDragAndDrop(data, textThumbnailBuilder, localDragData, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
        VibratorHelper.INSTANCE.doOneShot(titleEditText.getContext());
        return runnableCall(drag);
    }


    /**
     * Listener for drags judged to be in-app. At DRAG_STARTED it sets fromOut false only for a
     * recent long press, or while the drag-end flag is false. In-app drags feed the DropHelper
     * listener, schedule swapViewRunnable 450 ms after entering the view and cancel it on exit,
     * drop or end. fromOut returns to true at DRAG_ENDED.
     */
    public static class ViewDragInSideHelper {

        private View.OnDragListener onDragListener;
        private boolean fromOut = true;

        /**
         * Must run before drag events arrive, otherwise onDragListener is null and events are not
         * forwarded; with no Activity behind the view nothing is configured.
         */
        public void initConfigureView(View view) {

            Activity activity = ContextHelper.Companion.getActivityFromView(view);
            if (activity == null) {
                return;
            }
            String[] mimeTypes = {
                    "text/plain",
                    "image/*",
                    "application/x-arc-uri-list"
            };

            // The returned listener is kept and fed events by hand from onDragEvent, so it only
            // sees drags this helper treats as in-app.
            onDragListener = CustomizeDropHelper.configureView(
                    activity,
                    view,
                    mimeTypes,
                    new DropHelper.Options.Builder()
                            .setHighlightColor(activity.getColor(R.color.drag_color))
                            .build()
            );
        }

        private void onDragEvent(DragEvent event, View current, Runnable swapViewRunnable, MainViewModel viewModel) {
            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                FloatingViewUtils.getInstance().setIsPerformLongClick(true);
                // In-app when 800 ms or less have passed since the last long press, or while the
                // drag-end flag is false.
                boolean fromOutWithCD = fromOutWithClipData() && isDragEnd();
                fromOut = fromOutWithCD;
            }
            if (!fromOut) {
                if (onDragListener != null) {
                    onDragListener.onDrag(current, event);
                }
            }

            if (!fromOut && event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                // Posted on each enter; the removal below on exit, drop or end keeps a quick pass
                // over the view from running it.
                NoteTaskExecutor.INSTANCE.postDelayed(swapViewRunnable, 450L);
            }
            boolean isDrop = (event.getAction() == DragEvent.ACTION_DRAG_ENDED) || (event.getAction() == DragEvent.ACTION_DRAG_EXITED) || (event.getAction() == DragEvent.ACTION_DROP);
            if (!fromOut && isDrop) {
                NoteTaskExecutor.INSTANCE.removeCallbacks(swapViewRunnable);
            }

            // Resets the shared long-press state and the default for the next drag.
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                FloatingViewUtils.getInstance().setIsPerformLongClick(false);
                fromOut = true;
            }
        }

        /**
         * The listener always returns true so the view keeps receiving every event of the drag.
         */
        public void setListenerTextDragFromInSide(View view, Runnable swapViewRunnable, MainViewModel viewModel) {
            view.setOnDragListener((view1, event) -> {
                onDragEvent(event, view, swapViewRunnable, viewModel);
                return true;
            });
        }
    }


    /**
     * Counterpart of the in-side helper for drags judged to come from outside: only those feed the
     * DropHelper listener, which is set up with a transparent highlight. On ACTION_DROP (API 31
     * and up) the clip is wrapped in a ContentInfo and sent through performReceiveContent, which
     * reaches the receive listener registered in the constructor.
     */
    public static class ViewDragOutSideHelper {

        private final View.OnDragListener onDragListener;

        private boolean fromOut = false;

        public ViewDragOutSideHelper(Activity activity, View view, IDataSync dataSync, DbRepository repository) {
            String[] mimeTypes = {
                    "text/plain",
                    "image/*",
                    "application/x-arc-uri-list"
            };
            onDragListener = CustomizeDropHelper.configureView(
                    activity,
                    view,
                    mimeTypes,
                    new DropHelper.Options.Builder()
                            .setHighlightColor(activity.getColor(R.color.transparent))
                            .build()
            );
            // Splits off the first item. When the clip declares text/plain, that item is handed to
            // DragDropUtils. Returning split.second, the items not matched, leaves them to the
            // platform's default handling.
            ViewCompat.setOnReceiveContentListener(view, mimeTypes, (view1, payload) -> {
                Logger.d("payload item count: " + payload.getClip().getItemCount());
                Logger.d("payload description: " + payload.getClip().getDescription());
                Logger.d("payload item 0 text: " + payload.getClip().getItemAt(0).getText());

                ClipData.Item item = payload.getClip().getItemAt(0);
                Pair<ContentInfoCompat, ContentInfoCompat> split = payload.partition(item::equals);

                if (payload.getClip().getDescription().hasMimeType("text/plain")) {
                    DragDropUtils.handlePlainTextDrop(activity, item, dataSync, repository);
                }
                return split.second;
            });
        }

        private void onDragEvent(DragEvent event, View view) {

            if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                FloatingViewUtils.getInstance().setIsPerformLongClick(true);
                // Same test as the in-side helper, but true here means the drag came from outside.
                fromOut = (fromOutWithClipData() && isDragEnd());
            }
            if (fromOut) {
                onDragListener.onDrag(view, event);
            }
            if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                FloatingViewUtils.getInstance().setIsPerformLongClick(false);
                fromOut = false;
            }
            // DROP and DRAG_ENDED are separate events, so the reset above does not clear fromOut
            // before a drop is handled.
            if (fromOut && (event.getAction() == DragEvent.ACTION_DROP)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ContentInfo contentInfo = new ContentInfo.Builder(
                            event.getClipData(),
                            ContentInfo.SOURCE_DRAG_AND_DROP)
                            .build();
                    view.performReceiveContent(contentInfo);
                }
            }
        }

        public void setListenerTextDragFromOut(View view) {
            view.setOnDragListener((view1, event) -> {
                onDragEvent(event, view);
                return true;
            });
        }
    }

    /**
     * Inner class, so it reads the outer helper's image flags of the drag being built. setView
     * must be called before the system asks for metrics. Image shadows are half size: a 400x300
     * view gives 200x150, with the touch point at (100, 18), centred horizontally and one eighth
     * down.
     */
    public class NoteDragShadowBuilder extends View.DragShadowBuilder {

        private View mView;

        private ImageView mAdd;

        private boolean isCopy;

        private Point mScaleFactor;

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            if (mView != null) {
                if (isImageSpan || isGRAFFITISpans) {
                    outShadowSize.set((mView.getWidth()) / 2, (mView.getHeight()) / 2);
                } else {
                    outShadowSize.set((mView.getWidth()), (mView.getHeight()));
                }
                // Keeps the same Point the system filled, so onDrawShadow scales by the size
                // actually granted.
                mScaleFactor = outShadowSize;
                int shadowTouchY = (outShadowSize.y) >> 3;
                int shadowTouchX = (outShadowSize.x) / 2;
                outShadowTouchPoint.set(shadowTouchX, shadowTouchY);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Scales the full-size view into the shadow size, e.g. 200/400 = 0.5 on each axis for
            // an image shadow. The add badge shows only when setCopy(true) was called before
            // drawing.
            if (mView != null && mScaleFactor != null) {
                float xScale = (float) mScaleFactor.x / mView.getWidth();
                float yScale = (float) mScaleFactor.y / mView.getHeight();
                canvas.scale(xScale, yScale);
                if (isCopy) {
                    mAdd.setVisibility(View.VISIBLE);
                } else {
                    mAdd.setVisibility(View.GONE);
                }
                mView.draw(canvas);
            }

        }

        public void setView(View view) {
            mView = view;
        }

        public void setAdd(ImageView mAdd) {
            this.mAdd = mAdd;
        }

        public void setCopy(boolean copy) {
            isCopy = copy;
        }
    }
}
