/*
 * Copies a versioned data file from the app assets to a target directory, but only when the asset
 * is newer than the copy already there. The version sits in the first four bytes of the file as a
 * little-endian int. readFileVersion also requires a fixed four-byte trailer, so a truncated or
 * foreign file counts as version 0 and is replaced.
 */
package com.valvario;

import android.content.Context;

import com.calrorix.android.contacts.common.util.AssetsHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AssetFileUpdater {

    private static final String TAG = "ub";

    /**
     * Returns true when no copy is needed or the copy succeeded. Example: no file at the target
     * gives version 0 and an unreadable asset gives the default 10001, so the copy is attempted.
     */
    public static boolean updateAssetFile(Context context, String fromPath, String toPath) {

        //读取外部文件版本
        boolean success = true;
        int fileVersion = readFileVersion(toPath + File.separator + fromPath);
        //读取asset文件的版本
        final int assetVersion = readAssetVersion(context, fromPath);
        if (assetVersion > fileVersion) {
            success = AssetsHelper.moveAssetsFile(context, fromPath, toPath);
        }

        return success;
    }

    /**
     * Reverses the byte order of value by writing it little-endian and reading it back big-endian,
     * so 0x01020304 becomes 0x04030201. readInt reads big-endian, so this step turns a
     * little-endian header into its real value.
     */
    public static int toBigEndian(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0, value);
        bb.order(ByteOrder.BIG_ENDIAN);
        return bb.getInt(0);
    }


    protected static int readAssetVersion(Context context, String assetFileName) {
        DataInputStream dis = null;
        int assetVersion = 10001;
        try {
            InputStream inputStream = context.getAssets().open(assetFileName);
            dis = new DataInputStream(inputStream);
            // 读取asset的版本,放在文件的header,4 bytes
            assetVersion = dis.readInt();
            // 需要转为big endian
            assetVersion = toBigEndian(assetVersion);
        } catch (Exception e) {
            // 读取失败时使用默认版本
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ec) {
                    ec.printStackTrace();
                }
            }
        }

        return assetVersion;
    }

    /**
     * A missing file, any read error or a wrong trailer each yield 0, so any asset version above 0
     * wins.
     */
    protected static int readFileVersion(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        int version = 0;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            version = raf.readInt();
            version = toBigEndian(version);
            // 无效的文件
            raf.seek(raf.length() - 4);
            int tail = raf.readInt();
            tail = toBigEndian(tail);
            if (tail != 123456789) {
                version = 0;
            }

        } catch (FileNotFoundException e) {
            version = 0;
        } catch (IOException e) {
            version = 0;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    // 关闭失败时忽略
                }
            }
        }
        return version;
    }


}
