/*
 * String constants for tracking events: event codes, the codes stored as values, and the map keys
 * they go under.
 */
package com.lenovo.api.stylusdraw.data;

public class DoodleUEData {
    // HashMap key and value
    public final static String ZSL101 = "ZSL101";
    public final static String ZSL102 = "ZSL102";
    public final static String ZSL103 = "ZSL103";
    public final static String ZSL104 = "ZSL104";
    public final static String ZSL106 = "ZSL106";
    public final static String ZSL107 = "ZSL107";
    public final static String ZSL108 = "ZSL108";
    public final static String ZSL109 = "ZSL109";
    public final static String ZSL112 = "ZSL112";

    /**
     * Values for ZSL101 data. Several share one string, e.g. "1" serves finger trigger, pen type,
     * colour and the first thickness, so a value has meaning only together with the key it is
     * stored under.
     */
    public final static String ZSL101_SN = ""; // SN
    public final static String ZSL101_NAME = ""; // 笔型号
    public final static String ZSL101_TRIGGER_FINGER = "1"; // 手触发：1
    public final static String ZSL101_TRIGGER_PEN= "2"; // 笔触发：2
    public final static String ZSL101_TYPE_PEN= "1"; // 笔：1
    public final static String ZSL101_TYPE_HIGHLIGHTER = "2"; // 荧光笔：2
    public final static String ZSL101_COLOUR= "1";
    public final static String ZSL101_THICKNESS_1 = "1"; // 5个粗细
    public final static String ZSL101_THICKNESS_2 = "2"; // 5个粗细
    public final static String ZSL101_THICKNESS_3 = "3"; // 5个粗细
    public final static String ZSL101_THICKNESS_4 = "4"; // 5个粗细
    public final static String ZSL101_THICKNESS_5 = "5"; // 5个粗细

    /**
     * These trigger values match the ZSL101 ones: finger is "1" and pen is "2".
     */
    public final static String ZSL102_TRIGGER_PEN = "2"; // 笔触发
    public final static String ZSL102_TRIGGER_FINGER = "1"; // 手触发
    public final static String ZSL102_RANGE_1 = "1"; // 四个擦除范围
    public final static String ZSL102_RANGE_2 = "2"; // 四个擦除范围
    public final static String ZSL102_RANGE_3 = "3"; // 四个擦除范围
    public final static String ZSL102_RANGE_4 = "4"; // 四个擦除范围
    public final static String ZSL102_OPTION_PART = "1";
    public final static String ZSL102_OPTION_LINE = "2";

    public final static String ZSL104_FUNCTION_BOXCHOOSE= "1"; // 框选
    public final static String ZSL104_FUNCTION_GRAPHICS_TOOL= "2"; // 图形工具

    /**
     * Same string as the STATE key below.
     */
    public final static String ZSL106_STATE = "state"; // 撤回/恢复

    public final static String ZSL107_POSITION_TOP= "1"; // 上边位置
    public final static String ZSL107_POSITION_BOTTOM= "2"; // 下边位置
    public final static String ZSL107_POSITION_LEFT= "3"; // 左边位置
    public final static String ZSL107_POSITION_RIGHT= "4"; // 右边位置

    /**
     * Flag values: "1" for used, "0" for unused.
     */
    public final static String ZSL108_USED = "1";
    public final static String ZSL108_UNUSED = "0";

    public final static String ZSL109_PKG = "0"; // 包

    /**
     * Function keys: FUNCTION carries no number, while the others run from 1 to 6.
     */
    public final static String FUNCTION = "function"; // 功能type
    public final static String FUNCTION1 = "function1"; // 功能type
    public final static String FUNCTION2 = "function2"; // 功能type
    public final static String FUNCTION3 = "function3"; // 功能type
    public final static String FUNCTION4 = "function4"; // 功能type
    public final static String FUNCTION5 = "function5"; // 功能type
    public final static String FUNCTION6 = "function6"; // 功能type

    /**
     * Further map keys, each equal to its constant name in lowercase.
     */
    public final static String SN = "sn";
    public final static String NAME = "name";
    public final static String TYPE = "type";
    public final static String COLOUR = "colour";
    public final static String THICKNESS = "thickness";

    public final static String TRIGGER = "trigger";
    public final static String RANGE = "range";
    public final static String OPTION = "option";

    public final static String STATE = "state";
}
