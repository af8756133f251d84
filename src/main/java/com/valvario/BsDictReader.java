/*
 * Reads a bsdict dictionary image held wholly in memory. The constructor passes the bytes to
 * parse, which checks the signature, copies fixed-offset header integers into a DictHeader, stores
 * whether header.verify accepts the image in checked, and picks the key and value charsets. find
 * hashes the query and binary-searches the records by their stored hash. searchRange then walks
 * neighbouring records with the same hash to match the exact key, and readEntry builds the
 * DictEntry, decoding its value only when checked is true. contains and getMeaning both go through
 * find.
 */
package com.valvario;

import com.valvario.DictEntry.DictHeader;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

public class BsDictReader {

    /**
     * Whole image; stays null when the input was null or its signature was rejected, and find then
     * returns null.
     */
    public byte[] data = null;
    public FileInputStream stream = null;
    public String label = null;

    private boolean loaded = false;
    /**
     * Set by parse from header.verify. readEntry decodes values only when it is true, so an
     * unverified image still answers contains, but getMeaning returns an empty string.
     */
    public boolean checked = false;

    DictHeader header = new DictHeader();

    /**
     * Null input leaves the reader empty. Any exception from parse is printed and swallowed, so
     * construction never fails and a bad image simply finds nothing.
     */
    public BsDictReader(byte[] data) {
        if (data == null) return;

        try {
            boolean ret = parse(data);
            if (ret) {
                this.loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The signature is checked first, and on a mismatch data is cleared so no later lookup touches
     * the rejected bytes. verify runs over the whole array once the two encoding codes are read.
     */
    private boolean parse(byte[] data) throws UnsupportedEncodingException
    {
        if (header == null)
            return false;
        if (data == null)
            return false;

        this.data = data;
        header.signature = getSignature();
        if (!header.isSignatureValid()) {
            this.data = null;
            return false;
        }

        header.keyEncoding = getKeyEncoding();
        header.valueEncoding = getValueEncoding();
        //验证哈希校验码
        this.checked = header.verify(this.data);

        // These are absolute positions and counts taken from the header. find bounds its search
        // with entryCount, readEntry addresses records with entrySize and picks a layout with
        // definitionFlag, and getMeaning checks typeFlag.
        header.typeFlag = getTypeFlag();
        header.entrySize = getEntrySize();
        header.entryCount = getEntryCount();
        header.indexOffset = getIndexOffset();
        header.dataOffset = getDataOffset();
        header.dataLength = getDataLength();
        header.keyOffset = getKeyOffset();
        header.definitionFlag = getDefinitionFlag();

        //各数据区的编码
        if (header.keyEncoding == 3) {
            DictHeader.keyCharset = "UTF-16BE";
        } else if (header.keyEncoding == 1) {
            DictHeader.keyCharset = "UTF-8";
        }

        //各数据区的编码
        if (header.valueEncoding == 3) {
            DictHeader.valueCharset = "UTF-16BE";
        } else if (header.valueEncoding == 1) {
            DictHeader.valueCharset = "UTF-8";
        }

        return true;
    }

    /**
     * Any exception, such as an array shorter than the signature, is printed and reported as
     * false. Null input reads as an empty signature and also gives false.
     */
    public static boolean isBsdict(byte[] data) {
        try {
            String sig = readSignature(data);
            if (sig.equals("bsdict")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String readSignature(byte[] data) throws UnsupportedEncodingException {
        if (data == null)
            return "";
        return new String(data, 0, DictHeader.signatureLength, DictHeader.charset);
    }

    public String getSignature() throws UnsupportedEncodingException {
        return readSignature(this.data);
    }

    public int getKeyEncoding() {
        return ByteUtils.readIntOrZero(this.data, DictHeader.keyEncodingOffset, 4);
    }

    public int getValueEncoding() {
        return ByteUtils.readIntOrZero(this.data, DictHeader.valueEncodingOffset, 4);
    }

    public int getTypeFlag() {
        return ByteUtils.readIntOrZero(this.data, DictHeader.typeFlagOffset, 4);
    }

    public int getEntrySize() {
        return ByteUtils.readIntOrZero(this.data, DictHeader.entrySizeOffset, 4);
    }

    public int readEntryCount(byte[] data) {
        if (data == null || data.length <= 0)
            return 0;
        return ByteUtils.readIntOrZero(data, DictHeader.entryCountOffset, 4);
    }

    public int getEntryCount() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return readEntryCount(data);
    }

    public int getIndexOffset() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return ByteUtils.readIntOrZero(data, DictHeader.indexOffsetPos, 4);
    }

    public int getDataOffset() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return ByteUtils.readIntOrZero(data, DictHeader.dataOffsetPos, 4);
    }

    /**
     * The only 64-bit header field, read as eight big-endian bytes.
     */
    public long getDataLength() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return ByteUtils.readLong(data, DictHeader.dataLengthPos);
    }

    public int getKeyOffset() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return ByteUtils.readIntOrZero(data, DictHeader.keyOffsetPos, 4);
    }

    public int getDefinitionFlag() {
        byte[] data = this.data;
        if (data == null || data.length <= 0)
            return 0;

        return ByteUtils.readIntOrZero(data, DictHeader.definitionFlagOffset, 4);
    }

    /**
     * 读取指定序号的记录，校验通过时才读取值
     */
    private DictEntry readEntry(byte[] data, int startIndex) throws UnsupportedEncodingException {
        // Record i starts at entrySize * i; with entrySize 32 and index 3, the fields sit at byte
        // 96 plus each DictEntry offset. The key is always decoded, and the stored hash is kept
        // beside the hash recomputed from the key.
        int keyLen = readKeyLength(data, startIndex);
        int keyOffset = readKeyOffset(data, startIndex);
        String k = new String(data, keyOffset, keyLen, DictHeader.keyCharset);
        int storedHash = ByteUtils.readIntOrZero(data, header.entrySize * startIndex + DictEntry.hashOffset, 4);

        DictEntry et = new DictEntry(this.checked);
        et.key = k;
        et.hash = et.computeHash(k);
        et.storedHash = storedHash;

        //验证才读取k/v值
        if (this.checked) {
            // A positive definitionFlag selects the wide layout with a 4-byte value length.
            // Otherwise the length is one unsigned byte and the offset comes from a different slot
            // in the record.
            if (header.definitionFlag > 0) {
                int valueLen = ByteUtils.readIntOrZero(data, header.entrySize * startIndex + DictEntry.valueLengthOffset, 4);
                int valOffset = ByteUtils.readIntOrZero(data, header.entrySize * startIndex + DictEntry.valueOffsetLong, 4);
                et.value = new String(data, valOffset, valueLen, DictHeader.valueCharset);
            } else {
                int valueLen = data[header.entrySize * startIndex + DictEntry.valueLengthOffset] & 0xFF;
                int valOffset = ByteUtils.readIntOrZero(data, header.entrySize * startIndex + DictEntry.valueOffsetShort, 4);
                et.value = new String(data, valOffset, valueLen, DictHeader.valueCharset);
            }
        }

        return et;
    }

    /**
     * 从哈希命中的位置向前、向后查找哈希相同且key相等的记录
     */
    private DictEntry searchRange(byte[] data, String findKey, int findHash, int startIndex, int endIndex) throws UnsupportedEncodingException {
        if (findKey == null || findKey.length() <= 0)
            return null;

        // Equal hashes sit next to each other in the hash-ordered table, so each direction stops
        // at the first differing hash. With center 10 and records 8 to 12 sharing the hash, the
        // backward pass tries 10, 9 and 8 and stops at 7; the forward pass tries 11 and 12 and
        // stops at 13.
        int start = startIndex;
        int end = startIndex + 1;

        //向前递减查找
        int ix = start;
        while (true) {
            if (ix < 0)
                break;

            //检查哈希值
            int storedHash = readHash(data, ix);
            if (findHash == storedHash) {
                int keyLen = readKeyLength(data, ix);
                int keyOffset = readKeyOffset(data, ix);
                String k = new String(data, keyOffset, keyLen, DictHeader.keyCharset);
                if (k.equals(findKey)) {
                    // The first record whose key equals the query wins; records with the same hash
                    // but a different key are passed over.
                    DictEntry et = readEntry(data, ix);
                    et.key = k;
                    return et;
                }
            } else {
                break;
            }

            ix--;
        }

        //向后递增查找
        ix = end;
        while (true) {
            if (ix > endIndex)
                break;

            //检查哈希值
            int storedHash = readHash(data, ix);
            if (findHash == storedHash) {
                int keyLen = readKeyLength(data, ix);
                int keyOffset = readKeyOffset(data, ix);
                String k = new String(data, keyOffset, keyLen, DictHeader.keyCharset);
                if (k.equals(findKey)) {
                    DictEntry et = readEntry(data, ix);
                    et.key = k;
                    return et;
                }
            } else {
                break;
            }

            ix++;
        }

        return null;
    }

    /**
     * 按哈希值二分查找，而非顺序查找
     */
    public DictEntry find(String word) {
        byte[] data = this.data;
        if (data == null)
            return null;

        if (word == null || word.length() <= 0)
            return null;

        //直接计算查找词的哈希值
        int findHash = ByteUtils.hashWord(word);

        try {
            int start = 0;
            int count = header.entryCount;
            if (count < 0)
                return null;

            // Records fill slots 1..count (slot 0 is the header), so count is the last index.
            int end = count;
            // The search only works if records are sorted ascending by stored hash. center is
            // start plus half the gap, so the sum cannot overflow. Any exception, such as an
            // out-of-range read, is printed and treated as not found.
            while (start <= end) {
                int center = start + ((end - start) >> 1);
                int entryHash = readHash(data, center);
                if (findHash < entryHash) {
                    end = center - 1;
                } else if (findHash > entryHash) {
                    start = center + 1;
                } else {
                    //返回中间值及前后的索引
                    return searchRange(data, word, findHash, center, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True for any record whose key matches, even when the image failed verification and no value
     * was read.
     */
    public boolean contains(String word) {
        DictEntry entry = find(word);
        if (entry != null)
            return true;
        return false;
    }

    public String getMeaning(String word) {
        //该类型的字典没有内容值
        if (header.typeFlag == 1)
            return "";

        // A missing word, an unverified image whose value was never read, and an empty value all
        // give an empty string.
        DictEntry entry = find(word);
        if (entry != null) {
            if (entry.value != null)
                return entry.value;
        }
        return "";
    }

    /**
     * 从记录中读取key的长度
     */
    private int readKeyLength(byte[] data, int recordIndex) {
        // All three per-record readers use the same addressing: 4 big-endian bytes at entrySize *
        // recordIndex plus a fixed DictEntry offset.
        return ByteUtils.readIntOrZero(data, header.entrySize * recordIndex + DictEntry.keyLengthOffset, 4);
    }

    /**
     * 从记录中读取key的偏移
     */
    private int readKeyOffset(byte[] data, int recordIndex) {
        return ByteUtils.readIntOrZero(data, header.entrySize * recordIndex + DictEntry.keyPointerOffset, 4);
    }

    /**
     * 从记录中读取哈希值
     */
    private int readHash(byte[] data, int recordIndex) {
        return ByteUtils.readIntOrZero(data, header.entrySize * recordIndex + DictEntry.hashOffset, 4);
    }
}
