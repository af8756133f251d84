package zui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the ZUI platform's dialog builders (the platform library is not served): the parts
 * ActionDialog.Builder and MessageDialog.Builder share, set on a plain android.app.AlertDialog.
 */
abstract class ZuiDialogBuilder<B extends ZuiDialogBuilder<B, D>, D extends AlertDialog> {
    final Context mContext;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositive;
    private CharSequence mNegative;
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private CharSequence[] mItems;
    private DialogInterface.OnClickListener mItemsListener;
    private View mView;
    private boolean mCancelable = true;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private DialogInterface.OnKeyListener mOnKeyListener;

    ZuiDialogBuilder(Context context) {
        mContext = context;
    }

    abstract D newDialog();

    @SuppressWarnings("unchecked")
    B self() {
        return (B) this;
    }

    public B setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public B setTitle(int titleId) {
        return setTitle(mContext.getText(titleId));
    }

    public B setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public B setMessage(int messageId) {
        return setMessage(mContext.getText(messageId));
    }

    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mPositive = text;
        mPositiveListener = listener;
        return self();
    }

    public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mNegative = text;
        mNegativeListener = listener;
        return self();
    }

    public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    B setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mItemsListener = listener;
        return self();
    }

    public B setView(View view) {
        mView = view;
        return self();
    }

    public B setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return self();
    }

    public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return self();
    }

    public B setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        return self();
    }

    public D create() {
        D dialog = newDialog();
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }
        if (mMessage != null) {
            dialog.setMessage(mMessage);
        }
        if (mPositive != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositive, mPositiveListener);
        }
        if (mNegative != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegative, mNegativeListener);
        }
        View content = mView;
        if (mItems != null) {
            ListView list = new ListView(mContext);
            list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mItems));
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (mItemsListener != null) {
                    mItemsListener.onClick(dialog, position);
                }
                dialog.dismiss();
            });
            if (content == null) {
                content = list;
            } else {
                LinearLayout box = new LinearLayout(mContext);
                box.setOrientation(LinearLayout.VERTICAL);
                box.addView(content);
                box.addView(list);
                content = box;
            }
        }
        if (content != null) {
            dialog.setView(content);
        }
        dialog.setCancelable(mCancelable);
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setOnKeyListener(mOnKeyListener);
        return dialog;
    }

    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }

    /** A title line shown above the dialog's content. */
    View titleView(CharSequence text) {
        TextView title = new TextView(mContext);
        title.setText(text);
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad / 2);
        return title;
    }
}
