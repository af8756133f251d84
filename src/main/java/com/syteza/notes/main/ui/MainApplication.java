package com.syteza.notes.main.ui;

import android.app.Application;
import android.content.Context;

import com.evtatec.iink.Engine;
import com.lenovo.api.stylusdraw.DoodleConfiguration;
import com.syteza.notes.main.utils.ApplicationContext;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.backup.ICloudService;
import com.syteza.notes.sync.cloud.IDataSync;

import javax.inject.Inject;

/**
 * The application's base (NotesApplication → Hilt_NotesApplication → MainApplication): holds the
 * running instance, the application context and the ink engine.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private static Engine engine;

    @Inject
    public IAccount account;
    @Inject
    public IDataSync dataSync;
    @Inject
    public ICloudService cloudService;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * The ink engine, created once on first use. The app holds no certificate bytes, so it passes
     * an empty one.
     */
    public static synchronized Engine getEngine() {
        if (engine == null) {
            engine = Engine.create(new byte[0]);
        }
        return engine;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before onCreate, so the injection that runs first already finds them.
        instance = this;
        ApplicationContext.context = this;
        // The drawings' reference width: the widest a doodle view gets, the screen's long side.
        android.util.DisplayMetrics metrics = base.getResources().getDisplayMetrics();
        DoodleConfiguration.setViewMaxWidth(Math.max(metrics.widthPixels, metrics.heightPixels));
        // The engine's configuration, where the language packs are set: the app's own conf first.
        DoodleConfiguration.initDoodleConfig(getEngine().getConfiguration(),
                "zip://" + getPackageCodePath() + "!/assets/conf", getCacheDir().getPath(), 1f);
    }
}
