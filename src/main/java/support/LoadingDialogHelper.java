/*
 * Holds the current dialog in a static field, so a new show closes the old one first.
 */
package support;

import android.app.Activity;
import android.app.ProgressDialog;

/** One waiting dialog at a time. */
public class LoadingDialogHelper {
    private static ProgressDialog dialog;

    public static void show(Activity activity, int messageId) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(messageId));
        // Not cancelable, so only dismiss closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
