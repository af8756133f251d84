/*
 * Speech failures that carry an integer error code; every constructor without a code argument
 * leaves the default in place.
 */
package com.lenovo.lasf.speech;

/**
 * A speech failure with the error code that the recognizers report to their callers.
 */
public class LasfException extends Exception {
    /**
     * Default code for every constructor that takes no code.
     */
    private int errorCode = 19999;

    public LasfException() {
    }

    public LasfException(String message) {
        super(message);
    }

    public LasfException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public LasfException(String message, Throwable cause) {
        super(message, cause);
    }

    public LasfException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public LasfException(Throwable cause) {
        super(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
