/*
 * Base activity that sets up the window and layout, tints the system bars and can run a consent
 * and sync flow. onCreate calls ActivityUtils.prepare, sets up the window, inflates the subclass's
 * layout from getLayoutResId and then calls initView. A subclass can call showCtaPromptIfNeeded,
 * which shows a permission dialog while the stored CtaPrefs status is still 0. Agreeing stores
 * status 2 and, if no runtime permission request is needed, starts sync on a single worker thread.
 * That thread prepares the sync controller, posts the final attach step to the UI thread, and the
 * executor is shut down in onDestroy.
 */
package com.syteza.notes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import util.ActivityUtils;
import util.PermissionUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cta.CtaPrefs;

import common.Analytics;
import common.Logger;

import sync.SyncController;
import sync.SyncControllerProvider;
import sync.SyncTask;

import zui.app.MessageDialog;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created by initSync and used by onDestroy to stop sync work; it stays null until sync has
     * started.
     */
    private ExecutorService executor;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    /**
     * Runs on the UI thread, after prepare() has returned on the worker thread, and attaches this
     * activity to the controller.
     */
    private void finishSyncSetup(SyncTask syncTask, SyncController syncController) {
        syncTask.onReady(this);
        syncController.attach(this, true);
    }

    private void performSync() {
        // Runs on the executor thread: the initializer, controller and sync task all come from the
        // provider singleton and are set up before the controller is prepared.
        try {
            SyncControllerProvider providerObj = SyncControllerProvider.getInstance();

            providerObj.getInitializer().init(getApplicationContext());
            SyncController controller = providerObj.createController(this);
            SyncTask syncTask = providerObj.getSyncTask();

            syncTask.init(this);
            controller.prepare();

            // The attach step is posted to the UI thread, and start() below runs right away
            // without waiting for it.
            this.runOnUiThread(() -> {
                this.finishSyncSetup(syncTask, controller);
            });

            controller.start();
        } catch (Exception e) {
            // Any failure in the chain is logged by message only and not rethrown, so sync stops
            // silently on that thread.
            Logger.error(e.getMessage());
        }
    }

    /**
     * Records the consent event for analytics before the status is stored and sync may start.
     */
    private void onAgreeClicked(final CtaPrefs ctaPrefObj, DialogInterface dialog, int which) {
        Analytics.onCtaAgreed(getApplicationContext());
        acceptCta(ctaPrefObj);
    }

    private static void onDisagreeClicked(final CtaPrefs ctaPrefObj, DialogInterface dialog,
                                          int which) {
        // Status 1 marks a refusal; it is no longer 0, so showCtaPromptIfNeeded will not show the
        // dialog again.
        ctaPrefObj.setStatus(1);
    }

    private static boolean isBackKey(DialogInterface dialog, int keycode, KeyEvent event) {
        // Key code 4 is Android's back key; returning true consumes it, so back does not close the
        // dialog that is also set non-cancelable.
        return keycode == 4;
    }

    protected void acceptCta(final CtaPrefs ctaPrefObj) {
        Logger.info("acceptCta: ");
        // Status 2 marks consent and also stops the prompt from being shown again.
        ctaPrefObj.setStatus(2);

        // If runtime permissions are still needed, sync is not started here.
        if (!PermissionUtil.needsPermissionRequest(this)) {
            initSync();
        }
    }

    protected void initSync() {
        Logger.info("initSync");
        // A new single-thread executor is made on each call, and the sync work runs off the UI
        // thread.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
           this.performSync();
        });
    }

    protected void showPermissionDialog(final CtaPrefs ctaPrefObj) {
        Logger.info("permissionDialog: ");
        MessageDialog.Builder builder;

        // Type 3 dialog with one group (index 0) holding two icon-and-text items; it can only be
        // closed with a button.
        builder = new MessageDialog.Builder(this)
                .setMessageDialogType(3)
                .setTitle(R.string.permission_title)
                .addGroup(R.string.permission_group_1, 0)
                .setCancelable(false)
                .addPairedItem2Group(0,
                        getString(R.string.permission_group_1_title_1),
                        getString(R.string.permission_group_1_text_1),
                        ContextCompat.getDrawable(this, R.drawable.ic_mic))
                .addPairedItem2Group(0,
                        getString(R.string.permission_group_1_title_2),
                        getString(R.string.permission_group_1_text_2),
                        ContextCompat.getDrawable(this, R.drawable.ic_network));

        // Each button handler gets the same prefs instance, so the stored status is the outcome of
        // the button pressed.
        builder.setPositiveButton(R.string.permissionAgree,
                        (dialog, which) -> onAgreeClicked(ctaPrefObj, dialog, which));
        builder.setNegativeButton(R.string.permissionDisagree,
                        (dialog, which) -> onDisagreeClicked(ctaPrefObj, dialog, which));

        // Only the back key is consumed; other keys pass through.
        builder.setOnKeyListener((dialog, keycode, event) -> isBackKey(dialog, keycode, event));
        builder.show();
    }

    public void setLightStatusBar(boolean needLight) {
        // In night mode the light flag is always cleared, whatever the caller asked for.
        if (isNightMode(this)) {
            needLight = false;
        }

        View decor = this.getWindow().getDecorView();
        if (decor != null) {
            int uiVis = decor.getSystemUiVisibility();
            if (needLight) {
                // Only the light-status-bar bit is changed and the other flags are kept; e.g. a
                // value of 0 with needLight becomes just that flag.
                uiVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(uiVis);
        }
    }

    public void setLightNavigationBar(boolean needLight) {
        if (isNightMode(this)) {
            needLight = false;
        }

        View decor = this.getWindow().getDecorView();
        if (decor != null) {
            int uiVis = decor.getSystemUiVisibility();
            if (needLight) {
                // Same bit handling as the status bar, applied to the navigation-bar flag.
                uiVis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                uiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(uiVis);
        }
    }

    protected void applyStatusBarColor(int colorId) {
        // The color resource id is resolved through the activity's resources at call time.
        this.getWindow().setStatusBarColor(this.getResources().getColor(colorId));
    }

    protected void applyNavigationBarColor(int colorId) {
        this.getWindow().setNavigationBarColor(this.getResources().getColor(colorId));
        // Also turns on the light status bar (unless in night mode), so callers that want a dark
        // one must clear it afterwards.
        setLightStatusBar(true);
    }

    /**
     * Does nothing when ActivityUtils reports the prompt as disabled.
     */
    protected void showCtaPromptIfNeeded() {
        if (!ActivityUtils.isCtaDisabled()) {
            Logger.debug("showCtaPromptDialog: ");
            CtaPrefs ctaPrefsObj = CtaPrefs.getInstance(this);
            int ctaCode = ctaPrefsObj.getStatus();

            // Show consent dialog only if there is no last status
            if (ctaCode == 0) {
                showPermissionDialog(ctaPrefsObj);
            }
        }
    }

    public static boolean isNightMode(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Masks uiMode down to the night bits before comparing, since uiMode also holds the UI
        // type bits.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it acts before the fragment activity restores its
        // state.
        ActivityUtils.prepare(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this has to
        // stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (this instanceof PhotoViewActivity) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(getLayoutResId());
        if (!(this instanceof SearchActivity)) {
            // Every activity except SearchActivity drops the window background and relies on its
            // layout to fill the screen.
            getWindow().setBackgroundDrawable(null);
        }

        // Subclasses find their views here, after the layout is set.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // Interrupts a running sync task; it is skipped when sync never started.
            executor.shutdownNow();
        }
    }
}
