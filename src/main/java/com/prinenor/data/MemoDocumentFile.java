/*
 * Loads a note directory: reads its entinfo JSON, parses it with AsaNoteParser and builds one
 * FilePage for each listed ink file, with paths resolved inside the directory. Construction loads
 * at once; pages stay unloaded until each FilePage's own load runs. noteBean and the synchronized
 * pages list are rebuilt on every loadNotes call.
 */
package com.prinenor.data;

import android.content.Context;

import com.prinenor.data.bean.AsaNoteBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoDocumentFile implements MemoDocument {
    public final String directory;
    public final List<FilePage> pages = Collections.synchronizedList(new ArrayList<>());
    public AsaNoteBean noteBean;

    public final void loadNotes() {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            File directoryFile = new File(directory, "entinfo");
            fileInputStream = new FileInputStream(directoryFile);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Copies the file through a 4 KB buffer until read reports end of stream.
            while ((n = fileInputStream.read(b)) > 0) {
                byteArrayOutputStream.write(b, 0, n);
            }
            byte[] bytes = byteArrayOutputStream.toByteArray();
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            noteBean = AsaNoteParser.parse(new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // When no usable bean exists after reading, an empty document is put in place, so the loop
        // below and getPageCount never see a null list.
        if (noteBean == null || noteBean.getEnt() == null || noteBean.getEnt().getPageList() == null) {
            noteBean = new AsaNoteBean();
            AsaNoteBean.EntBean entBean = new AsaNoteBean.EntBean();
            List<AsaNoteBean.EntBean.PageListBean> pageList = new ArrayList<>();
            entBean.setPageList(pageList);
            noteBean.setEnt(entBean);
        }

        pages.clear();
        for (AsaNoteBean.EntBean.PageListBean page : noteBean.getEnt().getPageList()) {
            // Each listed page must carry an ink object; its fileName is joined to the directory
            // with the platform separator.
            String fileName = page.getInk().getFileName();
            String filePath = directory + File.separator + fileName;
            FilePage filePage = new FilePage(page.getInk(), filePath);
            int type = page.getInk().getType();
            filePage.type = type;
            if (page.getInk() != null) {
                page.getInk().setType(type);
            }
            pages.add(filePage);
        }
    }

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param directoryName 目录名称
     */
    public MemoDocumentFile(Context context, String directoryName) {
        // directoryName is appended to the canvas path with no separator added, so it must bring
        // its own leading one.
        directory = ResourceConstants.getCanvasPath(context) + directoryName;
        loadNotes();
    }

    @Override
    public int getPageCount() {
        return noteBean.getEnt().getPageList().size();
    }

    /**
     * Returns null for an index at or past the end; a negative index throws.
     */
    @Override
    public Page getPage(int index) {
        return index < pages.size() ? pages.get(index) : null;
    }
}
