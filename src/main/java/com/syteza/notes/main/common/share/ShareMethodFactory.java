/*
 * Maps each share scene type to the Scene object that handles it, creating a new instance on every
 * call.
 */
package com.syteza.notes.main.common.share;

import android.app.Activity;

import com.syteza.notes.main.common.share.scene.AllType;
import com.syteza.notes.main.common.share.scene.QQType;
import com.syteza.notes.main.common.share.scene.Scene;
import com.syteza.notes.main.common.share.scene.WeChatType;
import com.syteza.notes.main.common.share.scene.WeiboType;

public class ShareMethodFactory {
    public static Scene getShareMethodWithType(Activity activity, Scene.Type type) {
        switch (type) {
            case ALL:
                return new AllType(activity);
            // These two types share one class, which receives the type to tell them apart.
            case WECHAT:
            case MOMENTS:
                return new WeChatType(activity, type);
            case QQ:
                return new QQType(activity);
            case WEIBO:
                return new WeiboType(activity);
        }
        throw new IllegalArgumentException("unkown scene type");
    }
}
