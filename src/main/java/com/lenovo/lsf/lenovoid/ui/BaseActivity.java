package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;

/** Base of the account SDK's screens. */
public class BaseActivity extends Activity {
}
