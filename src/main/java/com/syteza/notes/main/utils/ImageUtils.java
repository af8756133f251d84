/*
 * Static helpers for the notes editor's images. They size image spans against the screen and
 * configured limits, and decode sampled, rotation-corrected bitmaps from content URIs. They also
 * build paths under the app's private images folder and its cache, save bitmaps to the media store
 * or to a shared cache file, and load thumbnails into ImageViews with Glide. Decoding helpers
 * first read only the image bounds, then open the URI again for the pixel decode, because the
 * first decode consumes its stream. The URI of the last shared cache image is kept in shared
 * preferences under SHARED_FILE_URI, and saveCachedBitmap deletes that entry's image before
 * writing a new one.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no instance state; every member is static and reached through the class.
 */
public class ImageUtils {

    /**
     * Folder name under external storage for legacy photo paths, and the subfolder under DCIM on
     * Android Q and later.
     */
    public static final String PHOTO_NAME = "Notes";
    /**
     * Subpath under the external cache dir where images for sharing are written.
     */
    public static final String CACHE_NAME = "Notes/cache";
    /**
     * Shared-preferences key whose value is the URI of the last cached share image, read back by
     * clearCacheFolder.
     */
    public static final String SHARED_FILE_URI = "sharedCacheFileUri";

    // 60Mb
    public static final long MAX_PICTURE_MEMORY = 60 * 1024 * 1024L;

