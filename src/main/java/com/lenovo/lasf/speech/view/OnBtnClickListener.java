/*
 * Told when the user presses the stop or the cancel button.
 */
package com.lenovo.lasf.speech.view;

public interface OnBtnClickListener {

    void onBtnStopClick();

    void onBtnCancelClick();
}
