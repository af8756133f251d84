/*
 * Shared parse statuses: 0 is normal, -1 marks a rejected message (category, number, signature or
 * keyword check), and 4 to 11 report failures of the key/value checks.
 */
package com.valvario;

class ResultCode {
    public static final ErrorResult NOT_IN_CATEGORY = new ErrorResult(-1, "不属于本分类");
    public static final ErrorResult NORMAL = new ErrorResult(0, "正常解析");
    /**
     * The three precondition failures share -1, so only the object or its message tells them
     * apart.
     */
    public static final ErrorResult NUMBER_LIMIT_FAILED = new ErrorResult(-1, "号码限制未通过");
    public static final ErrorResult SIGNATURE_LIMIT_FAILED = new ErrorResult(-1, "签名限制未通过");
    public static final ErrorResult KEYWORD_LIMIT_FAILED = new ErrorResult(-1, "关键词限制未通过");
    public static final ErrorResult KEY_HAS_PUNCTUATION = new ErrorResult(4, "KEY含有标点符号");
    public static final ErrorResult VALUE_COUNT_BELOW_MIN = new ErrorResult(5, "提值个数小于最小值");
    public static final ErrorResult VALUE_COUNT_ABOVE_MAX = new ErrorResult(6, "提值个数大于最大值");
    public static final ErrorResult KEY_LENGTH_BELOW_MIN = new ErrorResult(7, "KEY长度小于最小值");
    public static final ErrorResult KEY_LENGTH_ABOVE_MAX = new ErrorResult(8, "KEY长度大于最大值");
    public static final ErrorResult VALUE_LENGTH_BELOW_MIN = new ErrorResult(9, "VALUE长度小于最小值");
    public static final ErrorResult VALUE_LENGTH_ABOVE_MAX = new ErrorResult(10, "VALUE长度大于最大值");
    public static final ErrorResult MISSING_REQUIRED_VALUE = new ErrorResult(11, "缺少必要的VALUE");
}
