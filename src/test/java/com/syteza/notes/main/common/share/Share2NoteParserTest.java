package com.syteza.notes.main.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.syteza.notes.main.ui.MainApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Text, an image and a contact card shared into the app become a note's content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class Share2NoteParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Share2NoteParser parse(Intent intent) {
        Share2NoteParser parser = new Share2NoteParser(Robolectric.buildActivity(Activity.class).get(), intent);
        assertTrue(parser.parse());
        return parser;
    }

    @Test
    public void sharedTextImageAndContactCardBecomeNoteContent() throws Exception {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "buy milk");
        Share2NoteParser parser = parse(text);
        assertFalse(parser.isImage());
        assertEquals("buy milk", parser.getData());

        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/1"));
        parser = parse(image);
        assertTrue(parser.isImage());
        assertEquals("content://media/external/images/1", parser.getData());

        File card = tmp.newFile("anna.vcf");
        Files.write(card.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Anna Berg\r\nTEL;CELL:+4912345\r\n"
                + "END:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        Intent vcard = new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));
        String data = parse(vcard).getData();
        assertTrue(data, data.contains("Anna Berg"));
        assertTrue(data, data.contains("+4912345"));
    }
}
