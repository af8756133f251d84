/*
 * Wraps the app's IDataAccessProxy for the engine, filling in the user id, and for listings the
 * type, from SyncSession on every call. Engine code then passes only note data. SyncEngine.init
 * sets the proxy through a volatile field; until then reads give null and writes give false.
 */
package com.syteza.sync.engine;

import com.syteza.sync.api.FileNode;
import com.syteza.sync.api.IDataAccessProxy;
import com.syteza.sync.api.TextNode;

import java.util.Iterator;

/**
 * The engine's access to the app's data, for the signed-in user; null or false while no proxy is set.
 */
public class DataAccessProxy {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final DataAccessProxy instance = new DataAccessProxy();
    private volatile IDataAccessProxy proxy;

    public static DataAccessProxy getInstance() {
        return instance;
    }

    public void setProxy(IDataAccessProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Read on every call rather than cached, so after setAccount each call made for a new sync
     * uses the new user.
     */
    private String uid() {
        return SyncSession.getInstance().getUserId();
    }

    private String type() {
        return SyncSession.getInstance().getType();
    }

    public Iterator<TextNode> getTextNodes() {
        // Lists the whole set through getTextAll; a null result also means no proxy is set.
        return proxy == null ? null : proxy.getTextAll(uid(), type());
    }

    public Iterator<FileNode> getFileNodes() {
        return proxy == null ? null : proxy.getFileAll(uid(), type());
    }

    public String addText(String text) {
        return proxy == null ? null : proxy.addText(uid(), text);
    }

    public boolean updateText(String luid, String text) {
        return proxy != null && proxy.updateText(uid(), luid, text);
    }

    public boolean deleteText(String luid) {
        return proxy != null && proxy.deleteText(uid(), luid);
    }

    public String addFile(String path, String refId) {
        return proxy == null ? null : proxy.addFile(uid(), path, refId);
    }

    public boolean updateFile(String luid, String path) {
        return proxy != null && proxy.updateFile(uid(), luid, path);
    }

    public boolean deleteFile(String luid) {
        return proxy != null && proxy.deleteFile(uid(), luid);
    }

    /** a note the server deleted */
    public boolean deleteNode(String luid) {
        // Same path as deleteText; only the name differs.
        return deleteText(luid);
    }

    /** a file the server deleted */
    public boolean removeNode(String luid) {
        // Same path as deleteFile; only the name differs.
        return deleteFile(luid);
    }
}
