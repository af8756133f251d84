/*
 * Derives a request key by hashing the device id and timestamp text with MD5 and encoding the
 * digest as base-16 text.
 */
package com.lenovo.speech.net;

import com.lenovo.speech.util.MD5Encode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecUtil {

    /*
    * 设备 id + 时间戳末尾 n 位（n 为时间戳最后一位数字）+ 时间戳，取 MD5 十六进制串作为密钥
     */
    public static String genKey(String did, long timestamp) {
        // Example: did d and timestamp 1234567890123 end in 3, so d + 123 + 1234567890123 is
        // hashed. A final 0 adds nothing, and ten or fewer digits return null.
        String stm = Long.toString(timestamp);
        int len = stm.length();
        if (len <= 10) {
            return null;
        }
        //时间戳最后一位
        char rnd = stm.charAt(len - 1);
        if (rnd < '0' || rnd > '9') {
            return null;
        }

        String choice = String.valueOf(rnd);
        String str = new StringBuilder().append(did).append(stm.substring(len - Integer.parseInt(choice))).append(stm).toString();

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] digestData = digest.digest(str.getBytes());

            return MD5Encode.encodeBase16(digestData);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

}
