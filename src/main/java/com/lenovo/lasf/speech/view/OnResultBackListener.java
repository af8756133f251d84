/*
 * Receives either the results Bundle or the error code that a recognition ended with.
 */
package com.lenovo.lasf.speech.view;

import android.os.Bundle;

public interface OnResultBackListener {

    void onResultBack(Bundle results);

    void onErrorBack(int error);
}
