/*
 * Opens the settings screen, clicks its features row and builds FunctionActivity from the intent
 * that click started. It then checks the two-page pager, the counter text as the page changes, the
 * title on the page shown and the back control.
 */
package com.syteza.notes.main.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syteza.notes.main.R;
import com.syteza.notes.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The features guide the settings' Tools row opens: two pages with a page counter, and a back control. */
@RunWith(RobolectricTestRunner.class)
public class FunctionActivityTest {

    @Test
    public void toolsRowOpensTheTwoGuidePages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(com.syteza.notes.settings.R.id.features);
        // A positive height shows the row was laid out, not merely present in the hierarchy.
        assertTrue(row.getHeight() > 0);
        row.performClick();
        FunctionActivity guide = Robolectric.buildActivity(FunctionActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = guide.findViewById(R.id.view_Pager);
        TextView counter = guide.findViewById(R.id.pointText);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1/2", counter.getText().toString());
        // The title is looked up under the parent of the main image, so it belongs to a page
        // inside the pager.
        TextView title = ((View) pager.findViewById(R.id.img_main).getParent()).findViewById(R.id.dialog_title);
        assertEquals(guide.getString(R.string.guide_title), title.getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/2", counter.getText().toString());
        guide.findViewById(R.id.setting_back).performClick();
        assertTrue(guide.isFinishing());
    }
}
