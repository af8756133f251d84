/*
 * Runs the speech recognition paths end to end against a local ASR server listening on the port
 * named by the manifest's lasf_ServerURL meta-data. Robolectric shadows replace the system
 * recognizer connection and the permission checks, AudioRecord reads a synthesized tone sequence,
 * and Wi-Fi is reported as connected. Each test drives one entry point (the recognition dialog,
 * SpeechRecognizer, the manager bound to the control service, the client's uploads, the
 * microphone) and polls with await until its callback has fired. setUp and tearDown create and
 * close the server and the audio source around every test.
 */
package com.lenovo.lasf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.IRecognitionService;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.lenovo.lasf.speech.LasfControlService;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.MicrophoneListener;
import com.lenovo.lasf.speech.MicrophoneManagerImpl;
import com.lenovo.lasf.speech.net.LasfClient;
import com.lenovo.lasf.speech.view.LasfRecognitionView;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.speech.server.AsrServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The recognition jobs against the recognition stand-in server, with tones as the microphone's
 * audio (the server reads one digit per tone).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad",
        shadows = {LasfJobsTest.DirectRecognizer.class, LasfJobsTest.GrantedRecognitionService.class})
public class LasfJobsTest {

    /** The system's recognition-service manager: hands the recognizer the bound service. */
    @Implements(className = "android.speech.SpeechRecognizerImpl")
    public static class DirectRecognizer {
        /**
         * Static because Robolectric creates the shadow; bindLenovoStt stores the service's binder
         * here before a recognizer connects.
         */
        static IBinder service;
        @RealObject Object real;

        @Implementation
        protected void connectToSystemService() {
            // Instead of binding a system service, writes the stored binder straight into the
            // recognizer's mService field, so calls go directly to the service under test.
            Reflector.reflector(Fields.class, real).setService(IRecognitionService.Stub.asInterface(service));
        }
    }

    // Reflector accessor type that gives write access to the private mService field of
    // SpeechRecognizerImpl.
    @ForType(className = "android.speech.SpeechRecognizerImpl")
    interface Fields {
        @Accessor("mService")
        void setService(IRecognitionService service);
    }

    /** The caller holds RECORD_AUDIO; Robolectric has no permission checker service. */
    @Implements(RecognitionService.class)
    public static class GrantedRecognitionService {
        /**
         * Each permission check passes, so RecognitionService delivers the session to the service.
         */
        @Implementation
        protected boolean checkPermissionForPreflightNotHardDenied(AttributionSource source) {
            return true;
        }

        @Implementation
        protected boolean checkPermissionAndStartDataDelivery(@ClassName("android.speech.RecognitionService$SessionState") Object state) {
            return true;
        }

        /**
         * Left empty so that ending data delivery needs no permission bookkeeping.
         */
        @Implementation
        protected void finishDataDelivery(@ClassName("android.speech.RecognitionService$SessionState") Object state) {
        }
    }

    private AsrServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // the server where the shipped manifest's lasf_ServerURL points
        server = new AsrServer(Uri.parse(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("lasf_ServerURL")).getPort());
        // The static context is set ahead of any client call that reads it.
        LenovoSTT.sContext = app;
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f");
        // Digits 4 then 2, matching the 42 that the recognition tests expect.
        ShadowAudioRecord.setSource(new Tones(4, 2));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so the network reports WIFI, which newInstance does
        // not set here.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        server.close();
        // The audio source is cleared so that the next test starts from its own tones.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recognitionDialogReturnsTheTextToItsCaller() throws Exception {
        bindLenovoStt();
        // The activity is started with the recognize action; on success it finishes with RESULT_OK
        // and the text in the results list.
        LasfMainActivity dialog = Robolectric.buildActivity(LasfMainActivity.class,
                new Intent("com.lenovo.lasf.action.RECOGNIZE_SPEECH_APP")).setup().get();
        await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("42", shadowOf(dialog).getResultIntent()
                .getStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
    }

    @Test
    public void speechRecognizerBoundToLenovoSttGetsTheText() throws Exception {
        bindLenovoStt();
        // The recognizer is created for the LenovoSTT component, and the DirectRecognizer shadow
        // gives it the binder from bindLenovoStt.
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(app, new ComponentName(app, LenovoSTT.class));
        final Bundle[] results = new Bundle[1];
        recognizer.setRecognitionListener(new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {}
            public void onBeginningOfSpeech() {}
            public void onRmsChanged(float rmsdB) {}
            public void onBufferReceived(byte[] buffer) {}
            public void onEndOfSpeech() {}
            public void onError(int error) {}
            public void onResults(Bundle bundle) { results[0] = bundle; }
            public void onPartialResults(Bundle partialResults) {}
            public void onEvent(int eventType, Bundle params) {}
        });
        recognizer.startListening(new Intent());
        await(() -> results[0] != null);
        assertEquals("42", results[0].getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
    }

