/*
 * Represents one ink page file: load parses it once into PageData, after first checking the file's
 * block header, and getStrokes then filters the parsed strokes by tool shape. The ink bean and
 * path are fixed at construction, while loaded, headerRead and pageData carry state between calls.
 * load must run before getStrokes, since getStrokes reads pageData without a null check.
 */
package com.prinenor.data;

import android.util.SizeF;

import com.prinenor.data.bean.AsaNoteBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FilePage implements Page {

    public final AsaNoteBean.EntBean.PageListBean.InkBean ink;
    public final String filePath;

    /**
     * Set once load finishes, whether or not parsing succeeded, so later load calls do nothing.
     */
    public boolean loaded;
    public PageData pageData;
    public int type;
    public boolean headerRead;

    @Override
    public float getWidth() {
       return pageData == null ? 0 : pageData.maxY;
    }

    @Override
    public float getHeight() {
        return pageData == null ? 0 : pageData.minY;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Builds a new list of Stroke wrappers that share the parsed StrokeData. Type 2 keeps style -1
     * with shape 0x07 and type 4 keeps style -1 with shape 0x0B, both excluding orders 0x100 and
     * 0x04. Type 32 keeps style -1 with shape 0x01 in any order. Any other type gives an empty
     * list.
     */
    @Override
    public List<Stroke> getStrokes(int type) {
        List<Stroke> strokes = new ArrayList<>();
        switch (type) {
            case 2: {
                for (StrokeData stroke : pageData.strokes) {
                    boolean nonEraserTool = stroke.order != 0x100 && stroke.order != 0x04;
                    if (nonEraserTool && stroke.penProperties.style == -0x01 && stroke.penProperties.shape == 0x07) {
                        strokes.add(new Stroke(stroke, type));
                    }
                }
                break;
            }
            case 4: {
                for (StrokeData stroke : pageData.strokes) {
                    boolean nonEraserTool = stroke.order != 0x100 && stroke.order != 0x04;
                    if (nonEraserTool && stroke.penProperties.style == -0x01 && stroke.penProperties.shape == 0x0B) {
                        strokes.add(new Stroke(stroke, type));
                    }
                }
                break;
            }
            case 32: {
                for (StrokeData stroke : pageData.strokes) {
                    if (stroke.penProperties.style == -0x01 && stroke.penProperties.shape == 0x01) {
                        strokes.add(new Stroke(stroke, type));
                    }
                }
                break;
            }
        }
        return strokes;
    }

    @Override
    public void load(Page page) {
        if (!loaded) {
            // A failed header check is only printed; loading the strokes still goes ahead.
            if (!headerRead) {
                try {
                    parseHeader();
                    headerRead = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            PageData pageData = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                // available() sizes the buffer and one read fills it, so the parser sees only the
                // bytes actually read, whose count is logged.
                int availabeCount = inputStream.available();
                byte[] data = new byte[availabeCount];
                int count = inputStream.read(data);
                InkLog.debug("PathInfo", "count:" + count);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                PenFileParser parser = new PenFileParser();
                pageData = parser.parse(dis, page);
            } catch (FileNotFoundException ex) {
                System.out.println("File not found" + ex);
            } catch (IOException ioe) {
                System.out.println("Error while writing to file" + ioe);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                    System.out.println("Error while closing streams" + ex);
                }
            }
            // Falling back to an empty PageData keeps pageData non-null after load, even when the
            // file is missing or unreadable.
            if (pageData == null) {
                pageData = new PageData();
            }
            this.pageData = pageData;
            this.loaded = true;
        }
    }

    /**
     * 构造函数
     * @param ink     Ink信息
     * @param filePath 文件路径
     */
    public FilePage(AsaNoteBean.EntBean.PageListBean.InkBean ink, String filePath) {
        this.ink = ink;
        this.filePath = filePath;
    }

    /**
     * Walks the file's leading blocks: a 12-byte format tag, then three blocks that each start
     * with an int size counting its own 4 bytes, so only size - 4 bytes follow. Throws IOException
     * when a block comes up short; a size under 4 gives a negative array length and a runtime
     * exception.
     */
    public void parseHeader() throws IOException {
        InputStream inputStream = new FileInputStream(filePath);
        try {
        DataInputStream dis = new DataInputStream(inputStream);
        byte[] formateBuf = new byte[12];
        int readLen = dis.read(formateBuf);
        if (readLen != formateBuf.length) {
            throw new IOException("read FORMATE_HEARDER err, read len = " + readLen);
        }
        String formateStr = new String(formateBuf, StandardCharsets.UTF_8);
        int headerSize = dis.readInt();

        byte[] headerBuf = new byte[headerSize - 4];
        readLen = dis.read(headerBuf);
        if (readLen != headerBuf.length) {
            throw new IOException("read HEARD_SIZE err, read len = " + readLen);
        }
        DataInputStream dataHeader = new DataInputStream(new ByteArrayInputStream(headerBuf));
        // Header body: protocol version, creation time as a long, then width and height as ints.
        int protocalVersion = dataHeader.readInt();
        long createTime = dataHeader.readLong();
        int widthInt = dataHeader.readInt();
        int heightInt = dataHeader.readInt();
        dataHeader.close();

        SizeF size = new SizeF(widthInt, heightInt);
        int publicSize = dis.readInt(); //public prop
        byte[] publicBuf = new byte[publicSize - 4];
        readLen = dis.read(publicBuf);
        if (readLen != publicBuf.length) {
            throw new IOException("read PUBLIC_PRO_SIZE err, read len = " + readLen);
        }
        // Offset just past the public block. Example: header size 24 and public size 16 give 12 +
        // 24 + 16 = 52.
        int readOffset = 12 + headerSize + publicSize;
        DataInputStream dsi = new DataInputStream(new ByteArrayInputStream(publicBuf));
        int structureId = dsi.readInt();
        int groupLen = dsi.readInt();
        int zlibFlag = dsi.readInt();
        dsi.close();

        int groupHeaderSize = dis.readInt();
        byte[] groupHeaderBuffer = new byte[groupHeaderSize - 4];
        readLen = dis.read(groupHeaderBuffer);
        if (readLen != groupHeaderBuffer.length) {
            throw new IOException("read GROUP_HEARD_SIZE err, read len = " + readLen);
        }
        // With a group header of size 12 the offset becomes 64; a larger dataOff skips the gap so
        // the stream sits at the data section.
        readOffset += groupHeaderSize;
        DataInputStream dis2 = new DataInputStream(new ByteArrayInputStream(groupHeaderBuffer));
        int bodyOff = dis2.readInt();
        int dataOff = dis2.readInt();
        if (dataOff > readOffset) {
            dis.skipBytes(dataOff - readOffset);
        }
        dis2.close();
        dis.close();
        } finally {
            inputStream.close();
        }
    }
}