    /**
     * Rejects a null or recycled bitmap, or one taller than a limit that grows with its width,
     * showing a toast in either case. The too-tall bitmap is recycled here, so a caller must drop
     * it when false comes back. Float division keeps fractions: width 1308 gives a limit of 12000,
     * and width 654 gives 6000, so a 654x6500 bitmap fails.
     */
    public static boolean checkBitmap(Bitmap bitmap) {
        Context context = Utils.getContext();
        if(bitmap == null || bitmap.isRecycled()) {
            Logger.e("checkBitmap :: bitmap is null");
            Toast.makeText(context, R.string.image_too_large, Toast.LENGTH_SHORT).show();
            return false;
        }
        float bottomSize = (float)bitmap.getWidth() / 1308.0F;
        float heightLimit = bottomSize * 12000;

        if(bitmap.getHeight() > heightLimit) {
            Logger.e("checkBitmap :: bitmap height is too long " + bitmap.getHeight());
            bitmap.recycle();
            Toast.makeText(context, R.string.too_long_bitmap, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads only the image header and returns the smaller of the image width and the real screen
     * width. For example, screen 1080 and image 4000 gives 1080, while image 600 gives 600. If
     * opening or closing the stream throws, it falls back to the editor's span maximum instead.
     */
    public static int getImageSpanMaxWidth(Context context,Uri uri) {
        //图片宽度和屏幕宽度比较，取小
        final int systemMax = ImageEditHelper.getImageSpanMax();
        int screenMax = ScreenUtils.getRealScreenWidth(context);
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            InputStream istream = context.getContentResolver().openInputStream(uri);
            // Bounds-only mode fills outWidth and outHeight without allocating pixels, so even
            // huge images are cheap to measure.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istream, null, opts);
            if(istream != null) {
                istream.close();
            }
            //取小
            if (opts.outWidth > screenMax) {
                return screenMax;
            }else {
                return opts.outWidth;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return systemMax;
    }


    /**
     * Picks the span width from the size type stored in ConfigManager. DEFAULT takes the image's
     * own width capped at the editor maximum, and falls back to the editor minimum on an I/O
     * error. MAX always gives the maximum, and any other type gives the minimum. Unlike the int
     * overload, DEFAULT here sets no lower bound.
     */
    public static int getImageSpanWidth(Context context,Uri uri) {
        final int systemMin = ImageEditHelper.getImageSpanMin();
        ConfigManager configManager = ConfigManager.getInstance(MainApplication.getInstance().getApplicationContext());
        int sizeType = configManager.getImageSpanSizeType();
        final int systemMax = ImageEditHelper.getImageSpanMax();
        int max;
        switch(ImageSpan.ImageSpanSizeType.num2Type(sizeType)) {
            case DEFAULT:
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    InputStream istream = context.getContentResolver().openInputStream(uri);
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(istream, null, opts);
                    if(istream != null) {
                        istream.close();
                    }
                    max = opts.outWidth;
                    if (opts.outWidth > systemMax) {
                        max = systemMax;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    max = systemMin;
                }
                break;
            case MAX:
                max = systemMax;
                break;
            default:
                max = systemMin;
                break;
        }
        return max ;
    }


    /**
     * /desc: img size change
     * @param  sizeType index
     * @param  defSize 图片的真实的宽度
     */
    public static int getImageSpanWidth(int sizeType, int defSize) {
        // DEFAULT clamps the real width into the editor's minimum-to-maximum range. With a minimum
        // of 200 and a maximum of 1000, a width of 1500 gives 1000, 100 gives 200, and 600 stays
        // 600. Types other than DEFAULT, MAX and MIN fall to the minimum.
        final int systemMin = ImageEditHelper.getImageSpanMin();
        final int systemMax = ImageEditHelper.getImageSpanMax();
        int max;
        switch(ImageSpan.ImageSpanSizeType.num2Type(sizeType)) {
            case DEFAULT:
                if (defSize > systemMax) {
                    max = systemMax;
                } else if (defSize < systemMin) {
                    max = systemMin;
                } else {
                    max = defSize;
                }
                break;
            case MAX:
                max = systemMax;
                break;
            case MIN:
                // MIN is a tenth of a base width, using integer division. The base is the editor
                // maximum, or the display width when full screen: a 1080-pixel display gives 108.
                boolean isFullScreen = com.syteza.notes.utils.DeviceUtils.getIsFullScreen();
                Logger.d("isFullScreen: " + isFullScreen);
                if (!isFullScreen) {
                    max = systemMax / 10;
                } else {
                    max = displayWidth() / 10;
                }
                break;
            default:
                max = systemMin;
                break;
        }
        return max;
    }


    /**
     * Width in pixels of the default display, reached through ApplicationContext.context; returns
     * 0 when the window service or display is unavailable.
     */
    public static int displayWidth() {
        Context context = ApplicationContext.context;
        Object obj = context.getSystemService(Context.WINDOW_SERVICE);
        if (obj != null) {
            WindowManager windowManager = (WindowManager) obj;
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                return display.getWidth();
            }
        }
        return 0;
    }

    /**
     * Usable image width inside the editor: display width minus the edit text's left and right
     * padding. Returns 0 when the activity, window manager or display is null; otherwise mEditText
     * must be non-null.
     */
    public static int getImageWidth(Activity activity, NotesEditText mEditText) {
        if (null != activity) {
            WindowManager windowManager = activity.getWindowManager();
            if (null != windowManager) {
                Display display = windowManager.getDefaultDisplay();
                if (null != display) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    int width = metrics.widthPixels;
                    int high = metrics.heightPixels;
                    boolean isLand = com.syteza.notes.utils.DeviceUtils.isOrientationLand(activity);
                    boolean isWidthBig = (width > high);
                    Logger.d("Current orientation isLand = " + isLand + ", isWidthBigger = " + isWidthBig);
                    // When the reported orientation disagrees with which metric is larger,
                    // heightPixels is taken as the width. For example, portrait with metrics
                    // 2340x1080 uses 1080.
                    if ((!isLand && isWidthBig) || (isLand && !isWidthBig)) {
                        Logger.d("Orientation is mismatch the width&height value,so exchange it");
                        width = metrics.heightPixels;
                    }
                    return (width - mEditText.getPaddingLeft() - mEditText.getPaddingRight());
                }
            }
        }
        return 0;
    }

    /**
     * Half the screen width minus 100dp converted to pixels. A width of 2400 at density 2.75 gives
     * 1200 - 275 = 925. Returns 0 when any lookup is null.
     */
    public static int getImageWidthLandPreview(Activity activity) {
        if (null != activity) {
            WindowManager windowManager = activity.getWindowManager();
            if (null != windowManager) {
                Display display  = windowManager.getDefaultDisplay();
                if (null != display) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    return (int) (metrics.widthPixels / 2 - 100 * metrics.density);
                }
            }
        }
        return 0;
    }

    /**
     * A null context yields an empty string rather than a path.
     */
    public static String getCacheDirPath(Context context) {
        return context == null ? "" : context.getExternalCacheDir() + "/" + CACHE_NAME;
    }

    /**
     * generateCacheName is constant, so every call returns the same file path.
     */
    public static String generateCachePath(Context context) {
        return context == null ? "" : context.getExternalCacheDir() + "/" + CACHE_NAME + "/" + generateCacheName();
    }

    /**
     * Timestamp resolution is one second, so two calls within the same second produce the same
     * name.
     */
    public static String generatePhotoName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String currentDate = sdf.format(new Date());
        return "Notes_" + currentDate + ".jpg";
    }

    /**
     * Legacy absolute path for a new photo, passed by savePhotoBitmap as the DATA column on pre-Q
     * devices.
     */
    public static String generatePhotoPath() {
        return Environment.getExternalStorageDirectory() + "/" + PHOTO_NAME + "/" + generatePhotoName();
    }

