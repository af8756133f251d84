package com.syteza.notes.main.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.notes.common.ARouterPath;
import com.syteza.notes.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The features guide the settings open by their route: two pages with a page counter, and a back control. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    @Test
    public void routeOpensTheTwoGuidePages() {
        ARouter.getInstance().build(ARouterPath.MAIN_FUNCTION).navigation();
        FunctionActivity guide = Robolectric.buildActivity(FunctionActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_Pager);
        TextView counter = guide.findViewById(R.id.pointText);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", counter.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
        guide.findViewById(R.id.setting_back).performClick();
        assertTrue(guide.isFinishing());
    }
}
