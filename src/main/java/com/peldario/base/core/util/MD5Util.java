/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits.
 */
package com.peldario.base.core.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String GetMD5Code(String text) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Each byte gives its high four bits and then its low four bits; the mask drops the
			// sign bits a negative byte brings, so 0xA5 gives a and then 5.
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}
