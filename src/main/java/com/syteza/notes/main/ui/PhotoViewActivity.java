/*
 * Shows one image file full screen, with pinch-zoom and panning from a PhotoViewAttacher wrapped
 * around the layout's image view. The file path arrives as the "photo_path" intent extra. onCreate
 * sets window and night-mode options before the base class builds the screen, then decodes a
 * bitmap sized to the display and attaches the zoom helper. A tap closes the screen with a
 * zoom-out animation. A long press opens a one-item dialog that saves the image once image
 * permissions are held, and onDestroy restores the night mode read at start.
 */
package com.syteza.notes.main.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.syteza.notes.common.base.BaseJavaActivity;
import com.syteza.notes.main.R;
import com.syteza.notes.main.databinding.ActivityPhotoViewBinding;
import com.syteza.notes.main.ui.edit.ImageEditHelper;
import com.syteza.notes.main.utils.DeviceUtils;
import com.syteza.notes.main.utils.FloatingViewUtils;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.utils.FileHelper;
import com.syteza.notes.utils.IOUtils;
import com.syteza.notes.utils.ImageResizer;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

import zui.app.ActionDialog;

public class PhotoViewActivity extends BaseJavaActivity<ActivityPhotoViewBinding> {

    /**
     * Holds the system dark-mode state read at creation; onDestroy writes it back as the
     * delegate's local night mode, replacing the MODE_NIGHT_YES that onCreate may have forced.
     */
    private boolean isDarkMode;
    private PermissionLauncher permissionLauncher = new PermissionLauncher(this);

    private PhotoViewAttacher mPhotoViewAttacher;

    private ImageView mImageView;

    /**
     * The same path is used twice: to decode the preview and as the source passed to
     * ImageEditHelper.saveImage.
     */
    private String mPath;

    @Override
    public void initData() {
        
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isDarkMode = Utils.getSystemDarkModeStatus(this);
        // This runs before super.onCreate, so the base class creates the screen with the
        // lock-screen flags and forced night mode already in place.
        if(FloatingViewUtils.isEditActivity){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            if(DeviceUtils.isNightMode()){
                getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setNavigationBar(R.color.photo_view_activity_main_color);
        setDarkNavigationIcon(false);
        setDarkStatusIcon(true);

        mImageView = binding.ivImage;
        mImageView.setClickable(true);

        mPath = getIntent().getStringExtra("photo_path");
        // The bitmap is set before the attacher is created, so the attacher starts from the loaded
        // drawable.
        setPreviewImage(mPath);
        setupPhotoAttacher();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupPhotoAttacher() {
        mPhotoViewAttacher = new PhotoViewAttacher(mImageView);
        // Any single tap closes the viewer, with no enter animation and center_zoom_out as the
        // exit animation.
        mPhotoViewAttacher.setOnViewTapListener((view, x, y) -> {
            finish();
            overridePendingTransition(0, R.anim.center_zoom_out);
        });
        // Returning true consumes the long press, so it does not also count as a click.
        mPhotoViewAttacher.setOnLongClickListener(view -> {
            showSaveDialog();
            return true;
        });
    }

    private void showSaveDialog() {
        // Stops the dialog from being shown while the activity is already closing.
        if (isFinishing()) {
            return;
        }
        final ActionDialog.Builder builder = new ActionDialog.Builder(this);
        builder.setOptionItems(new String[]{getString(R.string.save_share_photo)}, (dialog, position) -> {
            if (position == 0) {
                // If permissions are already held, the save runs at once. Otherwise the launcher
                // asks for them and the callback repeats the same storage check. If any permission
                // is refused, nothing is saved and no message is shown.
                if (PermissionLauncher.Companion.isPermissionsGranted(this, PermissionLauncher.Companion.getPermissionsImage())) {
                    if (DeviceUtils.isExternalStorageDirectoryOutSd(this)) {
                        Toast.makeText(this, R.string.save_outsd_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        ImageEditHelper.saveImage(this, mPath, mImageView);
                    }
                } else {
                    permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), o -> {
                        if (o.isGrantedAll()) {
                            if (DeviceUtils.isExternalStorageDirectoryOutSd(this)) {
                                Toast.makeText(this, R.string.save_outsd_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                ImageEditHelper.saveImage(this, mPath, mImageView);
                            }
                        }
                    });
                }
            }
        }).setNegativeButton(R.string.cancel, null);

        ActionDialog actionDialog = builder.create();
        // Phones show the dialog at the bottom of the screen; other devices show it centered.
        if (DeviceUtils.isPhone()) {
            actionDialog.getWindow().setGravity(Gravity.BOTTOM);
        } else {
            actionDialog.getWindow().setGravity(Gravity.CENTER);
        }
        actionDialog.show();
    }

    @Override
    public void onBackPressed() {
        // This is also reached from setPreviewImage when the file cannot be opened, so a missing
        // file closes the viewer with the same zoom-out exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.center_zoom_out);
    }

    // 点击返回键时
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the exit animation is set here; the key event still goes to the superclass, which
        // handles the back action itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            overridePendingTransition(0, R.anim.center_zoom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPhotoViewAttacher.cleanup();
        getDelegate().setLocalNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Decoding is tried in two steps: first ImageUtils, bounded by the screen width, then, if that
     * returns null, ImageResizer through a file descriptor, bounded by both width and height. If
     * the window manager or display is missing, no image is set at all.
     */
    private void setPreviewImage(String path) {
        FileInputStream fis = null;
        try {
            Bitmap bmp = null;

            WindowManager wm = getWindowManager();
            if (wm == null) {
                Logger.e("windowManager is null");
                return;
            }
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                Logger.e("defaultDisplay is null");
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            bmp = ImageUtils.decodeSampledBitmapFromUri(this,
                    Uri.fromFile(FileHelper.getFileByPath(path)),
                    metrics.widthPixels, false);
            if (bmp != null) {
                // Integer division truncates to whole megabytes: a 1080×1920 ARGB_8888 bitmap uses
                // 8,294,400 bytes and is logged as 7MB.
                Logger.d("getPreview :: image size = " + bmp.getByteCount() / (1024 * 1024)
                        + "MB");
                Logger.d("getPreview :: image Allocation size = " + bmp.getAllocationByteCount() / (1024 * 1024)
                        + "MB");
            } else {
                Logger.i("getPreview :: image bmp is null");
                // The stream is opened only on the fallback path. It is closed here after
                // decoding, and closeQuietly in finally also closes it if decoding throws.
                fis = new FileInputStream(path);
                FileDescriptor fd = fis.getFD();
                bmp = ImageResizer.decodeBitmapFromFileDescriptorForWidth(path, fd,
                        metrics.widthPixels, metrics.heightPixels, false);
                fis.close();
            }

            mImageView.setImageBitmap(bmp);
        } catch (FileNotFoundException e) {
            // A missing file ends the screen; other IO errors are only printed and leave the image
            // view empty.
            onBackPressed();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Hides the status bar through both the window fullscreen flag and the decor view's system UI
     * flags, and lays content out as if the bars were absent.
     */
    public void hideStatusBar() {
        final Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = win.getDecorView();
        if(decorView != null){
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp = win.getAttributes();
        // The display-cutout field exists only from API 28. On those versions the content may also
        // draw into the short-edge cutout, and the navigation bar is hidden in immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            lp.layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        win.setAttributes(lp);
    }


}
