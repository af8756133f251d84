/*
 * Drives the scan loop. The camera's one-shot preview callback posts a frame to a handler on a
 * private decode thread, ZXing decodes it there, and the outcome comes back to this handler on the
 * main looper. A failed decode asks for the next frame, so the loop runs until a code is found. A
 * found code goes to the activity, and no further frame is asked for until restartPreviewAndDecode
 * is called again. CameraManager must already hold an open camera when this is built, and
 * quitSynchronously ends the loop.
 */
package m1;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lenovo.lsf.account.qrcode.ui.CaptureActivity;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import n1.CameraManager;

/**
 * Runs the scan: asks the camera for a frame, decodes it on its own thread and hands a code found
 * to the activity, else asks for the next frame. Formats default to QR codes.
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final CaptureActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("qr-decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper so handleMessage, and with it the activity's handleDecode, runs
        // on the UI thread even though frames are decoded elsewhere.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS,
                decodeFormats != null ? decodeFormats : Collections.singleton(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Frames arrive from CameraManager.requestPreviewFrame with the bytes as obj, the
                // width in arg1 and the height in arg2.
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    void decode(byte[] data, int width, int height) {
        // The crop covers the whole frame (0, 0, width, height), and the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, thumbnail}).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(DECODE_FAILED).sendToTarget();
        } finally {
            // Runs on success and failure alike, clearing the state decodeWithState kept so the
            // next frame starts fresh.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODE_SUCCEEDED) {
            Object[] found = (Object[]) msg.obj;
            activity.handleDecode((Result) found[0], (Bitmap) found[1]);
        } else if (msg.what == DECODE_FAILED) {
            // Each failure asks for exactly one more frame, since the camera callback is one-shot.
            restartPreviewAndDecode();
        }
    }

    public void quitSynchronously() {
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Results posted before the thread stopped are dropped, so the activity gets no decode
        // after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
