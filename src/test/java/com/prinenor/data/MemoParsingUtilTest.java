/*
 * Writes pen files in a version 6 binary layout and checks that the memo parser turns them into
 * stroke beans, and that the export code replays those beans as strokes in an ink editor. penFile
 * writes a fixed header, a table of record offsets, then each record with its length, type,
 * properties and points. The first test writes an entinfo page list naming the pen file, parses
 * the memo folder and replays the result. The other two feed the parser a skipped record directly
 * and replay a one-point stroke.
 */
package com.prinenor.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.Editor;
import com.evtatec.iink.Engine;
import com.evtatec.iink.MimeType;
import com.prinenor.data.bean.MemoBean;
import com.prinenor.data.bean.MemoInkBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemoParsingUtilTest {

    /** A version 6 pen file: its header blocks, the stroke table, then each stroke's properties and points. */
    public static byte[] penFile(float[][][] strokes, int color) throws IOException {
        return penFile(strokes, color, false);
    }

    /** With skipped, a record of a kind the parser passes over (type 3, 4 bytes) comes first. */
    static byte[] penFile(float[][][] strokes, int color, boolean skipped) throws IOException {
        // Each point takes 24 bytes (four floats and a long) and each stroke's properties 10 bytes
        // (two bytes, an int and a float), matching the sizes written into the header.
        int pointSize = 24, proSize = 10, records = strokes.length + (skipped ? 1 : 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The header before the offset table is 72 bytes: 12 of magic text, thirteen ints and one
        // long.
        out.write("HWPENKITDATA".getBytes(StandardCharsets.UTF_8));
        out.writeInt(24);
        out.writeInt(6); // version
        out.writeLong(0); // created
        out.writeInt(1000); // width
        out.writeInt(2000); // height
        out.writeInt(16);
        out.writeInt(pointSize);
        out.writeInt(proSize);
        out.writeInt(6); // table size
        out.writeInt(12);
        out.writeInt(0); // points offset
        out.writeInt(0);
        // 8 bytes plus four per record in the offset table.
        out.writeInt(8 + 4 * records);
        out.writeInt(records);
        // Record data starts right after the offset table: with two records, 72 + 8 = 80.
        int pos = out.size() + 4 * records;
        if (skipped) {
            out.writeInt(pos);
            // The skipped record is 12 bytes: its length, two shorts of 3 and an int of 0.
            pos += 12;
        }
        for (float[][] stroke : strokes) {
            out.writeInt(pos);
            // A record is 8 bytes of length and two shorts, 10 of properties and 24 per point;
            // three points give 8 + 10 + 72 = 90, so a second record starts at 170.
            pos += 8 + proSize + pointSize * stroke.length;
        }
        if (skipped) {
            out.writeInt(12);
            out.writeShort(3);
            out.writeShort(3);
            out.writeInt(0);
        }
        for (float[][] stroke : strokes) {
            out.writeInt(8 + proSize + pointSize * stroke.length);
            out.writeShort(1); // a line
            out.writeShort(1); // pen
            out.writeByte(0); // no table
            out.writeByte(0);
            // The colour is an ARGB int; the test expects 0xFFFF0000 to come back as ff0000.
            out.writeInt(color);
            out.writeFloat(3f);
            for (float[] p : stroke) {
                out.writeFloat(p[0]);
                out.writeFloat(p[1]);
                out.writeFloat(0.5f);
                out.writeFloat(0f);
                // The time is stored as a long; the test expects 1000, 1016 and 1032 to come back
                // as 0, 16 and 32.
                out.writeLong((long) p[2]);
            }
        }
        return bytes.toByteArray();
    }

    /** The memo app's files parse into the page's strokes, and drawMemo replays them into an editor. */
    @Test
    public void penFileParsesIntoStrokesAndReplays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(ResourceConstants.getCanvasPath(context) + "/memo");
        dir.mkdirs();
        // entinfo lists one page whose ink file is page0 with type 4, which is how the parser
        // finds the pen file.
        Files.write(new File(dir, "entinfo").toPath(),
                "{\"ent\":{\"pageList\":[{\"ink\":{\"fileName\":\"page0\",\"type\":4}}]}}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "page0").toPath(), penFile(new float[][][]{
                {{10, 20, 1000}, {30, 40, 1016}, {50, 45, 1032}},
                {{100, 200, 2000}, {120, 210, 2016}}}, 0xFFFF0000));

        // getData takes the folder relative to the canvas path, the same one the files were
        // written under.
        MemoBean memo = new MemoParsingUtil().getData(context, "/memo");

        assertEquals(1, memo.listInk.size());
        assertEquals(4, memo.listInk.get(0).type);
        MemoInkBean first = memo.listInk.get(0).ink.get(0);
        assertEquals(Arrays.asList(10f, 30f, 50f), first.x);
        assertEquals(Arrays.asList(20f, 40f, 45f), first.y);
        assertEquals(Arrays.asList(0L, 16L, 32L), first.time);
        assertEquals("ff0000", first.color);
        assertEquals(2, memo.listInk.get(0).ink.get(1).x.size());

        Engine engine = Engine.create(new byte[0]);
        ContentPackage contentPackage = engine.createPackage(new File(dir, "memo.iink"));
        Editor editor = engine.createEditor(engine.createRenderer(160, 160, null));
        editor.setPart(contentPackage.createPart("Raw Content"));
        new MemoExportUtils().drawMemo(memo.listInk, editor, false);
        // Strokes are counted by splitting the JIIX export on its stroke type marker, one fewer
        // than the pieces; two parsed strokes give two.
        assertEquals(2, editor.export_(null, MimeType.JIIX).split("\"type\":\"stroke\"").length - 1);
    }

    /** A record the parser passes over leaves the stroke after it read as written. */
    @Test
    public void theStrokeAfterASkippedRecordIsReadAsWritten() throws Exception {
        byte[] file = penFile(new float[][][]{{{10, 20, 1000}, {30, 40, 1016}}}, 0xFF000000, true);
        // The parser reads the bytes directly, with a page built from nulls.
        PageData data = new PenFileParser().parse(new DataInputStream(new ByteArrayInputStream(file)), new FilePage(null, null));
        // The skipped record still takes index 0, so the written stroke is at index 1, with 30 as
        // its second point's x.
        assertEquals(2, data.strokes.size());
        assertEquals(30f, data.strokes.get(1).points.get(1).x, 0f);
    }

    /** A stroke of one point is replayed as a dot. */
    @Test
    public void aStrokeOfOnePointIsReplayedAsADot() throws Exception {
        MemoInkBean dot = new MemoInkBean();
        dot.x = Arrays.asList(10f);
        dot.y = Arrays.asList(20f);
        dot.time = Arrays.asList(0L);
        dot.pressure = Arrays.asList(0.5f);
        Engine engine = Engine.create(new byte[0]);
        Editor editor = engine.createEditor(engine.createRenderer(160, 160, null));
        editor.setPart(engine.createPackage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dot.iink")).createPart("Raw Content"));
        // drawLine replays the one-point bean at index 0, and the editor then holds a single
        // stroke.
        new MemoExportUtils().drawLine(dot, 0, editor);
        assertEquals(1, editor.export_(null, MimeType.JIIX).split("\"type\":\"stroke\"").length - 1);
    }
}
