/*
 * Packs a file or folder tree into a zip archive and unpacks an archive into a folder. zipFolder
 * opens the output and hands it to zipFiles, which walks the tree recursively and names each entry
 * by its path relative to the source's parent. unZipFolder streams entries back out, creating
 * folders as needed and skipping entries whose canonical path falls outside the target.
 * getRealFileName maps a slash-separated name onto a base directory, creating the folders in
 * between.
 */
package com.syteza.notes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private ZipUtils() {}

    public static void zipFolder(String srcFileString, String zipFileString)
            throws Exception {
        // create the ZIP file
        ZipOutputStream outZip = new ZipOutputStream(
                new FileOutputStream(zipFileString));
        try {
            // Splitting into parent and name makes every entry start with the source's own name;
            // e.g. /sdcard/notes gives entries such as notes/a.txt.
            File file = new File(srcFileString);
            // compress
            zipFiles(file.getParent() + File.separator, file.getName(), outZip);
            // finish writes the archive's central directory; close in finally still runs when
            // zipping fails.
            outZip.finish();
        } finally {
            outZip.close();
        }
    }

    /**
     * folderString stays the source's parent with a trailing separator through the recursion,
     * while fileString gains one segment per level and becomes the entry name.
     */
    private static void zipFiles(String folderString, String fileString,
                                 ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null) {
            return;
        }
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[8192];

            // A read failure is logged, the entry is closed with whatever was copied, and the
            // failure is passed on to the caller.
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Logger.e("buffer copy failed!" + e.getMessage());
                throw e;
            } finally {
                inputStream.close();
                zipOutputSteam.closeEntry();
            }
        } else {
            String fileList[] = file.list();
            // 如果文件夹为空，则只需在目的地zip文件中写入一个目录进入点
            if (fileList == null || fileList.length <= 0) {
                // The trailing separator makes ZipEntry.isDirectory true on extraction; a null
                // list from an unreadable path also lands here.
                ZipEntry dirEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(dirEntry);
                zipOutputSteam.closeEntry();
            } else {
                // 如果有子文件夹，则递归进入子文件夹执行压缩
                for (String folderName : fileList) {
                    zipFiles(folderString, fileString + File.separator + folderName,
                            zipOutputSteam);
                }
            }
        }
    }

    /**
     * Adds a separator after baseDir only when it is non-blank and lacks one, then creates each
     * folder but the last segment; e.g. /out and a/b/c.txt create /out/a/ and /out/a/b/ and return
     * /out/a/b/c.txt. A name without a slash creates nothing.
     */
    private static File getRealFileName(String baseDir, String abFileName) {
        String[] dirs = abFileName.split("/");
        File ret;
        String substr;
        StringBuilder sf = new StringBuilder();
        if (!baseDir.trim().equals("") && !baseDir.trim().endsWith(File.separator)) {
            sf.append(baseDir).append(File.separator);
        } else {
            sf.append(baseDir);
        }
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                sf.append(substr).append(File.separator);
                File subFile = new File(sf.toString());
                if (!subFile.exists()) {
                    boolean created = subFile.mkdirs();
                    Logger.d("mkdirs: " + created);
                }
            }
            ret = new File(sf.toString(), dirs[dirs.length - 1]);
            return ret;
        } else {
            ret = new File(baseDir, abFileName);
        }
        return ret;
    }

    /**
     * Entries resolving outside outPathString are skipped silently. The first exception ends
     * extraction, is logged and is passed on to the caller; files already written stay.
     */
    public static void unZipFolder(String zipFileString, String outPathString)
            throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(
                zipFileString));
        ZipEntry zipEntry;
        String szName = "";
        FileOutputStream out = null;

        try {
            // 解压目标目录的规范路径，用于拒绝落在目录之外的条目
            String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // 获取zip中的文件夹，则创建文件夹并跳过该流程
                if (zipEntry.isDirectory()) {
                    // The single trailing slash of a directory name is dropped; the check below
                    // appends a separator so the target folder itself still matches.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonicalPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // E.g. target /data/out and entry ../x.txt resolve to /data/x.txt, which lacks
                    // the /data/out/ prefix and is skipped.
                    if (!file.getCanonicalPath().startsWith(outCanonicalPath)) {
                        continue;
                    }
                    // An existing file is overwritten by the stream opened below.
                    if (!file.exists()) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();// 创建文件路径
                            file.createNewFile();// 创建文件
                        }
                    }
                    // Held in the outer variable so the finally block can close it when copying
                    // stops midway.
                    out = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies one file.
                    while ((len = inZip.read(buffer)) != -1) {
                        // 输出文件
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
        } catch (Exception e) {
            Logger.e("UnZip Floder is failed : " + e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            inZip.close();
        }
    }

}
