/*
 * Renders one note into a share view, captures the share layout as a bitmap, and either saves it
 * to the photo gallery or writes it to a share file that is handed to a platform ShareCallback.
 * onCreate requests storage permission and loads the note whose id comes in the "share_data"
 * extra. onResume closes the screen if permission is denied and no request is still pending. Save
 * and share work runs on background threads that check and set the shared `saving` flag, and their
 * results reach the user as toasts through a main-looper handler. The share file Uri is kept in
 * sharedUri so repeated shares reuse it; it is deleted when another note arrives through
 * onNewIntent or when the activity is destroyed.
 */
package com.syteza.notes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import b3.AppUtils;
import b3.FilePathUtils;
import b3.PermissionUtil;
import b3.PermissionUtils;
import b3.StorageUtils;

import com.syteza.notes.data.info.NoteInfo;
import com.syteza.notes.share.ShareTargetFactory;
import com.syteza.notes.widget.ShareView;

import i2.NoteRepository;
import r2.Analytics;
import r2.Logger;
import v2.ShareCallback;

import java.util.Arrays;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last click that was accepted; onClick drops any click that comes
     * within 400 ms of it.
     */
    private long lastClickTime = 0L;
    private LinearLayout shareLayout;
    private ShareView shareView;
    /**
     * Handler on the main looper so worker threads can show toasts; it reacts only to messages
     * with what == 1, whose obj is the toast text.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                AppUtils.showToast(ShareActivity.this, (String) msg.obj);
            }
        }
    };
    /**
     * True while a SaveImageTask or ShareImageTask is writing a file; a second task that finds it
     * set shows the "task is running" toast and returns without writing.
     */
    private boolean saving = false;
    /**
     * Uri of the image file written for sharing. Once set, later shares reuse it without capturing
     * again, until onNewIntent or onDestroy deletes the file.
     */
    private Uri sharedUri = null;
    /**
     * True while the permission request made in onCreate is still unanswered, so onResume does not
     * close the activity while the permission dialog is showing.
     */
    private boolean awaitingPermission = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. Any exception yields null;
     * for example, createBitmap throws when the view has not been laid out and its width or height
     * is 0.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap;

        try {
            int h = view.getHeight();
            bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
        } catch (Exception e) {
            Logger.error("get bitmap error!!! " + e.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    protected void initView() {
        // 分享的view初始化
        ImageView momentImg = findViewById(R.id.moments);
        ImageView weiboImg = findViewById(R.id.weibo);
        ImageView wechatImg = findViewById(R.id.wechat);
        ImageView qqImg = findViewById(R.id.qq);
        ImageView moreImg = findViewById(R.id.more);
        // The "more" icon is always clickable because it opens the general share target; the other
        // icons depend on the package checks below.
        moreImg.setOnClickListener(this);
        // Each platform icon is shown and given a listener only when its package is installed and
        // has a launch intent. Otherwise its visibility from the layout and its lack of a listener
        // stay as they are.
        if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            if (null == AppUtils.getLaunchIntent(this, "com.tencent.mm")) {
                Logger.error("com.tencent.mm is null");
            } else {
                wechatImg.setVisibility(View.VISIBLE);
                wechatImg.setOnClickListener(this);
                momentImg.setVisibility(View.VISIBLE);
                momentImg.setOnClickListener(this);
            }
        }
        if (AppUtils.isAppInstalled(this, "com.sina.weibo")) {
            if (null == AppUtils.getLaunchIntent(this, "com.sina.weibo")) {
                Logger.error("com.sina.weibo is null");
            } else {
                weiboImg.setVisibility(View.VISIBLE);
                weiboImg.setOnClickListener(this);
            }
        }
        if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            if (null == AppUtils.getLaunchIntent(this, "com.tencent.mobileqq")) {
                Logger.error("com.tencent.mobileqq is null");
            } else {
                qqImg.setVisibility(View.VISIBLE);
                qqImg.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_push_out);
    }

    @Override
    public void onClick(View view) {
        // Example: a click at t=1000 is accepted; a click at 1300 is dropped (300 < 400); a click
        // at 1450 is accepted (450 ≥ 400). Only accepted clicks update lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 400) {
            // 忽略此次点击
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int id = view.getId();
        if (id == R.id.exit_share_photo) {
            this.finish();
            overridePendingTransition(0, R.anim.activity_push_out);
        } else if (id == R.id.share_photo_save) {
            Logger.debug("save to photo now");
            // The capture runs here on the UI thread; only the file write moves to a worker
            // thread.
            saveBitmapToPhoto(captureView(shareLayout));
            Analytics.logEvent("SHARE", "pic_save");
        } else if (id == R.id.moments) {
            Logger.debug("share to moments now");
            // The factory maps the platform to a ShareCallback; shareVia does the capture and file
            // work and then calls it with the file Uri.
            shareVia(ShareTargetFactory.create(this, ShareCallback.SharePlatform.MOMENTS));
            Analytics.logEvent("SHARE", "pic_moment");
        } else if (id == R.id.wechat) {
            Logger.debug("share to wechat now");
            shareVia(ShareTargetFactory.create(this, ShareCallback.SharePlatform.WECHAT));
            Analytics.logEvent("SHARE", "pic_wechat");
        } else if (id == R.id.weibo) {
            Logger.debug("share to weibo now");
            shareVia(ShareTargetFactory.create(this, ShareCallback.SharePlatform.WEIBO));
            Analytics.logEvent("SHARE", "pic_weibo");
        } else if (id == R.id.qq) {
            Logger.debug("share to qq now");
            shareVia(ShareTargetFactory.create(this, ShareCallback.SharePlatform.QQ));
            Analytics.logEvent("SHARE", "pic_QQ");
        } else if (id == R.id.more) {
            Logger.debug("share to more now");
            // The general share target logs no analytics event, unlike the named platforms.
            shareVia(ShareTargetFactory.create(this, ShareCallback.SharePlatform.ALL));
        }
    }

    /**
     * The width passed to setContent is the content width, that is the measured width minus the
     * start and end padding (for example 1080 − 48 − 48 = 984). It is only meaningful after
     * layout, so onCreate posts this call.
     */
    private void setupShareView(NoteInfo note) {
        shareView.setContent(note.content, note.updateTime, shareView.getMeasuredWidth() - shareView.getPaddingStart() - shareView.getPaddingEnd());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        super.onCreate(savedInstanceState);
        setLightNavigationBar(true);
        applyStatusBarColor(R.color.setting_title_bar_color);
        applyNavigationBarColor(R.color.share_navigation_color);
        // Recorded before the request is made, so onResume can tell a pending dialog apart from a
        // refusal.
        awaitingPermission = checkSelfPermission(PermissionUtils.getStoragePermission()) != PackageManager.PERMISSION_GRANTED;
        PermissionUtil.requestStoragePermission(this);

        // Note id from the "share_data" extra, or -1 when the extra is absent; a null lookup
        // closes the activity.
        int note_id = getIntent().getIntExtra("share_data", -1);
        NoteInfo note = NoteRepository.getInstance().getNote(note_id);
        if (note == null) {
            Logger.error("get note info null. id " + note_id);
            // 未查询到数据
            finish();
            return;
        }

        shareView = findViewById(R.id.share_view);
        // Posted so it runs after shareView has been measured; called directly here, it would read
        // a measured width of 0.
        shareView.post(() -> setupShareView(note));
        shareLayout = findViewById(R.id.share_layout);
        findViewById(R.id.share_photo_save).setOnClickListener(this);
        findViewById(R.id.exit_share_photo).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the cached share file; a failed delete is only logged.
        if (sharedUri != null && !AppUtils.deleteFile(this, sharedUri)) {
            Logger.error("Error: fail to delete file: " + this.sharedUri);
        }
        Logger.info("onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("onNewIntent");
        int note_id = intent.getIntExtra("share_data", -1);
        NoteInfo note = NoteRepository.getInstance().getNote(note_id);
        if (note == null) {
            Logger.error("get note info null. id " + note_id);
            // 未查询到数据
            finish();
            return;
        }

        // Shows the new note's content, then drops the share file made from the old note; clearing
        // sharedUri makes the next share capture again.
        shareView.post(() -> refreshShareView(note));
        if (sharedUri != null && !AppUtils.deleteFile(this, sharedUri)) {
            Logger.error("Error: fail to delete file: " + this.sharedUri);
        }
        sharedUri = null;
    }

    private void refreshShareView(NoteInfo note) {
        shareView.setContent(note.content, note.updateTime, shareView.getMeasuredWidth() - shareView.getPaddingStart() - shareView.getPaddingEnd());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result clears the pending flag so the next onResume performs its check; the branch
        // below only logs.
        awaitingPermission = false;
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.debug("grantResults:" + Arrays.toString(grantResults));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.verbose("onResume");
        // Closes the activity when storage permission is denied and no request is pending, for
        // example after the user refused the dialog or revoked the permission in settings.
        if (!awaitingPermission && checkSelfPermission(PermissionUtils.getStoragePermission()) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.showToast(this, getString(R.string.pls_open_permission));
            finish();
        }
    }

    private void saveBitmapToPhoto(Bitmap bitmap) {
        // When storage is unavailable, the failure is reported at once on the UI thread and no
        // thread is started.
        if (StorageUtils.isStorageUnavailable(this)) {
            Toast.makeText(this, R.string.save_outsd_failed, Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new SaveImageTask(bitmap)).start();
        }
    }

    private void shareVia(ShareCallback callback) {
        new Thread(new ShareImageTask(callback)).start();
    }

    /**
     * The constructor runs on the UI thread inside shareVia, so the view capture happens there;
     * run() executes on the worker thread. The capture is only made when no share file exists yet.
     */
    private class ShareImageTask implements Runnable {
        private final ShareCallback callback;
        private Bitmap bitmap;

        ShareImageTask(ShareCallback callback) {
            if (sharedUri == null) {
                bitmap = captureView(shareLayout);
            }
            this.callback = callback;
        }

        @Override
        public void run() {
            if (sharedUri != null) {
                // File already prepared, share it directly
                callback.onShared(sharedUri);
                return;
            }
            if (saving) {
                showMessage(getString(R.string.task_is_running_toast));
                return;
            }

            saving = true;
            // A null result means the write failed; sharedUri stays null, so the next share tries
            // again.
            sharedUri = FilePathUtils.saveBitmapForShare(ShareActivity.this, bitmap);
            if (sharedUri == null) {
                showMessage(getString(R.string.share_failed));
            } else {
                Logger.info("ShareImage:: shared file: " + sharedUri);
                callback.onShared(sharedUri);
            }
            // Cleared after either outcome so that later save or share tasks can run.
            saving = false;
        }
    }

    /**
     * Writes an already captured bitmap to the gallery on a worker thread and reports success or
     * failure by toast.
     */
    private class SaveImageTask implements Runnable {
        private final Bitmap bitmap;

        SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (saving) {
                showMessage(getString(R.string.task_is_running_toast));
                return;
            }

            saving = true;
            if (FilePathUtils.saveBitmap(ShareActivity.this, this.bitmap) != null) {
                Logger.debug("save Image success!");
                // The success text has "Notes" replaced by the DCIM folder path, so "Notes"
                // becomes "DCIM/Notes".
                showMessage(getString(R.string.save_success).replace("Notes", Environment.DIRECTORY_DCIM + "/Notes"));
            } else {
                showMessage(getString(R.string.save_failed));
            }
            saving = false;
        }
    }

    /**
     * Wraps msg in a message with what == 1 and sends it to the main-looper handler, which is how
     * worker threads show a toast.
     */
    private void showMessage(String msg) {
        if (handler == null) return;
        Message message = handler.obtainMessage(1, msg);
        handler.sendMessage(message);
    }
}
