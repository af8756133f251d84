/*
 * Extra parse statuses numbered from 1000, covering failures beyond the generic limits, such as
 * repeated or invalid keys.
 */
package com.valvario;

/**
 * Inherits every ResultCode constant, so both sets can be reached through this class.
 */
class ErrorCode extends ResultCode {
    public static final ErrorResult DUPLICATE_KEY = new ErrorResult(1000, "出现了连续相同的KEY");
    public static final ErrorResult INCOMPLETE_EXTRACT = new ErrorResult(1001, "提取不全");
    public static final ErrorResult NO_TRAFFIC_FIELD = new ErrorResult(1002, "没有流量字段");
    public static final ErrorResult DUPLICATE_MENU_NAME = new ErrorResult(1003, "套餐名称重复");
    public static final ErrorResult ABCABC_PATTERN = new ErrorResult(1004, "出现了ABCABC这种字段组合");
    public static final ErrorResult REPEATED_KEY_TOO_LONG = new ErrorResult(1005, "重复出现的KEY长度超过限定值");
    public static final ErrorResult INVALID_KEY = new ErrorResult(1007, "错误的KEY");

}
