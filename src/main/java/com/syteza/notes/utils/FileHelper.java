package com.syteza.notes.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File and folder helpers for the note folders: copy, move, list and delete.
 */
public class FileHelper {

    public static File getFileByPath(String path) {
        return path == null ? null : new File(path);
    }

    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies one file; the parent folders of the target are created. False when the source is not
     * a file or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        try {
            return writeFileFromIS(new File(destPath), new FileInputStream(src), false);
        } catch (IOException e) {
            Logger.e("copyFile :: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the stream to the file (appending when append is true) and closes the stream.
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        if (file == null || is == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            IOUtils.closeQuietly(is);
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Logger.e("writeFileFromIS :: " + e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * The files (not folders) directly inside the folder, or null when it is not a folder.
     */
    public static List<File> listFilesInDir(String dirPath) {
        return dirPath == null ? null : listFilesInDir(new File(dirPath));
    }

    public static List<File> listFilesInDir(File dir) {
        return list(dir, false);
    }

    /**
     * The folders directly inside the folder, or null when it is not a folder.
     */
    public static List<File> listDirsInDir(String dirPath) {
        return dirPath == null ? null : list(new File(dirPath), true);
    }

    private static List<File> list(File dir, boolean dirs) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return null;
        }
        List<File> result = new ArrayList<>();
        for (File f : files) {
            if (f.isDirectory() == dirs) {
                result.add(f);
            }
        }
        return result;
    }

    /**
     * Deletes the folder with everything in it; true when it is gone afterwards.
     */
    public static boolean deleteDirectory(String dirPath) {
        return dirPath != null && delete(new File(dirPath));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Copies the folder's content into the target folder, then deletes the source when isMove.
     */
    public static boolean copyOrMoveDir(String srcDirPath, String destDirPath, boolean isMove) {
        if (srcDirPath == null || destDirPath == null) {
            return false;
        }
        File src = new File(srcDirPath);
        File dest = new File(destDirPath);
        if (!src.isDirectory() || dest.getAbsolutePath().equals(src.getAbsolutePath())
                || dest.getAbsolutePath().startsWith(src.getAbsolutePath() + File.separator)) {
            return false;
        }
        if (!copyDir(src, dest)) {
            return false;
        }
        return !isMove || deleteDirectory(srcDirPath);
    }

    private static boolean copyDir(File src, File dest) {
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        File[] files = src.listFiles();
        if (files == null) {
            return false;
        }
        for (File f : files) {
            File target = new File(dest, f.getName());
            boolean ok = f.isDirectory() ? copyDir(f, target)
                    : copyFile(f.getAbsolutePath(), target.getAbsolutePath());
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the folder's content into the target folder; a missing source copies nothing.
     */
    public static void copyFolder(String oldPath, String newPath) {
        if (new File(oldPath).isDirectory()) {
            copyOrMoveDir(oldPath, newPath, false);
        }
    }
}
