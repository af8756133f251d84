package zui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ZUI platform's styled TextView: the framework TextView.
 */
public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
