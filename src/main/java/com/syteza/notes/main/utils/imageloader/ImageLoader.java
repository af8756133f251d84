/*
 * Loads bitmaps for file paths by checking three places in turn: an in-memory LRU cache, a disk
 * LRU cache, and then the source file itself. A file read from the source is decoded to the
 * requested size, cropped, and written into both caches. Both caches use the same key, the MD5 hex
 * digest of the path from hashKeyFromPath. bindBitmap shows a cached or default image at once,
 * runs loadBitmap on a thread pool, and posts the result to the main thread through
 * BitmapDisplayer. getRoundBitmapToPath does the same lookup on the caller's thread and returns a
 * filleted bitmap.
 */
package com.syteza.notes.main.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syteza.notes.main.R;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.BitmapFillet;
import com.syteza.notes.utils.BitmapUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private final Context mContext;
    private final ExecutorService mExecutorService;
    /**
     * Bound to the main looper so that BitmapDisplayer, posted from pool threads, changes the
     * ImageView on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Counts in kilobytes: both the capacity below and sizeOf divide by 1024, so their units
     * agree.
     */
    private final LruCache<String, Bitmap> mMemoryCache;

    private static final int DISK_CACHE_INDEX = 0;
    /**
     * Stays null when no cache directory is found, there is not enough free space, or opening
     * fails; every disk method checks for null and skips disk caching.
     */
    private DiskLruCache mDiskLruCache;
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 40; // 40MB
    private Bitmap mDefaultBitmap;

    private ImageLoader(Context context) {
        mContext = context;
        mExecutorService = Executors.newFixedThreadPool(5);

        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Uses one sixth of the heap limit in KB; for example, a 192 MB limit gives 196608 KB, so
        // the cache holds 32768 KB.
        int cacheSize = maxMemory / 6;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times rows, in KB; for example, a 1080x1080 ARGB_8888 bitmap has
                // 4320 bytes per row, so 4320 * 1080 / 1024 = 4556 KB. Integer division means a
                // bitmap under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };

        File diskCacheDir = getDiskCacheDir(context);
        if (diskCacheDir != null) {
            if (!diskCacheDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                diskCacheDir.mkdirs();
            }
            // Opened only when more than 40 MB (41943040 bytes) is free, with app version 1 and
            // one value per entry, which DISK_CACHE_INDEX 0 addresses.
            if (getUsableSpace(diskCacheDir) > DISK_CACHE_SIZE) {
                try {
                    mDiskLruCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each call creates its own thread pool and caches, so callers that want to share cached
     * images must reuse one instance.
     */
    public static ImageLoader build(Context context) {
        return new ImageLoader(context);
    }

    public void setDefaultBitmap(Drawable drawable) {
        if (drawable != null) {
            // The cast means any drawable that is not a BitmapDrawable throws ClassCastException;
            // passing null keeps the earlier default.
            mDefaultBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * The requested size comes from the layout params as they stand, so MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) pass through unchanged; with no layout params both are 0.
     */
    public void bindBitmap(final ImageView imageView, final String path) {
        int imageView_width = 0;
        int imageView_height = 0;
        if(imageView.getLayoutParams() != null){
            imageView_width = imageView.getLayoutParams().width;
            imageView_height = imageView.getLayoutParams().height;
        }
        bindBitmap(imageView, path,imageView_width,imageView_height);
    }

    /**
     * A cached bitmap is filleted before it is returned. Otherwise the path is loaded on the calling
     * thread and filleted; when that fails, a default bitmap is returned as it is, or else ic_image.
     */
    public Bitmap getRoundBitmapToPath(final String path, int imageView_width, int imageView_height){
        Bitmap bitmap = loadBitmapFromMemoryCache(path);
        if(bitmap != null){
            Logger.w("bindBitmap:缓存中的图片");
            return BitmapFillet.INSTANCE.fillet(bitmap,12,15);
        }
        // loadBitmap reads the disk on this thread; on the main thread, the disk methods only log
        // a warning and carry on.
        Bitmap loadedBitmap = loadBitmap(path,imageView_width,imageView_height);
        Logger.w("bindBitmap:当前图片 reqWidth:"+imageView_width);
        if(loadedBitmap == null && mDefaultBitmap != null){
            Logger.w("bindBitmap:默认图片");
            // Unlike the other branches, the default bitmap is returned without filleting.
            return mDefaultBitmap;
        }else if(loadedBitmap == null){
            Logger.w("bindBitmap:bitmap加载失败，这里加载默认图");
            BitmapFactory.Options opts=new BitmapFactory.Options();
            opts.outWidth = imageView_width;
            opts.outHeight = imageView_height;
            loadedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_image, opts);
        }
        return BitmapFillet.INSTANCE.fillet(loadedBitmap,12,15);
    }

    /**
     * 加载图片
     */
    public void bindBitmap(final ImageView imageView, final String path, final int reqWidth, final int reqHeight) {
        // On a memory hit the image is set right away and the tag is updated, but no background
        // task is used.
        Bitmap bitmap = loadBitmapFromMemoryCache(path);
        // The tag is set before the drawable, so a BitmapDisplayer still pending for an older path
        // on this view finds a mismatch and drops its result.
        if (bitmap != null) {
            imageView.setTag(path);
            imageView.setImageDrawable(Utils.bitmap2RadiusDrawable(imageView, bitmap));
            return;
        } else if (mDefaultBitmap != null) {
            imageView.setImageDrawable(Utils.bitmap2RadiusDrawable(imageView, mDefaultBitmap));
        }

        // Set before the task is queued so that BitmapDisplayer can tell whether this view was
        // rebound to another path while loading ran.
        imageView.setTag(path);

        Runnable loadBitmapTask = () -> {
            // 需要加载的bitmap.
            Bitmap loadedBitmap = loadBitmap(path, reqWidth, reqHeight);
            // On a null result nothing is posted, so the view keeps the default or earlier image.
            if (loadedBitmap != null) {
                // 将加载完的bitmap和imageView绑定起来
                LoaderResult loaderResult = new LoaderResult(imageView, path, loadedBitmap);
                mHandler.post(new BitmapDisplayer(loaderResult));
            }
        };
        // The pool has five threads; further tasks wait in its queue.
        mExecutorService.execute(loadBitmapTask);
    }

    /**
     * A memory hit returns whatever bitmap was stored first for the path, whatever size is asked
     * for now, since the key depends only on the path. Exceptions from the disk steps are printed,
     * and the method returns the bitmap held at that point, which is null.
     */
    public Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        // 内存是否缓存
        Bitmap bitmap = loadBitmapFromMemoryCache(path);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // 磁盘中是否缓存
            bitmap = loadBitmapFromDiskCache(path, reqWidth, reqHeight);
            if (bitmap != null) {
                return bitmap;
            }
            // 都没有直接加载原路径的bitmap
            bitmap = loadBitmapFromDisk(path, reqWidth, reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 在内存缓存中加载
    private Bitmap loadBitmapFromMemoryCache(String path) {
        return getBitmapFromMemoryCache(hashKeyFromPath(path));
    }

    // 在磁盘中加载
    private Bitmap loadBitmapFromDiskCache(String path, int reqWidth, int reqHeight)
            throws IOException {
        // Only warns; the read still happens on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.w("load bitmap from UI Thread, it's not recommended!");
        }

        if (mDiskLruCache == null) {
            return null;
        }

        Bitmap bitmap = null;
        String key = hashKeyFromPath(path);
        DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
        if (snapshot != null) {
            // The cast exposes the file descriptor that ImageResizer decodes from.
            FileInputStream inputStream = (FileInputStream) snapshot.getInputStream(DISK_CACHE_INDEX);
            FileDescriptor fd = inputStream.getFD();

            // 得到bitmap
            bitmap = ImageResizer.decodeBitmapFromFileDescriptor(fd, reqWidth, reqHeight);
            if (bitmap != null) {
                // 存入内存中
                addBitmapToMemoryCache(key, bitmap);
            }

            snapshot.close();
        }
        return bitmap;
    }

    // 直接在本地磁盘中加载原路径的bitmap
    private Bitmap loadBitmapFromDisk(String path, int reqWidth, int reqHeight)
            throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.w("load bitmap from UI Thread, it's not recommended!");
        }
        // A missing file throws FileNotFoundException, which loadBitmap catches and turns into a
        // null result.
        FileInputStream fis = new FileInputStream(path);
        try {
            Bitmap bitmap = ImageResizer.decodeBitmapFromFileDescriptor(fis.getFD(),
                    reqWidth, reqHeight);
            if (bitmap == null) {
                return null;
            }
            String key = hashKeyFromPath(path);
            // Both caches store the cropped bitmap, not the decoded one, so later hits return the
            // cropped image.
            Bitmap croppedBitmap = BitmapUtils.crop(bitmap, reqWidth, reqHeight, 0.0F, 0.0F);
            // 添加到磁盘中
            addBitmapToDiskCache(key, croppedBitmap);
            // 添加到内存中
            addBitmapToMemoryCache(key, croppedBitmap);
            return croppedBitmap;
        } finally {
            fis.close();
        }
    }

    // 内存缓存得到bitmap
    private Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    // 添加到内存中
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Put only when absent: the first bitmap for a key stays until evicted, even if a later
        // load used another size.
        if (getBitmapFromMemoryCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    // 添加到磁盘中
    private void addBitmapToDiskCache(String key, Bitmap bitmap) throws IOException {
        if (mDiskLruCache != null) {
            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
            // A null editor means the entry cannot be edited now, and the write is skipped.
            if (editor != null) {
                OutputStream os = editor.newOutputStream(DISK_CACHE_INDEX);
                // Written as JPEG at quality 100, so any alpha channel is dropped when the image
                // is read back from disk.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                os.close();
                mDiskLruCache.flush();
            }
        }
    }

    // 得到磁盘缓存的路径
    private File getDiskCacheDir(Context context) {
        try {
            String cachePath;
            // getExternalCacheDir can return null; the resulting NullPointerException is caught
            // below, the method returns null, and disk caching is turned off.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cachePath = context.getExternalCacheDir().getPath();
                Logger.d("cachePath 1 " + cachePath);
            } else {
                cachePath = context.getCacheDir().getPath();
                Logger.d("cachePath 2 " + cachePath);
            }
            return new File(cachePath + File.separator + "bitmap");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 根据路径生成key。也可以根据路径生成一个hashcode加上文件名作为键。只要唯一就可以
    private String hashKeyFromPath(String path) {
        String cacheKey;
        try {
            // The MD5 digest gives a 32-character hex key. If it fails, the decimal
            // String.hashCode is used, which can be negative and can collide across paths.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(path.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (Exception e) {
            cacheKey = String.valueOf(path.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking gives 0 to 255; for example, byte -1 becomes "ff", and byte 10 becomes "a",
            // padded below to "0a".
            String hex = Integer.toHexString(0xFF & aByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // 剩余可用空间。
    private long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * Carries the view, the requested path and the loaded bitmap from a pool thread to the main
     * thread.
     */
    private static class LoaderResult {
        public Bitmap bitmap;
        public ImageView imageView;
        public String path;

        public LoaderResult(ImageView image, String path, Bitmap bitmap) {
            this.imageView = image;
            this.path = path;
            this.bitmap = bitmap;
        }
    }

    private static class BitmapDisplayer implements Runnable {
        LoaderResult loaderResult;

        public BitmapDisplayer(LoaderResult loaderResult) {
            this.loaderResult = loaderResult;
        }

        @Override
        public void run() {
            ImageView imageView = loaderResult.imageView;
            String path = (String) imageView.getTag();
            // Applies the bitmap only if the view's tag still equals the path that was loaded; a
            // null tag or another path means the view was reused.
            if (path != null && path.equals(loaderResult.path)) {
                Drawable drawable = Utils.bitmap2RadiusDrawable(imageView, loaderResult.bitmap);
                imageView.setImageDrawable(drawable);
            } else {
                Logger.w("set image bitmap, but image has been reused!");
            }
        }
    }
}
