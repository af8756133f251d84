/*
 * Resolves resource names to ids in the app's own package and reports the network state and
 * network errors for the account screens.
 */
package q1;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.syteza.notes.utils.NetworkUtils;

/** The account screens find their resources by name. */
public class ResourceHelper {

    public static int getResourceId(Context context, String type, String name) {
        // Takes type before name and reorders them for getIdentifier, which returns 0 when no such
        // resource exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static void showNetworkError(Activity activity) {
        Toast.makeText(activity, getResourceId(activity, "string", "network_connection_erro"), Toast.LENGTH_SHORT).show();
    }
}
