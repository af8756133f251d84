/*
 * Walks the e-mail registration flow under Robolectric. A code is sent for the address, and the
 * code screen moves on as soon as the full code is typed. The password screen then registers the
 * account and returns RESULT_OK. That result is handed back to the code screen by hand, which
 * finishes with ret and st extras, and the account API then reports the address online and signed
 * in. view looks up views by resource name in the activity's own package.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

/** Registering by e-mail: the code from the mail, then a password; the new account is signed in. */
@RunWith(RobolectricTestRunner.class)
public class RegistByEmailTest {

    /**
     * Resolves the id name at run time through getIdentifier, since the test knows the ids only by
     * name.
     */
    static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    @Test
    public void codeAndPasswordRegisterAndSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String mail = "bob@example.com";
        assertTrue(LenovoIDApi.sendRegisterCode(context, mail));

        // The rid extra names the app whose st is compared at the end, and current_account carries
        // the address that was sent the code.
        Intent start = new Intent(context, RegistByEmailSecondActivity.class).putExtra("rid", "com.syteza.notes")
                .putExtra("current_account", mail);
        RegistByEmailSecondActivity codeScreen = Robolectric.buildActivity(RegistByEmailSecondActivity.class, start).setup().get();
        // verify_code is a container; its first child is the EditText the test types into.
        EditText code = (EditText) ((ViewGroup) view(codeScreen, "verify_code")).getChildAt(0);
        code.setText("000"); // not all digits yet: stays
        assertEquals(null, Shadows.shadowOf(codeScreen).peekNextStartedActivityForResult());
        // Typing the full code alone starts the password screen; no button is pressed.
        code.setText(LenovoIDApi.registerCodeFor(mail));
        ShadowActivity.IntentForResult next = Shadows.shadowOf(codeScreen).getNextStartedActivityForResult();
        // The code screen starts the password screen with request code 10020.
        assertEquals(10020, next.requestCode);

        RegistByEmailThirdActivity passwordScreen = Robolectric.buildActivity(RegistByEmailThirdActivity.class, next.intent).setup().get();
        // The title and hints are compared as English text, which holds under Robolectric's
        // default locale.
        assertEquals("Set a password", ((TextView) view(passwordScreen, "tv_title")).getText().toString());
        assertEquals("Password", ((EditText) view(passwordScreen, "et_password")).getHint().toString());
        assertEquals("Password again", ((EditText) view(passwordScreen, "et_password_agian")).getHint().toString());
        ((EditText) view(passwordScreen, "et_password")).setText("Abcd1234!");
        ((EditText) view(passwordScreen, "et_password_agian")).setText("Abcd1234?");
        // The two entries differ only in their last character, so the tap shows the erro_password
        // toast and the screen stays open.
        view(passwordScreen, "bt_login_next_or_login").performClick();
        assertEquals(passwordScreen.getString(passwordScreen.getResources().getIdentifier("erro_password", "string",
                passwordScreen.getPackageName())), ShadowToast.getTextOfLatestToast());
        ((EditText) view(passwordScreen, "et_password_agian")).setText("Abcd1234!");
        Thread.sleep(600); // the screen drops taps less than 500 ms apart
        view(passwordScreen, "bt_login_next_or_login").performClick();
        // Pumps the main looper for up to 200 rounds of 10 ms, two seconds in all, stopping as
        // soon as the screen finishes after registering.
        for (int i = 0; !passwordScreen.isFinishing() && i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(passwordScreen).getResultCode());

        // Robolectric does not pass results between activities, so the password screen's result
        // intent is delivered to the code screen by hand.
        Shadows.shadowOf(codeScreen).receiveResult(next.intent, Activity.RESULT_OK, Shadows.shadowOf(passwordScreen).getResultIntent());
        assertTrue(codeScreen.isFinishing());
        Intent done = Shadows.shadowOf(codeScreen).getResultIntent();
        assertTrue(done.getBooleanExtra("ret", false));
        // The returned st matches what the account API gives for the same rid.
        assertEquals(LenovoIDApi.getStData(context, "com.syteza.notes", false), done.getStringExtra("st"));
        assertEquals(LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(context));
        assertEquals(mail, LenovoIDApi.getUserName(context));
    }
}
