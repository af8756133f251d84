package com.lenovo.lsf.lenovoid.ui;

/** The second field enables Next as the first does. */
class PasswordAgainTextWatcher extends PasswordTextWatcher {
    PasswordAgainTextWatcher(RegistByEmailThirdActivity activity) {
        super(activity);
    }
}
