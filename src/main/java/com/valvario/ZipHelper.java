/*
 * Reads the archive's entries in order and writes each file under dir through one shared buffer.
 * It returns true once every entry has been read and false on any exception, leaving files written
 * before the failure in place.
 */
package com.valvario;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an archive into a folder; entries that would land outside it are skipped.
 */
public class ZipHelper {
    public static boolean unzip(String zipPath, File dir) {
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            // The trailing separator keeps a sibling folder such as "out2" from passing the prefix
            // test for "out".
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // getCanonicalPath resolves ".." and links, so an entry such as "../x" fails the
                // test and is skipped.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent folders are created because an archive may list a file without
                // listing its folder first.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int count;
                    // zip.read reads only the current entry and returns -1 at its end.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
