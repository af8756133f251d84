/*
 * Exercises DiskLruCache through two helpers. put writes one string into value 0 and commits. get
 * returns null for a missing key, or else reads value 0 and closes the snapshot. The tests cover
 * eviction by size in least-recently-used order, entries kept across reopening the same directory,
 * aborted edits and a change of app version.
 */
package com.syteza.notes.main.utils.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(DiskLruCache cache, String key, String value) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        // The stream is closed before commit, so every byte is written when the edit is committed.
        try (OutputStream os = editor.newOutputStream(0)) {
            os.write(value.getBytes(StandardCharsets.UTF_8));
        }
        editor.commit();
    }

    private static String get(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        try (InputStream in = snapshot.getInputStream(0)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // The snapshot is closed even if reading fails.
            snapshot.close();
        }
    }

    @Test
    public void keepsEntriesAcrossReopenAndEvictsTheLeastRecentlyUsed() throws IOException {
        File dir = tmp.newFolder("cache");
        // The arguments are app version 1, one value per entry and at most 10 bytes in total.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "a", "1111");
        put(cache, "b", "2222");
        assertEquals("1111", get(cache, "a")); // a is now the most recent
        put(cache, "c", "3333"); // 12 bytes > 10: b goes
        assertNull(get(cache, "b"));
        // Only a and c are left, at 4 bytes each.
        assertEquals(8, cache.size());

        // A second cache opened on the same directory still has both entries.
        DiskLruCache reopened = DiskLruCache.open(dir, 1, 1, 10);
        assertEquals("1111", get(reopened, "a"));
        assertEquals("3333", get(reopened, "c"));
    }

    @Test
    public void abortedEditKeepsTheOldValueAndAnotherVersionStartsEmpty() throws IOException {
        File dir = tmp.newFolder("cache");
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 100);
        put(cache, "a", "old");
        DiskLruCache.Editor editor = cache.edit("a");
        editor.newOutputStream(0).write(1);
        // The abort discards the byte written to the open stream.
        editor.abort();
        assertEquals("old", get(cache, "a"));

        assertNotNull(DiskLruCache.open(dir, 1, 1, 100).get("a"));
        // Opened with app version 2, the same directory has no entry for a.
        assertNull(DiskLruCache.open(dir, 2, 1, 100).get("a"));
    }
}
