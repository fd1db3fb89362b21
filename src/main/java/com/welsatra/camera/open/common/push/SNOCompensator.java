/*
 * Builds a 24-character device identifier from the first non-empty source among ANDROID_ID, a
 * device ID from OldSNOUtil and a random UUID kept in a file. It hashes that source with MD5 and
 * prefixes a letter naming the source. The static context must be set before getSNO runs.
 */
package com.welsatra.camera.open.common.push;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.UUID;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * NPush에서 사용하는 SNO를 보완하도록 한다.<br>
 *<br>
 * <code>
 * SNO = PREFIX + HASH_UNIQUE_ID<br>
 * ANDROID_ID = android.provider.Settings.Secure.ANDROID_ID<br>
 * DEVICE_ID = android.telephony.TelephonyManager.getDeviceId()<br>
 * UUID = eventually generated<br>
 * <br>
 * PREFIX = ANDROID_ID ? "a" : DEVICE_ID ? "d" : "e"<br>
 * </code>
 */
class SNOCompensator {
    private static final LogObject LOG = new LogObject(SNOCompensator.class.getSimpleName());

	private static final String PREFIX_ANDROID_ID = "a";
    private static final String PREFIX_DEVICE_ID = "d";
    private static final String PREFIX_UUID = "e";
    private static final String RAND_UUID_FILE = "rand_id.mhg";
    /**
     * Counted from the end of the 32-character hex digest, so characters 9 to 31 are kept.
     */
    static final int USED_MD5_LENGTH = 23; // 프리픽스 1자리와 합쳐 24자리

	static Context context;

	public static String getSNO() {
		// Any exception, including one from an unset context or a missing MD5 provider, makes
		// getSNO return null instead of throwing.
		try {
			// 앞자리 프리픽스로 고유 ID의 출처를 구분한다.
			String uniqueId = null;
			String uuidPrefix = PREFIX_ANDROID_ID;
	        uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

	        if (StringUtils.isEmpty(uniqueId)) {
				uniqueId = OldSNOUtil.getNonNullDeviceId(context);
				uuidPrefix = PREFIX_DEVICE_ID;
			}
	
	        if (StringUtils.isEmpty(uniqueId)) {
				uniqueId = getRandomUUID();
				uuidPrefix = PREFIX_UUID;
			}

			String NP_SNO = encryptByteArrayTo24Chars(uuidPrefix, uniqueId); 
			LOG.info("getSNO " + NP_SNO);
			return NP_SNO;
		} catch (Exception e) {
	        LOG.warn(e);
			return null;
		}
	}

	public static String encryptByteArrayTo24Chars(String prefix, String uniqueId) throws Exception {
	    String md5 = getMD5Hashed(uniqueId);
		// For a 32-character digest the substring starts at 32 - 23 = 9; with prefix "a" the
		// result is "a" followed by the last 23 hex characters.
		md5 = prefix + md5.substring(md5.length() - USED_MD5_LENGTH, md5.length());
	    return md5;
	}

	public static String getMD5Hashed(String uniqueId) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(uniqueId.getBytes());
		byte[] hashedOriginalBytes = messageDigest.digest();
		messageDigest.reset();
	    return new String(convertToHex(hashedOriginalBytes));
	}

	private static String convertToHex(byte[] data) {
	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < data.length; i++) {
	        // The mask drops sign-extension bits; the loop runs twice, high nibble then low, so
	        // byte 0xA7 becomes "a7".
	        int halfByte = (data[i] >>> 4) & 0x0F;
	        int twoHalbys = 0;
	        do {
	            if ((0 <= halfByte) && (halfByte <= 9))
	                buf.append((char) ('0' + halfByte));
	            else
	                buf.append((char) ('a' + (halfByte - 10)));
	            halfByte = data[i] & 0x0F;
	        } while (twoHalbys++ < 1);
	    }
	    return buf.toString();
	}
	
	static String getRandomUUID() {
		// Reusing the stored UUID keeps the "e"-prefixed identifier the same across calls; a new
		// one is written only when the file is empty.
		String uuid = OldSNOUtil.getStringFromFile(context, RAND_UUID_FILE);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			OldSNOUtil.writeToFile(context, uuid, RAND_UUID_FILE);
		}
		return uuid;
	}
	 
}
