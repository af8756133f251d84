package com.valvario;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads and writes one table of the yellow-page data.
 */
public interface TableAccessor {
    boolean insert2(ContentValues value);

    int delete2(String where, String[] selectArgs);

    Cursor query2(String[] projection, String selection, String[] selectArgs, String orderBy);

    int update2(ContentValues value, String where, String[] selectArgs);
}
