/*
 * Focus listener that marks a password field's surrounding layout as selected while the field
 * holds focus.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

/** The field's frame shows which field has the focus. */
class PasswordFocusListener implements View.OnFocusChangeListener {
    final RegistByEmailThirdActivity activity;
    final EditText edit;
    final RelativeLayout layout;

    PasswordFocusListener(RegistByEmailThirdActivity activity, EditText edit, RelativeLayout layout) {
        this.activity = activity;
        this.edit = edit;
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selection follows focus both ways: gaining focus selects the layout, and losing focus
        // clears it.
        layout.setSelected(hasFocus);
    }
}
