/*
 * Holds recharge error results; code 1000 flags a wrongly positioned key.
 */
package com.valvario;

class RechargeErrorCodes extends ResultCode {
    public static final ErrorResult keyPositionError =
            new ErrorResult(1000, "key位置错误");

}
