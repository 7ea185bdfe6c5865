/* Stand-in for the maker's framework (jraf): MD5 digests (plain and salted) and key-based DES encoding, as hex. */
package com.valbetor.jraf.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Crypto {

	public static String encodeMD5(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 of the salt (the user code) followed by the text. */
	public static String jrafEncodeMD5Salt(String salt, String text) {
		return encodeMD5((salt == null ? "" : salt) + text);
	}

	public static String encodeByKey(String key, String text) {
		return text == null ? null : toHex(des(key, text.getBytes(), Cipher.ENCRYPT_MODE));
	}

	public static String decodeByKey(String key, String hex) {
		if (hex == null) return null;
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(des(key, b, Cipher.DECRYPT_MODE));
	}

	private static byte[] des(String key, byte[] data, int mode) {
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("DES: " + e.getMessage(), e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}
}
