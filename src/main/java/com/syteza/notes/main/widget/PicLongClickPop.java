/*
 * Shows a one-row popup of image actions (save, small, big, original size, delete) and forwards
 * taps to the PopClickListener given to setOnPopClickListener. initView inflates the row, hides
 * the size button matching the current size type and measures the row's natural width.
 * initListener then wires the buttons and the overflow menu, so it must run after initView. After
 * the first layout, a posted check moves labels that wrap onto two lines into a PopupMenu behind
 * an overflow button. Each tap handled from the row or the menu dismisses the popup.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.text.Layout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syteza.notes.main.R;
import com.syteza.notes.main.ui.edit.spans.ImageSpan;
import com.syteza.notes.utils.DensityUtil;
import com.syteza.notes.utils.Logger;

public class PicLongClickPop extends PopupWindow {
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private TextView btnSave;
    private TextView btnSmallImg;
    private TextView btnBigImg;
    private TextView btnOriginImg;
    private TextView btnDelete;
    private ImageView btnOverflow;

    private View deleteImg;
    private View originImg;
    private View bigImg;
    private View smallImg;

    /**
     * Built in initPopMenu; it gets items only when the wrap check moves labels into it.
     */
    public PopupMenu mPopupMenu;

    /**
     * Size type whose button gets hidden. It defaults to the DEFAULT type's number unless the
     * two-argument constructor supplies one.
     */
    private int sizeType = ImageSpan.ImageSpanSizeType.DEFAULT.getNum();
    /**
     * Item ids for the overflow menu entries, matched again in the menu click listener in
     * initListener.
     */
    private final int POPUPMENU_BIG_IMG_ID = 1, POPUPMENU_SMALL_IMG_ID = 2, POPUPMENU_ORIGIN_IMG_ID = 3, POPUPMENU_DELETE_IMG_ID = 4;
    private PopClickListener mPopClickListener;

    public interface PopClickListener {
        void onSaveClick();

        void onSmallImgClick();

        void onBigImgClick();

        void onOriImgClick();

        void onDeleteClick();
    }

    /**
     * Dispatches row taps by view id. With no listener set nothing is forwarded, but the popup is
     * still dismissed for every view registered here.
     */
    private final View.OnClickListener onClickListener = view -> {
        int ViewId = view.getId();
        if (ViewId == R.id.tv_pic_save) {
            if (mPopClickListener != null) {
                mPopClickListener.onSaveClick();
            }
        } else if (ViewId == R.id.tv_small_pic) {
            if (mPopClickListener != null) {
                mPopClickListener.onSmallImgClick();
            }
        } else if (ViewId == R.id.tv_big_pic) {
            if (mPopClickListener != null) {
                mPopClickListener.onBigImgClick();
            }
        } else if (ViewId == R.id.tv_origin_pic) {
            if (mPopClickListener != null) {
                mPopClickListener.onOriImgClick();
            }
        } else if (ViewId == R.id.tv_pic_delete) {
            if (mPopClickListener != null) {
                mPopClickListener.onDeleteClick();
            }
        }
        dismiss();
    };

    public PicLongClickPop(Context context) {
        mContext = context;
        initView();
        initListener();
    }

    /**
     * sizeType is stored before initView because initView passes it to setCurrentImageType to pick
     * the button to hide.
     */
    public PicLongClickPop(Context context, int setSizeType) {
        mContext = context;
        sizeType = setSizeType;
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.pop_window_picture_long_click, null);

            setContentView(view);
            // Height is fixed at 50 dp converted to pixels, and is also kept in mHeight for
            // getmHeight.
            mHeight = DensityUtil.dip2px(mContext, 50);
            setHeight(mHeight);
            setOutsideTouchable(true);
            setFocusable(false);
            setTouchable(true);

            btnSave = view.findViewById(R.id.tv_pic_save);
            btnSmallImg = view.findViewById(R.id.tv_small_pic);
            btnBigImg = view.findViewById(R.id.tv_big_pic);
            btnOriginImg = view.findViewById(R.id.tv_origin_pic);

            smallImg = view.findViewById(R.id.view_left_small);
            bigImg = view.findViewById(R.id.view_left_big);
            originImg = view.findViewById(R.id.view_left_origin);
            deleteImg = view.findViewById(R.id.view_left_delete);

            btnDelete = view.findViewById(R.id.tv_pic_delete);
            btnOverflow = view.findViewById(R.id.tv_pop_menu);

            // Hiding the current size's button has to happen before initPopMenu, whose posted
            // check only looks at buttons still visible, so a hidden button never lands in the
            // overflow menu.
            setCurrentImageType(sizeType);
            initPopMenu();
            // Measuring with UNSPECIFIED specs gives the row's natural width, which is kept in
            // mWidth for getmWidth while the window itself wraps its content.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWidth = view.getMeasuredWidth();
        }
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    /**
     * Uses the views and mPopupMenu that initView created. The overflow button only opens the
     * menu, and the menu has items only if initPopMenu's wrap check added them.
     */
    private void initListener() {
        btnSave.setOnClickListener(onClickListener);
        btnSmallImg.setOnClickListener(onClickListener);
        btnBigImg.setOnClickListener(onClickListener);
        btnOriginImg.setOnClickListener(onClickListener);
        btnDelete.setOnClickListener(onClickListener);

        btnOverflow.setOnClickListener(view -> {
            mPopupMenu.show();
        });

        // Menu items trigger the same callbacks as the row buttons. Returning false after dismiss
        // reports the click as not consumed.
        mPopupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == POPUPMENU_BIG_IMG_ID) {
                if (mPopClickListener != null) {
                    mPopClickListener.onBigImgClick();
                }
            } else if (itemId == POPUPMENU_SMALL_IMG_ID) {
                if (mPopClickListener != null) {
                    mPopClickListener.onSmallImgClick();
                }
            } else if (itemId == POPUPMENU_ORIGIN_IMG_ID) {
                if (mPopClickListener != null) {
                    mPopClickListener.onOriImgClick();
                }
            } else if (itemId == POPUPMENU_DELETE_IMG_ID) {
                if (mPopClickListener != null) {
                    mPopClickListener.onDeleteClick();
                }
            }
            dismiss();
            return false;
        });
    }

    private void initPopMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext, R.style.pic_long_click_style);
        mPopupMenu = new PopupMenu(wrapper, btnOverflow);
        mPopupMenu.setGravity(Gravity.END);

        if (btnSave != null) {
            // Posting defers the check until after layout, when each TextView has a Layout with a
            // line count; before that getLayout returns null and nothing would be moved.
            btnSave.post(() -> {

                Layout deleteLayout = btnDelete.getLayout();
                // Everything depends on the delete label: only if it wraps does the overflow
                // button appear and the other labels get checked. Example: if delete and big both
                // wrap, delete (order 3) and big (order 1) move to the menu, listed as big then
                // delete. Save is never moved.
                if (deleteLayout != null && deleteLayout.getLineCount() > 1) {
                    btnOverflow.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.GONE);
                    deleteImg.setVisibility(View.GONE);
                    mPopupMenu.getMenu().add(Menu.NONE, POPUPMENU_DELETE_IMG_ID, 3, R.string.string_delete);
                    // Each size button is checked only while still visible, and its paired view is
                    // hidden along with it.
                    if (btnOriginImg.getVisibility() == View.VISIBLE) {
                        Layout originLayout = btnOriginImg.getLayout();
                        if (originLayout != null && originLayout.getLineCount() > 1) {
                            btnOriginImg.setVisibility(View.GONE);
                            originImg.setVisibility(View.GONE);
                            mPopupMenu.getMenu().add(Menu.NONE, POPUPMENU_ORIGIN_IMG_ID, 2, R.string.string_origin_image);
                        }
                    }
                    if (btnBigImg.getVisibility() == View.VISIBLE) {
                        Layout bigLayout = btnBigImg.getLayout();
                        if (bigLayout != null && bigLayout.getLineCount() > 1) {
                            btnBigImg.setVisibility(View.GONE);
                            bigImg.setVisibility(View.GONE);
                            mPopupMenu.getMenu().add(Menu.NONE, POPUPMENU_BIG_IMG_ID, 1, R.string.string_big_image);
                        }
                    }
                    if (btnSmallImg.getVisibility() == View.VISIBLE) {
                        Layout smallLayout = btnSmallImg.getLayout();
                        if (smallLayout != null && smallLayout.getLineCount() > 1) {
                            btnSmallImg.setVisibility(View.GONE);
                            smallImg.setVisibility(View.GONE);
                            mPopupMenu.getMenu().add(Menu.NONE, POPUPMENU_SMALL_IMG_ID, 0, R.string.string_small_image);
                        }
                    }

                }
            });
        }
    }

    public void setOnPopClickListener(PopClickListener listener) {
        mPopClickListener = listener;
    }

    /**
     * Hides the button and paired view for the given size: DEFAULT hides original, MAX hides big,
     * MIN hides small. The null checks allow calls before the views exist. It never re-shows
     * anything, so a later call with another type keeps earlier hides.
     */
    public void setCurrentImageType(int type) {
        switch (ImageSpan.ImageSpanSizeType.num2Type(type)) {
            case DEFAULT:
                if (btnOriginImg != null) {
                    btnOriginImg.setVisibility(View.GONE);
                }
                if (originImg != null) {
                    originImg.setVisibility(View.GONE);
                }
                break;
            case MAX:
                if (btnBigImg != null) {
                    btnBigImg.setVisibility(View.GONE);
                }
                if (bigImg != null) {
                    bigImg.setVisibility(View.GONE);
                }
                break;
            case MIN:
                if (btnSmallImg != null) {
                    btnSmallImg.setVisibility(View.GONE);
                }
                if (smallImg != null) {
                    smallImg.setVisibility(View.GONE);
                }
                break;
            // Any other type hides nothing and only logs.
            default:
                Logger.d("PicLongClickPop: image type error");
                break;
        }
    }
}
