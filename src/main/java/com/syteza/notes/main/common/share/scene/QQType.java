/*
 * Shares an image by sending its URI to one fixed activity of the QQ app through an explicit
 * ACTION_SEND intent; displayText is not used.
 */
package com.syteza.notes.main.common.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class QQType implements Scene {

    private static final String TAG = "QQType";

    private static final String PACKAGE_NAME = "com.tencent.mobileqq";

    private static final String CLASS_NAME = "com.tencent.mobileqq.activity.JumpActivity";

    private final Activity mActivity;

    public QQType(Activity activity) {

        mActivity = activity;
    }

    @Override
    public void share(Uri uri, String displayText) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The explicit component skips the system chooser, so if that activity is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        // Runs once the launch returns, not when the share is finished.
        Logger.i("share to QQ success");
    }

}
