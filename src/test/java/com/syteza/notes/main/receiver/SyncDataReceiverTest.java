/*
 * Checks that the manifest registers SyncDataReceiver for the sync SDK's status action. It then
 * checks that a directly built receiver, given a status intent with sync_state 2 and errcode 0,
 * ends up holding the dataSync that HiltTestApp exposes. The static HiltTestApp.dataSync is set
 * before onReceive, because that is the instance the final assertion compares against.
 */
package com.syteza.notes.main.receiver;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.syteza.notes.HiltTestApp;
import com.syteza.notes.data.Repositories;
import com.syteza.notes.sync.cloud.DataSyncImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The sync SDK's status broadcast reaches the app's receiver, injected as the component does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HiltTestApp.class)
public class SyncDataReceiverTest {
    @Test
    public void statusBroadcastIsReceivedByTheInjectedReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the receiver runs, so the object handed to it can be compared by identity
        // afterwards.
        HiltTestApp.dataSync = DataSyncImpl.Companion.instance(app, Repositories.db());
        Intent status = new Intent("com.lenovo.SYNC_SDK.action.SYNC_SDK_STATUS").putExtra("sync_state", 2).putExtra("errcode", 0);
        // Looks up matching receivers in the package manager, which proves the registration
        // without delivering the broadcast.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(status, 0);
        assertTrue(receivers.stream().anyMatch(r -> SyncDataReceiver.class.getName().equals(r.activityInfo.name)));
        SyncDataReceiver receiver = new SyncDataReceiver();
        receiver.onReceive(app, status);
        assertSame(HiltTestApp.dataSync, receiver.dataSync);
    }
}
