/*
 * Key listener for the first password field that moves focus to the confirm field on Enter.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the password field moves on to the second one. */
class PasswordKeyListener implements View.OnKeyListener {
    final RegistByEmailThirdActivity activity;

    PasswordKeyListener(RegistByEmailThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up triggers, so one press moves focus once; the down event returns false
        // and is not consumed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.passwordAgainEdit.requestFocus();
            return true;
        }
        return false;
    }
}
