/*
 * Manages an index of cached keys held in memory and the files behind them. open checks the
 * version file, clearing the folder on a mismatch, then load rebuilds the index from the files on
 * disk. edit returns an Editor that writes temp files; commit or abort passes it to completeEdit,
 * which renames the files into place and trims the cache. get opens a Snapshot of an entry's
 * streams and refreshes the files' times. The entries map and size field are shared state, and the
 * public methods synchronize on the cache.
 */
package com.syteza.notes.main.utils.imageloader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded file cache in one folder. Each key holds valueCount files ("key.0", "key.1", …);
 * when the total size passes maxSize the least recently used keys are removed. The order of use
 * survives a reopen through the files' modification times; a cache written by another appVersion
 * is cleared.
 */
public final class DiskLruCache {

    /**
     * Holds "appVersion,valueCount"; listFiles skips it, so neither clearing nor loading treats it
     * as an entry.
     */
    private static final String VERSION_FILE = "cache.version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * Sum of the byte sizes in entries, kept in step by load, remove and completeEdit.
     */
    private long size;
    /**
     * Access-ordered map from key to total byte size: every get moves a key to the end, so
     * iteration starts at the least recently used key.
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(0, 0.75f, true);

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File version = new File(directory, VERSION_FILE);
        // For appVersion 3 and valueCount 2 the stored text is "3,2"; a change in either value, or
        // an unreadable file, deletes every cached file.
        String expected = appVersion + "," + valueCount;
        if (!version.exists() || !expected.equals(read(version))) {
            for (File f : listFiles(directory)) {
                f.delete();
            }
            try (OutputStream os = new FileOutputStream(version)) {
                os.write(expected.getBytes(StandardCharsets.UTF_8));
            }
        }
        cache.load();
        return cache;
    }

    private void load() {
        List<File> files = listFiles(directory);
        // Sorting oldest first means inserting into the access-ordered map rebuilds the use order
        // from the modification times that get refreshes.
        files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            String name = f.getName();
            // Only the ".0" file names a key; the other indexes are checked through entrySize, and
            // a key missing any file is left out of the index. Leftover ".tmp" files come from
            // unfinished edits and are deleted.
            if (name.endsWith(".0")) {
                String key = name.substring(0, name.length() - 2);
                long entrySize = entrySize(key);
                if (entrySize >= 0) {
                    entries.put(key, entrySize);
                    // No trimming happens here; the limit is applied on the next flush or commit.
                    size += entrySize;
                }
            } else if (name.endsWith(".tmp")) {
                f.delete();
            }
        }
    }

    /** The entry's total size, or -1 when one of its files is missing. */
    private long entrySize(String key) {
        long total = 0;
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i);
            if (!f.isFile()) {
                return -1;
            }
            total += f.length();
        }
        return total;
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /** A snapshot of the entry's files, or null when the key is not cached. */
    public synchronized Snapshot get(String key) throws IOException {
        // entries.get also marks the key as most recently used.
        if (entries.get(key) == null) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(file(key, i));
            }
        } catch (IOException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            remove(key);
            return null;
        }
        // Refreshing the modification times keeps this use visible to load after a reopen.
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            file(key, i).setLastModified(now);
        }
        // The snapshot owns the open streams; the caller must close it.
        return new Snapshot(ins);
    }

    /** An editor that writes the entry's files; they replace the old ones on commit. */
    public synchronized Editor edit(String key) {
        // Keys become file names, so a path separator is rejected.
        if (key.contains("/") || key.contains(File.separator)) {
            throw new IllegalArgumentException("bad key: " + key);
        }
        return new Editor(key);
    }

    public synchronized boolean remove(String key) {
        Long old = entries.remove(key);
        // Files are deleted even for an unknown key; the result only tells whether the key was
        // indexed.
        for (int i = 0; i < valueCount; i++) {
            file(key, i).delete();
        }
        if (old != null) {
            size -= old;
        }
        return old != null;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void flush() {
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        // Keys are gathered first and removed afterwards, since remove changes the map being
        // iterated. Example: with maxSize 100, eldest A of 60 and B of 50 give size 110; A is
        // evicted, leaving 50.
        List<String> evicted = new ArrayList<>();
        long newSize = size;
        while (newSize > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            evicted.add(eldest.getKey());
            newSize -= eldest.getValue();
        }
        for (String key : evicted) {
            remove(key);
        }
    }

    private synchronized void completeEdit(Editor editor, boolean success) {
        String key = editor.key;
        if (success) {
            // The commit counts as failed unless every index has a temp file, that is,
            // newOutputStream was called for each.
            for (int i = 0; i < valueCount; i++) {
                if (!editor.tmp(i).isFile()) {
                    success = false;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                editor.tmp(i).delete();
            }
            return;
        }
        // Removing first subtracts the old size and deletes the old files before the temp files
        // are renamed in.
        remove(key);
        long total = 0;
        for (int i = 0; i < valueCount; i++) {
            File dest = file(key, i);
            editor.tmp(i).renameTo(dest);
            total += dest.length();
        }
        // The new entry is the most recent, so trimming evicts it only if removing every older
        // entry still leaves the size above maxSize.
        entries.put(key, total);
        size += total;
        trimToSize();
    }

    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    public final class Editor {
        private final String key;
        /**
         * Sized by the enclosing cache's valueCount; slots left null are skipped by closeAll.
         */
        private final OutputStream[] outs = new OutputStream[valueCount];

        private Editor(String key) {
            this.key = key;
        }

        private File tmp(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }

        public OutputStream newOutputStream(int index) throws IOException {
            outs[index] = new FileOutputStream(tmp(index));
            return outs[index];
        }

        public void commit() throws IOException {
            // Streams are closed before completeEdit so the temp files are complete when they are
            // renamed.
            closeAll();
            completeEdit(this, true);
        }

        public void abort() {
            closeAll();
            completeEdit(this, false);
        }

        private void closeAll() {
            for (OutputStream out : outs) {
                closeQuietly(out);
            }
        }
    }

    private static List<File> listFiles(File dir) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !VERSION_FILE.equals(f.getName())) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[64];
            // A single read of up to 64 bytes; an empty or failed read yields "", which never
            // equals the expected text because that always contains a comma, so the folder is
            // cleared.
            int n = in.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
