/*
 * AES-encrypts strings with one fixed key built from a class constant, and computes MD5 hex
 * digests. encrypt turns UTF-8 text into Base64 ciphertext without line breaks, and decrypt
 * reverses exactly those steps, so both must use the same key string and Base64 flags.
 */
package com.navercorp.nelo2.android.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Nelo2Security {
	private static String NELO2_AES_SECURITY_SEED = "nelo2_placeholder_aes_key_value!";

	public static String encrypt(String orignalMessage) throws Exception {
		// The bare "AES" transformation leaves mode and padding to the provider default, and
		// decrypt requests the same name so the two sides match.
		Cipher cipher = Cipher.getInstance("AES"); 
		SecretKeySpec skeySpec = new SecretKeySpec(NELO2_AES_SECURITY_SEED.getBytes(), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec); 
		byte[] securedMessage = cipher.doFinal(orignalMessage.getBytes("UTF-8")); 

		return Base64.encodeToString(securedMessage, Base64.NO_WRAP);
	}

	public static String decrypt(String securedMessage) throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		SecretKeySpec skeySpec = new SecretKeySpec(NELO2_AES_SECURITY_SEED.getBytes(), "AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decryptedMessage = cipher.doFinal(Base64.decode(securedMessage, Base64.NO_WRAP));

		return new String(decryptedMessage, "UTF-8");		
	}

	public static String md5(String originalMessage) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(originalMessage.getBytes());
			byte[] messageDigest = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns byte -1 into 255, giving "ff" rather than "ffffffff",
				// and byte 10 gives "a", which is padded to "0a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Without MD5 support, the input comes back unchanged instead of a digest.
			return originalMessage;
		}
	}	
}
