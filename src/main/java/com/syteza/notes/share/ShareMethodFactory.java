/*
 * Maps a Scene.Type to a new Scene built for the given activity, creating one instance per call.
 * WECHAT and MOMENTS share WeChatType, which is handed the type itself, and any other value throws
 * IllegalArgumentException.
 */
package com.syteza.notes.share;

import android.app.Activity;

import com.syteza.notes.share.scene.AllType;
import com.syteza.notes.share.scene.QQType;
import com.syteza.notes.share.scene.Scene;
import com.syteza.notes.share.scene.WeChatType;
import com.syteza.notes.share.scene.WeiboType;

public class ShareMethodFactory {

    public static Scene getShareMethodWithType(Activity activity, Scene.Type type) {
        // A null type fails at the switch with a NullPointerException before reaching default.
        switch (type) {
            case WEIBO:
                return new WeiboType(activity);

            case WECHAT:
            case MOMENTS:
                return new WeChatType(activity, type);

            case QQ:
                return new QQType(activity);

            case ALL:
                return new AllType(activity);

            default:
                throw new IllegalArgumentException("unkown scene type");
        }
    }

}
