/*
 * Wraps the inflated penpop_vertical_start layout so callers reach its views through typed fields
 * instead of repeated lookups. Either inflate overload loads the layout and passes the root to
 * bind. bind looks up every required child by ID and throws as soon as one is absent, so a binding
 * is only ever built with all of its views. All fields are final and are set once in the private
 * constructor.
 */
package com.syteza.notes.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syteza.notes.main.R;

public final class PenpopVerticalStartBinding implements ViewBinding {
    /**
     * The top view of the inflated layout, returned by getRoot; it is the same object as lll.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Not looked up by ID: bind casts the root itself to LinearLayout, so this field and rootView
     * always refer to one view.
     */
    @NonNull
    public final LinearLayout lll;

    @NonNull
    public final RadioButton penImgOne;

    @NonNull
    public final RadioButton penImgTwo;

    @NonNull
    public final RadioButton penSizeExtralarge;

    @NonNull
    public final RadioButton penSizeExtrasmall;

    @NonNull
    public final RadioButton penSizeLarge;

    @NonNull
    public final RadioButton penSizeMiddle;

    @NonNull
    public final RadioButton penSizeSmall;

    @NonNull
    public final RadioGroup rgPenImg;

    @NonNull
    public final RadioGroup rgPenSize;

    @NonNull
    public final LinearLayout tvOneList;

    @NonNull
    public final LinearLayout tvTwoList;

    @NonNull
    public final View viewClear;

    /**
     * Private, so instances come only from bind after every view has been found; the arguments
     * must follow the order used in bind's final call.
     */
    private PenpopVerticalStartBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lll,
                                       @NonNull RadioButton penImgOne, @NonNull RadioButton penImgTwo,
                                       @NonNull RadioButton penSizeExtralarge,
                                       @NonNull RadioButton penSizeExtrasmall,
                                       @NonNull RadioButton penSizeLarge,
                                       @NonNull RadioButton penSizeMiddle,
                                       @NonNull RadioButton penSizeSmall, @NonNull RadioGroup rgPenImg,
                                       @NonNull RadioGroup rgPenSize, @NonNull LinearLayout tvOneList,
                                       @NonNull LinearLayout tvTwoList, @NonNull View viewClear) {
        this.rootView = rootView;
        this.lll = lll;
        this.penImgOne = penImgOne;
        this.penImgTwo = penImgTwo;
        this.penSizeExtralarge = penSizeExtralarge;
        this.penSizeExtrasmall = penSizeExtrasmall;
        this.penSizeLarge = penSizeLarge;
        this.penSizeMiddle = penSizeMiddle;
        this.penSizeSmall = penSizeSmall;
        this.rgPenImg = rgPenImg;
        this.rgPenSize = rgPenSize;
        this.tvOneList = tvOneList;
        this.tvTwoList = tvTwoList;
        this.viewClear = viewClear;
    }

    /**
     * Returns the root typed as LinearLayout rather than View, so callers can use it as a
     * container without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached until the caller adds getRoot() somewhere.
     */
    @NonNull
    public static PenpopVerticalStartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with false and then calling addView lets the parent supply layout params during
     * inflation while the binding still receives the layout's own root rather than the parent. A
     * true attachToParent needs a non-null parent, since parent.addView is called on it directly.
     */
    @NonNull
    public static PenpopVerticalStartBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.penpop_vertical_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws ClassCastException before any lookup if the root is not a LinearLayout. Otherwise it
     * throws NullPointerException naming the first required ID with no matching view, and views
     * after that ID are not checked.
     */
    @NonNull
    public static PenpopVerticalStartBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so a missing view can be named in the exception.
        LinearLayout lll = (LinearLayout) rootView;

        int id;
        // Breaking out of this labeled block skips the return and falls through to the throw, with
        // id still holding the ID whose lookup failed. For example, if pen_size_large is absent,
        // pen_img_one through pen_size_extrasmall are found first and the message names
        // pen_size_large.
        missingId: {
            id = R.id.pen_img_one;
            RadioButton penImgOne = ViewBindings.findChildViewById(rootView, id);
            if (penImgOne == null) {
                break missingId;
            }

            id = R.id.pen_img_two;
            RadioButton penImgTwo = ViewBindings.findChildViewById(rootView, id);
            if (penImgTwo == null) {
                break missingId;
            }

            id = R.id.pen_size_extralarge;
            RadioButton penSizeExtralarge = ViewBindings.findChildViewById(rootView, id);
            if (penSizeExtralarge == null) {
                break missingId;
            }

            id = R.id.pen_size_extrasmall;
            RadioButton penSizeExtrasmall = ViewBindings.findChildViewById(rootView, id);
            if (penSizeExtrasmall == null) {
                break missingId;
            }

            id = R.id.pen_size_large;
            RadioButton penSizeLarge = ViewBindings.findChildViewById(rootView, id);
            if (penSizeLarge == null) {
                break missingId;
            }

            id = R.id.pen_size_middle;
            RadioButton penSizeMiddle = ViewBindings.findChildViewById(rootView, id);
            if (penSizeMiddle == null) {
                break missingId;
            }

            id = R.id.pen_size_small;
            RadioButton penSizeSmall = ViewBindings.findChildViewById(rootView, id);
            if (penSizeSmall == null) {
                break missingId;
            }

            id = R.id.rg_pen_img;
            RadioGroup rgPenImg = ViewBindings.findChildViewById(rootView, id);
            if (rgPenImg == null) {
                break missingId;
            }

            id = R.id.rg_pen_size;
            RadioGroup rgPenSize = ViewBindings.findChildViewById(rootView, id);
            if (rgPenSize == null) {
                break missingId;
            }

            id = R.id.tv_one_list;
            LinearLayout tvOneList = ViewBindings.findChildViewById(rootView, id);
            if (tvOneList == null) {
                break missingId;
            }

            id = R.id.tv_two_list;
            LinearLayout tvTwoList = ViewBindings.findChildViewById(rootView, id);
            if (tvTwoList == null) {
                break missingId;
            }

            id = R.id.view_clear;
            View viewClear = ViewBindings.findChildViewById(rootView, id);
            if (viewClear == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded; rootView is cast again here, which
            // cannot fail because the same cast already succeeded above.
            return new PenpopVerticalStartBinding((LinearLayout) rootView, lll, penImgOne, penImgTwo,
                    penSizeExtralarge, penSizeExtrasmall, penSizeLarge, penSizeMiddle, penSizeSmall,
                    rgPenImg, rgPenSize, tvOneList, tvTwoList, viewClear);
        }
        // getResourceName turns the numeric ID into its full resource name, so the message shows
        // package, type and entry rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, so code that handles layout
        // mismatches must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
