package p1;

import android.content.Context;

public class AccountHelper {
    /** the app's id with the account service: its package name */
    public static String getRid(Context context) {
        return context.getPackageName();
    }
}
