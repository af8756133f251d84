/*
 * Sends an image URI straight to one WeChat screen, either chat sharing or the Moments timeline,
 * chosen by the type given at construction. The intent names its component explicitly, so no
 * chooser appears.
 */
package com.syteza.notes.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class WeChatType implements Scene {
    private static final String MOMENTS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String PACKAGE_NAME = "com.tencent.mm";
    private static final String TAG = "WeChatType";
    private static final String WECHAT_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private final Activity mActivity;
    private final Scene.Type mScene;

    public WeChatType(Activity activity, Scene.Type type) {
        this.mActivity = activity;
        this.mScene = type;
    }

    @Override // com.syteza.notes.share.scene.Scene
    public void share(Uri shareMediaFileUri) {
        String className;
        // Any type other than MOMENTS, including WEIBO or ALL, is treated as a chat share here.
        String scene = this.mScene == Scene.Type.MOMENTS ? "moments" : "wechat";
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        if (this.mScene == Scene.Type.MOMENTS) {
            className = MOMENTS_NAME;
        } else {
            className = WECHAT_NAME;
        }
        // This is an explicit component. If that package or activity is missing, startActivity
        // throws ActivityNotFoundException and the log below is never reached.
        shareIntent.setClassName(PACKAGE_NAME, className);
        shareIntent.putExtra("android.intent.extra.STREAM", shareMediaFileUri);
        // FLAG_ACTIVITY_NEW_TASK
        shareIntent.addFlags(268435456);
        this.mActivity.startActivity(shareIntent);
        Logger.i("share to " + scene + " success");
    }
}
