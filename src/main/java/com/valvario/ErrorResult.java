/*
 * Holds an integer error code with its message, exposed through getters and printed as a
 * brace-wrapped pair.
 */
package com.valvario;

class ErrorResult {
  private int errCode;
  private String errMsg;

  public ErrorResult(int rc, String msg) {
    errCode = rc;
    errMsg = msg;
  }

  public int getErrCode() {
    return errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  @Override
  public String toString() {
    return "{" + "errCode = " + errCode + ", errMsg = " + errMsg + '}';
  }
}
