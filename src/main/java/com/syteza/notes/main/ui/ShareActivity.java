/*
 * Loads one note by the id passed in the launching intent, renders each graffiti part of it to an
 * image one part at a time through the drawing engine, then lays the note out in the share view,
 * whose enclosing layout is later drawn into a bitmap. The note observer starts the graffiti
 * chain, the chain's callback releases each finished part and opens the next, and refreshLayout
 * ends it. Bottom-bar taps either cache the bitmap once as a shared file and hand its Uri to a
 * share scene, or save it to the gallery. Both run as background runnables that share the isSaving
 * flag and send their toasts through a main-looper Handler.
 */
package com.syteza.notes.main.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.Constants;
import com.syteza.notes.main.common.share.ShareMethodFactory;
import com.syteza.notes.main.common.share.scene.Scene;
import com.syteza.notes.main.converter.ConvertContract;
import com.syteza.notes.main.databinding.ActivityShareBinding;
import com.syteza.notes.main.sdk.EngineImplProxy;
import com.syteza.notes.main.sdk.LenovoEngineImpl;
import com.syteza.notes.main.ui.viewmodel.GraffitiViewUtil;
import com.syteza.notes.main.ui.viewmodel.ShareViewModel;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.main.utils.CoroutinesHelper;
import com.syteza.notes.main.utils.ImageUtils;
import com.syteza.notes.main.utils.Utils;
import com.syteza.notes.main.widget.ShareView;
import com.syteza.notes.main.widget.tuya.SdkCustomView;
import com.syteza.notes.utils.DeviceUtils;
import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.PermissionLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dagger.hilt.android.AndroidEntryPoint;
import zui.app.ProgressDialogX;

/**
 * Renders a note, including its graffiti parts, as one image
 * that can be saved to the gallery or shared to other applications.
 */
@AndroidEntryPoint
public class ShareActivity extends Hilt_ShareActivity<ActivityShareBinding> implements View.OnClickListener {
    private final static String TAG = ShareActivity.class.getName();
    private LinearLayout mShareLayout;

    /**
     * Set while a save or share runnable is writing a bitmap; a second runnable that finds it set
     * only shows a busy toast.
     */
    private boolean isSaving = false;
    /**
     * Minimum gap in milliseconds between two handled clicks; onClick compares it with
     * mLastClickTime.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime = 0;

    /**
     * Uri of the bitmap already cached for sharing; once set, later shares reuse it without
     * redrawing, and onNewIntent clears it for the new note.
     */
    private Uri mSharedFile = null;

    private ShareViewModel shareViewModel;
    private GraffitiViewUtil mGraffitiViewUtil;
    private EngineImplProxy engineImplProxy;

    private ShareView mShareView;

    private ImageView moments;
    private ImageView QQ;
    private ImageView weChat;
    private ImageView weiBo;
    /**
     * Becomes true only after every graffiti part has been saved; it gates the relayout after a
     * night-mode change.
     */
    private boolean isLoaded;
    private Note mNote;
    /**
     * Last screenLayout seen in onConfigurationChanged; it starts at 0, so the first change
     * reporting any nonzero layout triggers a relayout.
     */
    private int currentScreenLayout;
    private TextView shareFrom;
    private static final int SHOW_TOAST = 1;
    private boolean mModeNight;
    private ProgressDialogX mProgressDialogX;
    /**
     * Set when back is pressed while the loading dialog shows; the graffiti chain checks it after
     * the current part finishes and stops there.
     */
    private boolean isCancelGraffiti;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_TOAST:
                    Utils.showToast(ShareActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i( "onCreate");
        super.onCreate(savedInstanceState);
        setDarkStatusIcon(true);
        setStatusBarBg(R.color.setting_title_bar_color);
        setNavigationBar(R.color.main_activity_bg);
        // Image permissions are requested without blocking; loading starts at once, and
        // permissionCallBack closes the screen if any permission is refused.
        if(!PermissionLauncher.Companion.isPermissionsGranted(this, PermissionLauncher.Companion.getPermissionsImage())){
            permissionLauncher.launch(PermissionLauncher.Companion.getPermissionsImage(), permissionCallBack);
        }
        initData();
        initListener();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        Logger.d( "onNewIntent");
        initData();
        mSharedFile = null;
    }

