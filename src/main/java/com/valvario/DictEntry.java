package com.valvario;

import java.util.zip.CRC32;

/**
 * A record of a "bsdict" image (BsDictReader). The image is a row of slots of entrySize bytes:
 * slot 0 holds the header (DictHeader, HEADER_SIZE bytes, so entrySize is at least that), slots
 * 1..entryCount the records, sorted by hash. A record slot holds the key length, the key's
 * position, the value length (one byte, or four when definitionFlag > 0), the value's position,
 * and the key's hash in its last word, which is zero in the header slot, so the header sorts first.
 * Keys and values follow the slots; all numbers are big-endian.
 */
public class DictEntry {
    public static final int keyLengthOffset = 0;
    public static final int keyPointerOffset = 4;
    public static final int valueLengthOffset = 8;
    public static final int valueOffsetShort = 9;
    public static final int valueOffsetLong = 12;
    public static final int hashOffset = DictHeader.HEADER_SIZE - 4;

    public final boolean checked;
    public String key;
    public String value;
    public int hash;
    public int storedHash;

    public DictEntry(boolean checked) {
        this.checked = checked;
    }

    public int computeHash(String key) {
        return ByteUtils.hashWord(key);
    }

    public static class DictHeader {
        public static final String charset = "UTF-8";
        public static final int signatureLength = 6;
        public static final int keyEncodingOffset = 8;
        public static final int valueEncodingOffset = 12;
        public static final int typeFlagOffset = 16;
        public static final int entrySizeOffset = 20;
        public static final int entryCountOffset = 24;
        public static final int indexOffsetPos = 28;
        public static final int dataOffsetPos = 32;
        /** 8 bytes. */
        public static final int dataLengthPos = 36;
        public static final int keyOffsetPos = 44;
        public static final int definitionFlagOffset = 48;
        /** The CRC-32 of all bytes after the header. */
        public static final int checksumPos = 52;
        public static final int HEADER_SIZE = 64;

        /** The charsets of keys and values: 1 UTF-8, 3 UTF-16BE. */
        public static String keyCharset = "UTF-8";
        public static String valueCharset = "UTF-8";

        public String signature;
        public int keyEncoding;
        public int valueEncoding;
        public int typeFlag;
        public int entrySize;
        public int entryCount;
        public int indexOffset;
        public int dataOffset;
        public long dataLength;
        public int keyOffset;
        public int definitionFlag;

        public boolean isSignatureValid() {
            return "bsdict".equals(signature);
        }

        public boolean verify(byte[] data) {
            if (data == null || data.length < HEADER_SIZE) {
                return false;
            }
            CRC32 crc = new CRC32();
            crc.update(data, HEADER_SIZE, data.length - HEADER_SIZE);
            return (int) crc.getValue() == ByteUtils.readInt(data, checksumPos);
        }
    }
}
