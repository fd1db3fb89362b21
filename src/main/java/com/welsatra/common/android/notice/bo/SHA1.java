/*
 * Hashes a string with SHA-1 and returns the digest as lowercase hexadecimal, or null for an empty
 * message or when the platform lacks the algorithm.
 */
package com.welsatra.common.android.notice.bo;

import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SHA1 {

	private static LogObject log = new LogObject("SHA1");

	private SHA1() {
	}

	public static String getSHA1(String message) {
		try {
			if (StringUtils.isEmpty(message)) {
				return null;
			}

			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] messageDigest = md.digest(message.getBytes());
			// Signum 1 reads the digest as a non-negative number, so the hex text never starts
			// with a minus sign, but leading zero digits are lost in toString.
			BigInteger number = new BigInteger(1, messageDigest);
			String sha1String = number.toString(16);

			int length = sha1String.length();
			if (length < 32) {
				StringBuilder prefix = new StringBuilder(32);
				for (int i = 0; i < 32 - length; i++) {
					prefix.append('0');
				}
				sha1String = prefix.append(sha1String).toString();
			}
			return sha1String;
		} catch (NoSuchAlgorithmException e) {
			log.debug(e.getMessage());
		}
		return null;
	}

}
