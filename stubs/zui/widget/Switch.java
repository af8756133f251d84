package zui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the ZUI platform's styled Switch: the framework Switch.
 */
public class Switch extends android.widget.Switch {
    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
