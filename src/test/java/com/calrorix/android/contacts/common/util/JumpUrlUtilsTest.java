/*
 * Checks how JumpUrlUtils builds jump links. It covers the device id, filling and appending place
 * parameters plus device and channel ids on links to its own host, leaving other links as they are
 * apart from normalising, and replacing the device placeholder.
 */
package com.calrorix.android.contacts.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JumpUrlUtilsTest {

    @Test
    public void jumpLinksGetTheDeviceChannelAndPlace() {
        Application app = RuntimeEnvironment.getApplication();
        ComManager.init(app);
        // Cleared first, so the id checked is the one derived through SysInfoUtil and not a value
        // already set.
        DataBus.DID = null;
        String id = JumpUrlUtils.getDeviceId();
        assertEquals(SysInfoUtil.getDeviceId(app), id);

        String url = JumpUrlUtils.jumpServer("https://" + JumpUrlUtils.HOST_J_TDBEAR_CN + "/go?lat=&x=1", "39.9", "116.4");
        // The empty lat is filled in place, while lng, the device id and the channel are appended
        // after the existing x parameter.
        assertEquals("https://" + JumpUrlUtils.HOST_J_TDBEAR_CN + "/go?lat=39.9&x=1&lng=116.4&tdbear_id=" + id
                + "&tdbear_ch=" + DataBus.CID, url);
        // a link that only names the host in its query is not one of them: nothing is added
        String other = "https://other.example/go?to=" + JumpUrlUtils.HOST_J_TDBEAR_CN;
        assertEquals(other, JumpUrlUtils.jumpServer(other, "39.9", "116.4"));
        // other links keep their place parameters; a map link is only normalised
        assertEquals("https://maps.example/s?q=a+b", JumpUrlUtils.jumpServer("https://maps.example/s?q=a%20b", "1", "2"));
        assertTrue(JumpUrlUtils.replaceCommonParams(app, "https://x.example/?d=rep_dev_id", null, null, null, null, null, null)
                .endsWith("d=" + id));
    }
}
