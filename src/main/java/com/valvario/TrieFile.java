/*
 * Parses the fixed header of a reduced-trie image. TrieHeader and TrieLayout hold byte offsets as
 * chained static constants, each starting where the previous field ends, plus instance fields that
 * load fills from those offsets. load accepts an image only when it starts with the reducedTrie
 * signature. It then reads every header and layout value and maps the two encoding codes to
 * charset names, and TrieReader uses the layout offsets to reach the double-array tables.
 */
package com.valvario;

import java.io.UnsupportedEncodingException;

public class TrieFile {

    public static class TrieHeader {
        /**
         * Must stay declared before signatureLength: static fields initialize in textual order,
         * and hashSignature reads this charset.
         */
        public static String charset = "UTF-8";
        //签名长度
        public static final int signatureLength = hashSignature();

        //签名及偏移
        public static final int signatureOffset = 0 + signatureLength;
        /**
         * signatureOffset is the first byte after the signature, and each later field is 4 bytes
         * wide. With a signature of L bytes, typeOffset is L + 4, nodeCountOffset L + 8 and
         * linkCountOffset L + 12.
         */
        public static final int typeOffset = signatureOffset + 4;
        //最大key长度的偏移
        public static final int nodeCountOffset = typeOffset + 4;
        //最小key长度的偏移
        public static final int linkCountOffset = nodeCountOffset + 4;
        public static final int dataCountOffset = linkCountOffset + 4;

        public static final int flagHOffset = dataCountOffset + 4;
        public static final int flagIOffset = flagHOffset + 4;
        public static final int flagJOffset = flagIOffset + 4;
        public static final int flagKOffset = flagJOffset + 4;
        public static final int flagLOffset = flagKOffset + 4;
        public static final int flagMOffset = flagLOffset + 4;
        public static final int flagNOffset = flagMOffset + 4;
        public static final int flagOOffset = flagNOffset + 4;
        /**
         * flagOOffset holds the 64-bit dataSize, so the next field starts 8 bytes later rather
         * than 4.
         */
        public static final int flagPOffset = flagOOffset + 8;
        public static final int flagQOffset = flagPOffset + 4;

        //签名
        public String signature = "reducedTrie";
        //签名长度
        public int signatureSize = signatureLength;

        //data字典的编码
        public int encodingCode = 1;
        /**
         * Filled from nodeCountOffset and linkCountOffset. TrieReader uses both to bound code
         * paths, and TrieDictionary uses them to bound candidate substring lengths.
         */
        public int maxKeyLength;
        public int minKeyLength;
        public int reservedW;
        public int flagX = 0;
        public int flagY = 0;

        public int flagZ = 0;
        //布局方式
        public int layoutType;

        public int flagB = 1;

        //key的编码
        public int keyEncoding = 1;
        public int version = 1002;

        //data长度，64位
        public long dataSize = 0;
        //值长度的存储方式，0为单字节，否则为4字节
        public int lengthMode = 0;

        //data字典的编码名
        public String charsetName = "";
        //key编码名
        public String encodingName = "";

        /**
         * 签名串按字符集编码后的长度
         * @return
         */
        private static int hashSignature()
        {
            return TrieCodec.byteLength("reducedTrie", charset);
        }
        /**
         * 检查签名是否正确
         * @return
         */
        public boolean isSignatureValid() {
            // Exact, case-sensitive match against the literal reducedTrie; null or empty fails.
            if (this.signature == null || this.signature.length() <= 0)
                return false;
            if (!this.signature.equals("reducedTrie")) {
                return false;
            }
            return true;
        }
    }

    public static class TrieLayout {
        public TrieLayout() {

        }

        /**
         * The layout block begins at flagQOffset, so the 4-byte value there is the target array
         * offset.
         */
        public static final int layoutStart = TrieHeader.flagQOffset;

        /**
         * Each following slot is 4 bytes: B holds the check array offset, C the node count, D the
         * base array offset, E the length array offset, F the value array offset and G the flag
         * array offset.
         */
        public static final int headerFieldB = layoutStart + 4;

        public static final int headerFieldC = headerFieldB + 4;

        public static final int headerFieldD = headerFieldC + 4;



        public static final int headerFieldE = headerFieldD + 4;

        public static final int headerFieldF = headerFieldE + 4;

        public static final int headerFieldG = headerFieldF + 4;

        public static final int headerFieldH = headerFieldG + 4;


        //target阵列值的偏移
        public int targetArrayOffset;

        //check阵列值的偏移
        public int checkArrayOffset;

        /**
         * 双数组的节点数量
         */
        public int nodeCount;

        //base阵列值的偏移
        public int baseArrayOffset;

        public int lengthArrayOffset;

        //值阵列值的偏移
        public int valueArrayOffset;

