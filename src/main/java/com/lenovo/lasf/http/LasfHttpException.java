/*
 * Keeps the error code handling of LasfException: a code is given outright, or with only a message
 * or a cause the default code stays.
 */
package com.lenovo.lasf.http;

import com.lenovo.lasf.speech.LasfException;

/**
 * A failed exchange with the LASF server.
 */
public class LasfHttpException extends LasfException {

    public LasfHttpException(String message) {
        super(message);
    }

    public LasfHttpException(String message, int errorCode) {
        super(message, errorCode);
    }

    public LasfHttpException(Throwable cause) {
        super(cause);
    }
}
