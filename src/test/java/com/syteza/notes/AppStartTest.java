package com.syteza.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.notes.common.ARouterPath;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.utils.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts with its Hilt component; ARouter's paths open their screens; entry points get their fields. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsInjectedAndRoutesItsPaths() {
        NotesApplication app = (NotesApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertSame(app, ApplicationContext.getContext());
        assertNotNull(app.iDataSync);
        assertSame(app.iDataSync, app.dataSync);

        String[][] routes = {
                {ARouterPath.MAIN_HOME, "com.syteza.notes.main.home.MainActivity"},
                {ARouterPath.MAIN_EDIT, "com.syteza.notes.main.edit.EditActivity"},
                {ARouterPath.MAIN_MEMO, "com.syteza.notes.main.memo.MemoAppDataActivity"},
                {ARouterPath.MAIN_FUNCTION, "com.syteza.notes.main.ui.guide.FunctionActivity"},
                {ARouterPath.SETTINGS_HOME, "com.syteza.notes.settings.SettingsActivity"}};
        for (String[] route : routes) {
            ARouter.getInstance().build(route[0]).navigation();
            assertEquals(route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
