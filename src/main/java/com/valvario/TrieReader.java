/*
 * Looks up words in a double-array trie stored in a byte image. The constructor parses the header
 * through a TrieFile and sets loaded on success. A word becomes an int code path built with the
 * terminator code. matchPath walks that path from state 1, using the target array as the per-state
 * base and the check array to confirm the parent; at a negative slot, the rest of the path is
 * compared against a tail stored in the base array. findValueBytes makes the same walk and, after
 * the tail's terminator, follows an index into the value area.
 */
package com.valvario;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

public class TrieReader {
    public byte[] data = null;
    public FileInputStream stream = null;
    public String label = null;

    private boolean loaded = false;

    /**
     * Code that ends every tail and is handed to TrieCodec.toCodes. blank is the padding code
     * skipped between a tail's terminator and its value index.
     */
    private int terminator = 2;
    private int blank = 1;

    /**
     * A whole TrieFile: header.header is the parsed TrieHeader and header.layout holds the table
     * offsets.
     */
    private TrieFile header = new TrieFile();

    private TrieReader() { }

    public TrieReader(byte[] data) {
        load(data);
    }

    /**
     * A second call after success does nothing. Success shows through isLoaded; a parse exception
     * is printed and leaves loaded false.
     */
    private boolean load(byte[] data) {
        if (data == null)
            return false;

        if (this.loaded)
            return true;

        try {
            boolean ret = validate(data);
            if (ret) {
                this.loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean validate(byte[] data) throws UnsupportedEncodingException {
        // Assigned before parsing and cleared on failure, so a rejected image is never kept for
        // later reads.
        this.data = data;

        if (!parseHeader(data)) {
            this.data = null;
            return false;
        }

        return true;
    }

    private boolean parseHeader(byte[] data) throws UnsupportedEncodingException
    {
        if (header == null)
            return false;
        return header.load(data);
    }

    public boolean contains(String word) {
        if (word == null || word.length() <= 0)
            return false;

        int[] codes = TrieCodec.toCodes(word, this.terminator);
        return matchPath(codes);
    }

    /**
     * 查找词对应的值，按UTF-8解码
     */
    public String decode(String word) throws UnsupportedEncodingException {
        // Null for an empty word, a missing word or an empty value.
        String string = null;
        if (word == null || word.length() <= 0)
            return null;

        byte[] values = findValueBytes(TrieCodec.toCodes(word, this.terminator));
        if (values != null && values.length > 0) {
            if (values != null) {
                string = new String(values, "UTF-8");
            }
        }
        return string;
    }

    private boolean matchPath(int[] path) {
        if (path == null || path.length <= 0)
            return false;
        if (header == null)
            return false;
        if (this.header.layout.nodeCount <= 0)
            return false;

        if (!this.checkPathBounds(path))
            return false;

        // Example: from state 1 with target[1] = 10 and code 5, sequence is 15, and check[15] must
        // equal 1. Then target[15] decides: -40 switches to comparing the remaining codes against
        // base slots from 40, zero ends the search, and a positive value makes 15 the new state.
        int sequence = 0;
        int state = 1;
        for (int c = 0; c < path.length; ++c) {
            int wordCode = path[c];

            sequence = readTarget(state) + wordCode;
            if (sequence >= this.header.layout.nodeCount) {
                //词典字段的词码不在双数组中，不匹配
                return false;
            }
            int codeOrValue = readTarget(sequence);
            if (readCheck(sequence) != state) {
                //词典字段的词码对应的状态不匹配，不匹配
                return false;
            }

            // With a value-bearing layout, a zero slot is always a miss. With layout type 4, a
            // zero slot is a hit only when the current code is the terminator.
            if (hasValidLayout()) {
                if (codeOrValue < 0) {
                    return matchTail(-codeOrValue, c + 1, path);
                } else if (codeOrValue <= 0) {
                    if (codeOrValue == 0) {
                        return false;
                    } else {
                        continue;
                    }
                }
                state = sequence;
            } else {
                if (codeOrValue < 0) {

                    return matchTail(-codeOrValue, c + 1, path);
                } else if (codeOrValue <= 0) {
                    if (codeOrValue == 0) {
                        if (wordCode == this.terminator) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        continue;
                    }
                }
                state = sequence;
            }

        }

        // Running out of codes without reaching a tail or a terminating zero slot means the word
        // is absent.
        return false;
    }

    /**
     * Same walk as matchPath, but a zero slot always yields null, and only a tail can produce a
     * value.
     */
    private byte[] findValueBytes(int[] path) {
        if (path == null || path.length <= 0)
            return null;
        if (header == null)
            return null;
        if (this.header.layout.nodeCount <= 0)
            return null;

        if (!this.checkPathBounds(path))
            return null;

        int base = 0;
        int seq = 1;
        for (int c = 0; c < path.length; ++c) {
            base = path[c];

            int idx = readTarget(seq) + base;
            if (idx >= this.header.layout.nodeCount) {
                //词典字段的词码不在双数组中，不匹配
                return null;
            }
            int pos = readTarget(idx);
            if (readCheck(idx) != seq) {
                //词典字段的词码对应的状态不匹配，不匹配
                return null;
            }

            if (pos < 0) {
                return findValueTail(-pos, c + 1, path);
            } else if (pos <= 0) {
                return null;
            }
            seq = idx;
        }

        return null;
    }

    /**
     * With maxKeyLength 4 and minKeyLength 2, only path lengths 3 to 5 pass, one more than the key
     * length range.
     */
    private boolean checkPathBounds(int[] path) {
        if (path == null || path.length <= 0)
            return false;

        if (header == null)
            return false;

        //maxKeyLength为字符串长度，path为字符数组
        if (this.header.header.maxKeyLength + 1 < path.length) {
            return false;
        }

        if (this.header.header.minKeyLength + 1 > path.length) {
            return false;
        }

        return true;
    }

    /**
     * Compares the codes from start onward with consecutive base slots from pos. The match
     * succeeds only where both sides reach the terminator; a differing code or running out of path
     * fails.
     */
    private boolean matchTail(int pos, int start, int[] path) {
        if (path == null || path.length <= 0)
            return false;

        if (start >= path.length) {
            //路径已走完，最后一个词码须为结束符
            if (path[start - 1] == this.terminator) {
                return true;
            }
            return false;
        }

        for (int c = start; c < path.length; ++c) {
            int wordCode = path[c];
            if (wordCode != readBase(pos)) {
                return false;
            } else if (wordCode == this.terminator && readBase(pos) == this.terminator) {
                return true;
            }
            pos++;
        }

        return false;
    }

    /**
     * Layout type 4 stores no values. Lookups that need values return null, and matchPath accepts
     * a zero slot on the terminator instead.
     */
    public boolean hasValidLayout() {
        if (header.header.layoutType == 4) {
            return false;
        }
        return true;
    }

    private byte[] findValueTail(int pos, int start, int[] path) {
        if (path == null || path.length <= 0)
            return null;

        if (!hasValidLayout()) {
            return null;
        }

        // If the walk already consumed every code, step back so the final terminator is compared
        // against the tail's first slot.
        if (start >= path.length) {
            start--;
            if (path[start] != this.terminator) {
                return null;
            }
        }

        boolean success = false;
        int checkPos = path.length - start + pos;
        for (int c = start; c < path.length; ++c) {
            if (pos >= checkPos)
                return null;
            if (path[c] != readBase(pos)) {
                return null;
            } else if (path[c] == this.terminator && readBase(pos) == this.terminator) {
                success = true;
                break;
            }
            pos++;
        }

        byte[] value = null;
        // After the tail's terminator, blank padding is skipped, and the next base slot is an
        // index relative to valueArrayOffset. Example: with the terminator at slot 50, blanks at
        // 51 and 52, slot 53 holding 120 and valueArrayOffset 9000, the value is read at byte
        // 9120.
        if (success) {
            pos++;
            if (readBase(pos) == this.blank) {
                //跳过填充，定位值索引
                while (true){
                    if (readBase(pos) == this.blank) {
                        pos++;
                    } else {
                        break;
                    }
                }
            }

            int idx = readBase(pos);
            value = readValue(idx + getValueOffset());
        }

        return value;
    }

    private int getValueOffset() {
        return header.layout.valueArrayOffset;
    }

    /**
     * The length is one unsigned byte when lengthMode is 0, otherwise four bytes. The offset and
     * the whole value must lie inside the image or null is returned, and the bytes are copied into
     * a new array.
     */
    private byte[] readValue(int offset) {
        if (!hasValidLayout()) {
            return null;
        }

        if (this.data == null || offset < 0 || offset >= this.data.length) {
            return null;
        }

        int len = 0;
        int pos = offset;
        if (header.header.lengthMode == 0) {
            len = this.data[pos] & 0xFF;
            pos += 1;
        } else {
            if (pos > this.data.length - 4) {
                return null;
            }
            len = TrieCodec.readInt(this.data, pos, 4);
            pos += 4;
        }

        if (len < 0 || len > this.data.length - pos) {
            return null;
        }

        byte[] data = new byte[len];
        System.arraycopy(this.data, pos, data, 0, len);
        return data;
    }

    /**
     * 读取base值阵列中的值
     */
    private int readBase(int stateCode) {
        // Each array holds 4-byte entries, so entry n sits 4n bytes past the array offset; with
        // baseArrayOffset 200, state 3 reads bytes 212 to 215.
        int base = header.layout.baseArrayOffset;
        return TrieCodec.readInt(this.data, base + stateCode * 4, 4);
    }

    /**
     * 读取target阵列中的值
     */
    private int readTarget(int index) {
        int targetOffset = header.layout.targetArrayOffset;
        return TrieCodec.readInt(this.data, targetOffset + index * 4, 4);
    }

    /**
     * 读取check阵列中的值
     */
    private int readCheck(int stateCode) {
        int checkOffset = header.layout.checkArrayOffset;
        return TrieCodec.readInt(this.data, checkOffset + stateCode * 4, 4);
    }

    public int getMaxKeyLength() {
        // Zero when not loaded, which makes TrieDictionary skip every search.
        if (!this.loaded)
            return 0;
        if (header == null || header.header == null)
            return 0;
        return header.header.maxKeyLength;
    }

    public int getMinKeyLength() {
        if (!this.loaded)
            return 0;
        if (header == null || header.header == null)
            return 0;
        return header.header.minKeyLength;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
