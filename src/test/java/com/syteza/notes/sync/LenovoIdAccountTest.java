/*
 * Drives the account API and the app's IAccount side by side under Robolectric. Before network use
 * is allowed, the account reports no login and an empty name. After that it follows the API's
 * status broadcasts, sets the sync-from-login preference on an online status, and hands over the
 * user id and token through a callback. The steps must run in this order, because each assertion
 * depends on the login state and preference that the previous step left behind.
 */
package com.syteza.notes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.room.Room;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.syteza.notes.common.utils.CommonPrefsUtils;
import com.syteza.notes.data.repository.DbRepositoryImpl;
import com.syteza.notes.data.source.db.NoteDatabase;
import com.syteza.notes.sync.account.IAccount;
import com.syteza.notes.sync.account.LenovoIdAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Sign-in through the account SDK stand-in, as the app's IAccount sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class LenovoIdAccountTest {

    @Test
    public void signInGivesStatusUserIdAndTokenAndTellsTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The in-memory database allows main-thread queries, so any query the repository makes
        // from the test thread does not throw.
        IAccount account = new LenovoIdAccount(new DbRepositoryImpl(Room.inMemoryDatabaseBuilder(context,
                NoteDatabase.class).allowMainThreadQueries().build().noteDao()));
        CommonPrefsUtils prefs = CommonPrefsUtils.Companion.getInstance(context);
        LenovoIDApi.login(context, "alice");
        // network use not yet allowed by the user: the account is not asked
        assertFalse(account.isLogin(context));
        assertEquals("", account.getUserName(context));

        prefs.setCtaDialogShow(2);
        // A one-element array lets the anonymous receiver write back the status it last received,
        // and keeps it for the test method to read.
        final String[] status = {null};
        // The receiver is registered before the logout, so the offline broadcast sent by the
        // logout is not missed.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                status[0] = i.getStringExtra("status");
            }
        }, new IntentFilter("com.lenovo.lsf.action.LENOVOUSER_STATUS"));
        LenovoIDApi.logout(context);
        // Robolectric holds broadcasts on the paused main looper until the looper is idled;
        // without this step the status stays null.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LenovoIDApi.LENOVOUSER_OFFLINE, status[0]);
        assertFalse(account.isLogin(context));

        LenovoIDApi.login(context, "alice");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LenovoIDApi.LENOVOUSER_ONLINE, status[0]);
        assertTrue(account.isLogin(context));
        assertEquals("alice", account.getUserName(context));
        // Passing the online status on is what sets the sync-from-login preference checked next.
        account.onLoginStatusChanged(context, status[0]);
        assertTrue(prefs.getSyncFromLogin());

        final String[] got = {null, null};
        // The callback may fire after the call returns. The loop below polls up to 200 times with
        // 10 ms sleeps, about two seconds, idling the main looper each round, and stops once the
        // token slot is filled.
        account.getUserIdAndLpsust(context, (userId, lpsust) -> {
            got[0] = userId;
            got[1] = lpsust;
        });
        for (int i = 0; got[1] == null && i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Both values are checked against the API directly: the token must be what getStData
        // returns for this package, and the user id must be what the API derives from that token.
        assertEquals(LenovoIDApi.getStData(context, "com.syteza.notes", false), got[1]);
        assertEquals(LenovoIDApi.getUserId(context, got[1], "com.syteza.notes").getUserId(), got[0]);
        assertFalse(got[0].isEmpty());
    }
}
