/*
 * Starts MainApplication as Robolectric's application. Checks that the static instance accessor
 * and ApplicationContext both return that same object, and that getEngine hands back one open
 * engine across repeated calls.
 */
package com.syteza.notes.main.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.evtatec.iink.Engine;
import com.syteza.notes.main.utils.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The application base: set when the app starts, and the ink engine made once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {

    @Test
    public void startsAndMakesOneEngine() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getInstance());
        assertSame(app, ApplicationContext.getContext());
        Engine engine = MainApplication.getEngine();
        assertFalse(engine.isClosed());
        // A second call must return the same engine rather than create another.
        assertSame(engine, MainApplication.getEngine());
    }
}
