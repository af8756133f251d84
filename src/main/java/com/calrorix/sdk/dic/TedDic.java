package com.calrorix.sdk.dic;

import android.content.Context;

import com.valvario.BsDictReader;
import com.valvario.NumDic;
import com.valvario.EncryptedStreamParser;
import com.valvario.TrieDictionary;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A number dictionary file of the SDK: a stream header (EncryptedStreamParser; cipher type 1
 * plain, 2 XOR, 3 AES with DataBus.SECURITYKEY) around a "bsdict" image (BsDictReader) or a
 * "reducedTrie" image (TrieDictionary). A number's value is its item's JSON, "d" when deleted.
 */
public class TedDic extends NumDic {
    private BsDictReader bsDict;
    private TrieDictionary trie;

    @Override
    public void init(Context context, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            InputStream plain = EncryptedStreamParser.wrapStream(EncryptedStreamParser.parseHeader(in), in, true);
            if (plain == null) {
                throw new IOException("no dictionary header: " + path);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = plain.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        byte[] data = out.toByteArray();
        if (BsDictReader.isBsdict(data)) {
            bsDict = new BsDictReader(data);
        } else if (TrieDictionary.isValidTrie(data)) {
            trie = new TrieDictionary(data);
        } else {
            throw new IOException("unknown dictionary: " + path);
        }
        ready = true;
    }

    @Override
    public void release() throws IOException {
        bsDict = null;
        trie = null;
        ready = false;
    }

    @Override
    public String queryData(String key) throws IOException {
        if (bsDict != null) {
            return bsDict.getMeaning(key);
        }
        return trie == null ? null : trie.lookupValue(key);
    }
}
