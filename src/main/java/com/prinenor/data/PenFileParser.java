/*
 * Decodes a binary pen file into a PageData by reading the stream strictly forward. A 12-byte
 * header is followed by length-prefixed sections for the format version, the record sizes, an
 * offset section and a stroke index, and each length counts its own 4 bytes. The index lists
 * absolute offsets of stroke records, and running totals track the current offset so that gaps can
 * be skipped. Each record is decoded by its shape code, and the y range of type 1 points is kept
 * in minY and maxY for the caller. Truncated sections give null; truncated stroke records throw
 * IOException.
 */
package com.prinenor.data;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PenFileParser {
    /**
     * Y range over every point of type 1 strokes from the latest parse; reset at the start of each
     * parse and copied into PageData only for page types 4 and 0.
     */
    public float minY = 0;
    public float maxY = 0;
    public PageData parse(
            DataInputStream penStream,
            Page page
    ) throws IOException {
        //===============
        //文件头
        //===============
        byte[] headerBuf = new byte[12];
        // A short read leaves the buffer partly unfilled, so fewer than 12 bytes means there is no
        // usable header and the method returns null.
        int headLen = penStream.read(headerBuf);
        if (headLen != headerBuf.length) {
            return null;
        }

        // trim drops leading and trailing characters up to space, including NUL padding, before
        // the comparison with the two literal tags further down.
        String headerStr = (new String(headerBuf, StandardCharsets.UTF_8)).trim();
        //==============
        //版本信息
        //==============
        int itemLen = penStream.readInt();
        // The length field includes its own 4 bytes, so a value of 8 leaves a 4-byte payload
        // holding the version int; a value below 4 makes readBlock throw.
        int itemRealLen = itemLen - 4;
        byte[] itemBuf = readBlock(penStream, itemRealLen);
        int readLen = itemBuf.length;
        // readBlock returns fewer bytes only at end of stream, so a mismatch means the file is
        // truncated.
        if (readLen != itemRealLen) {
            return null;
        }

        // total is the absolute offset of the next unread byte: the 12 header bytes plus each
        // section's full length so far.
        int total = headLen + itemLen;

        DataInputStream versionData = new DataInputStream(new ByteArrayInputStream(itemBuf));
        int version = versionData.readInt();
        versionData.close();

        //==============
        //尺寸信息
        //==============
        int sizesLen = penStream.readInt();
        int sizesRealLen = sizesLen - 4;
        byte[] sizesBuf = readBlock(penStream, sizesRealLen);
        int sizesReadLen = sizesBuf.length;
        if (sizesReadLen != sizesRealLen) {
            return null;
        }

        total = total + sizesLen;

        DataInputStream sizesData = new DataInputStream(new ByteArrayInputStream(sizesBuf));
        // Byte sizes of one point record, one property block and one table block, used for every
        // type 1 stroke below.
        int pointsize = sizesData.readInt();
        int prosize = sizesData.readInt();
        int tablesize = sizesData.readInt();
        sizesData.close();

        //==============
        //总笔点信息
        //==============
        int pointsLen = penStream.readInt();
        int pointsRealLen = pointsLen - 4;
        byte[] pointsBuf = readBlock(penStream, pointsRealLen);
        int pointsReadLen = pointsBuf.length;
        if (pointsReadLen != pointsRealLen) {
            return null;
        }

        int total1 = total + pointsLen;

        DataInputStream pointsData = new DataInputStream(new ByteArrayInputStream(pointsBuf));
        // The first int of this section is used as an absolute offset; if it lies past total1, the
        // bytes in between are skipped so the index is read from there, e.g. total1 40 and value
        // 64 skips 24 bytes.
        int pointscount = pointsData.readInt();
        if (pointscount > total1) {
            penStream.skipBytes(pointscount - total1);
            total1 = pointscount;
        }

        //==============
        //笔数
        //==============
        int indexLen = penStream.readInt();
        int indexRealLen = indexLen - 4;
        byte[] indexBuf = readBlock(penStream, indexRealLen);
        int indexReadLen = indexBuf.length;
        if (indexReadLen != indexRealLen) {
            return null;
        }

        // total2 now marks where stroke records may begin and grows by each record's decoded size.
        int total2 = total1 + indexLen;

        DataInputStream indexData = new DataInputStream(new ByteArrayInputStream(indexBuf));
        // pensum is the stroke count; the rest of indexBuf holds one absolute offset int per
        // stroke, read one per pass, so a count larger than the block holds ends in EOFException.
        int pensum = indexData.readInt();
        ArrayList<StrokeData> strokes = new ArrayList<>();

        //==============
        //笔迹信息
        //==============
        int builSize = 0;
        // hasBounds lets the first point seed both bounds; starting the comparison from 0 would
        // pin minY at 0 for a page whose points all have y above 0.
        this.minY = 0;
        this.maxY = 0;
        boolean hasBounds = false;
        for (int i = 0; i < pensum; ++i) {
            int pos = indexData.readInt();

            StrokeData stroke = new StrokeData();
            // Added before decoding, so records with an unhandled shape still appear in the list
            // with only shape and type set.
            strokes.add(stroke);

            // The stream can only move forward; an offset at or behind total2 is read from
            // wherever the stream already stands.
            if (pos > total2) {
                penStream.skipBytes(pos - total2);
                total2 = pos;
            }

            // Record header: a 4-byte length covering the whole record, then two shorts, so
            // startLoc is the offset just past these 8 bytes.
            int strokeLen = penStream.readInt();

            int strokeType = penStream.readShort();
            stroke.penProperties.shape = strokeType;

            int penType = penStream.readShort();
            int startLoc = total2 + 4 + 2 + 2;

            stroke.setType(penType);

            // Pen type 9 becomes 15 only for files older than version 7 whose header matches
            // neither literal tag.
            if (!TextUtils.equals(headerStr, "HWGRAFFI") &&
                    !TextUtils.equals(headerStr, "HWPENKITDATA") &&
                    penType == 9 &&
                    version < 7) {
                stroke.setType(15);
            }

            if (strokeType == 1) {
                // The record spans strokeLen bytes from its index offset pos, so endLoc bounds the
                // point records.
                int endLoc = pos + strokeLen;

                byte[] byteProBuff = readBlock(penStream, prosize);
                int readLenPro = byteProBuff.length;
                if (readLenPro != prosize) {
                    throw new IOException("read ITEM_PRO_SIZE err, read len = " + readLenPro);
                }

                DataInputStream tempPro = new DataInputStream(new ByteArrayInputStream(byteProBuff));
                // Property block layout: a flag byte, one skipped byte, the color int and the
                // width float, then fields present only from certain versions.
                int lineStroke = tempPro.readByte();
                tempPro.readByte();
                int lineColor = tempPro.readInt();
                stroke.penProperties.color = lineColor;

                float lineWidth = tempPro.readFloat();

                startLoc += prosize;
                // The width is doubled when penProperties.type is 1 at this point, so a stored 2.5
                // becomes 5.0.
                stroke.penProperties.size = stroke.penProperties.type == 1 ? lineWidth * 2 : lineWidth;

                // From version 7, with at least 2 bytes left in the block, a short decides whether
                // a table block follows; older files use the first flag byte instead.
                int havetable = tempPro.available() >= 2 && version >= 7 ? tempPro.readShort() : lineStroke;
                // Version 8 adds a skipped float and an int stored as alpha, and version 9 one
                // more skipped int; a prosize too small for these reads throws EOFException from
                // the in-memory block.
                if (version >= 8) {
                    tempPro.readFloat();
                    int linePress = tempPro.readInt();
                    stroke.penProperties.alpha = linePress;
                }

                if (version >= 9) {
                    tempPro.readInt();
                }

                // Reads fixed-size point records until the offset reaches endLoc. Trace: total2
                // 1000, prosize 20, pointsize 28 and strokeLen 84 give startLoc 1028 and endLoc
                // 1084, so two points are read, at 1028 and 1056.
                while (startLoc < endLoc) {
                    byte[] bufPoint = readBlock(penStream, pointsize);
                    int readLenPoint = bufPoint.length;
                    if (readLenPoint != pointsize) {
                        throw new IOException("read EACH POINT err, read len = " + readLenPoint);
                    }

                    startLoc += pointsize;
                    DataInputStream tempPoint = new DataInputStream(new ByteArrayInputStream(bufPoint));
                    float x = tempPoint.readFloat();
                    float y = tempPoint.readFloat();
                    float pressure = tempPoint.readFloat();
                    float tilt = tempPoint.readFloat();
                    // In files up to version 5 a tilt of exactly 1.0 is read as 0.
                    if (version <= 5 && tilt == 1.0) {
                        tilt = 0;
                    }
                    long time = tempPoint.readLong();
                    // A direction field exists only from version 7; points from older files get
                    // PI/2.
                    float direction = version >= 7 ? tempPoint.readFloat() : (float) (Math.PI / 2f);
                    if (!hasBounds) {
                        this.minY = y;
                        this.maxY = y;
                        hasBounds = true;
                    }
                    if (y < this.minY) {
                        this.minY = y;
                    }
                    if (y > this.maxY) {
                        this.maxY = y;
                    }

                    StrokePointData strokePoint = new StrokePointData(x, y, pressure, tilt, time, direction);
                    char[] buf = new char[8];
                    // Masking keeps the low 24 bits, so the loop writes one nibble per pass from
                    // the right and stops after exactly six characters, zero-padded; color
                    // 0x80FF8000 keeps 0xFF8000 and yields the digits for F, F, 8, 0, 0, 0 in
                    // reading order.
                    int linecolor = stroke.penProperties.color & 0x00FFFFFF;
                    int charPos = 8;
                    // hex digits of the color, padded with zeros to at least six
                    do {
                        charPos--;
                        buf[charPos] = HexDigits.DIGITS[(linecolor) & 0x0F];
                        linecolor >>>= 4;
                    } while (linecolor != 0 || 8 - charPos < 6);
                    strokePoint.colorHex = new String(buf, charPos, 8 - charPos);
                    strokePoint.size = stroke.penProperties.size;
                    strokePoint.penType = stroke.penProperties.type;
                    try {
                        stroke.points.add(strokePoint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The table block is read after the point loop, past endLoc; its first int becomes
                // style and its trailing short is skipped.
                if (havetable == 1) {
                    startLoc += tablesize;

                    byte[] byteTablebuf = readBlock(penStream, tablesize);
                    int readLenByteTable = byteTablebuf.length;
                    if (readLenByteTable != tablesize) {
                        throw new IOException("read ITEM_TABLE_SIZE err, read len = " + readLenByteTable);
                    }

                    DataInputStream tempTable = new DataInputStream(new ByteArrayInputStream(byteTablebuf));
                    int tableint = tempTable.readInt();
                    stroke.penProperties.style = tableint;
                    tempTable.readShort();
                }
                // Bytes consumed from total2, header included, which the loop end adds to total2;
                // in the trace above, with no table, this is 84 and moves total2 to 1084.
                builSize = startLoc - total2;

            } else if (strokeType == 7) {
                // From version 10 the whole payload, strokeLen minus the 8 header bytes, is read
                // into one block and parsed from memory.
                if (version >= 10) {
                    int highLen = strokeLen - 4 - 2 - 2;
                    byte[] highbyte = readBlock(penStream, highLen);
                    int highgrey = highbyte.length;
                    if (highgrey != highLen) {
                        throw new IOException("read ITEM_PRO_SIZE err, read len = " + highgrey);
                    }

                    DataInputStream temHigh = new DataInputStream(new ByteArrayInputStream(highbyte));
                    // The four floats form a rectangle stored as a corner plus extents: the second
                    // point is (x1 + x2, y1 + tilt).
                    float x1 = temHigh.readFloat();
                    float y1 = temHigh.readFloat();
                    float x2 = temHigh.readFloat();
                    float tilt = temHigh.readFloat();

                    StrokePointData highStart = new StrokePointData(x1, y1);
                    try {
                        stroke.points.add(highStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StrokePointData highEnd = new StrokePointData(x1 + x2, y1 + tilt);
                    try {
                        stroke.points.add(highEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int highStartloc = startLoc + 16;
                    // The string length also counts its own 4 bytes, so strSize 4 means an empty
                    // path.
                    int strSize = temHigh.readInt();
                    int strStart = highStartloc + 4;
                    int strRealSize = strSize - 4;
                    byte[] strRealBuf = readBlock(temHigh, strRealSize);
                    int strRealLen = strRealBuf.length;
                    if (strRealLen != strRealSize) {
                        throw new IOException("read PathStr err, read len = " + strRealLen);
                    }

                    int highEndloc = strStart + strRealSize;

                    stroke.path = new String(strRealBuf, StandardCharsets.UTF_8);

                    if (version >= 6) {
                        temHigh.readFloat();
                        highEndloc = highEndloc + 4;
                    }

                    // Decoded size is 16 rectangle bytes, the 4-byte length, the string, the
                    // 4-byte float and the 8 header bytes, which equals strSize + 28; e.g. strSize
                    // 24 gives 52.
                    builSize = highEndloc - startLoc + 4 + 2 + 2;

                } else {
                    // Older versions read the same fields straight from the stream, without a
                    // bounding block.
                    float x1 = penStream.readFloat();
                    float y1 = penStream.readFloat();
                    float x2 = penStream.readFloat();
                    float tilt = penStream.readFloat();

                    StrokePointData highStart = new StrokePointData(x1, y1);
                    try {
                        stroke.points.add(highStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StrokePointData highEnd = new StrokePointData(x1 + x2, y1 + tilt);
                    try {
                        stroke.points.add(highEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int strSize = penStream.readInt();
                    int strRealSize = strSize - 4;
                    byte[] strRealBuf = readBlock(penStream, strRealSize);
                    int strRealLen = strRealBuf.length;
                    if (strRealLen != strRealSize) {
                        throw new IOException("read PathStr err, read len = " + strRealLen);
                    }

                    stroke.path = new String(strRealBuf, StandardCharsets.UTF_8);

                    // strSize already counts its length field, so the constant adds 16 rectangle
                    // bytes, the 4-byte float present from version 6 and the 8 header bytes:
                    // strSize 24 gives 52 from version 6 and 48 before it.
                    if (version >= 6) {
                        penStream.readFloat();
                        builSize = strSize + 20 + 4 + 2 + 2;
                    } else {
                        builSize = strSize + 16 + 4 + 2 + 2;
                    }
                }
            } else if (strokeType == 11) {
                if (version >= 10) {
                    int annBuffLen = strokeLen - 4 - 2 - 2;
                    byte[] annBuff = readBlock(penStream, annBuffLen);
                    int annLen = annBuff.length;
                    if (annLen != annBuffLen) {
                        throw new IOException("read ITEM_PRO_SIZE err, read len = " + annLen);
                    }

                    // Layout: color int, a rectangle of four floats, a skipped float and int, the
                    // width float, then the length-prefixed text.
                    DataInputStream annRe = new DataInputStream(new ByteArrayInputStream(annBuff));
                    int lineColor = annRe.readInt();
                    stroke.penProperties.color = lineColor;
                    float x1 = annRe.readFloat();
                    float y1 = annRe.readFloat();
                    float x2 = annRe.readFloat();
                    float tilt = annRe.readFloat();

                    StrokePointData annStart = new StrokePointData(x1, y1);
                    try {
                        stroke.points.add(annStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StrokePointData annEnd = new StrokePointData(x1 + x2, y1 + tilt);
                    try {
                        stroke.points.add(annEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int annStartLoc = startLoc + 16 + 4;// 16 bytes of rectangle plus 4 bytes of color
                    annRe.readFloat();
                    annRe.readInt();
                    float lineWidth = annRe.readFloat();
                    stroke.penProperties.size = lineWidth;

                    int strSize = annRe.readInt();
                    // strStart lands 36 bytes past startLoc, adding 12 for the three fields after
                    // the rectangle and 4 for the length field.
                    int strStart = annStartLoc + 12 + 4;
                    int strRealSize = strSize - 4;
                    byte[] strRealBuf = readBlock(annRe, strRealSize);
                    // An empty text (strSize 4) skips the length check, while a strSize below 4
                    // makes readBlock throw.
                    if (strRealSize != 0) {
                        int strRealLen = strRealBuf.length;
                        if (strRealLen != strRealSize) {
                            throw new IOException("read PathStr err, read len = " + annLen);
                        }
                    }

                    stroke.text = SpanUtils.createStyledText(new String(strRealBuf, StandardCharsets.UTF_8));
                    // Gives strSize + 40 bytes, the same total the pre-10 branch computes, e.g. 44
                    // for an empty text.
                    builSize = (strStart + strRealSize) - startLoc + 4 + 2 + 2;
                } else {
                    int lineColor = penStream.readInt();
                    stroke.penProperties.color = lineColor;

                    float x1 = penStream.readFloat();
                    float y1 = penStream.readFloat();
                    float x2 = penStream.readFloat();
                    float tilt = penStream.readFloat();

                    StrokePointData annStart = new StrokePointData(x1, y1);
                    try {
                        stroke.points.add(annStart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StrokePointData annEnd = new StrokePointData(x1 + x2, y1 + tilt);
                    try {
                        stroke.points.add(annEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    penStream.readFloat();
                    penStream.readInt();
                    float lineWidth = penStream.readFloat();
                    stroke.penProperties.size = lineWidth;

                    int strRealSize = penStream.readInt();
                    int strReal = strRealSize - 4;
                    byte[] strRealBuf = readBlock(penStream, strReal);
                    if (strReal != 0) {
                        int strRealLen = strRealBuf.length;
                        if (strRealLen != strReal) {
                            throw new IOException("read PathStr err, read len = " + strRealLen);
                        }
                    }

                    stroke.text = SpanUtils.createStyledText(new String(strRealBuf, StandardCharsets.UTF_8));
                    // 32 counts the color, the rectangle and the three fields before the length;
                    // with the 8 header bytes this is strSize + 40.
                    builSize = strRealSize + 32 + 4 + 2 + 2;
                }
            } else if (strokeType == 17) {
                // Type 17 holds a rectangle, a skipped int and a length-prefixed UTF-8 string
                // whose bytes are read so that the stream moves past them.
                float x1 = penStream.readFloat();
                float y1 = penStream.readFloat();
                float x2 = penStream.readFloat();
                float tilt = penStream.readFloat();

                penStream.readInt();

                StrokePointData annStart = new StrokePointData(x1, y1);
                try {
                    stroke.points.add(annStart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StrokePointData annEnd = new StrokePointData(x1 + x2, y1 + tilt);
                try {
                    stroke.points.add(annEnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int strSize = penStream.readInt();
                int strRealSize = strSize - 4;
                byte[] strRealBuf = readBlock(penStream, strRealSize);
                int strRealLen = strRealBuf.length;
                if (strRealLen != strRealSize) {
                    throw new IOException("read PathStr err, read len = " + strRealLen);
                }

                new String(strRealBuf, StandardCharsets.UTF_8);

                // 20 covers the rectangle and the skipped int; with the 8 header bytes, strSize 12
                // gives 40.
                builSize = strSize + 20 + 4 + 2 + 2;
            } else {
                // Unhandled shapes skip the rest of the record; total2 grows by the bytes actually
                // skipped, and continue bypasses the builSize step.
                total2 = startLoc + (int) penStream.skip(strokeLen - 4 - 2 - 2);
                continue;
            }
            total2 += builSize;
        }

        Snapshot snapshot = new Snapshot();
        strokes.size();

        PageMeta meta = new PageMeta();
        PageData data = new PageData(meta, snapshot, strokes);

        // Only page types 4 and 0 receive the bounds; other pages keep PageData's initial 0.
        if (page.getType() == 4 || page.getType() == 0) {
            data.minY = this.minY;
            data.maxY = this.maxY;
        }

        // The stream is closed only on this path; the null returns and thrown exceptions leave
        // closing to the caller.
        penStream.close();
        return data;
    }

    /**
     * Reads up to len bytes and returns fewer only when the stream ends, so callers detect
     * truncation by comparing lengths. The 8192-byte chunk means a huge declared length is not
     * allocated up front, and len 0 returns an empty array. Negative lengths, such as those from a
     * length field below 4, are rejected.
     */
    private static byte[] readBlock(DataInputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IOException("invalid block length = " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(len, 8192)];
        int remaining = len;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
