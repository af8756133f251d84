/*
 * Implements PhonePatterns.Decryptor by delegating to StringDecryptor with DataBus.FILE_MASK as
 * the key.
 */
package com.valvario;

import com.calrorix.android.contacts.common.DataBus;

/**
 * 把字符串里的加密内容解密出来。
 */
final class UrlNormalizer implements PhonePatterns.Decryptor {
	@Override
	public String decrypt(String s) {
		return StringDecryptor.decrypt(s, DataBus.FILE_MASK);
	}
}
