/*
 * Trie whose stored values are strings: a value is read as the next token, passed through
 * encodeInts into the shared buffer when the trie is compressed, and formatted back unchanged.
 */
package com.valvario;

import java.util.StringTokenizer;

public class TokenReader extends AhoCorasickDoubleArrayTrie<String> {
    @Override
    public String parseValue(StringTokenizer st) {
        return readToken(st);
    }

    @Override
    public String formatValue(String v) {
        return utf8Codes(v);
    }

    public String readToken(StringTokenizer st) {
        if (!this.compressed) {
            return st.nextToken();
        } else {
            encodeInts(st.nextToken(), this.buffer);
            return this.buffer.toString();
        }
    }

    public String utf8Codes(String ordinal) {
        return ordinal;
    }
}
