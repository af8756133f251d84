/*
 * Converts text one char at a time through a lookup table loaded lazily from a classpath resource.
 * The resource's first line holds the source characters and its second line holds the replacement
 * at the same index. Characters not in the table are copied unchanged.
 */
package com.lenovo.lasf.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/*
 * 用于将中文繁体转简体
 */
public class ChineseFan2JianUtil {
	private static HashMap<Character, Character> map = null;

	@SuppressWarnings("resource")
	private synchronized static void checkAndInit() throws IOException {
		// Synchronized so that concurrent first calls build the map only once. If reading fails
		// before the map is assigned, the error is printed and the map stays null, so the next
		// call tries again.
		if (map == null) {
			InputStream inputStream = ChineseFan2JianUtil.class
					.getResourceAsStream("chinese_fan_jian.txt");
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(inputStream,
						"UTF-8"));
				String fan = in.readLine();
				String jian = in.readLine();
				map = new HashMap<Character, Character>();
				int length = fan.length();
				for (int i = 0; i < length; i++) {
					// Pairs are matched by position, so the second line must be at least as long
					// as the first.
					map.put(fan.charAt(i), jian.charAt(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				if (in != null) {
					in.close();
				}
			}
		}
	}

	public static final String fan2jian(String fan) throws IOException {
		checkAndInit();
		StringBuilder jian = new StringBuilder();
		int length = fan.length();
		for (int i = 0; i < length; i++) {
			char c = fan.charAt(i);
			// The lookup works on UTF-16 chars, so a character outside the BMP is looked up as two
			// separate halves.
			Character jianc = map.get(c);
			if (jianc == null) {
				jian.append(c);
			} else {
				jian.append(jianc);
			}
		}

		return jian.toString();
	}

	public static void main(String[] args) throws IOException {
		String fan = "樂安全";
		System.out.println(fan2jian(fan));
	}
}
