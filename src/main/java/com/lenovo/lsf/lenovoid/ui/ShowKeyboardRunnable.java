/*
 * Runnable that focuses the first password field and asks the input method to show the soft
 * keyboard for it.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    final RegistByEmailThirdActivity activity;

    ShowKeyboardRunnable(RegistByEmailThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.passwordEdit.requestFocus();
        // getSystemService may return null, so the keyboard is requested only when the manager
        // exists.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(activity.passwordEdit, 0);
        }
    }
}