        public int flagArrayOffset;
    }

    /**
     * load fills these in place; until then they hold the defaults declared above.
     */
    public TrieHeader header = new TrieHeader();
    public TrieLayout layout = new TrieLayout();

    /**
     * Returns false for null data or a wrong signature. Reading the signature itself throws when
     * data is shorter than the signature.
     */
    public boolean load(byte[] data) throws UnsupportedEncodingException {
        if (data == null)
            return false;

        header.signature = readSignature(data);
        if (!header.isSignatureValid()) {
            return false;
        }

        header.signatureSize = getSignatureLength(data);

        // encodingCode comes from typeOffset, maxKeyLength from nodeCountOffset and minKeyLength
        // from linkCountOffset, and the remaining fields from flagH through flagP as listed.
        // Follow the offset constant each reader uses.
        header.encodingCode = readFlagQ(data);
        header.maxKeyLength = readMaxLength(data);
        header.minKeyLength = readMinLength(data);
        header.reservedW = readFlagF(data);
        header.flagX = readFlagS(data);
        header.flagY = readFlagT(data);
        header.flagZ = readFlagU(data);
        // Layout type 4 marks a trie without stored values; TrieReader then reports matches
        // without decoding.
        header.layoutType = readFlagJ(data);
        header.flagB = readFlagG(data);
        header.keyEncoding = readFlagR(data);
        header.version = readFlagV(data);
        // dataSize is the one 8-byte field, read with readLong.
        header.dataSize = readFlagW(data);
        header.lengthMode = readFlagX(data);

        // Layout values come from the block after the header: the target array at layoutStart,
        // then the check array, node count and base array at fields B, C and D.
        layout.targetArrayOffset = readNodeOffset(data);
        layout.checkArrayOffset = readTargetOffset(data);
        layout.nodeCount = readTableSize(data);
        layout.baseArrayOffset = readArraySize(data);
        layout.lengthArrayOffset = readFlagN(data);
        layout.valueArrayOffset = readFlagO(data);
        layout.flagArrayOffset = readFlagP(data);

        //各数据区的编码
        if (header.encodingCode == 1) {
            header.charsetName = "UTF-8";
        } else if (header.encodingCode == 3) {
            header.charsetName = "UTF-16BE";
        } else if (header.encodingCode == 2) {
            header.charsetName = "UTF-16LE";
        }

        //key编码
        if (header.keyEncoding == 1) {
            header.encodingName = "UTF-8";
        } else if (header.keyEncoding == 3) {
            header.encodingName = "UTF-16BE";
        } else if (header.keyEncoding == 2) {
            header.encodingName = "UTF-16LE";
        }

        return true;
    }

    private int readTableSize(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldC, 4);
    }

    private int readMaxLength(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.nodeCountOffset, 4);
    }

    private int readMinLength(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.linkCountOffset, 4);
    }

    private int readFlagF(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.dataCountOffset, 4);
    }

    private int readFlagG(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagLOffset, 4);
    }

    /**
     * Reads the signature without building a header, so callers can test an image cheaply. It
     * throws when the array is shorter than the signature.
     */
    public static boolean isReducedTrie(byte[] data) throws UnsupportedEncodingException
    {
        String sig = readSignature(data);
        if (sig.equals("reducedTrie")) {
            return true;
        }
        return false;
    }

    private static String readSignature(byte[] data) throws UnsupportedEncodingException
    {
        return new String(data, 0, TrieHeader.signatureLength, TrieHeader.charset);
    }

    /**
     * Ignores data: the length is the constant computed from the charset.
     */
    private int getSignatureLength(byte[] data) {
        return TrieHeader.signatureLength;
    }

    private int readFlagJ(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagKOffset, 4);
    }

    private int readNodeOffset(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.layoutStart, 4);
    }

    private int readTargetOffset(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldB, 4);
    }

    private int readArraySize(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldD, 4);
    }

    private int readFlagN(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldE, 4);
    }

    private int readFlagO(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldF, 4);
    }

    private int readFlagP(byte[] data) {
        return TrieCodec.readInt(data, TrieLayout.headerFieldG, 4);
    }

    private int readFlagQ(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.typeOffset, 4);
    }

    private int readFlagR(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagMOffset, 4);
    }

    private int readFlagS(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagHOffset, 4);
    }

    private int readFlagT(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagIOffset, 4);
    }

    private int readFlagU(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagJOffset, 4);
    }

    private int readFlagV(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagNOffset, 4);
    }

    private long readFlagW(byte[] data) {
        return TrieCodec.readLong(data, TrieHeader.flagOOffset);
    }

    private int readFlagX(byte[] data) {
        return TrieCodec.readInt(data, TrieHeader.flagPOffset, 4);
    }
}
