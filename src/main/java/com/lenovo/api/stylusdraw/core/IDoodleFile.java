/*
 * Contract for note input and output: import by uuid, export strokes as text or a selection as an
 * image file, share by Uri, and save.
 */
package com.lenovo.api.stylusdraw.core;

import android.net.Uri;

import com.evtatec.iink.ContentSelection;

import java.io.File;

public interface IDoodleFile {
    // 导入已经存在的文件
    void importFile(String uuid);

    // 导出笔记中的笔迹
    String exportString(ContentSelection selection);
    String exportString();
    String exportSelectImage(File pictureDir, String fileName, ContentSelection selection);

    // 分享笔迹图片
    void sharePictures(Uri uri);

    // 保存文件
    void saveFile();
}
