/*
 * Keeps one process-wide instance: init creates it, and get returns it, or null before init or
 * after release. The scanner opens the camera, starts the preview and then asks for frames one at
 * a time. The previewing flag makes start, stop and frame requests do nothing in the wrong state,
 * and closing resets it.
 */
package n1;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

/**
 * The scanner's camera: opens it on the preview surface and hands single preview frames (NV21,
 * with the preview size as arg1/arg2) to a handler on request.
 */
public final class CameraManager {
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Later calls keep the first instance and its context.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static void release() {
        cameraManager = null;
    }

    public boolean isOpen() {
        return camera != null;
    }

    public void openDriver(SurfaceHolder holder, Context context, View preview) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera, which is turned
            // into an IOException here.
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first keeps a pending frame request from delivering
            // after the preview ends.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void requestPreviewFrame(final Handler handler, final int what) {
        // Nothing is requested unless the preview runs, so a loop waiting on frames gets none.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Camera.Size size = cam.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /** The square the user holds the code in: 5/8 of the screen's shorter side, centred. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For a 1080×1920 screen: side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
            // (1920-675)/2 = 622, giving Rect(202, 622, 877, 1297). The result is computed once
            // and cached.
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }
}
