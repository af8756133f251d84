/*
 * Checks that isAINotesInstalled follows the package manager: false until a PackageInfo carrying
 * AINotesHelper's package name is installed through the shadow, true afterwards. startAINotesApp
 * must then start an explicit intent naming the target activity class, its custom VIEW action and
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.syteza.notes.levoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-over to the AI notes app: found by its package, started by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class AINotesHelperTest {

    @Test
    public void startsTheAINotesAppByIntent() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AINotesHelper.isAINotesInstalled(app));
        PackageInfo info = new PackageInfo();
        // The package name is a property of a Kotlin object, reached from Java through INSTANCE
        // and its getter.
        info.packageName = AINotesHelper.INSTANCE.getPACKAGE_NAME();
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(AINotesHelper.isAINotesInstalled(app));

        // Started from the Application rather than an activity, which on Android requires
        // FLAG_ACTIVITY_NEW_TASK; the last assertion checks it.
        AINotesHelper.startAINotesApp(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lenovo.levoice_notes.SmartEntryActivity", started.getComponent().getClassName());
        assertEquals("com.lenovo.levoice_notes.VIEW", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
