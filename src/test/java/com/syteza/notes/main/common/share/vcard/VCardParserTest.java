package com.syteza.notes.main.common.share.vcard;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {

    /** What Share2NoteParser does: one VCardEntry per property, its data read back. */
    private static List<String> read(String vcf) throws Exception {
        List<String> out = new ArrayList<>();
        VCardParser parser = new VCardParser_V21();
        parser.addInterpreter(new VCardInterpreter() {
            public void onVCardStarted() { }
            public void onVCardEnded() { }
            public void onEntryStarted() { out.add("["); }
            public void onEntryEnded() { out.add("]"); }
            public void onPropertyCreated(VCardProperty property) {
                VCardEntry e = new VCardEntry();
                e.addProperty(property);
                if (e.getNameData() != null && e.getNameData().getFormatted() != null) out.add("name " + e.getNameData().getFormatted());
                if (e.getPhoneList() != null) out.add("tel " + e.getPhoneList().get(0).getNumber());
                if (e.getEmailList() != null) out.add("mail " + e.getEmailList().get(0).getAddress());
                if (e.getOrganizationList() != null) out.add("org " + e.getOrganizationList().get(0).getFormattedString());
                if (e.getPostalList() != null) out.add("adr " + e.getPostalList().get(0).getFormattedAddress(0));
                if (e.getWebsiteList() != null) out.add("url " + e.getWebsiteList().get(0).getWebsite());
                if (e.getNotes() != null) out.add("note " + e.getNotes().get(0).getNote());
            }
        });
        parser.parse(new ByteArrayInputStream(vcf.getBytes(StandardCharsets.UTF_8)));
        return out;
    }

    @Test
    public void turnsAContactIntoItsFields() throws Exception {
        String vcf = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\n"
                + "TEL;CELL:+86 138 0000 0000\r\nitem1.TEL;WORK:010-1234\r\nEMAIL;HOME:li@example.com\r\n"
                + "ORG:Acme\\, Inc.;R&D\r\nTITLE:Engineer\r\nADR;HOME:;;No. 1 Road;Beijing;;100000;China\r\n"
                + "URL:https://example.com\r\n"
                + "NOTE;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E4=BD=A0=E5=A5=BD=\r\n=21\r\n"
                + "PHOTO;ENCODING=BASE64;TYPE=JPEG:/9j/4AAQ\r\n SkZJRg==\r\n\r\n"
                + "END:VCARD\r\nBEGIN:VCARD\r\nFN:Han Mei\r\nEND:VCARD\r\n";
        assertEquals(List.of("[", "name Li Lei", "tel +86 138 0000 0000", "tel 010-1234", "mail li@example.com",
                "org Acme, Inc., R&D", "org Engineer", "adr No. 1 Road Beijing 100000 China",
                "url https://example.com", "note 你好!", "]", "[", "name Han Mei", "]"), read(vcf));
    }
}
