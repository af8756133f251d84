/*
 * Builds dictionary images in memory for tests. bsdict writes a slot table keyed by hash. trie
 * writes a small reduced trie whose keys branch only at the root. envelope wraps either image in
 * the stream header and XOR-encodes it for type 2. Multi-byte fields are big-endian, except the
 * envelope's length.
 */
package com.valvario;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/** Writes number dictionary files in the layouts the SDK's readers take. */
public class DictFiles {

    /** A "bsdict" image (DictEntry's layout), four-byte value lengths. */
    public static byte[] bsdict(Map<String, String> entries) {
        List<String> keys = new ArrayList<>(entries.keySet());
        // Keys are ordered by ByteUtils.hashWord, and the same hash is stored in the last four
        // bytes of each key's slot.
        keys.sort((a, b) -> Integer.compare(ByteUtils.hashWord(a), ByteUtils.hashWord(b)));
        // Slot 0 holds the header and slot i+1 holds key i, so with two keys the data starts at 3
        // * HEADER_SIZE. Keys and values must fit in the 4096 bytes after that point, or put
        // throws an overflow exception.
        int slot = DictEntry.DictHeader.HEADER_SIZE, slots = (keys.size() + 1) * slot;
        ByteBuffer b = ByteBuffer.allocate(slots + 4096);
        b.put("bsdict".getBytes(StandardCharsets.UTF_8));
        b.putInt(8, 1).putInt(12, 1).putInt(20, slot).putInt(24, keys.size()).putInt(28, slot).putInt(32, slots)
                .putInt(48, 1);
        b.position(slots);
        for (int i = 0; i < keys.size(); i++) {
            int at = (i + 1) * slot;
            byte[] k = keys.get(i).getBytes(StandardCharsets.UTF_8), v = entries.get(keys.get(i)).getBytes(StandardCharsets.UTF_8);
            // Each slot holds the key's length and absolute offset, then the value's length and
            // offset, while the bytes themselves are appended after the table.
            b.putInt(at, k.length).putInt(at + 4, b.position()).put(k);
            b.putInt(at + 8, v.length).putInt(at + 12, b.position()).put(v);
            b.putInt(at + slot - 4, ByteUtils.hashWord(keys.get(i)));
        }
        byte[] data = new byte[b.position()];
        b.position(0);
        b.get(data);
        CRC32 crc = new CRC32();
        // The CRC covers everything after the header slot and is stored at offset 52.
        crc.update(data, slot, data.length - slot);
        ByteBuffer.wrap(data).putInt(52, (int) crc.getValue());
        return data;
    }

    /** A "reducedTrie" image of keys with distinct first chars: a root edge each, the rest a tail. */
    public static byte[] trie(Map<String, String> entries) {
        // The target and check arrays are indexed by a key's first char, so nodes is the largest
        // first char plus one. For example, it is 98 when the largest is 'a', which puts check at
        // 496 and base at 888.
        int nodes = 2, min = Integer.MAX_VALUE, max = 0;
        for (String k : entries.keySet()) {
            nodes = Math.max(nodes, k.charAt(0) + 1);
            min = Math.min(min, k.length());
            max = Math.max(max, k.length());
        }
        int target = 104, check = target + 4 * nodes, base = check + 4 * nodes;
        // The tails buffer starts with a zero int, so the first key's tail index is 1, and its
        // root edge stores minus that index, -1.
        ByteBuffer tails = ByteBuffer.allocate(4096).putInt(0), values = ByteBuffer.allocate(4096);
        ByteBuffer b = ByteBuffer.allocate(base + 8192);
        for (Map.Entry<String, String> e : entries.entrySet()) {
            int c = e.getKey().charAt(0);
            b.putInt(target + 4 * c, -(tails.position() / 4)).putInt(check + 4 * c, 1);
            // Writes the rest of the key as TrieCodec codes, then the value's offset in values,
            // where each value is its length followed by its UTF-8 bytes. Two keys with the same
            // first char would overwrite each other's edge.
            for (int code : TrieCodec.toCodes(e.getKey().substring(1), 2)) tails.putInt(code);
            byte[] v = e.getValue().getBytes(StandardCharsets.UTF_8);
            tails.putInt(values.position());
            values.putInt(v.length).put(v);
        }
        b.put("reducedTrie".getBytes(StandardCharsets.UTF_8));
        b.putInt(19, max).putInt(23, min).putInt(51, 1).putInt(67, 1).putInt(71, target).putInt(75, check)
                .putInt(79, nodes).putInt(83, base).putInt(91, base + tails.position());
        b.position(base);
        b.put(tails.array(), 0, tails.position()).put(values.array(), 0, values.position());
        byte[] data = new byte[b.position()];
        b.position(0);
        b.get(data);
        return data;
    }

    /** The stream header (EncryptedStreamParser) around the image; type 2 XOR-encodes it. */
    public static byte[] envelope(byte[] image, int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FileMagic.MAGIC, 0, 4);
        out.write(new byte[]{1, 0, 30, 0, (byte) (type << 4), 0}, 0, 6);
        out.write(ByteBuffer.allocate(4).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(image.length).array(), 0, 4);
        out.write(new byte[16], 0, 16);
        // The clone leaves the caller's image unchanged.
        byte[] data = image.clone();
        // Each 6144-byte chunk restarts the chain. Its first byte is XORed with 18 and each later
        // byte with the encoded byte before it, so the bytes 1, 2 become 19, 17.
        for (int chunk = 0; type == 2 && chunk < data.length; chunk += 6144) {
            data[chunk] ^= 18;
            for (int i = chunk + 1; i < Math.min(data.length, chunk + 6144); i++) data[i] ^= data[i - 1];
        }
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
