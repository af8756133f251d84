/*
 * Sends an image URI directly to the Weibo composer activity with an explicit-component send
 * intent, skipping the system chooser.
 */
package com.syteza.notes.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class WeiboType implements Scene {
    private static final String CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";
    private static final String PACKAGE_NAME = "com.sina.weibo";
    private static final String TAG = "WeiboType";
    private final Activity mActivity;

    public WeiboType(Activity activity) {
        this.mActivity = activity;
    }

    @Override // com.syteza.notes.share.scene.Scene
    public void share(Uri shareMediaFileUri) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        // This is a hard-wired target. If it isn't installed, startActivity throws
        // ActivityNotFoundException and the success log is skipped.
        shareIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
        shareIntent.putExtra("android.intent.extra.STREAM", shareMediaFileUri);
        // FLAG_ACTIVITY_NEW_TASK
        shareIntent.addFlags(268435456);
        this.mActivity.startActivity(shareIntent);
        // Reached only once the launch call returns; it does not confirm the user posted.
        Logger.i("share to weibo success");
    }
}
