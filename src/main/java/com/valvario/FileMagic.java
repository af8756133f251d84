/*
 * Four-byte signature that EncryptedStreamParser requires at the very start of a stream.
 */
package com.valvario;

public class FileMagic {
    public static final byte[] MAGIC = new byte[]{(byte) -100, (byte) -26, (byte) -47, (byte) -64};
}
