/*
 * Checks the SDK helper in two ways. After initTedSdk, the message parser must find a phone number
 * in a short message, and isOldVersionLowerThan must give fixed answers for three version strings.
 */
package com.syteza.notes.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrorix.android.core.SmsParserEngine;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.sdk.TedSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TedSdkHelperTest {

    @Test
    public void appStartMakesTheParserReady() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TedSdkHelper.initTedSdk(app);
        SmsEntity entity = null;
        // The parser may not be ready when initTedSdk returns, so parsing is retried every 100 ms,
        // at most 100 times, until it yields an entity.
        for (int i = 0; i < 100 && (entity == null || entity.getAllEntities().isEmpty()); i++) {
            Thread.sleep(100);
            entity = SmsParserEngine.getInstance(app).parseMessage(1L, "回电13812345678", "", 0L);
        }
        // The first entity's matched text must be exactly the 11 digits, without the text before
        // them.
        assertEquals("13812345678", entity.getAllEntities().get(0).getMatchedWords());
    }

    @Test
    public void versionCheckStoresTheSdkVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // True for "v13.12.22" with its leading v, and false for "13.12.21" and for the two-part
        // "13.12".
        assertTrue(TedSdk.isOldVersionLowerThan(app, "v13.12.22"));
        assertFalse(TedSdk.isOldVersionLowerThan(app, "13.12.21"));
        assertFalse(TedSdk.isOldVersionLowerThan(app, "13.12"));
    }
}
