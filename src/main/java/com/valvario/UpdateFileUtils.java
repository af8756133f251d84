/*
 * Static file and package helpers used by the update code. readFile hands its stream to
 * readStream, readUpdateTimeFile parses readFile's text into UpdateConfig, and
 * deleteFilesWithSuffix filters a directory with ExtensionFilter before passing each match to
 * deleteFile. Errors are logged through UpdateLog or printed, then turned into null, false or no
 * action; none is thrown.
 */
package com.valvario;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.contacts.common.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件读写删除类
 *
 */
public class UpdateFileUtils {

    private final static String TAG = "ko";

    /**
     * 读文本文件内容
     *
     * @param filePathAndName 带有完整绝对路径的文件名
     * @return String 文件内容
     */
    public static String readFile(String filePathAndName) {
        // Null when the path is missing, is not a regular file, or cannot be opened; otherwise the
        // text readStream builds.
        String fileContent = null;
        FileInputStream fileIn = null;
        try {
            File file = new File(filePathAndName);
            if (file.exists() && file.isFile()) {
                fileIn = new FileInputStream(file);
                fileContent = readStream(fileIn);
            }
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "Read file exception", e);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }

    /**
     * 写文本文件内容
     *
     * @param filePathAndName
     *            带有完整绝对路径的文件名
     * @param fileContent
     *            文件内容
     */
    public static void writeFile(String filePathAndName, String fileContent) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePathAndName);
            fos = new FileOutputStream(file);
            // Truncates any existing file and writes with the platform default charset; a null
            // fileContent throws inside the try and is only logged.
            fos.write(fileContent.getBytes());

        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "exception", e);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Read file strem
     *
     * @param inputStream 输入流
     * @return 流的文本内容，每行以换行符结尾
     */
    public static String readStream(InputStream inputStream) {

        // Appends "\n" after every line, so "a\r\nb" becomes "a\nb\n" and an empty stream gives
        // ""; an I/O error mid-read returns the lines read so far.
        StringBuilder builder = new StringBuilder();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the caller's stream.
                    reader.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 获取版本名称。
     *
     * @param context
     *            应用程序 上下文
     */
    public static String getVersionName(Context context) {
        // Stays null when the package lookup throws.
        String versionName = null;

        try {
            PackageInfo protectedInstrumentation = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 16384);

            versionName = protectedInstrumentation.versionName;

        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "exception", e);
        }

        return versionName;
    }

    /**
     * 获取包名称。
     *
     * @param context
     *            应用程序 上下文
     */
    public static String getPackageName(Context context) {
        String name = null;

        try {
            name = context.getPackageName();

        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "exception", e);
        }

        return name;
    }

    /*读取更新时间配置文件并写入 UpdateConfig*/
    public static void readUpdateTimeFile(String updatetimeFile) {

        // Parses the trimmed file text as a long and stores it in the UpdateConfig field chosen by
        // the path, e.g. a path containing update_alarm.cfg sets UPDATE_ALARM_MANAGER_TIME. Null
        // content or non-numeric text throws inside the try, leaving every field unchanged.
        File updatetimeFILE = new File(updatetimeFile);
        UpdateLog.logInfo(TAG, "read time file path : " + updatetimeFile);
        if (updatetimeFILE.exists() && updatetimeFILE.isFile()) {
            try {

                long updateTime = Long.parseLong(readFile(updatetimeFILE.getAbsolutePath()).trim());

                // Checks run in this order and the first name found wins; a path matching none of
                // the three is parsed but stored nowhere.
                if (updatetimeFile.contains("update_time.cfg")) {
                    UpdateConfig.UPDATE_INTERVAL_TIME = updateTime;
                } else if (updatetimeFile.contains("update_alarm.cfg")) {
                    UpdateConfig.UPDATE_ALARM_MANAGER_TIME = updateTime;
                } else if (updatetimeFile.contains("update_helper.cfg")) {
                    UpdateConfig.UPDATE_HELPER_INTERVAL_TIME = updateTime;
                }
            } catch (Exception e) {
                UpdateLog.logErrorWithThrowable(TAG, "read time file exception", e);
            }
        }
    }

    /**
     * 向文件追加内容，如果文件不存在，则创建
     *
     * @param strFilePath 文件路径
     * @param content     文件内容
     * @return 是否写入成功
     */
    public static boolean appendFile(String strFilePath, String content){
        BufferedWriter writer = null;
        try {
            // The true flag appends and creates the file if absent; text is encoded with the
            // platform default charset.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strFilePath, true)));
            writer.write(content);

        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "exception", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    UpdateLog.logErrorWithThrowable(TAG, "exception", e);
                }
            }
        }

        // True once write returned, even if close then failed and was only logged.
        return true;
    }

    /**
     * 删除指定文件
     *
     * @param filePath
     *            路径
     * @return 根据文件存在情况，返回是否删除成功
     */
    public static boolean deleteFile(String filePath) {

        try {
            File file = new File(filePath);

            if (file.exists()) {
                if (file.isDirectory()) {
                    FileUtil.removeDir(filePath);
                } else {
                    FileUtil.removeFile(filePath);
                }
                // True means only that the path existed; FileUtil's result is not checked.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "delete file error", e);
            return false;
        }

    }


    /**
     * 删除文件目录下所有指定后缀的文件
     *
     * @param deletePath 需要删除文件目录
     * @param endExtend  需要删除的文件后缀
     */
    public static void deleteFilesWithSuffix(String deletePath, String endExtend) {
        if (TextUtils.isEmpty(deletePath))
            return;

        try {
            File fileDir = new File(deletePath);
            if (fileDir.exists() && fileDir.isDirectory()) {
                // ExtensionFilter compares from the last dot on, so endExtend needs its dot:
                // ".tmp" selects "a.b.tmp", "tmp" selects nothing, and a name like ".tmp" is
                // skipped because its dot is first.
                String[] tempList = fileDir.list(new ExtensionFilter(endExtend));
                // list returns null when the directory cannot be read, hence the check.
                if (tempList != null && tempList.length > 0) {
                    for (String file : tempList) {
                        // Each match goes through deleteFile, so a matching subdirectory is
                        // removed as a directory.
                        deleteFile(deletePath + File.separator + file);
                    }
                }
            }
        } catch (Exception e) {
            UpdateLog.logErrorWithThrowable(TAG, "deleteFileInDirectory exception", e);
        }
    }

}
