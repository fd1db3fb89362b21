/*
 * Builds a per-request token from a serial number and the current time, and later checks a
 * returned value against it. The constructor fixes the time once, so the encrypted parameter and
 * both checks refer to the same timestamp for the whole life of the instance.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.common.android.utils.util.SecurityUtil;

public class SecureReturnParam {
    private static final String BRIDGE = "_";

    private String timestamp;
    private String digestedTimestamp;

    private String snoTimestamp;
    private String digestedSnoTimestamp;

    public SecureReturnParam(String sno){
        timestamp = String.valueOf(System.currentTimeMillis());
        digestedTimestamp = SecurityUtil.digest(timestamp);

        // For example, sno "123" at time 42 gives "123_42".
        snoTimestamp = sno + BRIDGE + timestamp;
        digestedSnoTimestamp = SecurityUtil.digest(snoTimestamp);
    }

    public String getEncryptedReturnParam(){
        return SecurityUtil.encrypt(snoTimestamp);
    }

    /**
     * A null parameter is rejected before decryption. Otherwise the decrypted text must equal the
     * digest of the serial-and-time string, not the string itself.
     */
    public boolean isCorrectReturnParam(String returnParam){
        if(returnParam == null){
            return false;
        }

        final String decryptedReturnParam = SecurityUtil.decrypt(returnParam);
        return digestedSnoTimestamp.equals(decryptedReturnParam);
    }

    /**
     * Same check, but against the digest of the timestamp alone.
     */
    public boolean isCorrectTimestamp(String returnParam){
        if(returnParam == null){
            return false;
        }

        final String decryptedReturnParam = SecurityUtil.decrypt(returnParam);
        return digestedTimestamp.equals(decryptedReturnParam);
    }

    @Override
    public String toString() {
        return "SecureReturnParam source=" + snoTimestamp + ", digested=" + digestedSnoTimestamp;
    }
}
