/*
 * Stores each note as one .iink package file under a root directory and wraps the iink Engine
 * calls that create, open, save, clone and close packages and their parts. The shared instance
 * needs setEngineDir before any method that touches files or opens packages, since that call
 * stores both the engine and the root directory. Files are named by content id, so whether a file
 * exists on disk decides whether createPackage creates a package or opens one. Part handles are
 * closed as soon as they are made or cloned, so callers keep part ids and reopen parts through
 * getPart.
 */
package com.lenovo.api.stylusdraw.data;

import android.util.Log;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.Engine;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 用于存储笔记内容
 * 每一个笔记对应一个.iink文件
 */
public class ContentRepository  implements IContentRepository{
    private static final String TAG = "ContentRepository";
    /**
     * Lazily created single instance; getInstance is synchronized so concurrent first calls still
     * build only one.
     */
    private static ContentRepository contentRepository = null;
    /**
     * Part type given to every part that createPart makes.
     */
    private final String PART_TYPE = "Raw Content";
    private Engine iinkEngine;
    /**
     * Directory holding the .iink files; null until setEngineDir runs.
     */
    private File rootDir;

    public static synchronized ContentRepository getInstance() {
        if (null == contentRepository) {
            contentRepository = new ContentRepository();
        }
        return contentRepository;
    }

    /**
     * Stores the engine, and makes sure the directory exists, creating any missing parents, before
     * keeping it as the root for every package file.
     */
    public void setEngineDir(Engine engine, String engineDir){
        iinkEngine = engine;

        File box = new File(engineDir);
        if (!box.exists()){
            box.mkdirs();
        }
        rootDir = box;
    }

    // createPackage常规算是创建一个笔记
    public ContentPackage createPackage(String contentId){
        Log.e(TAG, "createPackage");
        // Without an engine the result is null; an existing file for the id is opened rather than
        // overwritten.
        if (iinkEngine!= null){
            if (!hasPart(contentId)){
                try {
                    ContentPackage mPackage = iinkEngine.createPackage(contentFile(contentId));
                    // Saving at once writes the file, so a later hasPart for the same id is true
                    // and the next createPackage opens it instead.
                    mPackage.save();
                    return mPackage;
                }catch (IOException e){
                    Log.e(TAG, "Failed to open package \"" + contentFile(contentId) + "\"", e);
                    e.printStackTrace();
                }
            } else {
                return getContentPackage(contentId);
            }
        }
        return null;
    }

    // createPart常规算是在package基础上创建一页笔记
    public String createPart(ContentPackage contentPackage){
        // Adds one part of PART_TYPE, keeps only its id and closes the part handle; a null package
        // gives null. Reopen the part with getPart and that id.
        Log.e(TAG, "createPart");
        ContentPart part = null;
        String resultID = null;
        if (contentPackage!=null){
            Log.e(TAG, "contentPackage!=null");
            part = contentPackage.createPart(PART_TYPE);
            resultID = part.getId();
            part.close();
        }

        return resultID;
    }

    public List<String> importContent(File zipFile){
        Log.d(TAG, "importContent" + zipFile.getAbsolutePath());
        try {
            ContentPackage imported = iinkEngine.openPackage(zipFile);
            imported.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    // 删除某个PART
    public void deletePart(ContentPackage contentPackage, String contentId){
        Log.d(TAG, "deletePart" + contentId + ".iink");
        ContentPart part;
        if (contentPackage!=null){
            part = contentPackage.getPart(contentId);
            if (part!= null){
                if (!part.isClosed()){
                    part.close();
                }
            }
        }
    }

    public void deletePackage(String contentId){
        Log.d(TAG, "deletePackage" + contentId + ".iink");
        if (hasPart(contentId)){
            File file = contentFile(contentId);
            file.delete();
        }
    }

    /**
     * Maps an id to its file in the root directory, e.g. id "a1" gives rootDir/a1.iink; no
     * existence check is made.
     */
    public File contentFile(String contentId){
        Log.d(TAG, "contentFile" + contentId + ".iink");
        return new File(rootDir, contentId+".iink");
    }

    /**
     * Tests only whether the package file for the id exists on disk; the parts inside are not
     * inspected.
     */
    public boolean hasPart(String contentId){
        Log.d(TAG, "hasPart" + contentId + ".iink");
        File file = contentFile(contentId);
        return file.exists();
    }

    /**
     * Writes the package to its file; if saving throws, the package is closed, so callers must not
     * use it afterwards.
     */
    public void savePart(ContentPackage contentPackage){
        Log.d(TAG, "ContentPackage");
        if (contentPackage!=null){
            try {
                contentPackage.save();
            } catch (IOException e) {
                contentPackage.close();
                e.printStackTrace();
            }
        }

    }

    /**
     * Like savePart but calls saveToTemp, with the same close on failure.
     */
    public void savePartTO(ContentPackage contentPackage){
        Log.d(TAG, "savePartTO");
        if (contentPackage!=null) {
            try {
                contentPackage.saveToTemp();
            } catch (IOException e) {
                contentPackage.close();
                e.printStackTrace();
            }
        }
    }

    public ContentPart getPart(ContentPackage contentPackage, String partId){
        Log.d(TAG, "getPart+partId" + partId);
        ContentPart part = null;
        if (contentPackage!=null){
            part = contentPackage.getPart(partId);
        }
        return part;
    }

    public String copyPart(ContentPart contentPart, String contentId){
        Log.d(TAG, "getPart+targetContentId" + contentId);
        try {
            // Saves the source part's package first, then opens or creates the target through
            // createPackage and clones the part into it. The clone handle is closed and the target
            // saved, and the finally block closes the target even when saving throws. Returns the
            // clone id, or null on I/O failure or when no target package was obtained.
            contentPart.getPackage().save();
            ContentPackage contentPackage =  createPackage(contentId);
            if (contentPackage!=null){
                try {
                    ContentPart clone = contentPackage.clonePart(contentPart);
                    String cloneId = clone.getId();
                    clone.close();
                    contentPackage.save();
                    return cloneId;
                } finally {
                    contentPackage.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void closeContentPackage(ContentPackage contentPackage){
        // Packages that are already closed are skipped, so a second call does nothing; a null
        // package throws.
        if (!contentPackage.isClosed()){
            contentPackage.close();
        }
    }

    /**
     * Opens the existing file for the id; any exception is logged and becomes null.
     */
    private ContentPackage getContentPackage(String contentId){
        try{
            Log.d(TAG, "getContentPackage SUCCESS");
            return iinkEngine.openPackage(contentFile(contentId));
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "getContentPackage ERROR");
        }
        return null;
    }
}
