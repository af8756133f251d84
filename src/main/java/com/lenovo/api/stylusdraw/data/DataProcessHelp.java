/*
 * Turns iink editor content into Android pixel rectangles for stroke and selection bounds. Stroke
 * boxes come from exporting the content as JIIX and parsing it with Gson into JiixBoxDef. Each
 * stroke's coordinate arrays are then sorted so that their first and last entries are the minimum
 * and maximum. Every such box, and the root block's box, is mapped to pixels through the
 * renderer's view transform. Lasso points and lists of Rects are reduced to one enclosing Rect in
 * the same way, by sorting coordinates and taking the ends.
 */
package com.lenovo.api.stylusdraw.data;

import android.graphics.Rect;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evtatec.iink.ContentBlock;
import com.evtatec.iink.Editor;
import com.evtatec.iink.MimeType;
import com.evtatec.iink.graphics.Point;
import com.evtatec.iink.graphics.Rectangle;
import com.evtatec.iink.graphics.Transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataProcessHelp {
    /**
     * Values of the JIIX type field that getStrokeNumber distinguishes.
     */
    private static final String RAW_TYPE = "Raw Content";
    private static final String TEXT_TYPE = "Text";
    //[数据]获取笔迹对应的矩形框
    public static List<Rect> getRects(Editor editor){
        List<Rect> pixelRects = new ArrayList<>();
        JiixBoxDef drawingStrokes = getDrawingStrokes(editor);
        List<Float> listX = new ArrayList<>();
        List<Float> listY = new ArrayList<>();

        if (drawingStrokes == null || drawingStrokes.items == null){
            return pixelRects;
        }

        // Sorting each stroke's X and Y in place puts the minimum first and the maximum last; the
        // arrays belong to this freshly parsed export, so nothing outside changes. An empty X or Y
        // array makes the index reads below throw.
        for (JiixBoxDef.Stroke stroke : drawingStrokes.items) {
            sort(stroke.X);
            sort(stroke.Y);
        }

        for (JiixBoxDef.Stroke stroke : drawingStrokes.items) {
            listX.add(stroke.X[0]);
            listX.add(stroke.X[stroke.X.length-1]);
            listY.add(stroke.Y[0]);
            listY.add(stroke.Y[stroke.Y.length-1]);

            // 生成BoundingBox
            JiixBoxDef.BoundingBox boundingBox = new JiixBoxDef.BoundingBox();
            // Example: X {30, 10, 20} sorts to {10, 20, 30}, giving x 10 and width 20 in content
            // coordinates before the transform.
            boundingBox.x = stroke.X[0];
            boundingBox.y = stroke.Y[0];
            boundingBox.width = stroke.X[stroke.X.length-1]-stroke.X[0];
            boundingBox.height = stroke.Y[stroke.Y.length-1]-stroke.Y[0];

            // 生成Rect矩阵数据
            Rect pixelRect = getPixelRect(editor, boundingBox);
            pixelRects.add(pixelRect);
        }

        return pixelRects;
    }
    /**
     * Counts the items of the first word: the first word under the first element for Raw Content,
     * or the first top-level word for Text. Any other type gives -1. The lists read must be
     * present and non-empty, otherwise this throws.
     */
    public static int getStrokeNumber(JiixRawContent jiixRawContent){
        if (RAW_TYPE.equals(jiixRawContent.type)){
            return jiixRawContent.elements.get(0).words.get(0).items.size();
        } else if (TEXT_TYPE.equals(jiixRawContent.type)){
            return jiixRawContent.words.get(0).items.size();
        }

        return -1;
    }

    // 获取根块的上下边界
    public static Pair<Integer, Integer> getBoxBorder(Editor editor){
        Pair<Integer, Integer> borderXY;
        ContentBlock rootBlock = editor.getRootBlock();

        // With no root block the result is null rather than a pair; otherwise it holds the pixel
        // top and bottom of the root block's box.
        if (rootBlock!=null){
            Rect pixelRect = getPixelRect(editor, rootBlock.getBox());
            borderXY = new Pair<>(pixelRect.top, pixelRect.bottom);
        } else {
            borderXY = null;
        }
        return borderXY;
    }

    // 合并多个Rect：top bottom left right
    public static Rect getCombinationRect(List<Rect> rects) {
        List<Integer> listX = new ArrayList<>();
        List<Integer> listY = new ArrayList<>();

        // Every left and right go into one list and every top and bottom into another, so after
        // sorting the ends give the union. Example: (0,0,10,10) and (5,-2,20,8) give (0,-2,20,10).
        // An empty list throws on get(0).
        for (Rect rect : rects){
            listX.add(rect.left);
            listY.add(rect.top);
            listX.add(rect.right);
            listY.add(rect.bottom);
        }
        Collections.sort(listX, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        Collections.sort(listY, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        return new Rect(
                listX.get(0),
                listY.get(0),
                listX.get(listX.size()-1),
                listY.get(listY.size()-1)
        );
    }

    /**
     * Sorts the selection's own lists in place, so the LassoStrokes point order is lost after this
     * call; each list must hold at least one point.
     */
    public static Rect getRect(LassoStrokes selection){
        // 根据框选的点计算选区的BOX
        List<Float> listX = selection.xCoordinates;
        List<Float> listY = selection.yCoordinates;

        // 进行排序
        Collections.sort(listX, new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });
        Collections.sort(listY, new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                return o1.compareTo(o2);
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });

        // 获取框选list中的点坐标
        int left = (int)(listX.get(0)+0.5f);
        int top = (int)(listY.get(0)+0.5f);

        // 获取框选list对应的所占的长宽坐标
        int right = (int)(listX.get(listX.size()-1)+0.5f);
        int bottom = (int)(listY.get(listY.size()-1)+0.5f);

        // 生成Rect
        return new Rect(left, top, right, bottom);
    }

    // 根据笔迹坐标进行冒泡排序
    public static void sort(float[] arrays){
        float temp;
        for (int i = 0; i < arrays.length-1; i++) {
            for (int j = 0; j < arrays.length-1-i; j++) {
                if (arrays[j] > arrays[j+1]) {
                    temp = arrays[j];
                    arrays[j] = arrays[j+1];
                    arrays[j+1] = temp;
                }
            }
        }
    }

    // 使用editor导出JIIX数据
    private static JiixBoxDef getDrawingStrokes(Editor editor){
        // Exports with a null selection; a failed export and malformed JSON both yield null, which
        // getRects treats as having no strokes.
        final String jiixString;
        try {
            jiixString = editor.export_(null, MimeType.JIIX);
        } catch (Exception e) {
            return null;
        }
        try {
            return new Gson().fromJson(jiixString, JiixBoxDef.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    // 获取一个BoundingBox对应的像素Rect
    private static Rect getPixelRect(Editor editor, JiixBoxDef.BoundingBox boudingBox) {
        final Transform viewTransform = editor.getRenderer().getViewTransform();
        Rect rect = new Rect();

        float x = boudingBox.x;
        float y = boudingBox.y;
        float width = boudingBox.width;
        float height = boudingBox.height;

        final Point pixelTopLeft = viewTransform.apply(x, y);
        final Point pixelBottomRight = viewTransform.apply(x + width, y + height);
        rect.left = (int) pixelTopLeft.x;
        rect.top = (int) pixelTopLeft.y;
        rect.right = (int) pixelBottomRight.x;
        rect.bottom = (int) pixelBottomRight.y;

        return rect;
    }

    /**
     * Same corner mapping for an iink Rectangle, used for the root block's box.
     */
    public static Rect getPixelRect(Editor editor, Rectangle box) {
        final Transform viewTransform = editor.getRenderer().getViewTransform();
        Rect rect = new Rect();
        final Point pixelTopLeft = viewTransform.apply(box.x, box.y);
        final Point pixelBottomRight = viewTransform.apply(box.x + box.width, box.y + box.height);
        rect.left = (int) pixelTopLeft.x;
        rect.top = (int) pixelTopLeft.y;
        rect.right = (int) pixelBottomRight.x;
        rect.bottom = (int) pixelBottomRight.y;

        return rect;
    }
}
