/*
 * Runs the QR scanning screen: it opens the camera on the preview surface, receives decoded
 * results in handleDecode, and sends each one either to a login request or to a retry dialog. The
 * camera can only be opened once a surface exists. So onResume either opens it at once when
 * hasSurface is still true, or registers this activity as the surface callback and lets
 * surfaceCreated open it. onPause tears down in order, quitting the capture handler before closing
 * the camera driver, and onDestroy releases the CameraManager that onCreate initialised.
 */
package com.lenovo.lsf.account.qrcode.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.Result;
import com.lenovo.lsf.account.qrcode.view.ViewfinderView;
import com.lenovo.lsf.lenovoid.ui.BaseActivity;

import java.io.IOException;

import m1.CaptureHandler;
import m1.InactivityTimer;
import n1.CameraManager;
import p1.AccountHelper;
import q1.ResourceHelper;
import v1.DialogHelper;
import v1.LogHelper;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    private ViewfinderView viewfinderView;

    private boolean hasSurface;

    private InactivityTimer inactivityTimer;

    private SurfaceView previewView;

    /**
     * Only the value 2 makes onResume rewrite the light-status-bar flag.
     */
    private int uiVisibilityMode = 2;

    /**
     * When true, onResume sets the light-status-bar flag; when false, it clears it.
     */
    private boolean lightStatusBar = false;

    /**
     * Created by initCamera and set to null in onPause, so it is null while the camera is closed.
     */
    CaptureHandler captureHandler;

    /**
     * Set to true on each onResume; while true, a decoded result triggers a 200 ms vibration.
     */
    private boolean vibrate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LogHelper.debug("CaptureActivity", "onCreate");
        setContentView(ResourceHelper.getResourceId(this, "layout", "scan_main"));

        // CameraManager must be initialised here, before initCamera, onPause and
        // ViewfinderView.onDraw call CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(ResourceHelper.getIdentifier(this, "id", "viewfinder_view"));

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        View backView = findViewById(ResourceHelper.getIdentifier(this, "id", "img_qrocde_back"));
        if (backView != null) {
            backView.setOnClickListener(new BackClickListener(this));
        }

    }

    /**
     * This class removes only message codes 1 and 2: pending code 1 messages are dropped on pause
     * and code 2 messages on destroy.
     */
    Handler scanHandler = new ScanHandler(this);

    /**
     * Opens the camera driver on the given holder and preview view, then creates the capture
     * handler; it is reached from both onResume and surfaceCreated.
     */
    private void initCamera(SurfaceHolder surfaceHolder, View ScanPreview) {
        if (surfaceHolder == null) {
            return;
        }

        // Guards against the double call from onResume and surfaceCreated: if the driver is
        // already open, the second call does nothing.
        if (CameraManager.get().isOpen()) {
            Log.w("CaptureActivity", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        boolean opened = true;

        try {
            CameraManager.get().openDriver(surfaceHolder, this, ScanPreview);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.i("CaptureActivity", ioe.toString());
            opened = false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.i("CaptureActivity", e.toString());
            opened = false;
        }

        // Any IOException or RuntimeException from openDriver ends the screen with a hint toast,
        // so no capture handler is created for a camera that failed to open.
        if (!opened) {
            Toast.makeText(this, ResourceHelper.getResourceId(this,"string","qr_scanner_hint_3"), Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, null, null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("CaptureActivity", "onPause");
        // Times the teardown below; the elapsed milliseconds are logged at the end.
        long startTime = System.currentTimeMillis();
        if (scanHandler != null){
            scanHandler.removeMessages(1);
        }
        Log.d("CaptureActivity", "onPause1");

        // The capture handler is quit before closeDriver below, and nulled so the next initCamera
        // creates a new one.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }

        Log.d("CaptureActivity", "onPause2");
        CameraManager.get().closeDriver();
        long endTime = System.currentTimeMillis();
        LogHelper.log("CaptureActivity", "close camera time used = " + String.valueOf(endTime - startTime));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        // The OR and AND-NOT change only the light-status-bar bit and keep every other visibility
        // flag already set on the decor view.
        if (uiVisibilityMode == 2) {
            View decor = getWindow().getDecorView();
            if (decor != null) {
                int flag = decor.getSystemUiVisibility();
                if (lightStatusBar) {
                    flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(flag);
            }
        }
        Log.d("CaptureActivity", "onResume");

        Log.d("CaptureActivity", "onResume hasSurface = " + hasSurface);
        // Looked up on each resume; surfaceCreated passes this same field to initCamera, and the
        // callback is registered below only after it is set.
        previewView = (SurfaceView) findViewById(ResourceHelper.getIdentifier(this, "id", "preview_view"));

        SurfaceHolder surfaceHolder = previewView.getHolder();
        // hasSurface stays true across a pause in which the surface was not destroyed, so the
        // camera is reopened at once; otherwise surfaceCreated does it.
        if (hasSurface) {
            initCamera(surfaceHolder, previewView);
        } else {

            surfaceHolder.addCallback(this);
            // This surface type setting is deprecated, hence the suppression on this method.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        vibrate = true;
    }

    /**
     * Called with each decoded result; the barcode image goes to the viewfinder and the inactivity
     * timer is told of activity before the text is classified.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        String msg = rawResult.getText();
        Log.d("CaptureActivity", "handleDecode... msg is: " + msg);
        inactivityTimer.onActivity();
        viewfinderView.setResultBitmap(barcode);
        if (vibrate) {
            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            vib.vibrate(200);
        }

        String parts[] = msg.split(":");
        if (parts != null && parts.length > 1 && !parts[0].equalsIgnoreCase("http")){
            // The login task starts only when the network is available; otherwise only the network
            // error is shown.
            if(!ResourceHelper.isNetworkAvailable(CaptureActivity.this)){
                ResourceHelper.showNetworkError(this);
            }else {
                String rid = AccountHelper.getRid(this);
                new QrLoginTask(this,msg,rid).execute();
            }
        } else {
            DialogHelper.showDialog(this, null, ResourceHelper.getResourceId(this,"string","qr_scanner_hint_4"), null, ResourceHelper.getResourceId(this,"string","lenovouser_btn_ok"), -1, false,
                    new ScanRetryListener(this), false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 with result 12 or 13 closes the scanner too; any other result leaves it
        // open.
        if(requestCode == 11){
            if(resultCode == 12 || resultCode == 13){
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Stops the timer and drops pending code 2 messages before releasing the CameraManager set
        // up in onCreate.
        inactivityTimer.shutdown();
        if (scanHandler != null) {
            scanHandler.removeMessages(2);
        }
        getApplication();
        CameraManager.release();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation after a destroy opens the camera; repeated callbacks while
        // hasSurface is true are ignored.
        if (!hasSurface) {
            hasSurface = true;
            Log.d("CaptureActivity", "surfaceCreated hasSurface = " + hasSurface);
            initCamera(holder, previewView);

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
        // camera on a destroyed surface.
        hasSurface = false;
        Log.d("CaptureActivity", "surfaceDestroyed hasSurface = " + hasSurface);
    }

    public void clearResultBitmap() {
        viewfinderView.clearResultBitmap();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null between onPause and the next successful initCamera.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

}
