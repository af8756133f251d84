/*
 * Drives the voice recognizer end to end inside Robolectric: each test writes generated PCM to a
 * temp file, the audio-record source serves it to the recognizer at four times real time, and
 * results come back through the IVoiceIdentify callbacks as strings in the events list. setUp
 * points the recognizer at a fresh AsrServer through shared preferences before constructing it, so
 * the preference must be committed first. tearDown releases the recognizer, then closes the
 * server. await idles the main looper while polling, because results are only delivered when that
 * queue runs.
 */
package com.syteza.notes.main.ui.edit.voice.recog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.speech.server.AsrServer;
import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.ui.edit.voice.MediaManager;
import com.syteza.notes.main.ui.edit.voice.RecordVoiceButton;
import com.syteza.notes.main.utils.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The voice button's recognizer: the microphone reads a PCM file made for each test (Robolectric's
 * audio-record source), OnlineEngine sends it to the stand-in server, the text comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad")
public class RecognizerTest {
    /**
     * A fresh folder for each test holds the microphone file and the recorded WAV.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The callbacks add to this list while the test polls it. A copy-on-write list lets contains
     * and subList run while events are still being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private AsrServer server;
    private Recognizer recognizer;
    /**
     * The audio source's reader sets this once the file is used up, and the test's busy-wait reads
     * it from another thread, hence volatile.
     */
    private volatile boolean micDone;

    /**
     * Each callback is recorded as a short string, such as "partial 31" or "error 4", so tests can
     * assert on order. Volume changes are not recorded.
     */
    private final IVoiceIdentify identify = new IVoiceIdentify() {
        public void onResult(String result) { events.add("result " + result); }
        public void onError(String msg, int code) { events.add("error " + code); }
        public void onVolumeChanged(int volume) { }
        public void onStart() { events.add("start"); }
        public void onEnd() { events.add("end"); }
        public void onIntermediateResult(String result) { events.add("partial " + result); }
    };

    @Before
    public void setUp() throws IOException {
        server = new AsrServer(0);
        // commit rather than apply, so the URL is stored before the Recognizer below is created.
        context.getSharedPreferences("lasf_settings", 0).edit()
                .putString("onlineEngine_lasf_ServerURL", server.getUrl() + "/lasf/cloudasr").commit();
        recognizer = new Recognizer(context, identify);
    }

    @After
    public void tearDown() {
        recognizer.release();
        server.close();
    }

