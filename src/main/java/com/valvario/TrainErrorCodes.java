/*
 * Error codes for parsed transaction fields, each pairing a numeric code with a Chinese message;
 * missing-field errors use 5000, 5001, 5006 and 5007, duplicate-field errors use 5002 through
 * 5005.
 */
package com.valvario;

/**
 * 报错码
 *
 */
class TrainErrorCodes extends ResultCode {
  public final static ErrorResult missingAccount = new ErrorResult(5000, "缺少账号");

  public final static ErrorResult missingTradeType = new ErrorResult(5001, "缺少交易类型");

  public final static ErrorResult missingTradeAmount = new ErrorResult(5006, "缺少交易金额");

  public final static ErrorResult missingTradeTime = new ErrorResult(5007, "缺少交易时间");

  /**
   * The duplicate-field codes run 5002 to 5005 in the same field order as the missing-field codes:
   * account, trade type, amount, time.
   */
  public final static ErrorResult duplicateAccount = new ErrorResult(5002, "出现多个账号");

  public final static ErrorResult duplicateTradeType = new ErrorResult(5003, "出现多个交易类型");

  public final static ErrorResult duplicateTradeAmount = new ErrorResult(5004, "出现多个交易金额");

  public final static ErrorResult duplicateTradeTime = new ErrorResult(5005, "出现多个交易时间");
}
