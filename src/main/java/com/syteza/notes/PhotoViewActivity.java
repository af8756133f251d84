/*
 * Shows one image file full screen, taking its path from the "photo_path" intent extra. The image
 * is decoded to fit the display width and shown in an ImageView wrapped by a PhotoViewAttacher,
 * which handles zoom and gestures. A tap closes the screen with a zoom-out animation. A long press
 * offers a save option, which may first ask for storage permission with request code 6 and then
 * finish the save in onRequestPermissionsResult.
 */
package com.syteza.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import util.ActivityUtils;
import util.FileUtil;
import util.FilePathUtils;
import util.PermissionUtil;

import java.io.FileNotFoundException;

import image.ImageSaver;

import common.Logger;

import uk.co.senab.photoview.PhotoViewAttacher;

import zui.app.ActionDialog;

public class PhotoViewActivity extends BaseActivity {

    /**
     * Holds the shown bitmap and is passed to ImageSaver when saving.
     */
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private String photoPath;

    /**
     * The 0 enter animation means no animation for the screen underneath; only the zoom-out plays.
     */
    private void onPhotoTap(View view, float x, float y) {
        finish();
        overridePendingTransition(0, R.anim.center_zoom_out);
    }

    private boolean onPhotoLongClick(View view) {
        showActionDialog();
        // Returning true consumes the long press so no other click handling follows.
        return true;
    }

    private void onSharePhotoSelected(DialogInterface dialog, int which) {
        // Index 0 is the single option item, the save entry.
        if (which == 0) {
            // Storage permission is being requested; saving continues in onRequestPermissionsResult
            if (PermissionUtil.requestStoragePermission(this, 6)) {
                return;
            } else if (ActivityUtils.isOutSdUnavailable(this)) {
                Toast.makeText(this, R.string.save_outsd_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            ImageSaver.saveImage(imageView);
        }
    }

    private void showPreview(String imgPath) {
        WindowManager wm = getWindowManager();
        if (wm == null) {
            Logger.error("windowManager is null");
            return;
        }
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            Logger.error("defaultDisplay is null");
            return;
        }
        // The width from these metrics is the target width for decoding, so large files are not
        // loaded at full size.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Uri imageUri = Uri.fromFile(FileUtil.getFile(imgPath));
        int displayWidth = metrics.widthPixels;
        try {
            Bitmap bmp = FilePathUtils.decodeBitmap(this, imageUri, displayWidth);
            if (bmp != null) {
                // Integer division rounds down; a 12,000,000 byte bitmap logs as 11 MB (12,000,000
                // / 1024 = 11,718, then / 1024 = 11).
                Logger.debug("getPreview :: image size = " + bmp.getByteCount() / 1024 / 1024 + "MB");
                Logger.debug("getPreview :: image Allocation size = " + bmp.getAllocationByteCount() / 1024 / 1024 + "MB");
            } else {
                Logger.info("getPreview :: image bmp is null");
            }
            // A null bitmap is still set, which leaves the view empty.
            imageView.setImageBitmap(bmp);
        } catch (FileNotFoundException e) {
            // A missing file closes the screen the same way as pressing back.
            onBackPressed();
            e.printStackTrace();
        }
    }

    private void setupPhotoAttacher() {
        // Built after showPreview has set the bitmap; onDestroy needs this object.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setOnViewTapListener((view, x, y) -> {
            onPhotoTap(view, x, y);
        });
        photoViewAttacher.setOnLongClickListener(view -> {
            return onPhotoLongClick(view);
        });
    }

    private void showActionDialog() {
        // Avoids showing a dialog over an activity that is closing.
        if (isFinishing()) {
            return;
        }

        ActionDialog.Builder builder = new ActionDialog.Builder(this);
        builder.setOptionItems(new String[]{getString(R.string.save_share_photo)}, (dialog, which) -> {
            onSharePhotoSelected(dialog, which);
        })
                .setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing animation is applied right after finish so it takes effect for this exit.
        finish();
        overridePendingTransition(0, R.anim.center_zoom_out);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyNavigationBarColor also turns on the light status bar, so the call after it turns
        // that off again.
        applyNavigationBarColor(R.color.photo_view_activity_main_color);
        setLightStatusBar(false);
        setLightNavigationBar(true);

        imageView = findViewById(R.id.iv_image);
        imageView.setClickable(true);

        Intent intent = getIntent();
        photoPath = intent.getStringExtra("photo_path");
        showPreview(photoPath);

        setupPhotoAttacher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoViewAttacher.cleanup();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the exit animation before the default back handling runs.
            overridePendingTransition(0, R.anim.center_zoom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 6) {
            // Saves only if the first requested permission was granted; a denial does nothing.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ImageSaver.saveImage(imageView);
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on every resume and clears the light navigation bar that onCreate
        // turned on.
        setLightNavigationBar(false);
    }
}
