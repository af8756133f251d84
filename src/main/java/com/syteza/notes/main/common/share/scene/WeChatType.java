/*
 * Shares an image with the WeChat app through an explicit ACTION_SEND intent carrying the URI as
 * EXTRA_STREAM. The Scene.Type given at construction picks the target activity: MOMENTS selects
 * the timeline screen and any other value selects the chat image screen. displayText is not sent.
 */
package com.syteza.notes.main.common.share.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.utils.Logger;

public class WeChatType implements Scene {

    private static final String TAG = "WeChatType";

    private static final String PACKAGE_NAME = "com.tencent.mm";

    private static final String MOMENTS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static final String WECHAT_NAME = "com.tencent.mm.ui.tools.ShareImgUI";

    private final Activity mActivity;

    private final Scene.Type mScene;

    public WeChatType(Activity activity, Scene.Type scene) {

        mActivity = activity;
        mScene = scene;
    }

    @Override
    public void share(Uri uri, String displayText) {

        // Only MOMENTS is tested, so WECHAT, WEIBO, QQ, ALL and null all count as a chat share,
        // both in this log label and in the component chosen below.
        String strScene = mScene == Scene.Type.MOMENTS ? "moments" : "wechat";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setClassName(PACKAGE_NAME, mScene == Scene.Type.MOMENTS ? MOMENTS_NAME : WECHAT_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        Logger.i("share to " + strScene + " success");
    }
}
