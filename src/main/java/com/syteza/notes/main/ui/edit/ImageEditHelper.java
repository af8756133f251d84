/*
 * Static helpers act on image spans inside a NotesEditText: long press, leaving edit mode,
 * scaling, deleting, opening a full-screen viewer and saving a copy to external storage. The size
 * limits live in static fields that updateImageSpanMaxMin recomputes from screen metrics, and
 * until it runs the getters return 600, 300 and 200. One saveImage overload copies the span's file
 * synchronously and then asks the media scanner to index it. The other two overloads pass a bitmap
 * to SaveImageAsyncTask, which writes a copy in the background, then requests the scan, shows a
 * toast and recycles its copy on the main thread.
 */
package com.syteza.notes.main.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.PhotoViewActivity;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.widget.NotesEditText;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.SystemProps;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 编辑富文本时图片操作工具类
 */

public class ImageEditHelper {

    /**
     * Default long-edge limit. The minimum and the graffiti height start as half and a third of it
     * (300 and 200).
     */
    public static final int MAX_VALUE = 600;
    private static int IMAGE_SPAN_MAX = MAX_VALUE;// 图片编辑框显示的长边最大值
    private static int IMAGE_SPAN_MIN = MAX_VALUE / 2;// 编辑框压缩显示长边的最大值
    private static int GRAFFITI_MIN_HEIGHT = MAX_VALUE / 3;// 编辑涂鸦的时候的最小值
    private static boolean mIsLongCLickPopSave = false;

    public static int getImageSpanMax() {
        return IMAGE_SPAN_MAX;
    }

    public static int getImageSpanMin() {
        return IMAGE_SPAN_MIN;
    }

    /**
     * Graffiti width is tied to the current span maximum, so it changes whenever
     * updateImageSpanMaxMin sets a new maximum.
     */
    public static int getGraffitiWidth() {
        return IMAGE_SPAN_MAX;
    }

    public static int getGraffitiMinHeight() {
        return GRAFFITI_MIN_HEIGHT;
    }

    /**
     * 配置信息
     *
     * @param isMaxValue
     */
    public static void updateImageSpanMaxMin(int isMaxValue, Context context) {
        // Despite its name, isMaxValue is used directly as the new maximum, and the graffiti
        // minimum becomes a third of it (e.g. 900 gives 300).
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeigth = dm.heightPixels;
        IMAGE_SPAN_MAX = isMaxValue;
        GRAFFITI_MIN_HEIGHT = IMAGE_SPAN_MAX / 3;
        // The minimum is a tenth of one screen dimension on a pad and a quarter on other devices.
        // For example, a 1080-pixel-wide portrait phone gives 270, and a landscape pad 2560 pixels
        // wide gives 256.
        if (SystemProps.isPad(context)) {
            if (SystemProps.isLand(context)) {
                IMAGE_SPAN_MIN = screenWidth / 10;
            } else {
                IMAGE_SPAN_MIN = screenHeigth / 10;
            }
        } else {
            if (SystemProps.isLand(context)) {
                IMAGE_SPAN_MIN = screenHeigth / 4;
            } else {
                IMAGE_SPAN_MIN = screenWidth / 4;
            }
        }
    }

    /**
     * 长按图片事件
     *
     * @param clickedImageSpan
     * @param editor
     */
    public static boolean onImageLongClicked(ImageSpan clickedImageSpan, NotesEditText editor) {
        if (clickedImageSpan == null || editor == null) {
            Logger.e("onImageLongClicked: perform imagespan long click failed");
            return false;
        }
        // With both arguments present, the result is true only for a span that is not currently in
        // editing mode.
        return !clickedImageSpan.isEditing();


    }

