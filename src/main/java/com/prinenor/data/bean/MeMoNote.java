/*
 * Mutable record of one note with public fields for content, paths, flags, pen, marker and eraser
 * settings, and timestamps. The three argument constructors fill different subsets of fields, and
 * any field they skip keeps the Java default of 0, false or null.
 */
package com.prinenor.data.bean;

import android.graphics.Rect;

/**
 * MeMO 笔记
 */

public class MeMoNote {

    /**
     * Only the longest constructor sets this; the other constructors leave it 0.
     */
    public long uid;//主键
    // 公共基本属性
    /*** 笔记标题 */
    public String title;
    /*** 笔记文本内容 */
    public String textContent;
    /*** 笔记封面*/
    public String thumbPath;
    /*** 是否置顶*/
    public boolean isPinned;
    /*** 笔记的handwrite字符 */
    public String penWrite;
    /*** 笔记的所有页面笔迹存放路径*/
    public String entPath;
    /*** 是否已删除，默认值为 0*/
    public boolean isDeleted;
    /*** 是否已同步，默认值为 0*/
    public boolean isSynced;
    //背景
    public String imagePath;

    public String textGraffiti;//文本涂鸦

    /**
     * The constructors store the given Rect by reference, so changes to that Rect show through
     * this note.
     */
    public Rect showRect;

    //画笔
    public int penColor;//颜色
    public int penSize;//粗细
    public int penType;
    //荧光笔
    public int markColor;//颜色
    public int markSize;//粗细
    //橡皮擦
    public int rubberSize;
    public int rubberType;//模式

    public boolean hasHover;//悬停
    public String hoverText;//悬停的文字内容

    public int screenOri;

    public boolean autoSave;//自动保存
    public boolean darkMode;

    /*** 笔记创建时间 */
    public long createTime;
    /*** 笔记更新时间 */
    public long updateTime;

    public MeMoNote() {
    }

    /**
     * Leaves uid, paths, flags, showRect and all pen settings at their defaults.
     */
    public MeMoNote(String title, String textContent, String penWrite, long createTime, long updateTime) {
        this.title = title;
        this.textContent = textContent;
        this.penWrite = penWrite;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Same as the longest constructor except that uid stays 0.
     */
    public MeMoNote(String title, String textContent, String thumbPath, boolean isPinned, String penWrite, String entPath, boolean isDeleted, boolean isSynced, String imagePath, Rect showRect, long createTime, long updateTime) {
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


    public MeMoNote(long uid, String title, String textContent, String thumbPath, boolean isPinned, String penWrite, String entPath, boolean isDeleted, boolean isSynced, String imagePath, Rect showRect, long createTime, long updateTime) {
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

    /**
     * Prints the fields set by the constructors and leaves out the pen, marker, eraser, hover,
     * screenOri, autoSave and darkMode settings. Only textContent is quoted, and null fields print
     * as "null".
     */
    @Override
    public String toString() {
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
                '}';
    }


}
