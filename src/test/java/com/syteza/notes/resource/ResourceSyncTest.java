/*
 * Runs the language-pack receiver end to end. A small zip is built and registered as the stream
 * the resolver returns for the language URI, and a fake provider records the delete call. The test
 * then polls until the stored pack version matches the broadcast's code, and checks the unzipped
 * file, the deleted name and the engine's language. A second test gives a truncated archive
 * straight to the unzip helper and expects it to fail.
 */
package com.syteza.notes.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evtatec.iink.Configuration;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.utils.ZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The pen service's language broadcast: its pack is copied from the pen service, unzipped and given to the app's ink engine. */
@RunWith(RobolectricTestRunner.class)
public class ResourceSyncTest {
    /** the pen service app's provider: its delete call (the pack's stream is registered with the resolver) */
    public static class PenServiceProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the instance and the receiver reaches it only through
         * the resolver; it holds the argument of the last delete_file call and is null until one
         * arrives.
         */
        static String deleted;

        @Override public boolean onCreate() { return true; }
        /**
         * Only delete_file is recorded. Any other method name is ignored, and null is returned
         * either way.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            if ("delete_file".equals(method)) deleted = arg;
            return null;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void languageBroadcastCopiesUnzipsAndSetsThePack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File zip = new File(context.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("recognize_de_DE/conf/de_DE.conf"));
            out.write("Bundle-Version: 1.0\n".getBytes());
            out.closeEntry();
        }
        // The shadow resolver returns this stream when the language URI is opened, so the receiver
        // copies the zip built above.
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(
                Uri.parse("content://com.lenovo.penservice.provider/recognize/language"), new FileInputStream(zip));
        // Registers the provider under the authority the receiver calls, so its delete_file call
        // lands in PenServiceProvider.
        Robolectric.buildContentProvider(PenServiceProvider.class).create("com.lenovo.penservice.provider");
        // Fetched before the broadcast, so the lang assertion checks the configuration object the
        // engine already holds.
        Configuration configuration = MainApplication.getEngine().getConfiguration(); // handed over at the app's start

        // The test expects the stored version to equal this code, 3; language_type gives the
        // folder name recognize_de_DE.
        new ResourceSyncReceiver().onReceive(context, new Intent("lenovo.intent.action.LANGUAGE_PACKAGE_STATUS")
                .putExtra("code", 3).putExtra("language_type", "de_DE"));
        CommonPrefsUtils prefs = CommonPrefsUtils.getInstance(context);
        // The receiver finishes asynchronously, so this polls up to 100 times at 50 ms, about 5 s;
        // if the version never arrives, the asserts below still run and fail.
        for (int i = 0; i < 100 && prefs.getRecognizePackageVersion() != 3; i++) {
            Thread.sleep(50);
        }

        // Entry paths are recreated under filesDir/recognize/, so recognize_de_DE/conf/de_DE.conf
        // lands here.
        String dir = context.getFilesDir() + "/recognize/recognize_de_DE/conf/";
        assertTrue(new File(dir + "de_DE.conf").isFile());
        assertEquals("recognize_de_DE", PenServiceProvider.deleted);
        assertEquals("de_DE", configuration.getString("lang", ""));
        assertEquals(3, prefs.getRecognizePackageVersion());
    }

    @Test
    public void aCutOffPackDoesNotUnzipAsIfWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeded random bytes barely compress, so the entry's data runs well past the 1000-byte
        // cut and the archive loses its end.
        byte[] noise = new byte[4000];
        new java.util.Random(1).nextBytes(noise);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("recognize_fr_FR/conf/fr_FR.conf"));
            out.write(noise);
            out.closeEntry();
        }
        File zip = new File(context.getCacheDir(), "cut.zip");
        java.nio.file.Files.write(zip.toPath(), java.util.Arrays.copyOf(bytes.toByteArray(), 1000));

        // The unzip must throw instead of writing a partial fr_FR.conf as if it were whole.
        assertThrows(java.io.IOException.class,
                () -> ZipUtils.unZipFolder(zip.getPath(), context.getFilesDir() + "/recognize/"));
    }
}