    @Test
    public void managerDeliversTheServerAppsResult() throws Exception {
        LasfControlService control = Robolectric.setupService(LasfControlService.class);
        // Binding to the control service's component returns this service's binder, so the manager
        // talks to it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.lenovo.lasf",
                "com.lenovo.lasf.speech.LasfControlService"), control.onBind(new Intent()));
        final Intent[] result = new Intent[1];
        new LasfManager(app).startListening(new LasfListener() {
            public Intent onLasfObtainControlIntent() { return new Intent(); }
            public void onLasfStart() {}
            public void onLasfResult(Intent resultIntent) { result[0] = resultIntent; }
            public void onLasfError(int errorCode, String errorMessage) {}
            public void onLasfVolumeChg(float level) {}
            public void onLasfBufferReceived(byte[] buffer) {}
            public void onLasfCancel() {}
        });
        // Runs the main-looper tasks due within one second, then polls until the result intent
        // arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        await(() -> result[0] != null);
        assertEquals("42", result[0].getStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION).get(0));
    }

    @Test
    public void managerWithoutTheServerAppKeepsRunning() {
        // The control service can't be bound. The test has no assert and passes if startListener
        // and the looper run do not throw.
        shadowOf(app).declareComponentUnbindable(new ComponentName("com.lenovo.lasf",
                "com.lenovo.lasf.speech.LasfControlService"));
        new LasfManager(app).startListener();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void recognitionViewHiddenBeforeItShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LasfRecognitionView view = new LasfRecognitionView(activity);
        activity.setContentView(view);
        // Hiding the view before it is ever shown must not throw.
        view.setVisibility(View.GONE);
    }

    @Test
    public void clientRegistersThenUploadsContactsAndLogs() throws Exception {
        long uid = LasfClient.connect(app);
        // connect stores the uid it returns in the shared preferences under uid.
        assertEquals(uid, (long) SPUtil.getLong("uid", 0));
        assertEquals("success", LasfClient.syncContacts(app, uid, new String[]{"张三"}).getString("status"));
        LasfClient.log("asr session log");
        // The server lists paths in order of arrival: the contacts sync first, then the log.
        List<String> received = server.getReceived();
        assertTrue(received.get(0).startsWith("/lasf/sync/contacts "));
        assertTrue(received.get(1).startsWith("/lasf/asr/log "));
    }

    @Test
    public void microphoneStartsAgainAfterItsInputEnds() throws Exception {
        MicrophoneManagerImpl mic = new MicrophoneManagerImpl();
        AtomicBoolean ended = new AtomicBoolean();
        mic.setMicphoneListener(new MicrophoneListener() {
            public void onRmsChanged(float rmsdB) {}
            public void onReadyForSpeech() {}
            public void onPcmBufferReceived(byte[] buffer, int offset, int length) {}
            public void onMicrophoneError(int errorcode) {}
            public void onEndOfStream() { ended.set(true); }
        });
        // 640 zero bytes; the input's end triggers onEndOfStream.
        mic.setInputResource(new ByteArrayInputStream(new byte[640]));
        mic.startListening();
        await(ended::get);
        // A fresh input and a second startListening after the end check that the microphone can
        // start again. quitThread then stops its thread.
        mic.setInputResource(new ByteArrayInputStream(new byte[640]));
        mic.startListening();
        mic.quitThread();
    }

    private void bindLenovoStt() {
        LenovoSTT stt = Robolectric.setupService(LenovoSTT.class);
        // The binder is taken for the standard recognition service action and kept for
        // DirectRecognizer.
        DirectRecognizer.service = stt.onBind(new Intent(RecognitionService.SERVICE_INTERFACE));
    }

    // Polls up to 300 times, idling the main looper and sleeping 50 ms between checks, about 15
    // seconds in all, then fails if the condition still does not hold.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** 16 kHz PCM: quiet, a 300 ms tone of (300 + 100 d) Hz per digit with quiet between, quiet. */
    static class Tones implements ShadowAudioRecord.AudioRecordSource {
        private final byte[] pcm;
        private int at;

        Tones(int... digits) {
            int rate = 16000;
            // Length is rate times (digits*4/10 + 2) seconds in integer math. For 4,2 that is 2
            // seconds, 32000 samples: tones of 700 Hz at 3200–7999 and 500 Hz at 9600–14399,
            // silence elsewhere.
            short[] s = new short[rate * (digits.length * 4 / 10 + 2)];
            // Starts after 0.2 s of silence; each digit then writes 4800 samples and skips 1600.
            int i = rate / 5;
            for (int d : digits) {
                for (int n = 0; n < rate * 3 / 10; n++, i++) {
                    s[i] = (short) (8000 * Math.sin(2 * Math.PI * (300 + 100 * d) * n / rate));
                }
                i += rate / 10;
            }
            pcm = new byte[s.length * 2];
            for (int n = 0; n < s.length; n++) {
                // Each sample is stored little-endian, low byte first.
                pcm[2 * n] = (byte) s[n];
                pcm[2 * n + 1] = (byte) (s[n] >> 8);
            }
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            if (at >= pcm.length) {
                // Returns -1 once every byte has been read, marking the end of the audio.
                return -1;
            }
            // Copies at most size bytes and advances the read position, so reads continue where
            // the last one stopped.
            int n = Math.min(size, pcm.length - at);
            System.arraycopy(pcm, at, buffer, offset, n);
            at += n;
            return n;
        }
    }
}
