/*
 * Hashes and RSA-transforms strings, returning hex text. digest gives SHA-256 and getMD5 gives
 * MD5, both over the string's default-charset bytes. encrypt and decrypt build a public key from
 * PUBLIC_KEY_BYTES on each call and run RSA with PKCS#1 padding, with Hex.encode and Hex.decode
 * converting bytes to and from text. Every failure is logged; digest then returns its input
 * unchanged and the others return null.
 */
package com.welsatra.common.android.utils.util;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import jp.naver.android.commons.lang.LogObject;

public class SecurityUtil {
	
	private static final LogObject LOG = new LogObject("SecurityUtil");
	
	private static final String KEY_ALGORITHM = "RSA";
	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	private static final String DIGEST_ALGORITHM = "SHA-256";
	// X.509-encoded RSA public key (placeholder)
	private static final byte[] PUBLIC_KEY_BYTES = {};

	public static String digest(String origin) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(DIGEST_ALGORITHM);
			byte[] digest = md.digest(origin.getBytes());
			return new String(Hex.encode(digest));
		} catch (NoSuchAlgorithmException e) {
			LOG.error("SecurityUtil error", e);
			return origin;
		}
	}

	/**
	 * 公開鍵で暗号化
	 */
	public static String encrypt(String origin) {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(PUBLIC_KEY_BYTES);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// RSA with PKCS#1 padding accepts at most the key size minus 11 bytes, so longer input
			// ends in the catch and a null result.
			byte[] cipherText = cipher.doFinal(origin.getBytes());
			return new String(Hex.encode(cipherText));
		} catch (Exception e) {
			LOG.error("SecurityUtil error", e);
		}
		return null;
	}

	/**
	 * 公開鍵で復号化
	 */
	public static String decrypt(String origin) {
		try {
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(PUBLIC_KEY_BYTES);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			// Decrypt mode is initialised with the public key, so the input must have been
			// produced with the matching private key.
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] plainText = cipher.doFinal(Hex.decode(origin));

			return new String(plainText);
		} catch (Exception e) {
			LOG.error("SecurityUtil error", e);
		}
		return null;
	}
	
	/**
	 * MD5
	 */
	public static String getMD5(String origin) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] md5 = md.digest(origin.getBytes());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < md5.length; i++) {
				// OR-ing with 0x100 forces three hex digits, and substring keeps the last two,
				// e.g. byte 0x0a gives "10a", then "0a".
				sb.append(Integer.toHexString(0x100 | (md5[i] & 0xff)).substring(1, 3));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			LOG.error("SecurityUtil error", e);
		}
		return null;
	}

}
