/*
 * Holds one memo note in memory as public mutable fields: its text, handwriting and image paths,
 * flags, editor pen settings and timestamps, plus string constants naming the matching storage
 * columns. Each constructor fills a subset of the fields and leaves the rest at Java defaults, so
 * callers set the remaining fields directly. toString prints nearly every field on one line. No
 * method here reads the column constants or checks any value.
 */
package com.syteza.notes.data.entity;

import android.graphics.Rect;

import com.prinenor.data.bean.MemoBean;

public class MemoNote {
    /**
     * Column names for persisting the fields; they are plain strings and nothing here ties them to
     * the fields, so renaming a field leaves its column name unchanged.
     */
    public static final String COLUMN_NOTE_ID = "note_id";
    public static final String COLUMN_NOTE_TEXT = "note_text";
    public static final String COLUMN_NOTE_HOVERTEXT = "note_hovertext";
    public static final String COLUMN_NOTE_THUMB_PATH = "thumb_path";
    public static final String COLUMN_NOTE_IMAGE_PATH = "image_path";
    public static final String COLUMN_NOTE_ENT_PATH = "ent_path";
    public static final String COLUMN_NOTE_PEN_TYPE = "note_pentype";
    public static final String COLUMN_NOTE_PEN_COLOR = "note_pencolor";
    public static final String COLUMN_NOTE_PEN_SIZE = "note_pensize";
    public static final String COLUMN_NOTE_PEN_WRITE = "pen_write";
    public static final String COLUMN_NOTE_RUBBER_SIZE = "note_rubbersize";
    public static final String COLUMN_NOTE_RUBBER_TYPE = "note_rubbertype";
    public static final String COLUMN_NOTE_MARK_COLOR = "note_markcolor";
    public static final String COLUMN_NOTE_MARK_SIZE = "note_marksize";
    public static final String COLUMN_NOTE_TITLE = "note_title";
    public static final String COLUMN_NOTE_PINNED = "is_pinned";
    public static final String COLUMN_NOTE_DELETED = "is_deleted";
    public static final String COLUMN_NOTE_SCREEN_ORI = "screen_ori";
    public static final String COLUMN_NOTE_HAS_HOVER = "has_hover";
    public static final String COLUMN_NOTE_RECOGNITON_GRAFFITI = "prcogniton_graffiti";
    public static final String COLUMN_NOTE_ISDARkMODE = "is_darkmode";
    public static final String COLUMN_NOTE_SYNCED = "is_synced";
    public static final String COLUMN_NOTE_SHOW_RECT = "show_rect";
    public static final String COLUMN_NOTE_CREATE_TIME = "create_time";
    public static final String COLUMN_NOTE_UPDATE_TIME = "update_time";
    public static final String COLUMN_AUTO_SAVE = "auto_save";
    public static final String COLUMN_ALL_TEXT = "all_text";

    /**
     * uid stays 0 unless it is set directly or through the constructor that takes it.
     */
    public long uid;
    public String title;
    public String textContent;
    public String hoverText;
    public String thumbPath;
    public boolean isPinned;
    public String penWrite;
    public String entPath;
    public boolean isDeleted;
    public boolean isSynced;
    public String imagePath;
    /**
     * The constructors store showRect by reference, so later changes to the passed Rect show up in
     * this note.
     */
    public Rect showRect;
    public int screenOri;
    public boolean hasHover;
    public String textGraffiti;
    public boolean autoSave;
    public String allText;
    public boolean darkMode;            //是否是黑夜模式
    public int penType;                 //笔的样式
    public int penSize;                 //笔的大小
    public int penColor;                //笔的颜色
    public int markSize;                //标记笔的大小
    public int markColor;               //标记笔的颜色
    public int rubberType;              //橡皮类型
    public int rubberSize;              //橡皮大小
    public long createTime;
    public long updateTime;

    /**
     * No constructor sets memoBean or loading, and toString leaves both out.
     */
    public MemoBean memoBean;
    public boolean loading;

    /**
     * Leaves every field at its default: numbers 0, flags false, references null.
     */
    public MemoNote(){
    }

    /**
     * Fills only the title, text, handwriting and the two timestamps; for example, new
     * MemoNote("a", "b", "w", 1, 2) has uid 0, isPinned false and thumbPath null.
     */
    public MemoNote(String title, String textContent, String penWrite, long createTime, long updateTime) {
        this.title = title;
        this.textContent = textContent;
        this.penWrite = penWrite;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Like the next constructor but without uid, which therefore stays 0; screenOri, the pen
     * settings, the hover fields, autoSave, allText and darkMode are set by no constructor.
     */
    public MemoNote(String title, String textContent, String thumbPath, boolean isPinned, String penWrite, String entPath, boolean isDeleted, boolean isSynced, String imagePath, Rect showRect, long createTime, long updateTime) {
        this.title = title;
        this.textContent = textContent;
        this.thumbPath = thumbPath;
        this.isPinned = isPinned;
        this.penWrite = penWrite;
        this.entPath = entPath;
        this.isDeleted = isDeleted;
        this.isSynced = isSynced;
        this.imagePath = imagePath;
        this.showRect = showRect;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Sets uid plus the same twelve fields as the previous constructor, taken in the same order.
     */
    public MemoNote(long uid, String title, String textContent, String thumbPath, boolean isPinned, String penWrite, String entPath, boolean isDeleted, boolean isSynced, String imagePath, Rect showRect, long createTime, long updateTime) {
        this.uid = uid;
        this.title = title;
        this.textContent = textContent;
        this.thumbPath = thumbPath;
        this.isPinned = isPinned;
        this.penWrite = penWrite;
        this.entPath = entPath;
        this.isDeleted = isDeleted;
        this.isSynced = isSynced;
        this.imagePath = imagePath;
        this.showRect = showRect;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Only textContent is wrapped in single quotes, so title "a" and text "b" print as title=a
        // and textContent='b'; null fields print as the word null through string concatenation.
        return "Note{" +
                "id=" + uid +
                ", title=" + title +
                ", textContent='" + textContent + '\'' +
                ", thumbPath=" + thumbPath +
                ", isPinned=" + isPinned +
                ", penWrite=" + penWrite +
                ", entPath=" + entPath +
                ", isDeleted=" + isDeleted +
                ", isSynced=" + isSynced +
                ", imagePath=" + imagePath +
                ", showRect=" + showRect +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", screenOri=" + screenOri +
                ", hasHover=" + hasHover +
                ", textGraffiti=" + textGraffiti +
                ", darkMode=" + darkMode +
                ", hoverText=" + hoverText +
                ", penType=" + penType +
                ", penSize=" + penSize +
                ", penColor=" + penColor +
                ", markSize=" + markSize +
                ", markColor=" + markColor +
                ", rubberType=" + rubberType +
                ", rubberSize=" + rubberSize +
                ", autoSave=" + autoSave +
                ", allText=" + allText +
                '}';
    }
}
