/*
 * Sends insert, delete, query and update for one provider table through the app's ContentResolver,
 * at the provider's content URI with the table name appended as a path segment. Each method
 * returns a neutral value instead of calling the resolver when context is null.
 */
package com.valvario;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calrorix.sdk.yellow.provider.YellowPageProvider;

public class YellowPageResolver implements TableAccessor
{
    private final Uri uri;
    private final Context context;

    public YellowPageResolver(Context context, String table) {
        this.context = context;
        uri = Uri.withAppendedPath(YellowPageProvider.CONTENT_URI, table);
    }

    @Override
    public boolean insert2(ContentValues value) {
        if (context == null) return false;
        final ContentResolver resolver = context.getContentResolver();
        resolver.insert(uri, value);
        // Returns true once the insert is sent, whatever Uri the resolver returns.
        return true;
    }

    @Override
    public int delete2(String where, String[] selectArgs) {
        if (context == null) return 0;
        final ContentResolver resolver = context.getContentResolver();
        return resolver.delete(uri, where, selectArgs);
    }

    @Override
    public Cursor query2(String[] projection, String selection, String[] selectArgs, String orderBy) {
        // A null context gives a null cursor, so callers must check it before use.
        if (context == null) return null;
        final ContentResolver resolver = context.getContentResolver();
        return resolver.query(uri, projection, selection, selectArgs, orderBy);
    }

    @Override
    public int update2(ContentValues value, String where, String[] selectArgs) {
        if (context == null) return 0;
        final ContentResolver resolver = context.getContentResolver();
        return resolver.update(uri, value, where, selectArgs);
    }
}
