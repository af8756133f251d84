package zui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the ZUI platform's ActionDialog (a bottom action sheet with a message title,
 * option items and buttons): a plain AlertDialog with the same builder calls.
 */
public class ActionDialog extends AlertDialog {

    protected ActionDialog(Context context) {
        super(context);
    }

    /** The platform can cancel the sheet when the screen turns; here it never does. */
    public void setCancelableOnOrientation(boolean cancelable) {
    }

    public static class Builder extends ZuiDialogBuilder<Builder, ActionDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        ActionDialog newDialog() {
            return new ActionDialog(mContext);
        }

        /** The message title reads like the dialog's title. */
        public Builder setMessageTitle(CharSequence title) {
            return setTitle(title);
        }

        public Builder setMessageTitle(int titleId) {
            return setTitle(titleId);
        }

        public Builder setOptionItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, listener);
        }

        public Builder setOptionItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }
    }
}
