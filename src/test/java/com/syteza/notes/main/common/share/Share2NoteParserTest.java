/*
 * Builds ACTION_SEND intents as a sharing app would and hands each to Share2NoteParser with an
 * activity; parse() fills getData() and isImage(). Plain text is kept as written, an image share
 * yields its URI as a string, and a vCard file from a temporary folder is turned into labelled
 * lines of text, one block per card.
 */
package com.syteza.notes.main.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syteza.notes.main.ui.MainApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Text, an image and a contact card shared into the app become a note's content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class Share2NoteParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSharedContactBecomesNoteText() throws Exception {
        // Two cards; the first covers many property types, the second only FN. Output order is
        // fixed by the parser, not the file: URL comes after ADR in the card, yet Website precedes
        // Address. Both TEL lines, including the grouped item1.TEL, are numbered Phone1 and
        // Phone2; ORG's escaped comma is unescaped, its parts and TITLE are joined with ", ",
        // empty ADR parts are dropped and the rest joined by spaces, the quoted-printable NOTE
        // continues across its soft line break, and PHOTO with its folded line produces nothing.
        File vcf = tmp.newFile("contact.vcf");
        Files.write(vcf.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\n"
                + "TEL;CELL:+86 138 0000 0000\r\nitem1.TEL;WORK:010-1234\r\nEMAIL;HOME:li@example.com\r\n"
                + "ORG:Acme\\, Inc.;R&D\r\nTITLE:Engineer\r\nADR;HOME:;;No. 1 Road;Beijing;;100000;China\r\n"
                + "URL:https://example.com\r\n"
                + "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E4=BD=A0=E5=A5=BD=\r\n=21\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=JPEG:/9j/4AAQ\r\n SkZJRg==\r\n\r\n"
                + "END:VCARD\r\nBEGIN:VCARD\r\nFN:Han Mei\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vcf));
        Share2NoteParser parser = new Share2NoteParser(activity, share);
        parser.parse();
        assertEquals("Name: Li Lei\nPhone1: +86 138 0000 0000\nPhone2: 010-1234\nEmail: li@example.com\n"
                + "Organization: Acme, Inc., R&D, Engineer\nWebsite: https://example.com\nAddress: No. 1 Road Beijing 100000 China\n"
                + "Note: 你好!\nName: Han Mei\n", parser.getData());
    }

    private static Share2NoteParser parse(Intent intent) {
        // The activity is built without setup, so it is never created; parse() must still return
        // true.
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
        // For an image share the data is the URI string itself; the content is never opened.
        assertEquals("content://media/external/images/1", parser.getData());

        File card = tmp.newFile("anna.vcf");
        Files.write(card.toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Anna Berg\r\nTEL;CELL:+4912345\r\n"
                + "END:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        Intent vcard = new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(card));
        String data = parse(vcard).getData();
        // The smaller card is checked only for containing its name and number, with the data
        // passed as the failure message.
        assertTrue(data, data.contains("Anna Berg"));
        assertTrue(data, data.contains("+4912345"));
    }
}
