/*
 * Text watcher shared by both password fields. After any edit it rechecks both fields and updates
 * Next's enabled state, selection and text colour together.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/** Next is enabled while both password fields hold text. */
class PasswordTextWatcher implements TextWatcher {
    final RegistByEmailThirdActivity activity;

    PasswordTextWatcher(RegistByEmailThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields are read instead of s, so the answer is the same whichever field changed;
        // for example, text in the first field only leaves Next disabled.
        boolean ready = activity.passwordEdit.length() > 0 && activity.passwordAgainEdit.length() > 0;
        activity.nextButton.setEnabled(ready);
        activity.nextButton.setSelected(ready);
        // When enabled the text is opaque white; #80ffffff is the same white at alpha 0x80, about
        // half opacity.
        activity.nextButton.setTextColor(ready ? Color.parseColor("#ffffff") : Color.parseColor("#80ffffff"));
    }
}
