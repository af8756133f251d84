/*
 * Contract for driving a handwriting editor over iink content: sizing and opening a ContentPart,
 * clearing and zooming the canvas, deleting, copying and pasting selected blocks, checking
 * emptiness for one part or overall, toggling finger input and pen options, and stepping through
 * undo history. The selection methods take the iink ContentSelection being acted on, while
 * pasteBlock takes only two float deltas.
 */
package com.lenovo.api.stylusdraw.core;

import com.evtatec.iink.ContentPart;
import com.evtatec.iink.ContentSelection;

public interface IDoodleEditor {
    /**
     * 1、初始化 editor
     * 2、初始化配置
     * @param width
     */
    void initViewSize(int width);
    void waitForIdle();
    void openPart(ContentPart part, float width);
    void changePackage();
    void releaseEditor();

    /***************画布操作***************/

    /**
     * 清除笔迹
     */
    void clear();

    /**
     * 设置缩放比，进行缩放操作
     * @param percentage
     */
    void slideDoodle(float percentage);

    /***************框选操作***************/

    /**
     * 清除框选状态
     */
    void clearSelection();
    void deleteBlock(ContentSelection block);
    void copyBlock(ContentSelection block);
    void pasteBlock(float deltaX, float deltaY);
    boolean isSelection();

    /***************画布状态***************/

    boolean isEmpty(String partId);
    boolean isEmpty();

    /***************手指书写***************/

    /**
     * @param enable 是否启用手指书写
     */
    void onFingerScribbles(boolean enable);

    /****************笔的书写模式****************/
    /**
     * 设置笔颜色
     */
    void setLineColor(int color);
    void oneStrokeForming(boolean enable);

    void undo();
    void redo();
    boolean canUndo();
    boolean canRedo();
}
