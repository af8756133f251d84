/*
 * Key listener for the confirm-password field that submits the form on Enter.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the second password field presses Next. */
class PasswordAgainKeyListener implements View.OnKeyListener {
    final RegistByEmailThirdActivity activity;

    PasswordAgainKeyListener(RegistByEmailThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up triggers, so one press clicks Next once; the down event returns false
        // and passes on to the field.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.nextButton.performClick();
            return true;
        }
        return false;
    }
}
