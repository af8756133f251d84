/*
 * Parses a binary header at the start of an input stream and wraps the rest of the stream in a
 * DecryptingInputStream. parseHeader checks the magic bytes and the version, reads a big-endian
 * header length, then a label, the cipher type and mode, a little-endian data length and a 16-byte
 * key into a Header2. It returns null on any mismatch. wrapStream is then called on the same
 * stream, which by that point sits just past the header.
 */
package com.valvario;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class EncryptedStreamParser {

    /**
     * Result of parseHeader: only the parser fills its fields, and wrapStream reads them.
     */
    public static class Header2 {
        /**
         * Low four bits of the type byte (0 to 15); wrapStream passes it on as the
         * DecryptingInputStream mode.
         */
        private int mode;
        private int dataLength;
        private String label;
        /**
         * 加密算法
         */
        private int type;
        /**
         * Sixteen bytes copied from the header; they become the stream's checksum IV when the
         * stream is wrapped as encrypted.
         */
        private byte[] key;

        public String getLabel() {
            return label;
        }
    }

    public static Header2 parseHeader(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        // 读取魔数、版本号和标头长度
        int readLength = FileMagic.MAGIC.length + Byte.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE;
        // available() is measured once, before anything is read; both the minimum size test and
        // the header length bound use this value.
        int availableLength = in.available();
        // The fixed prefix is magic (4 bytes) + version (1) + header length (2) = 7 bytes, and the
        // stream must report more than that.
        if (availableLength <= readLength) {
            return null;
        }
        byte[] data = new byte[readLength];
        if (in.read(data) == readLength) {
            // 判断是否与魔数相同
            for (int i=0;i<FileMagic.MAGIC.length;i++) {
                if (FileMagic.MAGIC[i] != data[i]) {
                    return null;
                }
            }

            // 判断版本号是否为1
            int codeVersion = (data[FileMagic.MAGIC.length]) & 0xFF;
            if (codeVersion != 1) {
                return null;
            }

            // 计算标头长度
            int dataLen = 0;
            int bit = 0;
            // The header length is big-endian over the last two prefix bytes, and the mask 0xFF <<
            // bit drops sign extension; for example, bytes 0x00, 0x30 give 48 and 0x01, 0x00 give
            // 256.
            for (int i=data.length - 1;i>=(FileMagic.MAGIC.length + 1);i--) {
                dataLen += ((data[i] << bit) & (0xFF << bit));
                bit += Byte.SIZE;
            }

            // The header length includes the 7-byte prefix. It must be at least 7 + 2 + 4 + 16 =
            // 29 and no larger than the available count.
            if (dataLen > availableLength || dataLen < readLength + 2 + 4 + 16) {
                return null;
            }

            // 读取标头剩余的数据
            Header2 header = new Header2();
            // The remainder starts with a one-byte label length, followed by that many UTF-8 label
            // bytes.
            int remainLength = dataLen - readLength;
            data = new byte[remainLength];
            in.read(data);
            int index;

            int labelLength = data[0] & 0xFF;
            if (labelLength > 0) {
                byte[] labelBytes = Arrays.copyOfRange(data, 1, labelLength + 1);
                header.label = new String(labelBytes, Charset.forName("UTF-8"));
                index = labelLength + 1;
            } else {
                index = 1;
            }

            // 读取加密算法和mode
            int algmBits = (data[index] & 0xF0) >>> 4;
            int modeBits = (data[index] & 0xF);

            // 保留字节
            int reserved = (data[index + 1] & 0xFF);
            index += 2;
            // Type 0 passes this check, but wrapStream later rejects it through CipherTypeChecker.
            if (algmBits > 3 || reserved >= 1) {
                return null;
            }
            header.type = algmBits;
            header.mode = modeBits;

            // 读取数据长度
            byte[] dataLenBytes = new byte[4];
            System.arraycopy(data, index, dataLenBytes, 0, Integer.SIZE / Byte.SIZE);
            int fileDataLength = 0;
            // Unlike the header length, the data length is little-endian: bytes 0x10, 0x27, 0x00,
            // 0x00 give 10000.
            for (int i=0;i<dataLenBytes.length;i++) {
                fileDataLength += (((dataLenBytes[i] & 0xFF) << (i * Byte.SIZE)));
            }
            header.dataLength = fileDataLength;
            index += Integer.SIZE / Byte.SIZE;

            // 读取aes-key
            byte[] key = new byte[16];
            System.arraycopy(data, index, key, 0, 16);
            header.key = key;
            return header;
        }
        return null;
    }

    public static InputStream wrapStream(Header2 header, InputStream in, boolean encrypted) {
        // Returns null when there is no header, when the data length is not positive, or when the
        // type is outside 1..3.
        if (header == null) {
            return null;
        }
        InputStream newIn = null;
        if (header.dataLength > 0 && CipherTypeChecker.isValidType(header.type)) {
            // When encrypted is false, StreamCheck.NO_KEY is passed in place of the header key, so
            // the new stream keeps no checksum.
            newIn = new DecryptingInputStream(in, header.dataLength, header.type,
                    encrypted ? header.key : StreamCheck.NO_KEY, header.mode);
        }
        return newIn;
    }
}
