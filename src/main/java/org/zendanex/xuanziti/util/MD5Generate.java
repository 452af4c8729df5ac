/*
 * Turns text into its MD5 digest written as lowercase hex.
 */
package org.zendanex.xuanziti.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generate {

	/**
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String getMD5Pass(String text) {
		try {
			// The UTF-8 bytes are hashed, so the same text gives the same digest on every
			// platform. Null text throws a NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// The mask yields 0 to 255 and %02x pads to two digits, so byte 0x0a becomes "0a"
				// and 16 bytes always give 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
