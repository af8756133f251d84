package com.valvario;

import android.content.Context;

import java.io.File;

/**
 * Where the update module keeps its files: the records of the files taken (files/u1/settings.json)
 * and of those held back (files/u1/delayed.json); a file's path is taken relative to the files
 * folder unless absolute.
 */
public class UpdateEnvironment {
    private final Context context;

    public UpdateEnvironment(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    private File dir() {
        File dir = new File(context.getFilesDir(), "u1");
        dir.mkdirs();
        return dir;
    }

    public String getJsonPath() {
        return new File(dir(), "settings.json").getPath();
    }

    public String getDelayedJsonPath() {
        return new File(dir(), "delayed.json").getPath();
    }

    public String resolvePath(String path) {
        return new File(path).isAbsolute() ? path : new File(context.getFilesDir(), path).getPath();
    }
}
