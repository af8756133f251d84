/*
 * Loads note image and graffiti bitmaps from disk and shares them through one process-wide LRU
 * cache keyed by absolute file path. Callers get the loader from getInstance. The getImage
 * overloads resolve a name and folder to a path through ImageUtils, then fall into the
 * five-argument getImage, which picks either the cached bitmap or a fresh decode in renderObject.
 * A failed decode yields a blank placeholder that is returned but not cached, so the next request
 * tries the file again. The cache methods let other code store already-built bitmaps under the
 * same keys.
 */
package com.syteza.notes.main.ui.edit.spans.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;

import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads image bitmaps from local files and keeps them in an LRU memory cache.
 */
public class ImageSpanLoader {
    /**
     * Published through volatile so the double-checked locking in getInstance never hands out a
     * half-built loader.
     */
    private static volatile ImageSpanLoader imageSpanLoader;
    /**
     * Shared by every getImage and cache call; its capacity and its entry sizes are both counted
     * in bytes.
     */
    LruCache<String, Bitmap> cache;


    private ImageSpanLoader() {
        // One third of the maximum heap in bytes, e.g. a 384 MB heap gives 128 MB; since sizeOf
        // reports bytes, this is the cache limit, while size below is only logged.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 3);
        // LRU 最近最少使用
        int size = (maxMemory / 1024);
        Logger.d("ImageSpanLoader getImageTime:___" + "cache kb:" + size + "kb" + "__"
                + "mb:" + (size / 1024));
        cache = new LruCache<String, Bitmap>(maxMemory) {
            // Weak keys let a bitmap's remembered size disappear once nothing else holds that
            // bitmap.
            private final Map<Bitmap, Integer> byteCounts = new WeakHashMap<>();

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap keeps the byte count it was first sized with, even after it is recycled.
                if (bitmap == null) {
                    return 0;
                }
                // LruCache needs sizeOf to give the same value when an entry is removed as when it
                // was added; the remembered count keeps the running total consistent even if the
                // bitmap was recycled in between.
                Integer known = byteCounts.get(bitmap);
                if (known != null) {
                    return known;
                }
                // A bitmap that is already recycled when first seen counts as zero bytes.
                int count = bitmap.isRecycled() ? 0 : bitmap.getByteCount();
                byteCounts.put(bitmap, count);
                return count;
            }

            /**
             * 当条目被移除时回调
             */
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                                        Bitmap newValue) {
                // Removed bitmaps are not recycled here, so a bitmap handed out earlier stays
                // drawable after eviction or replacement.
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public static ImageSpanLoader getInstance() {
        if (imageSpanLoader == null) {
            synchronized (ImageSpanLoader.class) {
                if (imageSpanLoader == null) {
                    imageSpanLoader = new ImageSpanLoader();
                }
            }
        }

        return imageSpanLoader;
    }

    public static Bitmap createDefaultBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public synchronized Bitmap getImage(String path, String url, int width, int height,
                                        boolean isGraffiti) {
        // The path argument serves twice: it helps build the file name, and it is the name matched
        // against the update list in the five-argument getImage.
        String filename = isGraffiti ? ImageUtils.getGraffitiAbsolutePath(path, url)
                : ImageUtils.getImageAbsolutePath(path, url);
        return getImage(filename, width, height, path, isGraffiti);
    }

    public synchronized Bitmap getImage(String path, String url, boolean isGraffiti) {
        String filename = isGraffiti ? ImageUtils.getGraffitiAbsolutePath(path, url)
                : ImageUtils.getImageAbsolutePath(path, url);
        // Width and height of 0 go straight to the decoder; if decoding fails they produce a 1 by
        // 1 placeholder.
        return getImage(filename, 0, 0, path, isGraffiti);
    }

    public synchronized Bitmap getCache(String path, String url, boolean isGraffiti) {
        String filename = isGraffiti ? ImageUtils.getGraffitiAbsolutePath(path, url)
                : ImageUtils.getImageAbsolutePath(path, url);
        // Lookup only: returns null on a miss and never decodes.
        return cache.get(filename);
    }

    /**
     * 获取图片，文件已更新或缓存不可用时重新加载
     *
     * @param url    文件路径
     * @param img    用于比对更新列表的文件名
     * @return 图片
     */
    public synchronized Bitmap getImage(String url, int width, int height, String img, boolean isGraffiti) {
        boolean needReload = false;
        // The update list holds names of files changed on disk; a match means the cached bitmap is
        // stale even though it is still present.
        ArrayList<String> lists = DeviceUtils.getUpdateFile();
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                Logger.d("getImage getUpdateFile lists.get ::" + " " + lists.get(i)
                        + "  img ::" + " " + img);
                // Each entry equal to img marks a reload and asks DeviceUtils to remove the entry
                // at that index.
                if (TextUtils.equals(lists.get(i), img)) {
                    needReload = true;
                    DeviceUtils.removeUpdateFile(i);
                }
            }
        }
        Bitmap result = cache.get(url);
        // Decode again when the file was updated, the path is not cached, or the cached bitmap has
        // been recycled elsewhere.
        if (needReload || result == null || result.isRecycled()) {
            Pair<Bitmap, Boolean> pair = renderObject(url, width, height, isGraffiti);
            // Only a real decode is cached; a placeholder (second is false) is returned without
            // caching, so later calls retry the file.
            if (pair.second) {
                cache.put(url, pair.first);
            }
            result = pair.first;
        }
        return result;
    }

    private synchronized void cache(String filename, Bitmap bitmap) {
        // Empty names and null or recycled bitmaps are logged and ignored rather than stored.
        if (TextUtils.isEmpty(filename) || bitmap == null || bitmap.isRecycled()) {
            Logger.e("url or bitmap is null");
        } else {
            Logger.d("cache: url: " + filename);
            cache.put(filename, bitmap);
        }
    }

    /**
     * Not synchronized itself; the private cache it delegates to is.
     */
    public void cache(String name, String folder, Bitmap bitmap, boolean isGraffiti) {
        // Nothing is cached unless both name and folder are non-empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(folder)) return;

        String filename = isGraffiti ? ImageUtils.getGraffitiAbsolutePath(name, folder)
                : ImageUtils.getImageAbsolutePath(name, folder);
        cache(filename, bitmap);
    }

    /**
     * 加载文件，使用实现采样输出。
     *
     * @param filename 要加载的图片资源文件
     * @param width    当前启用的宽度
     * @param height   当前启用的高度
     * @return 加载的Bitmap图片
     */

    private Pair<Bitmap, Boolean> renderObject(String filename, int width, int height,
                                               boolean isGraffiti) {
        FileInputStream in = null;

        try {

            // Paths without a .jpg, .png or .gif ending get .jpg appended, e.g. note1 is read as
            // note1.jpg and note1.webp as note1.webp.jpg; the cache key in getImage stays the
            // unextended path.
            if (!filename.endsWith(".jpg") && !filename.endsWith(".png") && !filename.endsWith(".gif")) {
                filename = filename + ".jpg";
            }
            long time = System.currentTimeMillis();
            in = new FileInputStream(filename);
            Bitmap bitmap = ImageResizer.decodeBitmapFromFileDescriptorForWidth(filename,
                    in.getFD(), width, height, isGraffiti);
            in.close();
            if (bitmap != null && !bitmap.isRecycled()) {

                Logger.d("ImageSpanLoader getImageTime:" + (System.currentTimeMillis() - time)
                        + "___" + "size:" + bitmap.getByteCount() / 1024 + "kb");
                return Pair.create(bitmap, true);
            }

        } catch (Exception ex) {
            Logger.e("ImageSpanLoader Unexpected exception: using placeholder image" + ex.getMessage());
        } catch (OutOfMemoryError ex) {
            Logger.w("ImageSpanLoader Out of memory: unable to load image,"
                    + " using placeholder instead" + ex.getMessage());
        }

        // Reached only when no bitmap was returned; it closes the stream if an exception hit
        // before or during decoding, and a second close after a null decode has no effect on
        // FileInputStream.
        if (in != null) {
            try {
                in.close();
            } catch (IOException ioex) {
                Logger.e("IOException" + ioex.getMessage());
            }
        }

        // Blank ARGB_8888 placeholder of at least 1 pixel each way, e.g. width 0 and height 300
        // give a 1 by 300 bitmap, flagged false so it is not cached.
        return Pair.create(
                Bitmap.createBitmap(
                        Math.max(1, width),
                        Math.max(1, height),
                        Bitmap.Config.ARGB_8888),
                false);
    }
}
