package com.syteza.notes.main.utils.dragdrop;

import android.text.SpannableStringBuilder;

import androidx.annotation.IntDef;

import com.syteza.notes.main.ui.edit.spans.ImageSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocalDragData {
    /**
     * A pool of one: recycle stores the instance here and obtain hands it back.
     */
    private static LocalDragData sPool;
    /**
     * Static, so it tracks the pool rather than any instance: while true, recycle on any object
     * returns at once.
     */
    private static boolean isRecycle;
    public static final int NOT_START_WITH_IMAGE_FLAG = 0;//不从图片开始拖拽
    public static final int ONLY_MIN_IMAGE = 1;//被拖拽起来的只有图片内容，且图片都为min图
    public static final int ONLY_NON_MIN_IMAGE = 2;//被拖拽起来的内容只有图片，且包含了非min图
    public static final int IMAGE_AND_OTHER_CONTENT = 3;//被拖拽起来的内容包含图片和其他非图片内容

    /**
     * Source-only annotation that lets lint check values assigned to the startWithImageFlag field
     * against the four constants above.
     */
    @IntDef({NOT_START_WITH_IMAGE_FLAG, ONLY_MIN_IMAGE, ONLY_NON_MIN_IMAGE, IMAGE_AND_OTHER_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartWithImageFlag {
    }

    private int selectionStart;
    private int selectionEnd;
    @StartWithImageFlag
    private int startWithImageFlag;
    private SpannableStringBuilder contentString;
    private long originId;//从哪个note拖起的内容
    private long id;//被修改的note的id
    private boolean isFromTitle;
    private boolean isStartWithTodo;
    private ImageSpan[] imageSpans;

    public int getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public SpannableStringBuilder getContentString() {
        return contentString;
    }

    public void setContentString(SpannableStringBuilder contentString) {
        this.contentString = contentString;
    }

    public long getOriginId() {
        return originId;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFromTitle() {
        return isFromTitle;
    }

    public void setFromTitle(boolean fromTitle) {
        isFromTitle = fromTitle;
    }

    public int getStartWithImageFlag() {
        return startWithImageFlag;
    }

    public void setStartWithImageFlag(int startWithImageFlag) {
        this.startWithImageFlag = startWithImageFlag;
    }

    public boolean isStartWithTodo() {
        return isStartWithTodo;
    }

    public void setStartWithTodo(boolean startWithTodo) {
        isStartWithTodo = startWithTodo;
    }

    public ImageSpan[] getImageSpans() {
        return imageSpans;
    }

    public void setImageSpans(ImageSpan[] imageSpans) {
        this.imageSpans = imageSpans;
    }

    public DragBlockHelper.NoteDragShadowBuilder getShadowBuilder() {
        return mShadowBuilder;
    }

    public void setShadowBuilder(DragBlockHelper.NoteDragShadowBuilder shadowBuilder) {
        mShadowBuilder = shadowBuilder;
    }

    private DragBlockHelper.NoteDragShadowBuilder mShadowBuilder;

    /**
     * Compares target and source ids; after recycle both are -1 and on a new instance both are 0,
     * so either case reports true.
     */
    public boolean isSameNote() {
        return id == originId;
    }

    /**
     * The pooled object stays in sPool, so repeated obtain calls with no recycle between them
     * return the same instance; new objects are built only until the first recycle.
     */
    public static LocalDragData obtain() {
        if (sPool != null) {
            isRecycle = false;
            return sPool;
        } else {
            return new LocalDragData();
        }
    }

    public void recycle() {
        if (isRecycle) return;
        this.selectionStart = 0;
        this.selectionEnd = 0;
        this.startWithImageFlag = NOT_START_WITH_IMAGE_FLAG;
        this.isFromTitle = false;
        this.isStartWithTodo = false;
        this.originId = -1;
        this.id = -1;
        // clear empties the builder in place, so a reference taken from getContentString also
        // becomes empty; contentString must have been set before recycle.
        contentString.clear();
        imageSpans = null;
        mShadowBuilder = null;
        // Replaces any previously pooled object, which is then no longer reachable through obtain.
        sPool = this;
        isRecycle = true;
    }

    @Override
    public String toString() {
        return "LocalDragData{" +
                "selectionStart=" + selectionStart +
                ", selectionEnd=" + selectionEnd +
                ", startWithImageFlag=" + startWithImageFlag +
                ", contentString=" + contentString +
                ", originId=" + originId +
                ", id=" + id +
                ", isFromTitle=" + isFromTitle +
                ", isStartWithTodo=" + isStartWithTodo +
                '}';
    }
}
