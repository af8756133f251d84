package zui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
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

        /** An item of the group added last: its icon, title and text on a line below the group. */
        public Builder addPairedItem2Group(int group, CharSequence title, CharSequence text, Drawable icon) {
            TextView item = (TextView) titleView(title + "\n" + text);
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            item.setCompoundDrawablePadding(item.getPaddingTop());
            mGroups.addView(item);
            return this;
        }
    }
}
