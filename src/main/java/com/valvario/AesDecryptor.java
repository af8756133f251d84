/*
 * Decrypts a byte array with AES in CFB mode without padding, using a 16-character string as the
 * key material. CipherDecryptor calls it for cipher type 3, with a key from CipherKeyProvider.
 */
package com.valvario;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    public static byte[] decrypt(byte[] encBytes, String securityKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Returns null instead of throwing when the input is missing or empty, or when the key
        // length is not exactly 16 characters.
        if (encBytes == null || encBytes.length <= 0 || securityKey == null || securityKey.length() != 16) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        // The bytes of the key string serve as both the IV and the AES secret key.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(securityKey.getBytes());
        // Mode 2 is Cipher.DECRYPT_MODE; CFB with NoPadding produces exactly as many bytes as it
        // receives.
        cipher.init(2, new SecretKeySpec(securityKey.getBytes(), "AES"), ivParameterSpec);
        return cipher.doFinal(encBytes);
    }
}