    /** 16 kHz 16-bit PCM: 300 ms of quiet, then per digit d 300 ms of a (300 + 100 d) Hz tone and 300 ms of quiet. */
    public static byte[] tones(String digits) {
        // 4800 samples at 16 kHz is the 300 ms unit. Each digit takes two units (tone, then quiet)
        // after one leading unit, and each sample takes two bytes, so "314" gives 2 * (4800 + 3 *
        // 9600) = 67200 bytes.
        int quiet = 4800;
        byte[] pcm = new byte[2 * (quiet + digits.length() * 2 * quiet)];
        for (int k = 0; k < digits.length(); k++) {
            // Digit '3' gives 600 Hz, '0' gives 300 Hz and '9' gives 1200 Hz.
            double hz = 300 + 100 * (digits.charAt(k) - '0');
            // Tone k starts after the leading quiet and k tone-plus-quiet pairs, so k = 1 starts
            // at sample 14400.
            int from = quiet * (1 + 2 * k);
            for (int i = 0; i < quiet; i++) {
                // The amplitude is 8000 of the 16-bit range, below clipping. i restarts at 0 for
                // each tone, so every tone starts at zero phase.
                short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000));
                // Little-endian: the low byte first, then the high byte.
                pcm[2 * (from + i)] = (byte) s;
                pcm[2 * (from + i) + 1] = (byte) (s >> 8);
            }
        }
        // Bytes outside the tones are never written and stay zero, which is the quiet.
        return pcm;
    }

    /** Feeds the file to the microphone at about four times real time, then low noise. */
    private void microphone(byte[] pcm) throws IOException {
        // The file name is fixed, and TemporaryFolder.newFile throws if the file already exists,
        // so microphone can be used once per test.
        File file = tmp.newFile("mic.pcm");
        Files.write(file.toPath(), pcm);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 16 kHz is 32000 bytes per second, so a request of size bytes
                    // lasts size / 32 ms. Sleeping size / 128 ms feeds it four times as fast: 1280
                    // bytes take 10 ms instead of 40.
                    Thread.sleep(size / 128);
                    int n = in.read(data, offset, size);
                    // read returns -1 at end of file. Any positive count is passed straight back.
                    if (n > 0) return n;
                    micDone = true;
                    // After the file ends, the buffer is filled with the repeating values 0, 1, 2
                    // and a full count is returned. This is a tiny nonzero signal rather than an
                    // end of stream, so recording goes on until the test stops it.
                    for (int i = offset; i < offset + size; i++) data[i] = (byte) (i % 3);
                    return size;
                } catch (Exception e) {
                    // Any exception, such as an interrupt during the sleep, is reported to the
                    // recorder as -1.
                    return -1;
                }
            }
        });
    }

    /** Runs the main thread's queue (where the results arrive) until the event came. */
    private boolean await(String event) throws InterruptedException {
        // Polls at most 100 times with 100 ms sleeps, about ten seconds in all. Each round runs
        // whatever the recognizer has posted to the main looper.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout returns false and the caller's assertTrue fails.
        return events.contains(event);
    }

    @Test
    public void spokenAudioComesBackAsText() throws Exception {
        microphone(tones("314"));
        recognizer.start(tmp.getRoot().getPath(), "voice.wav");
        // the text grows as the audio is recognised; the user lets go once it is all there
        assertTrue(await("partial 314"));
        // Partial results arrive as growing prefixes, so "31" must have come on the way to "314".
        assertTrue(events.contains("partial 31"));
        recognizer.stop();
        assertTrue(await("result 314"));
        // The first partial, right after start, is the first digit alone.
        assertEquals(Arrays.asList("start", "partial 3"), events.subList(0, 2));
        assertTrue(events.indexOf("end") < events.indexOf("result 314"));

        // one session, its packets numbered from 1 in order, only the last marked over
        List<String> received = server.getReceived();
        // Each received entry has the form session/sequence/last-flag, and the session id is taken
        // from the first entry.
        String session = received.get(0).split("/")[0];
        for (int i = 0; i < received.size(); i++) {
            boolean last = i == received.size() - 1;
            // With four packets, for example: s/1/0, s/2/0, s/3/0, s/4/1.
            assertEquals(session + "/" + (i + 1) + "/" + (last ? 1 : 0), received.get(i));
        }
    }

    @Test
    public void voiceButtonShowsTheTextAsItIsRecognised() throws Exception {
        // This test records through the button instead, so the recognizer built in setUp is
        // released up front.
        recognizer.release();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordVoiceButton button = new RecordVoiceButton(activity);
        activity.setContentView(button);
        // The button's callbacks log to the same events list, so await works as in the other
        // tests. "saved" marks onStopVoice.
        button.setStopVoiceListener(new RecordVoiceButton.StopVoiceListener() {
            public void onError(int recordTime) { events.add("error"); }
            public void onIntermediateResult(String result) { events.add("partial " + result); }
            public void onResult(String result) { events.add("result " + result); }
            public void onStopVoice(int seconds) { events.add("saved"); }
            public void stopVoice(boolean stop) { }
        });
        microphone(tones("314"));
        button.startVoice(tmp.getRoot().getPath(), "voice.wav");
        assertTrue(await("partial 314"));
        TextView time = button.findViewById(com.syteza.notes.main.R.id.tv_length);
        // The length label must show an elapsed time of one to nine seconds in mm:ss form.
        assertTrue(time.getText().toString().matches("00:0[1-9]"));
        button.stopVoice();
        assertTrue(await("saved"));
        // The main queue is run once more before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void stopAfterALongSilenceStillLeavesTheClip() throws Exception {
        // tones("5") is 28800 bytes (0.9 s). Arrays.copyOf pads with zero bytes, and 24 * 32000
        // bytes is 24 s of silence.
        byte[] pcm = Arrays.copyOf(tones("5"), tones("5").length + 24 * 32000); // then 24 s of silence
        microphone(pcm);
        recognizer.start(tmp.getRoot().getPath(), "voice.wav");
        assertTrue(await("result 5")); // recognition stopped itself after 15 s of silence
        recognizer.stop();
        // 15 * 32000 bytes is 15 s of 16-bit mono audio at 16 kHz. The clip must be longer than
        // that, so recording went on into the silence after recognition had ended.
        assertTrue(new File(tmp.getRoot(), "voice.wav").length() > 15 * 32000);
    }

    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        // Binding to port 0 takes a free port. Closing it at once leaves a port number with
        // nothing listening, so the connection fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        // This replaces setUp's URL after the recognizer was built, so the test relies on the URL
        // taking effect at start.
        context.getSharedPreferences("lasf_settings", 0).edit().putString("onlineEngine_lasf_ServerURL",
                "http://127.0.0.1:" + closed.getLocalPort() + "/lasf/cloudasr").commit();
        microphone(tones("1"));
        recognizer.start(tmp.getRoot().getPath(), "voice.wav");
        assertTrue(await("error 4"));
        // The whole list is start, then error 4: after the failed connection there is no partial,
        // no result and no end callback.
        assertEquals(Arrays.asList("start", "error 4"), events);
    }

    @Test
    public void recordOnlyLeavesAPlayableWavInTheNote() throws Exception {
        // The property is overridden before start. With it set, the test expects no packets at the
        // server and only the start and end callbacks.
        ShadowSystemProperties.override("ro.config.zui.region", "row");
        byte[] pcm = tones("55");
        microphone(pcm);
        recognizer.start(tmp.getRoot().getPath(), "clip.wav");
        while (!micDone) Thread.sleep(50);
        recognizer.stop();
        assertTrue(server.getReceived().isEmpty());
        assertEquals(Arrays.asList("start", "end"), events);

        // the note keeps the clip in its folder; the host's player reads the WAV's length
        ApplicationContext.context = context;
        File clip = new File(DataUtil.INSTANCE.getImageFolderPath(context, "note1"), "clip.wav");
        clip.getParentFile().mkdirs();
        // The shadow player gets media info only from this provider. It answers for the clip's
        // path alone and returns null for any other source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (!source.equals(DataSource.toDataSource(clip.getPath()))) return null;
            try (AudioInputStream wav = AudioSystem.getAudioInputStream(clip)) {
                // The duration in ms is frames * 1000 / 16000, so the 24000 frames of "55" give
                // 1500 ms.
                return new ShadowMediaPlayer.MediaInfo((int) (wav.getFrameLength() * 1000 / 16000), 0);
            } catch (Exception e) {
                return null;
            }
        });
        assertEquals(1, MediaManager.INSTANCE.getDurationFromSource("note1", "clip.wav"));

        AudioInputStream wav = AudioSystem.getAudioInputStream(clip);
        AudioFormat format = wav.getFormat();
        assertEquals(16000f, format.getSampleRate(), 0);
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(1, format.getChannels());
        // head is exactly as long as the fed PCM. The bytes after it in the WAV are the low noise
        // recorded after the file ended.
        byte[] head = new byte[pcm.length];
        assertEquals(pcm.length, wav.read(head));
        // The WAV data starts with the fed samples, unchanged.
        assertTrue(Arrays.equals(pcm, head));
    }
}
