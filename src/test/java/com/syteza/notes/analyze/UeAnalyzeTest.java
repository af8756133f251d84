/*
 * Checks that a framework event given to UeAnalyze reaches a content provider under the usage
 * authority as one insert. The inserted values must hold the event name, the event's own fields
 * and a timestamp. A provider defined here records the last Uri and ContentValues it received, and
 * the event callback's result is read from a one-slot queue.
 */
package com.syteza.notes.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Usage events go to the usage app's provider, one path per kind of event. */
@RunWith(RobolectricTestRunner.class)
public class UeAnalyzeTest {
    /** the usage app's provider: keeps what is inserted */
    public static class UsageProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance created by Robolectric received;
         * each insert overwrites the previous one.
         */
        static Uri uri;
        static ContentValues values;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns the Uri it was given, so the caller sees the insert as successful.
         */
        @Override public Uri insert(Uri u, ContentValues v) { uri = u; values = v; return u; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void eventsAreInsertedThroughTheUsageProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UeAnalyze.init(app);
        UeAnalyze.getInstance().destroy();
        // init after destroy must again give a working instance, and the event below goes through
        // that second one.
        UeAnalyze.init(app);
        // A capacity of one suits a single result. The callback may arrive on another thread, so
        // poll waits up to five seconds and returns null on timeout, which fails the assertion.
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(1);

        // The provider is registered before the event is sent, and its authority must match the
        // host of the Uri checked below.
        Robolectric.buildContentProvider(UsageProvider.class).create("com.lenovo.ue.device.provider");
        UeAnalyze.getInstance().onFwEvent("com.syteza.notes.sync", Collections.singletonMap("result", "ok"), results::add);
        assertTrue(results.poll(5, TimeUnit.SECONDS));
        assertEquals("content://com.lenovo.ue.device.provider/platform", UsageProvider.uri.toString());
        assertEquals("com.syteza.notes.sync", UsageProvider.values.getAsString(UeAnalyze.KEY_EVENT));
        assertEquals("ok", UsageProvider.values.getAsString("result"));
        assertTrue(UsageProvider.values.containsKey(UeAnalyze.KEY_TIMESTAMP));
    }
}
