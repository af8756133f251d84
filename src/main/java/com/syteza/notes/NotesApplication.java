/*
 * Application entry point that sets up the app's shared services once per process. Hilt injects
 * the account, data-sync and cloud-service fields inside super.onCreate(), so onCreate calls that
 * first and only then runs its steps in a fixed order: a static dark-mode flag, logging, routing,
 * analytics, account and sync, the Ted SDK, resource sync, and finally a broadcast receiver for
 * language-package status. onLowMemory stops resource sync and drops that receiver, and
 * onTerminate tears down routing, analytics and the cloud service.
 */
package com.syteza.notes;

import android.content.IntentFilter;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$main;
import com.alibaba.android.arouter.routes.ARouter$$Group$$settings;
import com.lenovo.api.stylusdraw.utils.DarkModeUtils;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.main.utils.TedSdkHelper;
import com.syteza.notes.resource.ResourceSyncManager;
import com.syteza.notes.resource.ResourceSyncReceiver;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;
import com.syteza.notes.utils.Logger;

import dagger.hilt.android.HiltAndroidApp;

import java.util.Objects;

import javax.inject.Inject;

@HiltAndroidApp
public class NotesApplication extends Hilt_NotesApplication {

    /**
     * Package-private rather than private so NotesApplication_MembersInjector, in the same
     * package, can assign it directly; it is null until super.onCreate() returns.
     */
    @Inject
    IAccount iAccount;
    @Inject
    IDataSync iDataSync;
    @Inject
    ICloudService iCloudService;

    /**
     * Set only by registerReceiver and cleared in onLowMemory; the null check there keeps a second
     * low-memory call from unregistering twice, which Android rejects with
     * IllegalArgumentException.
     */
    private ResourceSyncReceiver resourceSyncReceiver;

    @Override
    public void onCreate() {
        // Must stay first: the Hilt base class injects iAccount, iDataSync and iCloudService here,
        // and initSync below reads them.
        super.onCreate();

        DarkModeUtils.isDarkModeActive = true;
        Logger.v("onCreate::");
        initARouter();
        initUeAnalyze();
        initSync();
        TedSdkHelper.initTedSdk(this);
        // Resource sync starts unconditionally, even when initSync skipped account and sync setup.
        ResourceSyncManager.INSTANCE.start(this, -1, null);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("lenovo.intent.action.LANGUAGE_PACKAGE_STATUS");
        resourceSyncReceiver = new ResourceSyncReceiver();
        // Passing a permission means only senders holding it can deliver this action to the
        // receiver.
        registerReceiver(resourceSyncReceiver, filter, "com.lenovo.penservice.permission.LANGUAGE_CHANGED", null);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on a device these
        // teardown calls are not reached.
        super.onTerminate();
        ARouter.getInstance().destroy();
        UeAnalyze.getInstance().destroy();
        iCloudService.destroy(this);
    }

    private void initARouter() {
        // ARouter finds its route tables by scanning the dex files, which fails where there are none
        // (a JVM host): its own services (the interceptor that init looks up) are added before init,
        // the app's routes after.
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (ReflectiveOperationException e) {
            Logger.e("initARouter :: " + e.getMessage());
        }
        ARouter.init(this);
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$main());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$settings());
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The receiver is not registered again afterwards, so language-package broadcasts stop
        // reaching the app for the rest of the process.
        ResourceSyncManager.INSTANCE.stop();
        if (resourceSyncReceiver != null) {
            unregisterReceiver(resourceSyncReceiver);
            resourceSyncReceiver = null;
        }
    }

    private void initUeAnalyze() {
        UeAnalyze.init(this);
    }

    /**
     * 开关控制账号、同步
     */
    private void initSync() {
        LenovoIDApi.removeLog(true);
        // requireNonNull turns a null prefs instance into a NullPointerException that aborts
        // onCreate; when internet access is off, none of the three services is initialised.
        if (Objects.requireNonNull(CommonPrefsUtils.getInstance(this)).getInternetAccess()) {
            iAccount.init(this);
            iDataSync.init();
            iCloudService.init(this);
        }
    }

}
