/*
 * Holds the mapping content URI that SyncDataBase's matcher accepts as code 1.
 */
package com.syteza.sync.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class SyncContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://xuisyncsdk/sync");
}
