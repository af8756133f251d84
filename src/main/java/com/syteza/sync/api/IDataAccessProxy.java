/*
 * Declares what the app implements so the sync engine can list, page, count, add, update and
 * delete notes (TextNode) and their files (FileNode) for one user id and type. The add methods
 * return a string and the changes return success flags.
 */
package com.syteza.sync.api;

import java.util.Iterator;

/**
 * The app's side of the sync: the engine reads and writes notes and their files through it.
 */
public interface IDataAccessProxy {
    Iterator<TextNode> getTextAll(String userId, String type);

    Iterator<TextNode> getTextList(String userId, String type, int start, int end);

    TextNode getText(String userId, String luid);

    int getTextCount(String userId, String type);

    String addText(String userId, String text);

    boolean deleteText(String userId, String luid);

    boolean updateText(String userId, String luid, String text);

    Iterator<FileNode> getFileAll(String userId, String type);

    Iterator<FileNode> getFileList(String userId, String type, int start, int end);

    FileNode getFile(String userId, String luid);

    int getFileCount(String userId, String type);

    /**
     * refid ties the new file to its note, as FileNode.refid does.
     */
    String addFile(String userId, String path, String refid);

    boolean deleteFile(String userId, String luid);

    boolean updateFile(String userId, String luid, String path);
}
