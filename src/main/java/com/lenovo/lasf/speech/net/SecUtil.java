package com.lenovo.lasf.speech.net;

import com.lenovo.speech.util.MD5Encode;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecUtil {
	
	/**
	 * 
	 * @param strSecKey
	 *            secret key
	 * @param key
	 *            client time, String generate by Long
	 * @return {@code null} if the key cannot be generated
	 */
	static public String genKey(String strSecKey, long key) {
		// The key must have more than 10 characters, for example a millisecond time value. Shorter
		// keys give null.
		String stmStr = Long.toString(key);
		int stmStrLen = stmStr.length();
		if (stmStrLen <= 10)
			return null;
		// For 12345678903 the last digit is 3, so "903" follows the secret, then the whole number.
		// A last digit of 0 appends nothing.
		char c = stmStr.charAt(stmStrLen - 1);

		// the last digit of the time string tells how many trailing digits to use
		if (c >= '0' && c <= '9') {

			// secret key + last c digits of the time string + the time string
			StringBuilder genStr = new StringBuilder(strSecKey);
			genStr.append(stmStr.substring(stmStrLen
					- Integer.parseInt(String.valueOf(c))));
			genStr.append(key);

			// MD5 of the combined string
			MessageDigest md5 = null;
			byte[] msgByte = null;
			try {
				md5 = MessageDigest.getInstance("MD5");
				msgByte = md5.digest(genStr.toString().getBytes());
			} catch (NoSuchAlgorithmException e) {
				return null;
			}
			// hex-encoded digest
			return MD5Encode.encodeBase16(msgByte);

		} else
			return null;

	}

	/**
	 * True only when the generated hash equals uid exactly, case included. A key too short to hash
	 * gives false.
	 */
	static public boolean checkKey(String strSecKey, long key, String uid) {
		String md5CliResult = genKey(strSecKey, key);
		if(md5CliResult==null) return false;
		return md5CliResult.equals(uid);
	}
}
