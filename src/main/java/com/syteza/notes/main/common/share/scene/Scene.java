/*
 * The contract each share target implements, plus an enum naming the targets.
 */
package com.syteza.notes.main.common.share.scene;

import android.net.Uri;

public interface Scene {

    public enum Type {
        WECHAT,
        MOMENTS,
        WEIBO,
        QQ,
        ALL
    }

    void share(Uri uri, String displayText);

}
