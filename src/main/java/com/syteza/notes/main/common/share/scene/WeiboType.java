/*
 * Shares an image with the Weibo app by sending its URI to a fixed composer activity through an
 * explicit ACTION_SEND intent. displayText is not used.
 */
package com.syteza.notes.main.common.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class WeiboType implements Scene {

    private static final String TAG = "WeiboType";

    private static final String PACKAGE_NAME = "com.sina.weibo";

    private static final String CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    private final Activity mActivity;

    public WeiboType(Activity activity) {

        mActivity = activity;
    }

    @Override
    public void share(Uri uri, String displayText) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Fixing the component skips the chooser, so startActivity throws
        // ActivityNotFoundException when that activity is missing.
        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        Logger.i("share to weibo success");
    }

}
