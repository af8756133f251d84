/*
 * Converts between byte arrays and lowercase hex text, two digits per byte.
 */
package com.valvario;

/**
 * 进制工具：16进制和2进制转换
 */
public class HexUtil {

		public static String toHex(byte bytes[]) {
		    if (bytes == null || bytes.length <= 0) {
		      return null;
		    }
		    final char HEX[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		    StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
		    for (int i = 0; i < bytes.length; i++) {
		      // Masking after the shift drops sign extension, so byte -85 (0xAB) maps to 'a' then
		      // 'b'.
		      stringBuilder.append(HEX[(bytes[i] >> 4) & 0xF]);
		      stringBuilder.append(HEX[bytes[i] & 0xF]);
		    }
		    return stringBuilder.toString();
		}

		public static byte[] fromHex(String string) {
		    if (string.length() < 1) {
		      return null;
		    }
		    // Odd-length input ignores the last digit, empty input returns null, and a non-hex
		    // character makes parseInt throw.
		    byte[] bytes = new byte[string.length() / 2];
		    for (int i = 0; i < string.length() / 2; i++) {
		      byte high = (byte) (Integer.parseInt(string.substring(i * 2, i * 2 + 1), 16) * 16);
		      byte low = (byte) (Integer.parseInt(string.substring(i * 2 + 1, i * 2 + 2), 16));
		      bytes[i] = (byte) (high + low);
		    }
		    return bytes;
		}
}
