/*
 * Runs voice input end to end. setUp starts an AsrServer for each test, stores its URL in the
 * speech settings preference, grants RECORD_AUDIO and sets the config value the voice button
 * checks; tearDown closes the server. microphone() feeds PCM from RecognizerTest.tones to
 * ShadowAudioRecord, and await() polls while idling the main looper. The tests cover recognised
 * text reaching the editor, a record-only region leaving a 16 kHz WAV clip that plays on tap with
 * no server traffic, the clip's long-press menu, and the main-screen popup storing a note after a
 * long hold but nothing after a short tap.
 */
package com.syteza.notes.main.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.data.repository.DbRepository;
import com.syteza.notes.main.ui.edit.voice.AddVoicePopupWindow;
import com.syteza.notes.main.ui.edit.voice.VoiceClickListener;
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel;
import dagger.hilt.android.EntryPointAccessors;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import java.util.List;

import com.lenovo.speech.server.AsrServer;
import com.syteza.notes.main.R;
import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.home.PreviewFragment;
import com.syteza.notes.main.ui.edit.spans.VoiceSpan;
import com.syteza.notes.main.widget.NotesEditText;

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

import com.syteza.notes.data.utils.DataUtil;
import com.syteza.notes.main.ui.edit.voice.MediaManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The editor's voice button: the microphone reads tones made for the run, the stand-in server's text lands in the note. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lenovo.speech.vad")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class EditorVoiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AsrServer server;
    /**
     * Set on the recording thread and read by the test thread inside await, hence volatile.
     */
    private volatile boolean micDone;

    @Before
    public void setUp() throws Exception {
        // The URL is read back with getUrl, so the port passed as 0 need not be known beforehand.
        server = new AsrServer(0);
        // The recogniser's server URL is read from this preference; commit writes it before any
        // recording starts.
        app.getSharedPreferences("lasf_settings", 0).edit()
                .putString("onlineEngine_lasf_ServerURL", server.getUrl() + "/lasf/cloudasr").commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConfigManager.getInstance(app).setCtaDialogShow(2);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Feeds the PCM to the microphone at about four times real time, then low noise (as RecognizerTest). */
    private void microphone(byte[] pcm) throws Exception {
        // The PCM is written to a file and read back with RandomAccessFile, so each read continues
        // from where the last one stopped.
        File file = tmp.newFile("mic.pcm");
        Files.write(file.toPath(), pcm);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
          @Override
          public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // At 16 kHz with 16-bit samples, real time is 32 bytes per millisecond; sleeping
                // size/128 ms is a quarter of that. Example: a 3200-byte read, 100 ms of audio,
                // sleeps 25 ms.
                Thread.sleep(size / 128);
                int n = in.read(data, offset, size);
                if (n > 0) return n;
                // Once the file is used up, micDone is set and each read is filled with the
                // repeating bytes 0, 1, 2 and reported as full, so the recorder keeps receiving
                // audio instead of an end of stream.
                micDone = true;
                for (int i = offset; i < offset + size; i++) data[i] = (byte) (i % 3);
                return size;
            } catch (Exception e) {
                // Any read failure is reported to the recorder as -1.
                return -1;
            }
          }
        });
    }

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        // At most 150 checks 100 ms apart, about 15 seconds; idling the main looper each time lets
        // posted UI work run. The condition is checked once more for the result.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** Opens a new note in the editor and presses its voice button. */
    private PreviewFragment startVoiceInEditor() throws Exception {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        PreviewFragment fragment = (PreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_container);
        // The note has been created once the fragment reports a UUID; pressing the button before
        // that would have no note to fill.
        assertTrue(await(() -> fragment.getNoteInfoUUID() != null));
        // past the fast-click guard (its last click is kept across tests)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.syteza.notes.utils.FastClickUtil.class, "lastClickTime", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        fragment.requireView().findViewById(R.id.edit_activity_iv_voice).performClick();
        return fragment;
    }

    @Test
    public void voiceButtonPutsTheRecognisedTextInTheNote() throws Exception {
        microphone(com.syteza.notes.main.ui.edit.voice.recog.RecognizerTest.tones("27"));
        PreviewFragment fragment = startVoiceInEditor();
        NotesEditText content = fragment.requireView().findViewById(R.id.edit_content);
        // Recognised text arrives while recording; stopVoice then ends it, and the editor counts
        // as done once the content is enabled again.
        assertTrue(await(() -> content.getText().toString().contains("27")));
        fragment.stopVoice();
        assertTrue(await(() -> content.isEnabled()));
        assertTrue(content.getText().toString().contains("27"));
        // More than one packet must have reached the server.
        assertTrue(server.getReceived().size() > 1);
    }

    @Test
    public void recordOnlyLeavesAPlayableWavClipInTheNote() throws Exception {
        // With this region value the voice button only records: the test expects a clip in the
        // note and nothing sent to the server.
        ShadowSystemProperties.override("ro.config.zui.region", "row");
        microphone(com.syteza.notes.main.ui.edit.voice.recog.RecognizerTest.tones("5"));
        PreviewFragment fragment = startVoiceInEditor();
        assertTrue(await(() -> micDone));
        fragment.stopVoice();
        NotesEditText content = fragment.requireView().findViewById(R.id.edit_content);
        assertTrue(await(() -> content.isEnabled()));
        VoiceSpan[] spans = content.getText().getSpans(0, content.length(), VoiceSpan.class);
        assertEquals(1, spans.length);
        // The clip is found from the span's folder and file name through the image folder path.
        File clip = new File(DataUtil.INSTANCE.getImageFolderPath(app, spans[0].getFolder()), spans[0].getFileName());
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(clip)) {
            assertEquals(16000f, wav.getFormat().getSampleRate(), 0);
            // 3 * 4800 = 14400 frames, 0.9 seconds at 16000 Hz.
            assertTrue(wav.getFrameLength() >= 3 * 4800);
        }
        assertTrue(server.getReceived().isEmpty());

        // a tap on the clip plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        fragment.mNoteModeManager.setMode(com.syteza.notes.main.edit.NoteMode.EDIT); // the user taps into the note
        content.onVoiceClicked(spans[0]);
        assertTrue(MediaManager.INSTANCE.isPlaying());
    }

    @Test
    public void aPopupNotesTextCountsAsShownInTheClipsMenu() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotesEditText edit = new NotesEditText(activity);
        activity.setContentView(edit);
        VoiceSpan clip = new VoiceSpan();
        clip.setResult("27");
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder("\uFFFC\n27"); // as the popup stores it
        text.setSpan(clip, 0, 1, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.setText(text);
        // Long-press at 0, 0 on the clip whose result already follows it in the text; the menu
        // must therefore offer to hide the recognised text.
        new VoiceClickListener(activity, new VoiceViewModel()).onVoiceLongClicked(clip, edit, 0, 0);
        android.widget.TextView option = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.long_voice_tv_text);
        assertEquals(activity.getString(R.string.hide_recognized_text), option.getText().toString());
    }

    /** Shows the quick voice-memo popup over the main screen, lets go after holdMs; returns the notes stored since. */
    private List<Note> popupRecording(long holdMs, int expected) throws Exception {
        Activity activity = Robolectric.buildActivity(com.syteza.notes.main.home.MainActivity.class).setup().get();
        // The repository comes from the Hilt entry point the popup declares, so notes it stores
        // are read from the same source.
        DbRepository db = EntryPointAccessors.fromApplication(app, AddVoicePopupWindow.VoiceEntryPoint.class).dbRepository();
        // Only notes beyond this count are returned, leaving notes from earlier tests out.
        int before = db.getAll().size();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps); // online, else show() refuses
        View view = View.inflate(activity, R.layout.layout_popupwindow_bottom_voice, null);
        AddVoicePopupWindow popup = new AddVoicePopupWindow(view, activity);
        popup.show();
        assertTrue(popup.isShowing());
        Thread.sleep(holdMs);
        // A single ACTION_UP at 0, 0 is the release that ends the recording.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // the window closes at once; the server's answer to the last packet decides what is stored
        assertTrue(await(() -> !popup.isShowing() && String.valueOf(server.getReceived()).endsWith("/1]")));
        // Gives the note time to be saved before the count is polled.
        Thread.sleep(500);
        assertTrue(await(() -> db.getAll().size() >= before + expected));
        List<Note> notes = db.getAll();
        return notes.subList(before, notes.size());
    }

    @Test
    public void voicePopupStoresANoteWithTheClipAndTheText() throws Exception {
        microphone(com.syteza.notes.main.ui.edit.voice.recog.RecognizerTest.tones("27"));
        List<Note> added = popupRecording(2500, 1); // past MIN_RECORD_TIME (2 ticks of 1 s)
        assertEquals(1, added.size());
        assertEquals("27", added.get(0).getSummary());
        JSONArray data = new JSONArray(added.get(0).getData());
        // The first entry is the voice clip (type 3), the second its recognised text.
        assertEquals(3, data.getJSONObject(0).getInt("type"));
        assertEquals("27", data.getJSONObject(1).getString("text"));
        File clip = new File(DataUtil.INSTANCE.getImageFolderPath(app, data.getJSONObject(0).getString("folder")),
                data.getJSONObject(0).getString("name"));
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(clip)) {
            assertTrue(wav.getFrameLength() >= 3 * 4800);
        }
    }

    @Test
    public void aTapOnTheVoicePopupStoresNothing() throws Exception {
        microphone(com.syteza.notes.main.ui.edit.voice.recog.RecognizerTest.tones("27"));
        // 400 ms is under the minimum recording time. With expected 0 the count check passes at
        // once, so the empty result relies on the earlier wait for the last packet and the 500 ms
        // pause.
        assertTrue(popupRecording(400, 0).isEmpty());
    }
}
