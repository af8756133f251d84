/*
 * Tests the voice activity detector in command mode, where audio is handed on only once speech has
 * begun; the last test checks the speech player. setUp registers a listener that records begin,
 * end and error events and collects the handed-on bytes. The ended latch lets a test wait for
 * whichever end or error the detector reports, and tearDown turns command mode off and closes the
 * shared instance. write synthesizes 16 kHz, 16-bit audio in 100 ms blocks.
 */
package com.lenovo.speech.vad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.lasf.speech.VadListener;
import com.lenovo.speech.tts.TextToSpeechImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Command mode (checkBegin): speech begins and ends by the signal, and no speech times out. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad")
public class VoiceActivationDetectorTest {
    /**
     * The detector comes from getInstance, so command mode set in setUp is undone in tearDown
     * before the next test.
     */
    private final VoiceActivationDetector detector = VoiceActivationDetector.getInstance();
    /**
     * Callbacks may arrive off the test thread, so events uses a copy-on-write list and writes to
     * handedOn are synchronized.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream handedOn = new ByteArrayOutputStream();
    /**
     * Counted down by the end of speech or by a VAD error, so a test can wait for either.
     */
    private final CountDownLatch ended = new CountDownLatch(1);

    @Before
    public void setUp() {
        detector.setCheckBegin(true);
        detector.setVadListener(new VadListener() {
            public void onAudioBufferReceived(byte[] data, int offset, int length) { }
            public void onBeginningOfSpeech() { events.add("begin"); }
            public synchronized void onSpeexBufferReceived(byte[] data, int offset, int length) {
                handedOn.write(data, offset, length);
            }
            public void onEndOfSpeech() { events.add("end"); ended.countDown(); }
            public void onVadError(int error) { events.add("error " + error); ended.countDown(); }
            public void onBeginPieceOfData() { }
            public void onEndPieceOfData() { }
        });
        detector.open(true, null);
    }

    @After
    public void tearDown() {
        detector.setCheckBegin(false);
        detector.close();
    }

    /** 100 ms blocks: quiet (0) or a 500 Hz tone (1). */
    private void write(int... blocks) {
        for (int loud : blocks) {
            // 3200 bytes are 1600 16-bit samples, 100 ms at 16000 samples per second; a quiet
            // block stays all zero.
            byte[] block = new byte[3200];
            for (int i = 0; loud == 1 && i < 1600; i++) {
                // A 500 Hz sine at amplitude 8000 repeats every 32 samples (16000 / 500).
                short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * i / 16000));
                // Samples are stored little-endian, low byte first.
                block[2 * i] = (byte) s;
                block[2 * i + 1] = (byte) (s >> 8);
            }
            detector.write(block, 0, block.length);
        }
    }

    @Test
    public void speechBeginsAndEndsWithTheSignal() throws Exception {
        // 200 ms of quiet, 300 ms of tone, then 900 ms of quiet; the 3 loud blocks plus 6 quiet
        // ones make the 9 blocks handed on.
        write(0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("begin", "end"), events);
        // handed on from the first loud block to the end of speech (600 ms of quiet)
        assertEquals(9 * 3200, handedOn.size());
    }

    @Test
    public void noSpeechTimesOut() throws Exception {
        // 1.2 s of silence ends in error 6, and no audio is handed on, because speech never began.
        write(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("error 6"), events);
        assertEquals(0, handedOn.size());
    }

    /** The spoken answer's player: three chunks with 2.5 s network pauses (each under its 5 s idle limit). */
    @Test
    public void speechPlayerOutlastsShortPauses() throws Exception {
        // The private saveData and playTts are called by reflection: playTts runs as the player on
        // its own thread, while saveData feeds it one 3200-byte chunk every 2.5 s.
        TextToSpeechImpl tts = new TextToSpeechImpl();
        tts.init(RuntimeEnvironment.getApplication());
        tts.setPlaying(true);
        Method save = TextToSpeechImpl.class.getDeclaredMethod("saveData", byte[].class);
        Method play = TextToSpeechImpl.class.getDeclaredMethod("playTts");
        save.setAccessible(true);
        play.setAccessible(true);
        Thread player = new Thread(() -> { try { play.invoke(tts); } catch (Exception ignored) { } });
        player.start();
        for (int chunk = 0; chunk < 3; chunk++) {
            save.invoke(tts, (Object) new byte[3200]);
            Thread.sleep(2500);
        }
        // isPlaying is read before setPlaying(false), so it records whether the player still
        // counted as playing after the last pause.
        boolean playing = tts.isPlaying();
        tts.setPlaying(false);
        // Waits up to 5 s for the player thread; the assertion comes afterwards, so the thread is
        // stopped even when the assertion fails.
        player.join(5000);
        assertTrue("released during a short pause", playing);
    }
}
