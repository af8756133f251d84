/*
 * A View with no behaviour of its own beyond its constructor; it only carries public string
 * constants naming touch actions and view states for other code to use.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.view.View;

public class GuideDragView extends View {
    public static final String ACTION_VIEW_DOWN = "action_view_down";
    public static final String ACTION_VIEW_MOVE = "action_view_move";
    public static final String ACTION_VIEW_UP = "action_view_up";
    public static final String VIEW_INIT = "view_init";
    public static final String VIEW_MOVE = "view_move";
    public static final String VIEW_ZOOM = "view_zoom";

    public GuideDragView(Context context) {
        super(context);
    }
}
