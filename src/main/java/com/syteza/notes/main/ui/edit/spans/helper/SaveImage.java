/*
 * Saves note images to disk and counts saves in progress. One path copies an existing file into
 * the note's image or graffiti folder on a background coroutine. Another encodes a bitmap pair
 * into full-size and small files for both day and night modes, using colorTransform for the mode
 * not currently active. saveImage imports a picked image from a content Uri after size and aspect
 * checks. The IImage passed in learns its folder and name through setPath, and savingCount rises
 * before and falls after each copy or bitmap save so that isSaving can report pending work.
 */
package com.syteza.notes.main.ui.edit.spans.helper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Pair;

import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.edit.spans.IImage;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.CreateBitmapUtils;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;

public class SaveImage {
    private static volatile SaveImage mSaveIImage;
    /**
     * Counts saves started but not yet finished; each runSaveBitmap increments it at the start and
     * decrements it at the end.
     */
    private final AtomicInteger savingCount = new AtomicInteger(0);
    /**
     * Bound passed as both width and height to zoomBitmap when making the small variants.
     */
    private static int SMALL_WIDTH = 400;

    private SaveImage() {

    }

    public static SaveImage getInstance() {
        if (mSaveIImage == null) {
            synchronized (SaveImage.class) {
                if (mSaveIImage == null) {
                    mSaveIImage = new SaveImage();
                }
            }
        }
        return mSaveIImage;
    }

    public boolean isSaving() {
        return savingCount.get() > 0;
    }

    public void saveBitmap(String path, String filename,
                           IImage iImage) {
        // Returns at once; the whole save, including choosing the name, runs on a coroutine.
        CoroutinesHelper.INSTANCE.launch(() -> {
            runSaveBitmap(iImage, path, filename);
        });
    }

    public void runSaveBitmap(IImage iImage, String path, String filename) {
        savingCount.incrementAndGet();
        String name;
        // An image that already has a file name keeps it, so a resave writes to the same paths;
        // otherwise a new name is generated.
        if (TextUtils.isEmpty(iImage.getFileName())) {
            name = DataUtil.INSTANCE.createImageName(
                    MainApplication.getInstance().getApplicationContext());
        } else {
            name = iImage.getFileName();
        }
        // The counter is already raised here, so isSaving reports true even before this copy task
        // starts running.
        CoroutinesHelper.INSTANCE.launch(() -> {
            // ImageSpan copies go to the image path. Other IImage types go to the graffiti path
            // under the IINK name derived from name.
            if (iImage instanceof ImageSpan) {
                String imgName = ImageUtils.getImageAbsolutePath(name, path);
                FileHelper.copyFile(filename, imgName);
            } else {
                FileHelper.copyFile(filename, ImageUtils.getGraffitiAbsolutePath(
                        DataUtil.INSTANCE.createIINKName(name), path));
            }
            // setPath comes after the copy, so the IImage points at the new location only once the
            // file exists, and the counter drops last.
            iImage.setPath(path, name);
            savingCount.decrementAndGet();
        });
    }

    /**
     * Unlike the file-copy overload, this runs on the caller's thread and returns only after all
     * files are written.
     */
    public void saveBitmap(Pair<Bitmap, Bitmap> bitmapBitmapPair, String pathImageDir, int quality, String path, IImage iImage) {
        runSaveBitmap(bitmapBitmapPair, iImage, pathImageDir, path, quality);
    }

    public void runSaveBitmap(Pair<Bitmap, Bitmap> bitmapBitmapPair, IImage iImage, String pathImageDir, String path,
                              int quality) {
        // A null pair returns before the counter is touched, so isSaving is unaffected.
        if (bitmapBitmapPair == null) {
            return;
        }
        boolean isImg = (iImage instanceof ImageSpan);

        savingCount.incrementAndGet();
        String name;
        if (TextUtils.isEmpty(iImage.getFileName())) {
            name = DataUtil.INSTANCE.createImageName(
                    MainApplication.getInstance().getApplicationContext());
        } else {
            name = iImage.getFileName();
        }
        // Graffiti also keeps its source file: the file at path is copied under the IINK name into
        // the same folder as the rendered images.
        if (!isImg) {
            FileHelper.copyFile(path, ImageUtils.getGraffitiAbsolutePath(
                    DataUtil.INSTANCE.createIINKName(name), pathImageDir));
        }
        CreateBitmapUtils utils = CreateBitmapUtils.INSTANCE;
        Bitmap originBitmap = bitmapBitmapPair.first;
        Bitmap thumbBitmap = bitmapBitmapPair.second;
        Logger.d("originBitmap size = " + utils.bitmapSize(originBitmap) + "MB ," +
                "thumbBitmap size = " + utils.bitmapSize(thumbBitmap) + "MB");
        boolean isNightMode = DeviceUtils.isNightMode();
        // ImageSpan writes to the plain image path, while other types wrap it with
        // createIINKImgName; the current night-mode flag decides which mode variant receives the
        // original bitmap.
        String absolutePaths = isImg ? ImageUtils.getImageAbsolutePaths(name, pathImageDir, isNightMode)
                : DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsolutePaths(name, pathImageDir, isNightMode));

