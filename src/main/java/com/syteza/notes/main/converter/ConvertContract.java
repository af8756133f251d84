/*
 * Defines the string keys and integer type codes that make up a note's JSON form. Each element of
 * a note's JSON array carries a TYPE value, and the nested classes list the keys that are read for
 * each kind of element. ConvertJson2Span switches on these codes and reads these keys when it
 * rebuilds the editor text.
 */
package com.syteza.notes.main.converter;

public class ConvertContract {
    // 数据类型
    public static final String TYPE = "type"; // int
    /**
     * The TYPE_ codes are the values stored under TYPE. ConvertJson2Span handles each of the five
     * and silently skips any other number.
     */
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_IMAGE = 1;

    public static final int TYPE_TODO = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_GRAFFITI = 4;


    // 普通文本
    public static final class PLAIN {
        /**
         * Plain text is appended verbatim, so any line breaks must already be inside this string.
         */
        public static final String TEXT = "text"; // string
    }

    public static final class TODO {
        public static final String CHECK = "check"; // boolean
        public static final String TEXT = "text"; // string
    }

    // 图片
    public static final class IMAGE {
        /**
         * FOLDER and NAME together resolve the image file. When WIDTH or HEIGHT is 0, the
         * converter falls back to the view width and three times that width.
         */
        public static final String FOLDER = "folder"; // string
        public static final String NAME = "name"; // string
        public static final String WIDTH = "width"; // int width
        public static final String HEIGHT = "height"; // int
        public static final String SIZETYPE = "sizeType"; // int
        public static final String SCALE = "scale"; // boolean

        /**
         * If LOCATION is absent, a newline follows the image and adjacent image sizes are
         * compared. The value "end" also adds a newline, and any other value adds none.
         */
        public static final String LOCATION = "location";

        public static final String LINECOUNT = "line_count";
    }

    /**
     * All four voice keys are required, and a missing one makes the converter drop that voice
     * element.
     */
    public static final class VOICE {
        public static final String FOLDER = "folder"; // string
        public static final String NAME = "name"; // string
        public static final String LENGTH = "length"; // int
        public static final String RESULT = "result"; // string
    }

    public static final class GRAFFITI {
        public static final String FOLDER = "folder"; // 手写图片路径
        public static final String NAME = "name"; // 手写图片名
        public static final String WIDTH = "width"; // 图片宽
        public static final String HEIGHT = "height"; // 图片高
        /**
         * TOP_LINE and BOTTOM_LINE are read as ints and handed to the span unchanged.
         */
        public static final String TOP_LINE =
                "topLine"; // Int 是否需要画线
        public static final String BOTTOM_LINE = "bottomLine"; // Int 是否需要画线
        /**
         * When TOP_OFFSET_Y, BOTTOM_OFFSET_Y or CONTENT_HEIGHT is null, the converter writes 0
         * into the JSON object before reading it.
         */
        public static final String TOP_OFFSET_Y =
                "topOffsetY"; // 手写笔迹开始的坐标点，按照最大拉伸倍数计算
        public static final String OFFSET_Y = "offsetY"; // 手写笔迹开始的坐标点，按照当前拉伸倍数计算
        public static final String BOTTOM_OFFSET_Y =
                "bottomOffsetY"; // 手写笔迹结束的坐标点，按照最大拉伸倍数计算
        public static final String CONTENT_HEIGHT = "contentHeight"; // 手写内容高度
        /**
         * A null SPAN_HEIGHT_TYPE defaults to 1, and a null MEMO_DATA_GRAFFITI defaults to
         * Constants.OTA_DATA_TYPE.
         */
        public static final String SPAN_HEIGHT_TYPE =
                "graffitiSpanHeightType"; // span内初始化高计算类型
        public static final String MEMO_DATA_GRAFFITI = "memoDataGraffiti"; // 是否在memoData表内手写

    }

    public static final class AINOTE {
        public static final String RAW_TEXT = "rawText";
    }
}