    /**
     * A path that splits on '/' into more than two parts is resolved under the app's files dir;
     * otherwise it goes under the external Notes folder. "a/b/c.jpg" yields three parts and goes
     * to the files dir, while "x.jpg" or "a/b" go external. A null path throws on split.
     */
    public static String getOldFilePath(String path){
        String[] pathSplit = path.split("/");
        if(pathSplit.length > 2) {
            return MainApplication.getInstance().getFilesDir() + "/" + path;
        }else{
            return Environment.getExternalStorageDirectory() + "/" + PHOTO_NAME + "/" + path;
        }
    }

    /**
     * Decodes a bitmap scaled to the target width. The steps are: bounds read, reopen, optional
     * size check, power-of-two sampling, RGB_565 decode, EXIF rotation and scaling by
     * ImageResizer, then a final byte-count check. Returns null when the stream can't open, the
     * image is too large, decoding fails, or the result exceeds the limit. An IOException is only
     * printed, and whatever bitmap exists at that point is returned.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int size, Boolean pasteTxt) throws FileNotFoundException {
        Bitmap bitmap = null;
        InputStream stream =null;
        try  {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            InputStream istream = context.getContentResolver().openInputStream(uri);
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istream, null, opts);
            if(istream != null) {
                istream.close();
            }

            stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                IOUtils.closeQuietly(stream);
                return null;
            }

            //图片太大且 pasteTxt 为 false 时，直接返回null
            if (stream.available() > MAX_PICTURE_MEMORY && !pasteTxt) {
                stream.close();
                IOUtils.closeQuietly(stream);
                return null;
            }

            // Keeps the aspect ratio by multiplying before dividing: a 4000x3000 image with size
            // 1000 gives a requested height of 3000*1000/4000 = 750.
            int scaleX = size;
            int scaleY = opts.outHeight * scaleX / opts.outWidth;
            opts.inSampleSize = calculateInSampleSize(opts, scaleX, scaleY);
            opts.inJustDecodeBounds = false;
            // A fresh Options defaults to ARGB_8888, so this switch normally applies: RGB_565 uses
            // two bytes per pixel instead of four and drops alpha.
            if(opts.inPreferredConfig == Bitmap.Config.ARGB_8888) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
            if (bitmap == null) {
                IOUtils.closeQuietly(stream);
                return null;
            }

            //图片旋转缩放到合适大小
            int degree = readPictureDegree(context, uri);
            bitmap = ImageResizer.zoomImageByWidth(bitmap, size, degree);

            if (null != bitmap) {
                // Last guard on the final bitmap's size. For example, 6000x6000 at two bytes per
                // pixel is 72,000,000 bytes, which exceeds the limit and yields null.
                if (bitmap.getByteCount() > MAX_PICTURE_MEMORY) {
                    Logger.e("Image oversize: " + bitmap.getByteCount() + "Bytes");
                    stream.close();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IOUtils.closeQuietly(stream);
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * 4000x3000 with a 1000x750 request, the halves are 2000x1500: at 1 both exceed, so it doubles
     * to 2; at 2, 1000 is not above 1000, so it stops and returns 2, decoding about 2000x1500. An
     * image already within the request keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes the full image through MediaStore without sampling, then rotates and scales it.
     * OutOfMemoryError and every Exception are logged and turned into null.
     */
    public static Bitmap getFixedSizeBitmap(Context context, Uri uri, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            int degree = readPictureDegree(context, uri);
            bitmap = ImageResizer.zoomImageByWidth(bitmap, size, degree);
        } catch (OutOfMemoryError o) {
            Logger.e("getFixedSizeBitmap :: OutOfMemoryError,  e = " + Log.getStackTraceString(o));
            return null;
        } catch (Exception e) {
            Logger.e("getFixedSizeBitmap :: " + e);
            return null;
        }
        return bitmap;
    }

    /**
     * Root of note images inside the app's private files dir.
     */
    public static String getImageRootPath() {
        return MainApplication.getInstance().getApplicationContext().getFilesDir() + File.separator + "images";
    }

    /**
     * Same layout as getGraffitiAbsolutePath: root, then the note's subfolder, then the uuid.
     */
    public static String getImageAbsolutePath(String uuid, String subDir) {
        return getImageRootPath() + File.separator + subDir + File.separator + uuid;
    }

    /**
     * Dark mode appends "night" to the uuid. isDark is a Boolean and is unboxed, so it must not be
     * null.
     */
    public static String getImageAbsolutePaths(String originalUuid, String subDir, Boolean isDark) {
        String imagePath;
        if (isDark) {
            imagePath = getImageRootPath() + File.separator + subDir + File.separator + originalUuid + "night";
        } else {
            imagePath = getImageRootPath() + File.separator + subDir + File.separator + originalUuid;
        }
        return imagePath;

    }

    /**
     * 获取压缩图片
     */
    public static String getImageAbsoluteSmallPaths(String originalUuid, String subDir, Boolean isDark) {
        // Small copies use the suffix "small", or "nightsmall" in dark mode, beside the full-size
        // file in the same subfolder.
        String imagePath;
        if (isDark) {
            imagePath = getImageRootPath() + File.separator + subDir + File.separator + originalUuid + "nightsmall";
        } else {
            imagePath = getImageRootPath() + File.separator + subDir + File.separator + originalUuid + "small";
        }
        return imagePath;
    }


    /**
     * Folder holding all images of one note.
     */
    public static String getRootPathOfNote(String subDir) {
        return getImageRootPath() + File.separator + subDir;
    }

    public static String getGraffitiAbsolutePath(String uuid, String subDir) {
        return getImageRootPath() + File.separator + subDir + File.separator +uuid;
    }

    /**
     * Ends with a separator so callers can append a file name directly.
     */
    public static String getImageCanvasAbsoluteFolder(String folder) {
        return getImageRootPath() + File.separator + folder + File.separator;
    }

    /**
     * A null or empty uuid is replaced by a fresh name from DataUtil before "canvas" is appended:
     * "abc" becomes "abccanvas".
     */
    public static String getImageCanvasName(String mUuid) {
        if (TextUtils.isEmpty(mUuid)) {
            mUuid = DataUtil.INSTANCE.createImageName(MainApplication.getInstance().getApplicationContext());
        }
        mUuid = mUuid + "canvas";
        return mUuid;
    }

    /**
     * Maps EXIF orientation to 0, 90, 180 or 270 degrees clockwise. Flipped or transposed values,
     * a missing tag and I/O errors all give 0. The stream is closed in every case.
     */
    private static int readPictureDegree(Context context, Uri uri) {
        int degree = 0;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            ExifInterface exifInterface = new ExifInterface(stream);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return degree;
    }

    /**
     * Inserts a media-store row and writes the bitmap into it as JPEG at quality 85, then recycles
     * the bitmap. Returns null for a null bitmap or a failed insert. Otherwise the row URI is
     * returned whether or not the JPEG write completed.
     */
    private static Uri saveBitmap(Context mContext, Bitmap bitmap, String path, String relativePath, String displayName) {
        OutputStream outputStream = null;
        Uri insertUri = null;
        if(bitmap == null) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Q the row is placed with RELATIVE_PATH under DCIM; older versions take the absolute
        // DATA path, whose parent folder is created first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + relativePath);
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, path);
            File dir = new File(path).getParentFile();
            if(dir != null && !dir.exists()) {
                boolean mkdir = dir.mkdirs();
                Logger.d("saveBitmap parentMkdir: " + mkdir);
            }
        }
        insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if(null == insertUri) {
            return null;
        }
        try {
            outputStream = resolver.openOutputStream(insertUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The flush is wrapped so the stream is still closed even if flushing throws.
            if(outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(outputStream);
                }
            }
        }
        return insertUri;
    }

    /* save big bitmap, and shared */
    public static Uri saveCachedBitmap(Context mContext, Bitmap bitmap) {
        // The image recorded by the previous share is deleted first, then the new one is written
        // under the fixed cache name and its URI stored, so the preference always points at the
        // latest share. Returns null when nothing was written.
        clearCacheFolder(mContext);
        Uri fileUri = null;
        Uri saveUri = saveShareBitmap(bitmap,getCacheDirPath(mContext), generateCacheName());
        if (saveUri != null) {
            Utils.save2SharedPreferences(SHARED_FILE_URI, saveUri.toString());
            fileUri = saveUri;
        }
        return fileUri;
    }

    /**
     * A failed mkdirs is only logged. The bitmap is recycled after compressing. The returned URI
     * is built from the file's path by Utils.getCurImageUri, regardless of whether the write
     * succeeded.
     */
    private static Uri saveShareBitmap(Bitmap bitmap, String path, String name) {
        if(bitmap == null) {
            return null;
        }
        File dirFile = new File(path);
        if(!dirFile.exists()) {
            try {
                dirFile.mkdirs();
            } catch (Throwable e) {
                Logger.e("The dir create failed : " + e.getMessage());
            }

        }
        File file = new File(path, name);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            bitmap.recycle();
        } catch (IOException e) {
            Logger.e("io error:" + e.getMessage());
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
        return Utils.getCurImageUri(file.getAbsolutePath());
    }

    /* task: save the bitmap to a picture */
    public static Uri savePhotoBitmap(Context context, Bitmap bitmap) {
        // Saves to the media store with the legacy path for old devices, the Notes folder under
        // DCIM for newer ones, and a timestamped display name.
        return saveBitmap(context, bitmap, generatePhotoPath(),
                PHOTO_NAME, generatePhotoName());
    }

    /**
     * Deletes the image whose URI was stored under SHARED_FILE_URI. Every exception is caught and
     * logged, so a failed cleanup never stops the following save. The stored value itself is left
     * in place.
     */
    private static void clearCacheFolder(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            String saveUriStr = Utils.getStringFromSharedPreferences(SHARED_FILE_URI, null);
            Uri saveUri = Uri.parse(saveUriStr);
            Logger.d("Load undeleted share image from shared preferences: " + saveUri.toString());
            int deleteRows = resolver.delete(saveUri, null, null);
            Logger.d("Delete cached share image, deleteRows: " + deleteRows);
        } catch (Exception e) {
            Logger.d("Failed to clean cache folder: " + e);
        }
    }

    /**
     * Loads a local file into the view with rounded corners of radius position, and skips loading
     * if the file is missing. A failed load hides the view. The callbacks return false so Glide
     * carries on with its own handling.
     */
    public static void glideErrorGone(Context context , String path, Drawable drawable, ImageView imageView, int position) {
        File file = new File(path);
        if(!file.exists()) {
            Logger.e("path is note exit!");
            return;
        }
        RequestBuilder builder = Glide.with(context)
                .load(path)
                .transform(new RoundedCorners(position))
                .signature(new ObjectKey(String.valueOf(file.lastModified())))
                .placeholder(drawable)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // A failure reported without an exception leaves the view visible.
                        if(e == null){
                            return false;
                        }
                        imageView.setVisibility(View.GONE);
                        Logger.e("Load failed"+e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
        // A custom target sets the drawable only on success, instead of Glide binding straight to
        // the view.
        SimpleTarget simpleTarget =  new SimpleTarget() {
            @Override
            public void onResourceReady(Object drawables, Transition transition) {
                imageView.setImageDrawable((Drawable) drawables);
            }
        };
        builder.into(simpleTarget);
    }

    /**
     * Center-crops, then rounds corners with radius position. There is no existence check and no
     * signature, so Glide caches by path alone. Failures are only logged.
     */
    public static void  glideImage(Context context, String path, Drawable drawable, ImageView imageView, int position){
        RequestBuilder builder = Glide.with(context)
                .load(path)
                .transform(new CenterCrop(), new RoundedCorners(position))
                .placeholder(drawable)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        if(e == null){
                            return false;
                        }
                        Logger.e("Load failed"+e.getMessage());
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
        builder.into(imageView);
    }

    // 处理 drawableToBitmap()
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Needs positive intrinsic width and height, since createBitmap rejects sizes of zero or
        // less. Opaque drawables use RGB_565 to save memory; all others keep alpha with ARGB_8888.
        int h = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //　建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap so the drawable fills it exactly instead of drawing at its
        // previous bounds.
        drawable.setBounds(0, 0, w, h);
        //　把 drawable 内容画到画布中
        drawable.draw(canvas);

        return bitmap;
    }

    //convertViewToBitmap
    public static Bitmap loadBitmapFromView(View v) {
        // 将View绘制到Canvas
        int w = v.getWidth();
        // The view must already be measured with non-zero size, or createBitmap throws.
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // Re-laying out at the origin makes the drawing start at the bitmap's top-left; this also
        // resets the view's left and top to 0.
        v.layout(0, 0, w, h);
        v.draw(c);

        return bmp;
    }

    /**
     * Returns only bounds information, resolving the path through Utils.getUriFromPath. On an I/O
     * error the options come back without decoded sizes, so callers should check outWidth and
     * outHeight.
     */
    public static BitmapFactory.Options getImageOptions(String imagePath, Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            InputStream istream = context.getContentResolver().openInputStream(Utils.getUriFromPath(imagePath));
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(istream, null, opts);
            if(istream != null) {
                istream.close();
            }
        } catch (IOException e) {
            Logger.e("io " + e.getMessage());
        }
        return opts;
    }

    /**
     * Constant name, so every shared image overwrites the same cache file.
     */
    public static String generateCacheName() {
        return "note_share.jpg";
    }
}
