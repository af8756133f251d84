/*
 * Contract for sharing one image URI, with the destinations it names.
 */
package com.syteza.notes.share.scene;

import android.net.Uri;

public interface Scene {
    void share(Uri uri);

    public enum Type {
        WECHAT,
        MOMENTS,
        WEIBO,
        QQ,
        ALL
    }
}
