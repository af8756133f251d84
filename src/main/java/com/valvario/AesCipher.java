/*
 * Encrypts and decrypts strings with AES in CBC mode with no padding, using the bytes of the
 * password string as the raw key and one fixed IV. encrypt pads the text with spaces to a multiple
 * of 16 bytes, encrypts it with a shared static Cipher under a class lock, and Base64-encodes the
 * result. decrypt Base64-decodes, decrypts with a new Cipher and trims the spaces back off. Both
 * return null on any exception, including a key whose byte length AES rejects.
 */
package com.valvario;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final String TAG = "lh";

    private static final byte[] IV = "0000000000000000".getBytes();
    private static final AlgorithmParameterSpec ivSpec = new IvParameterSpec(IV);
    /**
     * Shared by every encrypt call. It stays null if the transformation is unavailable, and then
     * encrypt throws inside its try and returns null.
     */
    private static Cipher cipher;

    static {
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加密
     *
     * @param content
     *            需要加密的内容
     * @param password
     *            加密密码
     * @return Base64 编码的密文，失败时返回 null
     */
    public static String encrypt(String content, String password) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), "AES");
            content = padToBlockSize(content);

            byte[] byteContent = content.getBytes("utf-8");
            byte[] result;
            // The lock keeps one call's init and doFinal from interleaving with another thread's
            // use of the shared cipher.
            synchronized (AesCipher.class) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                result = cipher.doFinal(byteContent);// 加密
            }

            return new String(Base64.encode(result, 0));
        }catch(Exception e) {
        }
        return null;
    }

    /**解密
     * @param content  待解密内容
     * @param password 解密密钥
     * @return 去掉首尾空白的明文，失败时返回 null
     */
    public static String decrypt(String content, String password) {
        try {
            byte[] byteContent = Base64.decode(content, 0);

            IvParameterSpec iv = new IvParameterSpec(IV);

            SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), "AES");

            Cipher decryptCipher = Cipher.getInstance("AES/CBC/NoPadding");
            decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            byte[] result = decryptCipher.doFinal(byteContent);
            return new String(result).trim();
        } catch(Exception e){
        }
        return null;
    }

    // Pads with spaces up to the AES block size, since the cipher uses no padding
    private static String padToBlockSize(String contents) {
        int blockSize = 16;

        int remainder;

        try {
            remainder = contents.getBytes("UTF-8").length % blockSize;
        } catch (UnsupportedEncodingException e) {
            remainder = contents.length();
        }

        // A multiple of 16 still gets a full block: 16 bytes give remainder 0 and 16 spaces, while
        // 5 bytes give remainder 5 and 11 spaces.
        int padSize = blockSize - remainder;

        StringBuilder sb = new StringBuilder(contents);
        for (int i = 0; i < padSize; i++) {
            sb.append(' ');
        }
        contents = sb.toString();

        return contents;
    }
}
