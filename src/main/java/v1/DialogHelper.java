/*
 * Builds and shows an AlertDialog in one call and returns the shown dialog.
 */
package v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {

    /** A message dialog; a button id of -1 (or not shown) leaves that button out. */
    public static AlertDialog showDialog(Activity activity, String title, int messageId, String message,
                                         int positiveId, int negativeId, boolean cancelable,
                                         DialogInterface.OnClickListener listener, boolean showNegative,
                                         boolean showPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable);
        // A non-null message string wins over messageId, which is used only when the string is
        // null.
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setMessage(messageId);
        }
        if (showPositive && positiveId != -1) {
            // Both buttons share one listener, which tells them apart by its which argument
            // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
            builder.setPositiveButton(positiveId, listener);
        }
        if (showNegative && negativeId != -1) {
            builder.setNegativeButton(negativeId, listener);
        }
        return builder.show();
    }
}
