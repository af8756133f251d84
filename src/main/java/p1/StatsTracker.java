package p1;

import android.util.Log;

/** Usage events of the account screens, written to the log. */
public class StatsTracker {
    private static final StatsTracker instance = new StatsTracker();

    public static StatsTracker getInstance() {
        return instance;
    }

    public void report(boolean success, String event) {
        Log.i("StatsTracker", event + (success ? " ok" : " failed"));
    }
}
