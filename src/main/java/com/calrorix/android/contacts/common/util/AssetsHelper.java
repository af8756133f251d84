/*
 * Copies files out of the app's bundled assets into directories on disk. Some are decoded through
 * StringDecryptor.copyStream with DataBus.FILE_MASK, some are unpacked from a zip read through
 * DecryptInputStream, and the rest are copied byte for byte. decodeAssetsFile and unzipAssetsFile
 * open their source through NovoFileUtil.openLatestInputFile, while the moveAssets methods read
 * straight from context.getAssets(). Each public method swallows exceptions and reports only a
 * boolean. unzip extracts entry by entry and skips any entry whose name contains "../" or whose
 * resolved path falls outside the destination, as judged by isInsideDir.
 */
package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.DataBus;
import com.valvario.CloseUtil;
import com.valvario.StringDecryptor;
import com.valvario.DecryptInputStream;
import com.valvario.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsHelper {


    /**
     * Passes a null destination name, so the output file keeps the source file's name.
     */
    public static boolean decodeAssetsFile(Context ctx, String vSrcFileName,
            String dstDir) {
        return decodeAssetsFile(ctx, vSrcFileName, dstDir, null);
    }

    /**
     * Does not create dstDir. If the directory is missing, FileOutputStream throws and the method
     * returns false.
     */
    public static boolean decodeAssetsFile(Context ctx, String vSrcFileName,
                                           String dstDir, String vDstFileName) {


        String dstName = null;
        if (TextUtils.isEmpty(vDstFileName)) {
            dstName = vSrcFileName;
        } else {
            dstName = vDstFileName;
        }
        // dstDir and the name are joined with a separator, so "/data/x" and "a.bin" give
        // "/data/x/a.bin".
        File dstFile = new File(dstDir + File.separator + dstName);
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = NovoFileUtil.openLatestInputFile(ctx, vSrcFileName);
            fos = new FileOutputStream(dstFile);
            StringDecryptor.copyStream(is, fos, DataBus.FILE_MASK);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on success and failure alike, closing whichever of the two streams were opened.
            CloseUtil.closeAll(fos, is);
        }
    }

    /**
     * Same as the four-argument form, except a source folder is also passed to
     * openLatestInputFile.
     */
    public static boolean decodeAssetsFile(Context ctx, String vSrcFolder, String vSrcFileName,
                                           String dstDir, String vDstFileName) {


        String dstName = null;
        if (TextUtils.isEmpty(vDstFileName)) {
            dstName = vSrcFileName;
        } else {
            dstName = vDstFileName;
        }
        File dstFile = new File(dstDir + File.separator + dstName);
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = NovoFileUtil.openLatestInputFile(ctx, vSrcFolder, vSrcFileName);
            fos = new FileOutputStream(dstFile);
            StringDecryptor.copyStream(is, fos, DataBus.FILE_MASK);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            CloseUtil.closeAll(fos, is);
        }
    }

    /**
     * Returns false without touching dstDir when no source stream is available.
     */
    public static boolean unzipAssetsFile(Context context, String assetName, String dstDir) {
        InputStream is = NovoFileUtil.openLatestInputFile(context, assetName);
        if (is == null) {
            return false;
        }
        return unzip(is, dstDir);
    }

    /**
     * Uses DataBus.U1_YEK as the key.
     */
    public static boolean unzip(InputStream is, String dstDir) {
        return unzip(is, DataBus.U1_YEK, dstDir);
    }

    /**
     * Returns true once the entry loop ends even if single entries failed, because per-entry
     * exceptions are caught inside the loop. Only a failure building the streams or reading an
     * entry header gives false.
     */
    public static boolean unzip(InputStream is, String key, String dstDir) {
        ZipInputStream zipInputStream = null;
        try {
            DecryptInputStream dis = new DecryptInputStream(is, key);
            zipInputStream = new ZipInputStream(dis);
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                FileOutputStream fos = null;
                try {
                    // The entry name is appended to dstDir with no separator, so dstDir
                    // "/data/out/" and entry "lib/a.so" give "/data/out/lib/a.so".
                    File target = new File(dstDir + zipEntry.getName());
                    // An entry that fails the path check is skipped, and the rest of the archive
                    // is still extracted.
                    if (zipEntry.getName().contains("../") || !isInsideDir(dstDir, target)) {
                        AppLog.debug("AssetsHelper", "Security Check: upzipFileError，zipFileName contains ../");
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    fos = new FileOutputStream(target);
                    int count;
                    // 32 KB buffer; read returns -1 at the end of the current entry, not the whole
                    // archive.
                    byte[] buffer = new byte[32768];
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } catch (Exception e) {
                    // a failed entry is skipped, the next one is still extracted
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        }catch (Exception e) {}
                    }
                    // Closing the entry skips any unread data so that getNextEntry can move on to
                    // the next header.
                    zipInputStream.closeEntry();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A dstDir without a trailing separator is treated as a file-name prefix, and its parent
     * becomes the base. For example, "/data/out/pre_" with entry "a.txt" targets
     * "/data/out/pre_a.txt", checked against "/data/out/". Canonical paths resolve ".." and
     * symlinks before the prefix test. The added trailing separator keeps "/data/out2" from
     * matching base "/data/out".
     */
    private static boolean isInsideDir(String dstDir, File target) throws IOException {
        File base = new File(dstDir).getAbsoluteFile();
        if (!dstDir.isEmpty() && !dstDir.endsWith("/") && !dstDir.endsWith(File.separator)) {
            base = base.getParentFile();
        }
        if (base == null) {
            return false;
        }
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Passes a null destination name, so the copy keeps the asset's name.
     */
    public static boolean moveAssetsFile(Context context, String fileName, String desPath) {
        return moveAssetsFile(context, fileName, desPath, null);
    }

    /**
     * Creates desPath if it is missing, then copies the raw asset in 1 KB chunks. Any open, read
     * or write failure returns false.
     */
    public static boolean moveAssetsFile(Context context, String fileName, String desPath, String desFileName) {
        if (TextUtils.isEmpty(desFileName)) {
            desFileName = fileName;
        }
        if (!TextUtils.isEmpty(desPath)) {
            File dir = new File(desPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        File file = new File(desPath+File.separator+desFileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int temp = 0;
            // The loop ends on any non-positive count, and for this buffer that only happens at
            // end of stream (-1).
            while ((temp = in.read(buffer)) > 0) {
                out.write(buffer, 0, temp);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                }catch (Exception e) {}
            }
            if (in != null) {
                try {
                    in.close();
                }catch (Exception e) {}
            }
        }
        return true;
    }

    public static boolean moveAssetsFolderFile(Context context, String folderName, String fileName, String desPath) {
        return moveAssetsFolderFile(context, folderName, fileName, desPath, null);
    }

    /**
     * Unlike moveAssetsFile, this does not create desPath. The asset path is folderName followed
     * directly by fileName, so folderName needs its own trailing slash: "img/" and "a.png" open
     * "img/a.png".
     */
    public static boolean moveAssetsFolderFile(Context context, String folderName, String fileName, String desPath, String desFileName) {
        if (TextUtils.isEmpty(desFileName)) {
            desFileName = fileName;
        }
        File file = new File(desPath+File.separator+desFileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(folderName+fileName);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int temp = 0;
            while ((temp = in.read(buffer)) > 0) {
                out.write(buffer, 0, temp);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {}
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
        return true;
    }
}
