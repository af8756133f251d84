/*
 * Drives a web sign-in by QR code end to end under Robolectric. The setup is a signed-in user, an
 * online network and a fresh web-login code; then the scanner activity is fed camera frames, and
 * the confirm page is opened from the intent the scanner started. frame builds NV21 preview bytes
 * whose luma plane draws the code, and idle pumps the main looper while background work completes.
 * The account API's state for the code is checked after the scan and again after confirming.
 */
package com.lenovo.lsf.account.qrcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;

import n1.CameraManager;

/** Scan the web page's code with the camera, then confirm: the web page is signed in as the user. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    /** A camera frame (NV21) showing text as a QR code. */
    static byte[] frame(String text, int width, int height) throws Exception {
        // With null text the matrix has no set modules, so the frame is all white; otherwise the
        // code is encoded as a height by height square so it fits the preview's shorter side.
        BitMatrix m = text == null ? new BitMatrix(height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
        // NV21 is a full-size luma plane followed by chroma half that size, so 640x480 needs
        // 460800 bytes; the chroma bytes stay zero.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the luma plane is drawn: set modules are black (0), and everything else is
                // white (255), including the columns at or past height.
                nv21[y * width + x] = (byte) (x < height && m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /**
     * Runs the main looper 100 times with 10 ms sleeps, about one second, so callbacks posted by
     * work on other threads get run.
     */
    void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void scanAndConfirmSignsTheWebPageIn() throws Exception {
        LenovoIDApi.login(RuntimeEnvironment.getApplication(), "alice");
        // Gives the active network the internet capability, so connectivity checks in the code
        // under test see the device online.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        String code = LenovoIDApi.newWebLogin();
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scanner = c.get();
        // The preview surface callback is invoked by hand with the preview view's holder; after
        // it, the CameraManager singleton holds the camera read below.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(
                scanner.getResources().getIdentifier("preview_view", "id", scanner.getPackageName()))).getHolder());
        // The camera is a private field, read by reflection to reach the Robolectric camera and
        // its preview size.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame goes through first; the scan keeps going and reads the coded frame that
        // follows.
        Shadows.shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        idle();
        Shadows.shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        idle();
        assertEquals("scanned", LenovoIDApi.webLoginState(code));

        // The scan starts the confirm page for a result, carrying the code as qrcode_value.
        Intent confirm = Shadows.shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(code, confirm.getStringExtra("qrcode_value"));
        WebLoginConfirmActivity page = Robolectric.buildActivity(WebLoginConfirmActivity.class, confirm).setup().get();
        ArrayList<View> tip = new ArrayList<>(); // the page says what is confirmed
        page.getWindow().getDecorView().findViewsWithText(tip, page.getString(page.getResources()
                .getIdentifier("weblogin_confirm_tip", "string", page.getPackageName())), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tip.size());
        page.findViewById(page.getResources().getIdentifier("btn_weblogin_confirm", "id", page.getPackageName())).performClick();
        idle();
        assertEquals("signed in as alice", LenovoIDApi.webLoginState(code));
        // The confirm page sets result code 12 and then finishes.
        assertEquals(12, Shadows.shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }
}
