/*
 * Declares fixed error results, each pairing a 2017xx numeric code with a Chinese message,
 * alongside the results inherited from ResultCode.
 */
package com.valvario;

class ErrorCodes extends ResultCode {
    public static final ErrorResult DUPLICATE_KEY = new ErrorResult(201701, "重复Key");
    public static final ErrorResult LAST_KEY_IS_PACKAGE_NAME = new ErrorResult(201702, "最后的key为套餐名称");

    public static final ErrorResult VALUE_ERROR = new ErrorResult(201703, "提值错误");
    public static final ErrorResult VALUE_INCOMPLETE = new ErrorResult(201704, "提值不全");

    public static final ErrorResult MISSING_KEY = new ErrorResult(201704, "缺少关键KEY");
}
