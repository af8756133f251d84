/*
 * Thin static helpers for the account screens. Resource lookups and the network check pass
 * straight to q1.ResourceHelper, toasts are shown by id or by string name, and typed text is
 * checked with regular expressions.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/** The account SDK's screens find their resources by name and check what is typed. */
public class ResourceHelper {

    public static int getResourceId(Context context, String type, String name) {
        return q1.ResourceHelper.getResourceId(context, type, name);
    }

    public static int getViewId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static boolean isNetworkAvailable(Context context) {
        return q1.ResourceHelper.isNetworkAvailable(context);
    }

    public static void showNetworkError(Activity activity) {
        q1.ResourceHelper.showNetworkError(activity);
    }

    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastByName(Activity activity, String name) {
        // The name must exist among the app's string resources: a missing one yields id 0, and
        // Toast.makeText then fails to load the text.
        showToast(activity, getResourceId(activity, "string", name));
    }

    public static boolean matches(String text, String regex) {
        // Takes the text first, the reverse of Pattern.matches, and the whole text must match, not
        // just part of it.
        return Pattern.matches(regex, text);
    }

    /** an e-mail address */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public static void showInvalidAccount(Activity activity) {
        showToastByName(activity, "string_account_invalid");
    }
}
