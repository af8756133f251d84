/*
 * Shares an image URI through the system chooser, so the user can pick any installed app that
 * accepts an image send. The given display text becomes the chooser title.
 */
package com.syteza.notes.main.common.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class AllType implements Scene {
    private static final String TAG = "AllType";
    private final Activity mActivity;

    public AllType(Activity activity) {
        this.mActivity = activity;
    }

    @Override // com.syteza.notes.main.common.share.scene.Scene
    public void share(Uri fullFilePath, String displayText) {
        shareOthers(fullFilePath, displayText);
        // This is logged as soon as the launch call returns. It does not mean the user actually
        // finished sharing.
        Logger.i("share to more success");
    }

    private void shareOthers(Uri shareMediaFileUri, String title) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", shareMediaFileUri);
        shareIntent.setType("image/*");
        // The chooser wraps the send intent, so no default app is used and the user picks a target
        // each time.
        Intent chooser = Intent.createChooser(shareIntent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.mActivity.startActivity(chooser);
    }
}
