package zui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ZUI platform's MessageDialog (a message box with a type and permission
 * groups): a plain AlertDialog with the same builder calls.
 */
public class MessageDialog extends AlertDialog {

    protected MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends ZuiDialogBuilder<Builder, MessageDialog> {
        private final int mTheme;
        private LinearLayout mGroups;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            super(context);
            mTheme = themeResId;
        }

        @Override
        MessageDialog newDialog() {
            return new MessageDialog(mContext, mTheme);
        }

        /** The platform draws each type differently; here every type looks the same. */
        public Builder setMessageDialogType(int type) {
            return this;
        }

        /** A permission group: a line of text listed in the dialog's body. */
        public Builder addGroup(int textId, int iconId) {
            if (mGroups == null) {
                mGroups = new LinearLayout(mContext);
                mGroups.setOrientation(LinearLayout.VERTICAL);
                setView(mGroups);
            }
            mGroups.addView(titleView(mContext.getText(textId)));
            return this;
        }
    }
}