        // The IImage is given its path before any of the files below is written.
        iImage.setPath(pathImageDir, name);

        Logger.d("SaveImage path: " + absolutePaths + " ,isNightMode: " + isNightMode + "; " + "isImage: " + isImg);
        IOUtils.io(absolutePaths, originBitmap, quality);
        // The small path is wrapped with createIINKImgName for both kinds of image, unlike the
        // full-size path above.
        String absoluteSmallPaths = DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsoluteSmallPaths(name, pathImageDir, isNightMode));
        Bitmap smallBitmap = utils.zoomBitmap(thumbBitmap, SMALL_WIDTH, SMALL_WIDTH);
        if (smallBitmap != null) {
            Logger.d("SaveImage smallPath: " + absoluteSmallPaths + " ,smallBitmap: " + smallBitmap);
            IOUtils.io(absoluteSmallPaths, smallBitmap, quality);
        }
        // Also save the variants for the opposite day/night mode
        Bitmap transform = utils.colorTransform(originBitmap);
        String transformPaths = isImg ? ImageUtils.getImageAbsolutePaths(name, pathImageDir, !isNightMode)
                : DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsolutePaths(name, pathImageDir, !isNightMode));
        Logger.d("SaveImage bitmapPath: " + transformPaths);
        IOUtils.io(transformPaths, transform, quality);

        if (smallBitmap != null){
            Bitmap smallTransform = utils.colorTransform(smallBitmap);
            // The transformed small bitmap goes through zoomBitmap again with the same 400 bound
            // before it is written.
            Bitmap smallBitmaps = utils.zoomBitmap(smallTransform, SMALL_WIDTH, SMALL_WIDTH);
            String transformSmallPaths = DataUtil.INSTANCE.createIINKImgName(ImageUtils.getImageAbsoluteSmallPaths(name, pathImageDir, !isNightMode));
            Logger.d("SaveImage smallBitmapPath: " + transformSmallPaths);
            if (smallBitmaps != null) {
                IOUtils.io(transformSmallPaths, smallBitmaps, quality);
            }
            if (smallBitmaps != null && !smallBitmaps.isRecycled()){
                smallBitmaps.recycle();
            }
            smallBitmap.recycle();
        }

        // The temporary transform and the caller's thumbBitmap are recycled, so the caller must
        // not use the thumbnail afterwards; originBitmap is left untouched.
        transform.recycle();
        thumbBitmap.recycle();

        savingCount.decrementAndGet();
    }

    public static File saveImage(Context context, Uri uri, String pathImageDir) {
        File file;
        // try-with-resources closes the cursor; a null or empty cursor just skips the size check.
        try (Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(Images.Media.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    long size = cursor.getLong(sizeIndex);//image file size
                    // can not handle more than 60M images
                    if (size > 62914560L) {//60M
                        CoroutinesHelper.INSTANCE.launchUIThread(() -> {
                            Utils.showToast(context, context.getString(R.string.image_too_large));
                        });
                        Logger.d("saveImage: image size too large!");
                        return null;
                    }
                }
            }
            // Each import is stored under a freshly generated name in the image folder, not under
            // the source's own name.
            file = new File(ImageUtils.getImageAbsolutePath(
                    DataUtil.INSTANCE.createImageName(
                            MainApplication.getInstance().getApplicationContext()), pathImageDir));
            boolean success = FileHelper.writeFileFromIS(file,
                    context.getContentResolver().openInputStream(uri), false);
            // The bounds are read before success is checked; only the aspect check below uses
            // them.
            BitmapFactory.Options options = ImageResizer.decodeImageOptions(file.getAbsolutePath());
            // A failed write returns null without deleting the file.
            if (!success) {
                Logger.w("save image from uri failed");
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A second limit applies to the decoded bitmap: e.g. 4000 by 4000 at 4 bytes per pixel
            // needs 64,000,000 bytes, which is over 62,914,560, so the bitmap is recycled and the
            // written file deleted.
            if (bitmap != null && bitmap.getByteCount() >= 62914560L) {
                bitmap.recycle();
                CoroutinesHelper.INSTANCE.launchUIThread(() -> {
                    Utils.showToast(context, context.getString(R.string.image_too_large));
                });
                Logger.d("saveImage: image size too large, delete file:" + file.delete());
                return null;
            }

            // Rejects images taller than 12000/1308 (about 9.17) times their width, e.g. an image
            // 1308 pixels wide may be at most 12000 pixels high.
            if (options.outHeight > options.outWidth / 1308.0F * 12000.0F) {
                CoroutinesHelper.INSTANCE.launchUIThread(() -> {
                    Utils.showToast(context, context.getString(R.string.too_long_bitmap));
                });
                Logger.d("saveImage: image size too long, delete file:" + file.delete());
                return null;
            }
        } catch (FileNotFoundException e) {
            Logger.e("save image from uri=" + uri + " File Not Found!");
            return null;
        } catch (SecurityException e) {
            Logger.e("save image from uri=" + uri + " can not access by SecurityException!");
            return null;
        }
        return file;
    }

}
