/*
 * Checks two receivers under Robolectric. A pen serial broadcast sent through the application must
 * end up in shared preferences under the pen_sn key. A receiver built directly must take the
 * application's own dataSync and leave it not syncing when wifi is reported off while auto sync is
 * limited to WLAN.
 */
package com.syteza.notes.main.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.syteza.notes.NotesApplication;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pen and network broadcasts reach the app's receivers through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class DeviceReceiversTest {
    /**
     * Robolectric's application for the whole class; the cast in the second test needs it to be a
     * NotesApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void penSerialBroadcastIsStored() {
        app.sendBroadcast(new Intent("lenovo.intent.action.PEN_SN").putExtra("sn", "PEN-0042"));
        // Broadcasts are delivered on the main looper, so idling it runs onReceive before the
        // read; without it the preference would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PEN-0042", SPUtils.get(app, "pen_sn", ""));
    }

    @Test
    public void wifiOffReachesTheInjectedReceiverAndNoSyncIsCancelled() {
        ConfigManager config = ConfigManager.getInstance(app);
        // Both settings are written before onReceive, so the receiver handles the wifi change with
        // auto sync on and restricted to WLAN.
        config.setIsAutoSync(true);
        config.setAutoSyncOnlyWlan(true);
        NetWorkStateReceiver receiver = new NetWorkStateReceiver();
        // onReceive is called directly rather than broadcast, so it runs at once and no looper
        // idling is needed.
        receiver.onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // The receiver must hold the very instance the application holds, not a new one.
        assertSame(((NotesApplication) app).dataSync, receiver.dataSync);
        assertFalse(receiver.dataSync.isSync());
    }
}
