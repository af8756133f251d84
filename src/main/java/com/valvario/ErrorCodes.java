package com.valvario;

/**
 * Adds statuses to those of ResultCode, each pairing a numeric code with a message.
 */
class ErrorCodes extends ResultCode {
    public static final ResultStatus DUPLICATE_KEY = new ResultStatus(201701, "重复Key");
    public static final ResultStatus LAST_KEY_IS_PACKAGE_NAME = new ResultStatus(201702, "最后的key为套餐名称");

    public static final ResultStatus VALUE_ERROR = new ResultStatus(201703, "提值错误");
    public static final ResultStatus VALUE_INCOMPLETE = new ResultStatus(201704, "提值不全");

    public static final ResultStatus MISSING_KEY = new ResultStatus(201704, "缺少关键KEY");
}
