/*
 * LinearLayout holding one numeric EditText limited to six characters. Every text change reports
 * the whole current text to the registered listener, with a flag that is true only when the length
 * is exactly six.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import support.VerificationViewListener;

/** The six-digit code field: tells the listener the code, and when all digits are in. */
public class LenovoIDVerificationView extends LinearLayout {
    private static final int DIGITS = 6;
    private final EditText input;
    private VerificationViewListener listener;

    public LenovoIDVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter rejects input beyond six characters, pasted text included, so the length
        // never exceeds DIGITS and the completion test can be equality.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before setOnListener are not reported, and they are not replayed
                // later.
                if (listener != null) {
                    // For example, typing 1234 reports ("1234", false), the sixth digit gives
                    // ("123456", true), and deleting one digit reports false again.
                    listener.onCaptchaEntered(s.toString(), s.length() == DIGITS);
                }
            }
        });
    }

    /**
     * A new listener replaces the old one, and null stops the reports.
     */
    public void setOnListener(VerificationViewListener listener) {
        this.listener = listener;
    }

    public void requestInputFocus() {
        input.requestFocus();
    }
}