    @Override
    public void initViews() {
        moments = binding.sharePhotoBottomBar.moments;
        weiBo = binding.sharePhotoBottomBar.weibo;
        weChat = binding.sharePhotoBottomBar.wechat;
        QQ = binding.sharePhotoBottomBar.qq;
        mShareView = binding.shareView;
        mShareLayout = binding.shareLayout;
        shareFrom = binding.shareSlogan;
    }

    @Override
    public void initData() {

        // A new dialog is built on every initData call, including from onNewIntent, so the
        // back-key handling below always refers to the current one.
        mProgressDialogX = new ProgressDialogX(this);
        mProgressDialogX.setMessage(R.string.loading);
        mProgressDialogX.setCanceledOnTouchOutside(false);
        mProgressDialogX.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed only while the dialog shows, which keeps the dialog open and
                // marks the graffiti chain for cancelling instead.
                isCancelGraffiti = mProgressDialogX != null && mProgressDialogX.isShowing();
                Logger.w("back pressed, isShowing: " + isCancelGraffiti);
                return isCancelGraffiti;
            }
            return false;
        });

        if (DeviceUtils.isRegionRow()) {
            binding.shareSlogan.setText(getString(R.string.from_notepad));
        }
        mGraffitiViewUtil = new GraffitiViewUtil();
        mModeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        shareViewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        // The extra is read as a long and narrowed to int; a missing extra gives -1.
        int id = (int)getIntent().getLongExtra("share_data",-1);
        shareViewModel.queryNoteById(id);
        shareViewModel.getNoteInfoLD().observe(this, new Observer<Note>() {
            @Override
            public void onChanged(Note note) {
                // A null note closes the screen, and a re-emitted identical instance is ignored so
                // its graffiti parts are not rendered a second time.
                if (null == note) {
                    Logger.e( "get note info null. id " + id);
                    finish();
                    return;
                }
                if (mNote == note) {
                    return;
                }
                mNote = note;
                saveCanvasAndRefreshLayout(note);
            }
        });

    }
    /* 初始化监听器 */
    private void initListener() {
        binding.sharePhotoBottomBar.more.setOnClickListener(this);
        binding.sharePhotoSave.setOnClickListener(this);
        binding.exitSharePhoto.setOnClickListener(this);
        if (Utils.isPackageInstalled(this,"com.tencent.mm")) {
            if (Utils.getPkgInfo(this ,"com.tencent.mm") == null){
                Logger.e("com.tencent.mm is null");
                return;
            }
            weChat.setVisibility(View.VISIBLE);
            weChat.setOnClickListener(this);
            moments.setVisibility(View.VISIBLE);
            moments.setOnClickListener(this);
        }
        if (Utils.isPackageInstalled(this, "com.sina.weibo")) {
            if (Utils.getPkgInfo(this ,"com.sina.weibo") == null){
                Logger.e("com.sina.weibo is null");
                return;
            }
            weiBo.setVisibility(View.VISIBLE);
            weiBo.setOnClickListener(this);
        }
        if (Utils.isPackageInstalled(this,"com.tencent.mobileqq")) {
            if (Utils.getPkgInfo(this ,"com.tencent.mobileqq") == null){
                Logger.e("com.tencent.mobileqq is null");
                return;
            }
            QQ.setVisibility(View.VISIBLE);
            QQ.setOnClickListener(this);
        }
    }

    /**
     * The engine needs the note package loaded and the drawing view attached before
     * saveCanvasByNote opens parts through it; the cancel flag is cleared so an earlier back press
     * does not stop this note's chain.
     */
    private void saveCanvasAndRefreshLayout(Note note) {
        Logger.i("changeDir imgFolder-ContentId: " + note.getImgFolder());
        LenovoEngineImpl lenovoEngine = new LenovoEngineImpl(this);
        engineImplProxy = new EngineImplProxy();
        engineImplProxy.setEngine(lenovoEngine);
        engineImplProxy.initValue(binding.sdkCustomView);

        binding.sdkCustomView.setEngine(engineImplProxy);
        engineImplProxy.createPackage(note);
        engineImplProxy.deleteViews(null);
        List<SdkCustomView> vlist = new ArrayList<>();
        vlist.add(binding.sdkCustomView);
        engineImplProxy.addViews(vlist);
        isCancelGraffiti = false;
        saveCanvasByNote(note);
    }

    private void saveCanvasByNote(Note note) {
        if (note == null) {
            Logger.d( "note is null");
            return;
        }
        if (mGraffitiViewUtil == null) {
            Logger.d( "mGraffitiViewUtil is null");
            return;
        }
        Logger.d( "note data = " + note.getData());
        // Graffiti entry names are collected in array order; a JSONException, including one from
        // an entry without a type, ends the scan, and the names found before it are still saved.
        List<String> partIdsList = new ArrayList<String>();
        try {
            JSONArray data = new JSONArray(note.getData());
            for (int i = 0; i < data.length(); i++) {
                Object obj = data.get(i);
                if (obj instanceof JSONObject) {
                    JSONObject jObject = (JSONObject) obj;
                    int type = jObject.getInt("type");
                    // type 4 marks a graffiti part
                    if (type == ConvertContract.TYPE_GRAFFITI) {
                        String partId = jObject.getString("name");
                        partIdsList.add(partId);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(e.getMessage());
        }

        // graffiti parts are saved one after another; each saved position triggers the next one
        if (partIdsList.size() > 0) {
            showProgressDialogX();
            // The observer receives positions emitted by the util after each part; only part 0 is
            // started here, and every later part is started from the callback.
            mGraffitiViewUtil.getSaveCanvasData().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    saveGraffitiCanvasCallback(note.getImgFolder(),partIdsList,mGraffitiViewUtil,integer );
                }
            });
            saveGraffitiCanvas(mGraffitiViewUtil,note.getImgFolder(), partIdsList.get(0),0);
        } else {
            refreshLayout();
        }
    }

    private void saveGraffitiCanvasCallback(String imgFolder, List<String> partIdsList, GraffitiViewUtil graffitiViewUtil, Integer position) {
        // The emitted value is treated as the index of the next part, so position - 1 is the part
        // just written and is released first; with three parts, 1 releases part 0 and saves part
        // 1, 2 releases part 1 and saves part 2, and 3 releases part 2 and ends the chain.
        if ((position - 1) >= 0 && (position - 1) < partIdsList.size()) {
            String partId = partIdsList.get(position - 1);
            Logger.d( "need release part: " + partId + " position = " + (position - 1));
            engineImplProxy.releaseOpenedPart(partId);
        }

        // An error or a back press stops the chain early; the note is still laid out with the
        // parts saved so far, and isLoaded stays false.
        if (position == Constants.CANVAS_SAVE_ERROR  || isCancelGraffiti) {
            refreshLayout();
        } else {
            if (partIdsList.size() > position) {
                saveGraffitiCanvas(graffitiViewUtil,imgFolder,partIdsList.get(position),position);
            } else {
                isLoaded = true;
                Logger.d(" all canvas saved");
                refreshLayout();
            }
        }
    }

    /**
     * Only this one part is opened in the engine before the util draws it into imgFolder; the
     * util's emitted position then drives saveGraffitiCanvasCallback.
     */
    private void saveGraffitiCanvas(GraffitiViewUtil graffitiViewUtil,String imgFolder, String s, int position) {
        List<String> partids = new ArrayList<>();
        partids.add(s);
        engineImplProxy.openPart(partids);
        graffitiViewUtil.saveGraffitiCanvas(binding.sdkCustomView, engineImplProxy, imgFolder, s, position);
    }

    private void refreshLayout() {
        // Every path out of the graffiti chain ends here, so this is where the loading dialog
        // closes.
        dismissProgressDialogX();
        if (mNote != null) {
            // Posting waits for a layout pass so the measured width is real; a 1080-pixel view
            // with 48 pixels of padding on each side gives the content a width of 984.
            mShareView.post(() -> {
                int width = mShareView.getMeasuredWidth() - mShareView.getPaddingStart() - mShareView.getPaddingEnd();
                mShareView.setData(mNote.getTitle(),mNote.getData(),width);
            });
        }

    }

    private void dismissProgressDialogX() {
        if (mProgressDialogX != null && mProgressDialogX.isShowing()) {
            mProgressDialogX.dismiss();
        }
    }

    private void showProgressDialogX() {
        if (mProgressDialogX != null) {
            mProgressDialogX.show();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isModeNight = DeviceUtils.isModeNight(ApplicationContext.context);
        if (mModeNight != isModeNight) {
            setDarkModeOrBrightMode();
        }
        mModeNight = isModeNight;

        // A change in screen size or orientation alters the available width, so the note is laid
        // out again.
        if (currentScreenLayout != newConfig.screenLayout) {
            Logger.i("currentScreenLayout: " + currentScreenLayout + "; newScreenLayout: " + newConfig.screenLayout);
            refreshLayout();
            currentScreenLayout = newConfig.screenLayout;
        }
    }

    private void setDarkModeOrBrightMode() {
        // Colors are read again from application resources under the new configuration and
        // reapplied to every themed view, because the existing views keep their old colors.
        binding.shareActivityLayout.setBackgroundColor(getAppResources().getColor(R.color.share_photo_bg));
        binding.titleLayout.setBackgroundColor(getAppResources().getColor(R.color.setting_title_bar_color));
        binding.exitSharePhoto.setImageDrawable(getAppResources().getDrawable(R.drawable.cancel_share));
        binding.sharePhotoTitle.setTextColor(getAppResources().getColor(R.color.title_text_black_color));
        binding.sharePhotoSave.setTextColor(getAppResources().getColor(R.color.btn_edit_activity_finish));
        // setVerticalScrollbarThumbDrawable exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.shareScrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(getAppResources().getColor(R.color.scroll_bar_color)));
        }
        binding.shareLayout.setBackground(getAppResources().getDrawable(R.drawable.cow_bg));
        binding.shareView.setBackground(getAppResources().getDrawable(R.drawable.frame_share));
        binding.shareSlogan.setTextColor(getAppResources().getColor(R.color.share_photo_slogan_color));
        binding.sharePhotoBottomBar.shareBgLineView.setBackgroundColor(getAppResources().getColor(R.color.share_bg_line));
        binding.sharePhotoBottomBar.more.setImageDrawable(getAppResources().getDrawable(R.drawable.icon_more));
        binding.sharePhotoBottomBar.getRoot().setBackgroundColor(getAppResources().getColor(R.color.share_bg_c));
        boolean isDarkmode = Utils.getSystemDarkModeStatus(this);
        setStatusBarBg(R.color.edit_activity_background);
        setDarkStatusIcon(!isDarkmode);
        mShareView.setTitleTextColor(getAppResources().getColor(R.color.share_text_color));
        // Before the graffiti chain has completed, no relayout is started here; the chain's own
        // refreshLayout call lays the note out.
        if (isLoaded) {
            refreshLayout();
        }
    }

    private Resources getAppResources() {
        return getApplication().getResources();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_push_out);
    }

    @Override
    public void onClick(View v) {
        // Clicks closer together than one second are dropped: a click at 5000 ms is handled, one
        // at 5600 ms is ignored, and one at 6100 ms is handled again.
        if (System.currentTimeMillis() - mLastClickTime < FAST_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = System.currentTimeMillis();

        // Analytics record the tapped target: direct share targets map the package name to the
        // scene type, save uses type 1 and the full chooser type 2; exit sends the event with an
        // empty map.
        HashMap<String, String> bigDataMap = new HashMap<>();
        int id = v.getId();
        if (id == R.id.exit_share_photo) {
            finish();
            overridePendingTransition(0, R.anim.activity_push_out);
        } else if (id == R.id.moments) {
            Logger.v( "share to moments now");
            bigDataMap.put(getPackageName(), String.valueOf(Scene.Type.MOMENTS));
            shareTo(ShareMethodFactory.getShareMethodWithType(this, Scene.Type.MOMENTS));
        } else if (id == R.id.more) {
            Logger.v( "share to more now");
            bigDataMap.put("type","2");
            shareTo(ShareMethodFactory.getShareMethodWithType(this, Scene.Type.ALL));
        } else if (id == R.id.qq) {
            Logger.v( "share to qq now");
            bigDataMap.put(getPackageName(), String.valueOf(Scene.Type.QQ));
            shareTo(ShareMethodFactory.getShareMethodWithType(this, Scene.Type.QQ));
        } else if (id == R.id.share_photo_save) {
            Logger.v( "save to photo now");
            bigDataMap.put("type","1");
            // The layout is drawn into a bitmap on this thread before the activity finishes; the
            // gallery write then continues in the background, and its toast is posted through
            // mHandler.
            saveToSdCard(getBitmap(mShareLayout));
            finish();
            overridePendingTransition(0, R.anim.activity_push_out);
        } else if (id == R.id.wechat) {
            Logger.v( "share to wechat now");
            bigDataMap.put(getPackageName(), String.valueOf(Scene.Type.WECHAT));
            shareTo(ShareMethodFactory.getShareMethodWithType(this, Scene.Type.WECHAT));
        } else if (id == R.id.weibo) {
            Logger.v( "share to weibo now");
            bigDataMap.put(getPackageName(), String.valueOf(Scene.Type.WEIBO));
            shareTo(ShareMethodFactory.getShareMethodWithType(this, Scene.Type.WEIBO));
        }
        UeAnalyze.getInstance().onAppEvent("ZNO129",bigDataMap);
        Logger.d( "notesBigData zno129 sharePage: " + bigDataMap);
    }

    private Bitmap getBitmap(View view) {
        Bitmap bm = null;
        try {
            // The bitmap matches the view's current size; a view not yet laid out has zero size,
            // which makes createBitmap throw, so null is returned.
            bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            view.draw(canvas);
        } catch (Exception e) {
            Logger.e( "get bitmap error!!! "+e.getMessage());
            return null;
        }

        return bm;
    }

    private void saveToSdCard(Bitmap bm) {
        HashMap<String, String> bigDataMap = new HashMap<>();
        // When the check reports storage outside the SD card, nothing is written and status 2 is
        // logged; status 1 only means the save was launched, not that it succeeded.
        if (com.syteza.notes.main.utils.DeviceUtils.isExternalStorageDirectoryOutSd(this)) {
            Toast.makeText(ShareActivity.this, R.string.save_outsd_failed, Toast.LENGTH_SHORT).show();
            bigDataMap.put("status","2");
        } else {
            CoroutinesHelper.INSTANCE.launch(new SaveImage(bm));
            bigDataMap.put("status","1");
        }

        UeAnalyze.getInstance().onAppEvent("ZNO130",bigDataMap);
        Logger.d( "notesBigData zno130 savePic: " + bigDataMap);
    }

    private void shareTo(Scene share) {
        CoroutinesHelper.INSTANCE.launch(new ShareImage(share));
    }

    public class ShareImage implements Runnable {

        private Bitmap bitmap;
        private Scene scene;

        /**
         * The bitmap is drawn when the task is built, before it is handed to CoroutinesHelper, and
         * only when no cached file exists yet.
         */
        ShareImage(Scene scene) {
            if (mSharedFile == null) {
                this.bitmap = getBitmap(mShareLayout);
            }
            this.scene = scene;
        }

        @Override
        public void run() {
            // A cached Uri is shared straight away, so repeated shares of the same note skip both
            // drawing and writing.
            if (mSharedFile != null) {
                scene.share(mSharedFile, getResources().getString(R.string.share_dialog_title));
            } else {
                if (isSaving) {
                    showToast(getString(R.string.task_is_running_toast));
                } else {
                    isSaving = true;
                    // The bitmap is written to an app cache file, and the resulting Uri is kept
                    // for later shares; on failure mSharedFile stays null, so the next tap tries
                    // again.
                    mSharedFile = ImageUtils.saveCachedBitmap(ShareActivity.this, bitmap);
                    if (mSharedFile == null) {
                        showToast(getString(R.string.share_failed));
                    } else {
                        Logger.d("ShareImage:: shared file: " + mSharedFile);
                        //share to third part application
                        scene.share(mSharedFile, getResources().getString(R.string.share_dialog_title));
                    }
                    isSaving = false;
                }

            }
        }
    }

    public class SaveImage implements Runnable {
        private Bitmap bitmap;

        SaveImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Saving is refused while a share or another save is writing, and the user is told the
            // task is still running.
            if (isSaving) {
                showToast(getString(R.string.task_is_running_toast));
                return;
            }
            isSaving = true;

            Uri uri = ImageUtils.savePhotoBitmap(ShareActivity.this, bitmap);
            if (uri != null) {
                Logger.i("save Image success!");
                // The success text names the folder by replacing Notes with the DCIM path, so the
                // user sees where the image went.
                showToast(getString(R.string.already_save_success).replace("Notes", Environment.DIRECTORY_DCIM + "/Notes"));
            } else {
                showToast(getString(R.string.save_failed));
            }
            isSaving = false;
        }

    }

    private void showToast(String message) {
        if (mHandler != null) {
            // The message travels as the Message object so handleMessage can show it on the main
            // looper.
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_TOAST, message));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy");
        // Closing the dialog here keeps it from outliving the activity when the screen closes
        // during the graffiti chain.
        dismissProgressDialogX();
    }

    private PermissionLauncher permissionLauncher = new PermissionLauncher(this);
    private final ActivityResultCallback<PermissionLauncher.Result> permissionCallBack = result -> {
        // Any refused image permission closes the screen after a toast, since the note image could
        // be neither saved nor shared.
        if(!result.isGrantedAll()) {
            showToast(getString(R.string.pls_open_permission));
            finish();
        }
    };
}
