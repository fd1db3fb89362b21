/*
 * Encrypts strings with AES and carries the ciphertext as lowercase hex, with overloads that use
 * the built-in key or a supplied one.
 */
package com.welsatra.camera.open.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtil {
	
	public static final String KEY = "AES_KEY_16_CHARS"; // must be 16 characters length
	
	public static String encode(final String text) throws Exception {
		return encode(KEY, text);
	}
	
	public static String decode(final String text) throws Exception {
		return decode(KEY, text);
	}
	

	/**
	 * The text becomes bytes in the platform default charset, is encrypted with the provider's
	 * default AES transformation, and is then hex-encoded. decode reverses these steps, so both
	 * sides need the same key and charset.
	 */
	public static String encode(final String key, final String text) throws Exception {
		final SecretKeySpec secKey = new SecretKeySpec(key.getBytes(), "AES");
		
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, secKey);
		
		final byte[] encypteText = cipher.doFinal(text.getBytes());
		
		return bytesToHex(encypteText);
	}
	
	public static String decode(final String key, final String encodeHexText) throws Exception {      
		final SecretKeySpec secKey = new SecretKeySpec(key.getBytes(), "AES");
		
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, secKey);
		
		final byte[] cleartext = cipher.doFinal(hexToBytes(encodeHexText));
		
		return new String(cleartext);
	}
	
	public static String bytesToHex(final byte[] ba) {
		final StringBuilder str = new StringBuilder(ba.length * 2);
		for (int i = 0; i < ba.length; i++) {
			// Pads single-digit values: byte 0x0A gives "0" then "a", so every byte takes exactly
			// two characters.
			if ((ba[i] & 0x000000FF) < 0x10) {
				str.append("0");
			}
			
			str.append(Long.toString(ba[i] & 0x000000FF, 16));
		}
		return str.toString();
	}
	
	/**
	 * Reads two characters per byte. Null or empty input returns null, and an odd trailing
	 * character is ignored.
	 */
	public static byte[] hexToBytes(final String hex) {
		byte[] bytes = null;
		if (hex != null && hex.length() != 0) {
			bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				String s = hex.substring(i * 2, i * 2 + 2);
				bytes[i] = (byte)Integer.parseInt(s, 16);
			}
		}
		return bytes;
	}
	
}
