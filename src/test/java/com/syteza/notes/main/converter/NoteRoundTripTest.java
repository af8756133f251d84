/*
 * Wires a title field and a body editor the way the editor does, with one shared CommandExecutor,
 * a NoteModeManager and the body linked to its title, then converts spans to the note's JSON with
 * ConvertSpan2Json and back with ConvertJson2Span. The tests cover a checked to-do surviving a
 * round trip, JSON with an image, voice clip and drawing reaching a fixed point after one pass, a
 * to-do followed by a voice clip coming back exactly as written, and updateNoteInfo keeping the
 * stored data when an image has lost its folder.
 */
package com.syteza.notes.main.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spannable;
import android.text.Spanned;

import com.syteza.notes.analyze.UeAnalyze;
import com.syteza.notes.data.entity.Note;
import com.syteza.notes.main.edit.NoteModeManager;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.main.ui.viewmodel.NoteGraffitiHelper;
import com.syteza.notes.main.widget.rich.RichScrollView;
import java.util.HashMap;
import com.syteza.notes.main.ui.edit.spans.TodoSpan;
import com.syteza.notes.main.ui.edit.undoredo.CommandExecutor;
import com.syteza.notes.main.widget.NoteTitleText;
import com.syteza.notes.main.widget.NotesEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A note's title and body, saved to the note's JSON and read back into the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class NoteRoundTripTest {

    @Test
    public void titleBodyAndToDoComeBackTheSame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication()); // as the app starts
        NoteTitleText title = new NoteTitleText(activity);
        NotesEditText body = new NotesEditText(activity);
        CommandExecutor executor = new CommandExecutor();
        body.setExecutor(executor);
        title.setExecutor(executor);
        NoteModeManager modes = new NoteModeManager();
        body.setNoteModeManager(modes);
        title.setNoteModeManager(modes);
        body.setNoteTitleText(title);
        title.setText("Shopping");
        body.setText("milk\neggs");
        // The to-do covers "milk\n", positions 0 to 5, and is checked.
        new TodoSpan(true, activity).set(body.getText(), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ConvertSpan2Json toJson = new ConvertSpan2Json(body, title);
        String json = toJson.convert(false);
        // This test uses the constructor without a width; the others pass 800 each time, so both
        // passes of a round see equal input.
        Spannable back = new ConvertJson2Span(json).convert();
        assertEquals("Shopping", toJson.getTitle());
        TodoSpan[] todos = back.getSpans(0, back.length(), TodoSpan.class);
        assertEquals(1, todos.length);
        assertTrue(todos[0].isChecked());
        // The text is unchanged, so the to-do adds no visible characters.
        assertEquals("milk\neggs", back.toString());
    }

    @Test
    public void imageVoiceAndDrawingComeBackTheSame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication());
        NoteTitleText title = new NoteTitleText(activity);
        NotesEditText body = new NotesEditText(activity);
        CommandExecutor executor = new CommandExecutor();
        body.setExecutor(executor);
        title.setExecutor(executor);
        body.setNoteModeManager(new NoteModeManager());
        NoteGraffitiHelper.getInstance().updateInfo(new RichScrollView(activity), body, null, new HashMap<>()); // as the editor binds it
        // Text, a sized image, a voice clip with its length and result, a newline, then a drawing
        // (type 4) whose layout fields are all 0.
        String saved = "[{\"type\":0,\"text\":\"trip\\n\"},"
                + "{\"type\":1,\"folder\":\"img1\",\"name\":\"a.jpg\",\"width\":400,\"height\":300,\"sizeType\":1},"
                + "{\"type\":3,\"folder\":\"voice1\",\"name\":\"v.wav\",\"length\":5,\"result\":\"hello\"},{\"type\":0,\"text\":\"\\n\"},"
                + "{\"type\":4,\"folder\":\"img1\",\"name\":\"g.png\",\"width\":800,\"height\":900,\"topLine\":0,\"bottomLine\":0,"
                + "\"offsetY\":0,\"topOffsetY\":0,\"bottomOffsetY\":0,\"contentHeight\":0,\"graffitiSpanHeightType\":0}]";
        body.setText(new ConvertJson2Span(saved, 800).convert());
        String first = new ConvertSpan2Json(body, title).convert(false);
        body.setText(new ConvertJson2Span(first, 800).convert());
        String again = new ConvertSpan2Json(body, title).convert(false);
        // first is compared with again, not with saved: the first pass may rewrite the stored
        // JSON, and the test demands only that a second round changes nothing further.
        assertEquals(first, again);

        String todoThenVoice = "[{\"type\":2,\"check\":false,\"text\":\"milk\\n\"},"
                + "{\"type\":3,\"name\":\"v.wav\",\"folder\":\"voice1\",\"length\":5,\"result\":\"hello\"}]";
        body.setText(new ConvertJson2Span(todoThenVoice, 800).convert());
        body.getText().delete(body.length() - 1, body.length()); // the recording ends the note
        // Unlike the first half, this is exact equality with the input, so both entries must come
        // back with their keys in the written order.
        assertEquals(todoThenVoice, new ConvertSpan2Json(body, title).convert(false));
    }

    @Test
    public void aNoteIsKeptWhenItsContentCannotBeConverted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UeAnalyze.init(activity.getApplication());
        NoteTitleText title = new NoteTitleText(activity);
        NotesEditText body = new NotesEditText(activity);
        CommandExecutor executor = new CommandExecutor();
        body.setExecutor(executor);
        title.setExecutor(executor);
        body.setNoteModeManager(new NoteModeManager());
        String saved = "[{\"type\":0,\"text\":\"trip\\n\"},"
                + "{\"type\":1,\"folder\":\"\",\"name\":\"a.jpg\",\"width\":400,\"height\":300,\"sizeType\":1}]";
        body.setText(new ConvertJson2Span(saved, 800).convert()); // an image that lost its folder
        Note note = new Note();
        note.setData(saved);

        ConvertSpan2Json toJson = new ConvertSpan2Json(body, title);
        toJson.convert(false);
        // updateNoteInfo is called after convert(false); the assertion expects the stored data
        // left exactly as saved rather than replaced by output from content whose image has an
        // empty folder.
        toJson.updateNoteInfo(note);
        assertEquals(saved, note.getData());
    }
}
