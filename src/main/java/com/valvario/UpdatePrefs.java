/*
 * Stores three update values, a time, an index and a delayed flag, in the private
 * SharedPreferences file key_update_seciton, with each setter committing right away.
 */
package com.valvario;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePrefs {

    private Context context;

    private static UpdatePrefs instance;

    private UpdatePrefs(Context context) {
        this.context = context;
    }

    /**
     * Created lazily without locking; the first context passed is kept for every later call.
     */
    public static UpdatePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UpdatePrefs(context);
        }
        return instance;
    }


    private SharedPreferences getPrefs() {
        // Fetched on every access rather than held, so each read sees the latest committed values.
        return context.getSharedPreferences("key_update_seciton",
                Context.MODE_PRIVATE);
    }

    public long getCurrentTime() {
        // Reads default to 0, 0 and false when nothing has been stored.
        return getPrefs().getLong("local_current_time", 0);
    }

    public void setCurrentTime(long currentTime) {
        SharedPreferences.Editor prefs = getPrefs().edit();
        prefs.putLong("local_current_time", currentTime);
        prefs.commit();
    }

    public int getCurrentIndex() {
        return getPrefs().getInt("local_current_index", 0);
    }

    public void setCurrentIndex(int currentIndex) {
        SharedPreferences.Editor prefs = getPrefs().edit();
        prefs.putInt("local_current_index", currentIndex);
        prefs.commit();
    }


    public boolean isDelayedExist() {
        return getPrefs().getBoolean("local_is_exist_delayed", false);
    }

    public void setDelayedExist(boolean existDelayed) {
        SharedPreferences.Editor prefs = getPrefs().edit();
        prefs.putBoolean("local_is_exist_delayed", existDelayed);
        prefs.commit();
    }
}
