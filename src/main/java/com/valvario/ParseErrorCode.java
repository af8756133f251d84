package com.valvario;

/**
 * Parse-specific result statuses numbered 1000 to 1007, each pairing a numeric code with its
 * Chinese message.
 */
class ParseErrorCode extends ResultCode {

    public static final ResultStatus REPEATED_KEY = new ResultStatus(1000, "出现了连续相同的KEY");
    public static final ResultStatus INCOMPLETE_EXTRACT = new ResultStatus(1001, "提取不全");
    public static final ResultStatus NO_TRAFFIC_FIELD = new ResultStatus(1002, "没有流量字段");
    public static final ResultStatus MEAL_NAME_DUPLICATE = new ResultStatus(1003, "套餐名称重复");
    public static final ResultStatus ABCABC_COMBINATION = new ResultStatus(1004, "出现了ABCABC这种字段组合");
    public static final ResultStatus KEY_LENGTH_EXCEEDED = new ResultStatus(1005, "重复出现的KEY长度超过限定值");
    public static final ResultStatus KEY_POSITION_ERROR = new ResultStatus(1006, "KEY位置出现错误");
    public static final ResultStatus INVALID_KEY = new ResultStatus(1007, "错误的KEY");
}
