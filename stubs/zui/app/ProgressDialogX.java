package zui.app;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the ZUI platform's ProgressDialogX: the framework's spinning ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class ProgressDialogX extends ProgressDialog {
    public ProgressDialogX(Context context) {
        super(context);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getText(resId));
    }
}
