/*
 * Registers the ContentProvider below under the other app's provider authority, so AINotesDB reads
 * its rows as Note objects and deletes one by uuid. A second test hands AINotesHelper a transcript
 * JSON and checks the text and spans it builds, including the empty result for input that is not
 * JSON.
 */
package com.syteza.notes.levoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.syteza.notes.data.entity.Note;
import com.syteza.notes.levoice.spans.CenteredImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AI notes app's records, read and deleted through its provider, and their transcripts as text. */
@RunWith(RobolectricTestRunner.class)
public class AINotesDBTest {
    /** the AI notes app's provider: its records, deleted by "uuid = ?" */
    public static class RecordsProvider extends ContentProvider {
        /**
         * Static so the test can inspect the list after the provider instance that Robolectric
         * creates has deleted from it.
         */
        static List<String> uuids = new ArrayList<>(Arrays.asList("r1", "r2"));

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort: each call returns one row per remaining uuid
         * with fixed values. The test maps them as createTime to modifiedTime, fileLength 95 to
         * aiNotesTime and scene 2 to aiNotesType.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"uuid", "filename", "createTime", "fileLength", "scene", "states", "summary"});
            for (String u : uuids) c.addRow(new Object[]{u, "Meeting " + u, 1700000000000L, 95, 2, 1, "[]"});
            return c;
        }
        @Override public int delete(Uri uri, String s, String[] a) {
            // Removes a row only when the selection is exactly "uuid = ?" and the uuid is present,
            // returning 1; any other where clause deletes nothing and returns 0.
            return "uuid = ?".equals(s) && uuids.remove(a[0]) ? 1 : 0;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void recordsAreReadAsNotesAndDeletedByUuid() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(RecordsProvider.class).create("com.lenovo.levoice_notes.database.provider");
        ArrayList<Note> notes = AINotesDB.getAllAINotes(context, null);
        assertEquals(2, notes.size());
        Note n = notes.get(0);
        assertEquals("r1", n.getAiNotesId());
        assertEquals("Meeting r1", n.getTitle());
        assertEquals(1700000000000L, n.getModifiedTime());
        assertEquals(95, n.getAiNotesTime());
        assertEquals(2, n.getAiNotesType());
        // These notes come from the provider, not the local table, and carry an id of -1.
        assertEquals(Long.valueOf(-1), n.getId());

        AINotesDB.deleteAINotes(context, "r1");
        assertEquals(Arrays.asList("r2"), RecordsProvider.uuids);
    }

    @Test
    public void transcriptGetsSpeakerMarksAndGreyTranslations() {
        Context context = RuntimeEnvironment.getApplication();
        SpannableStringBuilder text = AINotesHelper.addAINotesText(context,
                "[{\"rawText\":\"Hello\",\"speaker\":\"1\",\"translate\":\"Hallo\"},{\"rawText\":\"Bye\"}]");
        assertEquals("\uFFFCHello\nHallo\nBye", text.toString());
        CenteredImageSpan[] marks = text.getSpans(0, text.length(), CenteredImageSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0, text.getSpanStart(marks[0]));
        assertEquals(3, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
        // Input that is not JSON yields an empty builder rather than an exception.
        assertEquals(0, AINotesHelper.addAINotesText(context, "not json").length());
    }
}