    /**
     * 图片处于编辑状态时，编辑处cancel并执行此方法
     *
     * @param clickedImageSpan
     * @param editor
     */
    public static boolean onImageEditCancel(ImageSpan clickedImageSpan, NotesEditText editor) {
        // Removing and re-adding the span over its same start and end keeps its range, while span
        // watchers see it removed and added again. The cursor is then placed after the image and
        // the editor leaves image-editing mode.
        if (editor != null && clickedImageSpan != null && clickedImageSpan.isEditing()) {
            int start = editor.getText().getSpanStart(clickedImageSpan);
            int end = editor.getText().getSpanEnd(clickedImageSpan);
            editor.getText().removeSpan(clickedImageSpan);
            editor.getText().setSpan(clickedImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editor.setSelection(end);
            editor.setIsImageEditing(false);
            return true;
        }
        return false;
    }

    /**
     * Builds the absolute file path from the span's file name and folder and passes it to the
     * viewer under the "photo_path" extra.
     */
    public static void showImage(Activity activity, ImageSpan clickedImageSpan) {
        String path = ImageUtils.getImageAbsolutePath(clickedImageSpan.getFileName(),
                clickedImageSpan.getFolder());
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putExtra("photo_path", path);
        activity.startActivity(intent);
        // The zoom-in entry animation is applied only when the activity is not in multi-window
        // mode.
        if (!activity.isInMultiWindowMode()) {
            activity.overridePendingTransition(R.anim.center_zoom_in, 0);
        }
    }

    /***
     * 缩放图片事件
     *
     * @param clickedImageSpan
     * @param editor
     */
    public static void scaleImageSpan(ImageSpan clickedImageSpan, NotesEditText editor) {
        if (clickedImageSpan == null || editor == null) {
            Logger.e("deleteImageSpan: clickedImageSpan or eidtor is null, scale ImageSpan failed");
            return;
        }

        // Scaling happens only while the span is in editing mode. Afterwards the cursor moves to
        // the span's start and the note is marked changed.
        if (clickedImageSpan.isEditing()) {
            clickedImageSpan.scale(editor.getText());
            editor.setSelection(editor.getText().getSpanStart(clickedImageSpan));
            editor.setDataChanged(true);
        }
    }

    /**
     * 删除图片事件
     *
     * @param clickedImageSpan
     * @param editor
     */
    public static void deleteImageSpan(ImageSpan clickedImageSpan, NotesEditText editor) {
        if (clickedImageSpan == null || editor == null) {
            Logger.e("deleteImageSpan: clickedImageSpan or eidtor is null, delete ImageSpan failed");
            return;
        }
        // The span is re-attached with SPAN_EXCLUSIVE_EXCLUSIVE before its text range is deleted,
        // so it collapses to an empty range with the deleted text and is dropped with it.
        int start = editor.getText().getSpanStart(clickedImageSpan);
        int end = editor.getText().getSpanEnd(clickedImageSpan);
        editor.getText().removeSpan(clickedImageSpan);
        editor.getText().setSpan(clickedImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.getText().delete(start, end);
        editor.setIsImageEditing(false);
    }

    /**
     * 保存图片
     *
     * @param context
     * @param sdCardPath
     * @param view
     */
    public static void saveImage(Context context, String sdCardPath, ImageView view) {
        // Each task copies this static flag when it is created, so the toast shown matches the
        // saveImage call that started it.
        mIsLongCLickPopSave = false;
        // A null view gives a null bitmap, so the task finds nothing to draw, returns -1 and shows
        // the failure toast.
        SaveImageAsyncTask task = new SaveImageAsyncTask(context, view == null ? null : ImageUtils.drawableToBitmap(view.getDrawable()));
        task.execute(getImageSavePath());

    }

    /**
     * 保存图片到Notes目录，同时添加到图册
     *
     * @param clickedImageSpan
     */
    public static boolean saveImage(ImageSpan clickedImageSpan) {
        // Runs on the caller's thread. The media scan is requested, through the application
        // context, only when the copy succeeds.
        if (clickedImageSpan == null) {
            Logger.e("saveImage: imagespan is null, save image failed");
            return false;
        }
        String source = ImageUtils.getImageAbsolutePath(clickedImageSpan.getFileName(), clickedImageSpan.getFolder());
        String target = getImageSavePath();
        boolean isSuccess = FileHelper.copyFile(source, target);
        if (isSuccess) {
            savePhoto2Gallery(MainApplication.getInstance(), target);
        }
        return isSuccess;
    }

    /**
     * 长按保存图片
     *
     * @param context
     * @param clickedImageSpan
     */
    public static void saveImage(Context context, ImageSpan clickedImageSpan) {
        if (clickedImageSpan == null) {
            Logger.e("saveImage: imagespan is null, save image failed");
            return;
        }
        String target = getImageSavePath();
        // Set before the task is constructed, so this task shows the save_success text instead of
        // already_save_success.
        mIsLongCLickPopSave = true;
        SaveImageAsyncTask task = new SaveImageAsyncTask(context, clickedImageSpan.getBitmap());
        task.execute(target);

    }

    /**
     * Each call generates a new photo name under the Notes folder of external storage, so two
     * saves never share a path.
     */
    private static String getImageSavePath() {
        return Environment.getExternalStorageDirectory() + "/Notes/" + ImageUtils.generatePhotoName();
    }

    /**
     * 保存图片到图册
     *
     * @param context
     * @param path
     */
    public static void savePhoto2Gallery(Context context, String path) {
        // When the file is missing, nothing is broadcast and the gallery is not updated.
        File photofile = new File(path);
        if (!photofile.exists()) {
            Logger.e("savePhoto2Gallery file not exists");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photofile));
        context.sendBroadcast(intent);

    }

    /**
     * 保存图片异步线程
     */
    public static class SaveImageAsyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Weak references keep the task from holding the context and source bitmap alive. If
         * either has been collected before doInBackground reads it, the save fails with -1.
         */
        private final WeakReference<Context> contextWeakReference;
        private final WeakReference<Bitmap> bitmapWeakReference;

        public SaveImageAsyncTask(Context context, Bitmap source) {
            this.contextWeakReference = new WeakReference<Context>(context);
            this.bitmapWeakReference = new WeakReference<Bitmap>(source);
        }

        /**
         * The copy drawn in doInBackground. onPostExecute recycles it, whatever the result.
         */
        Bitmap bitmap;

        private final boolean isLongClickPopSave = mIsLongCLickPopSave;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Set from the first execute argument. It is used only for the media-scan request after
         * success, because savePhotoBitmap is not given this path.
         */
        String newPath;

        @Override
        public Integer doInBackground(String... params) {
            newPath = params[0];
            Bitmap orgbm = bitmapWeakReference.get();
            Context context = contextWeakReference.get();
            if (orgbm != null && context != null) {
                // The source is drawn into a new ARGB_8888 bitmap sized to the drawable's
                // intrinsic width and height, and that copy is what ImageUtils saves.
                BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), orgbm);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                ImageUtils.savePhotoBitmap(context, bitmap);
                return 1;

            }
            Logger.e("save image fail!");
            return -1;

        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // If the context is gone, no scan request or toast is made, but the copy is still
            // recycled below.
            Context context = contextWeakReference.get();
            if (context != null) {
                if (integer == 1) {
                    savePhoto2Gallery(context, newPath);
                    if (isLongClickPopSave) {
                        // Every "Notes" in the resource string is replaced with the DCIM-prefixed
                        // folder, so the text reads "DCIM/Notes".
                        Toast.makeText(context, context.getString(R.string.save_success).replace("Notes", Environment.DIRECTORY_DCIM + "/Notes"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.already_save_success).replace("Notes", Environment.DIRECTORY_DCIM + "/Notes"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.save_failed, Toast.LENGTH_SHORT).show();
                }
            }
            // The recycled check covers the case where no copy was made because the source or
            // context was missing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
