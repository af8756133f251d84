/*
 * Shows a horizontal popup menu with one text button for each action passed to updatePopMenu, and
 * rebuilds it on every call. Clicking a button closes the popup first and then hands that action
 * to the listener set by setActionClickListener. Touch events fed to setMoveAlpha dim the whole
 * menu while the pen moves over its own selection, and restore full opacity on up or cancel.
 */
package com.syteza.notes.main.widget.tuya;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.api.stylusdraw.data.MenuAction;

import java.util.List;
import java.util.Locale;

/**
 * The menu over a handwriting selection: one button per action the engine offers (copy, delete,
 * convert, save, share). It fades while the pen moves over the selection.
 */
public class SelectPopupWindow extends PopupWindow {

    /**
     * Called after the popup has dismissed itself; the second argument is always null from this
     * class's buttons.
     */
    public interface OnActionClickListener {
        void onActionClick(MenuAction action, Object nodeOrChildShape);
    }

    /**
     * Opacity of the menu while the pen moves over its own selection, so the strokes beneath stay
     * visible.
     */
    private static final float MOVE_ALPHA = 0.3f;
    private final Context mContext;
    private final LinearLayout mMenu;
    private OnActionClickListener mListener;

    public SelectPopupWindow(Context context) {
        super(context);
        mContext = context;
        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.HORIZONTAL);
        mMenu.setBackgroundColor(0xFF2B2B2B);
        setContentView(mMenu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, so only the dark menu colour shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
    }

    public void setActionClickListener(OnActionClickListener listener) {
        mListener = listener;
    }

    public void updatePopMenu(List<MenuAction> actions) {
        // Old buttons are removed first, so repeated calls replace the menu rather than append to
        // it; an empty list leaves an empty menu.
        mMenu.removeAllViews();
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        for (MenuAction action : actions) {
            TextView item = new TextView(mContext);
            // The label is the action's name() in lower case with its first character upper-cased,
            // so a name COPY becomes "Copy".
            String name = action.name().toLowerCase(Locale.ROOT);
            item.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
            item.setTextColor(0xFFFFFFFF);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                dismiss();
                if (mListener != null) {
                    mListener.onActionClick(action, null);
                }
            });
            mMenu.addView(item);
        }
    }

    /**
     * Fades the menu while the pen moves over its own selection and shows it again when the pen
     * lifts.
     */
    public void setMoveAlpha(MotionEvent event, boolean isSelfSelect) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Movement outside the popup's own selection puts the opacity back to full rather
                // than leaving it dimmed.
                mMenu.setAlpha(isSelfSelect ? MOVE_ALPHA : 1f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMenu.setAlpha(1f);
                break;
            default:
                break;
        }
    }
}
