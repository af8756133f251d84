/*
 * Defines extraction error results with codes 1000 to 1007 for repeated consecutive keys,
 * incomplete extraction, a missing traffic field, duplicate plan names, ABCABC field repetition,
 * overlong repeated keys, wrong key positions and invalid keys.
 */
package com.valvario;

class ParseErrorCode extends ResultCode {

    public static final ErrorResult REPEATED_KEY = new ErrorResult(1000, "出现了连续相同的KEY");
    public static final ErrorResult INCOMPLETE_EXTRACT = new ErrorResult(1001, "提取不全");
    public static final ErrorResult NO_TRAFFIC_FIELD = new ErrorResult(1002, "没有流量字段");
    public static final ErrorResult MEAL_NAME_DUPLICATE = new ErrorResult(1003, "套餐名称重复");
    public static final ErrorResult ABCABC_COMBINATION = new ErrorResult(1004, "出现了ABCABC这种字段组合");
    public static final ErrorResult KEY_LENGTH_EXCEEDED = new ErrorResult(1005, "重复出现的KEY长度超过限定值");
    public static final ErrorResult KEY_POSITION_ERROR = new ErrorResult(1006, "KEY位置出现错误");
    public static final ErrorResult INVALID_KEY = new ErrorResult(1007, "错误的KEY");
}
