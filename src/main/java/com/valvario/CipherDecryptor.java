/*
 * Dispatches decryption of a byte chunk by cipher type: 1 and unknown types pass through
 * unchanged, 2 goes through XorDecoder and 3 through AES.
 */
package com.valvario;

public class CipherDecryptor {
    public static final String TAG = "vf";

    public static byte[] decryptBytes(byte[] srcBytes, int cipherType, int flags) {
        switch (cipherType) {
            case 1:
                return srcBytes;
            case 2:
                // XorDecoder works in place, so srcBytes itself is altered and returned.
                return XorDecoder.decode(srcBytes);
            case 3:
                try {
                    return AesDecryptor.decrypt(srcBytes, CipherKeyProvider.getSecurityKey(cipherType, flags));
                } catch (Exception e) {
                    AppLog.error(TAG, "decrypt aes bytes error!", e);
                    return null;
                }
            default:
                return srcBytes;
        }
    }
}
