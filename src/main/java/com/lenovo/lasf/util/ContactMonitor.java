/*
 * One shared instance queries the display names of all contacts through the context held in
 * LenovoSTT.sContext. Each call runs a fresh query and returns a new list. If that context is not
 * set, the failure is caught and logged and the list comes back empty.
 */
package com.lenovo.lasf.util;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.lenovo.lasf.speech.LenovoSTT;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the phone's contacts, read from the contacts provider on each call. Without the
 * permission or a provider the list is empty.
 */
public class ContactMonitor {

    private static final String TAG = "ContactMonitor";

    private static final ContactMonitor sInstance = new ContactMonitor();

    public static ContactMonitor getInstance() {
        return sInstance;
    }

    public List<String> getContacts() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Only DISPLAY_NAME is requested, so column 0 below is the name.
            cursor = LenovoSTT.sContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Null names are skipped and duplicates dropped, keeping the order of first
                // appearance; two contacts both named "Anna" give one entry.
                if (name != null && !names.contains(name)) {
                    names.add(name);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException without the contacts permission, is only
            // logged; names read before it are still returned.
            Log.w(TAG, "read contacts failed: " + e);
        } finally {
            // The cursor is closed on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }
}
