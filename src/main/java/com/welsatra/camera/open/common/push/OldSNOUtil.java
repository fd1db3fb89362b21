/*
 * Derives a device identifier string from a MAC address and the telephony device ID, and caches it
 * for the process. getOldSNO calls getMacAddress, which prefers a MAC saved in the app's private
 * file. Failing that, it generates and saves a random one on emulators, or reads it from
 * WifiManager, switching Wi-Fi on temporarily and retrying when needed. getUdid joins the MAC and
 * device ID and folds their SHA-1 digest into 20 hex characters. setContext must be called before
 * getOldSNO, since the lookups use the static context.
 */
package com.welsatra.camera.open.common.push;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.welsatra.camera.open.common.util.TelephonyManagerHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * 暫定SNOを生成を行う。<br>
 * 
 */
public class OldSNOUtil {

    public static final LogObject LOG = SNOHelper.LOG;
    /**
     * Cached result, volatile so the double-checked lock in getOldSNO publishes it to other
     * threads. An empty string also counts as set, so that outcome is kept for the rest of the
     * process.
     */
    private static volatile String sOldSNO;
    /**
     * Read by getOldSNO for both lookups; null until setContext runs.
     */
    static Context context;

    /**
     * Base delay of the Wi-Fi retry loop, multiplied by its doubling counter.
     */
    private static final int RETRY_INIT_MILLI_SEC = 100;
    /**
     * Six two-digit hex groups separated by any single non-hex character. "aa:bb:cc:dd:ee:ff" and
     * "AA-BB-CC-DD-EE-FF" both match, while five groups, or a separator two characters wide, do
     * not.
     */
    private static final String MAC_ADDRESS_REG_EXPRESSION = "[0-9a-fA-F]{2}(?:[^0-9a-fA-F][0-9a-fA-F]{2}){5}";
    /**
     * The one-line file in the app's private files directory that holds the saved MAC.
     */
    private static final String DEVICE_INFO_FILE = "device_info.mhg";

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * 暫定SNOを取得します。
     * SNOの取得はオーバーヘッドが大きく、UIスレッド上での使用は回避すること
     * 
     * @return 暫定SNO
     */
    public static String getOldSNO() {
        // The unlocked check skips the lock once a value is cached. The second check inside the
        // lock stops a thread that waited from computing the value again.
        if (sOldSNO == null) {
            synchronized (OldSNOUtil.class) {
                if (sOldSNO == null) {

                    String macAddress = getMacAddress(context);
                    // When the MAC lookup yields exactly this fixed value, no hash is computed and
                    // the cached SNO becomes the empty string.
                    if ("02:00:00:00:00:00".equals(macAddress)) {
                        sOldSNO = "";
                    } else {
                        // getUdid runs getMacAddress a second time. If the first call saved a
                        // valid MAC to the file, this call reads it back.
                        sOldSNO = getUdid(context);
                        if (StringUtils.isEmpty(sOldSNO)) {
                            sOldSNO = SNOCompensator.getSNO();
                        }
                    }
                }
            }

            if (AppConfig.isDebug()) {
                LOG.info("===== OldSNO " + sOldSNO);
            }
        }

        return sOldSNO;
    }

    /**
     * SNOを取得する。<br>
     * 下記の情報を組み合わせて、その文字列をsha-1で暗号化し、20文字にカットする。<br>
     * 本メソッドは、重い処理を含むため、UIスレッド上で呼び出さないように注意すること。</br>
     * ・端末情報<br>
     * Device ID<br>
     * ・アプリケーション情報<br>
     * Mac Address<br>
     * 
     * @param context
     *            {@link Context}
     * @return SNO key
     * 
     */
    public static String getUdid(Context context) {
        // The device ID is "" when unavailable, so the hash input falls back to the MAC text
        // alone, for example "aa:bb:cc:dd:ee:ff" plus "".
        String deviceId = getNonNullDeviceId(context);

        String macAddress = null;
        try {
            macAddress = getMacAddress(context);
        } catch (Exception e) {
            LOG.error("Fail to get Device ID.", e);
        }

        if (AppConfig.isDebug()) {
            LOG.debug("getUdid> Device ID = " + deviceId);
            LOG.debug("getUdid> Mac Address = " + macAddress);
        }

        // Without this, a null MAC would be concatenated as the text "null". With "", the hash
        // input is the device ID alone.
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "";
        }

        String encryptStr = encryptByteArrayTo20Chars((macAddress + deviceId).getBytes());

        if (AppConfig.isDebug()) {
            LOG.debug("Encrypted String : " + encryptStr);
        }
        return encryptStr;
    }

    /*
     * Device IDを取得する。取得できない場合は空文字を返す。
     */
    static String getNonNullDeviceId(Context context) {
        String deviceId = "";
        try {
            String id = TelephonyManagerHelper.INSTANCE.getDeviceId(context);
            if (id != null) {
                deviceId = id;
            }
        } catch (Exception e) {
            LOG.warn("failed to get deviceId", e);
        }
        return deviceId;
    }

    /**
     * Mac Addressを取得する。<br>
     * 1.ファイルに保存したMac Addressを参照する。<BR>
     * 2.エミュレータの場合はランダムに生成して保存する。<BR>
     * 3.それ以外はWIFIより取得する。<BR>
     * 
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        if (true == existFile(context)) {
            if (AppConfig.isDebug()) {
                LOG.debug("Device info file exists.");
            }
            macAddress = getStringFromFile(context, DEVICE_INFO_FILE);
        }
        // A saved value that fails the pattern is dropped, and the lookup continues as if no file
        // existed.
        if (macAddress != null) {
            if (macAddress.matches(MAC_ADDRESS_REG_EXPRESSION)) {
                if (AppConfig.isDebug()) {
                    LOG.debug("Return Correct MacAddress. " + macAddress);
                }
                return macAddress;
            } else {
                if (AppConfig.isDebug()) {
                    LOG.debug("Device info has wrong MacAddress. " + macAddress);
                }
                macAddress = null;
            }
        } else {
            if (AppConfig.isDebug()) {
                LOG.debug("MacAddress has not been saved before.");
            }
        }
        // Emulators get a random address that is saved at once, so later calls reuse it. Real
        // devices read the address from Wi-Fi, which saves it only after a valid read.
        if (isRunningOnEmulator()) {
            macAddress = generateMacAddress();
            saveMacAddressToFile(context, macAddress);
        } else {
            macAddress = getMacAddressFromDevice(context);
        }

        return macAddress;
    }

    /**
     * Counts as an emulator only when the fingerprint contains both "generic" and "sdk". When
     * Build.FINGERPRINT is empty, the test runs on "DEVICE:MODEL:PRODUCT" instead.
     */
    private static boolean isRunningOnEmulator() {
        final String fgp = fingerprinting();
        return (fgp.contains("generic") && fgp.contains("sdk"));
    }

    private static String fingerprinting() {
        if (TextUtils.isEmpty(Build.FINGERPRINT)) {
            return buildFingerprint();
        } else {
            return Build.FINGERPRINT;
        }
    }

    private static String buildFingerprint() {
        return Build.DEVICE + ":" + Build.MODEL + ":" + Build.PRODUCT;
    }

    private static String generateMacAddress() {
        return generateMacAddress("ff:ff:ff:00:00:00", "ff:ff:ff:ff:ff:ff");
    }

    /**
     * Picks each of the six octets uniformly between the matching octets of min and max,
     * inclusive, and prints each as two lowercase hex digits. With the default range the first
     * three octets are always ff and the last three range over 00 to ff, giving for example
     * "ff:ff:ff:3a:07:c2". Both arguments need at least six colon-separated groups.
     */
    private static String generateMacAddress(String min, String max) {
        String[] minvals = min.split(":");
        String[] maxvals = max.split(":");

        StringBuilder mac = new StringBuilder();
        Random random = new Random();
        int nextInt;
        for (int i = 0; i < 6; i++) {
            int minval = Integer.valueOf(minvals[i], 16);
            int maxval = Integer.valueOf(maxvals[i], 16);
            nextInt = random.nextInt((maxval - minval) + 1) + minval;
            mac.append(String.format("%02x", nextInt));
            if (i != 5) {
                mac.append(":");
            }
        }
        return mac.toString();
    }

    /*
     * 本メソッドでは非同期にMac Addressの取得と保存処理を実行する。
     */
    public static void loadMacAddressFromDevice(final Context context) {
        // The returned value is discarded. A valid read is saved to the file, where getMacAddress
        // finds it later.
        Thread th = new Thread() {
            @Override
            public void run() {
                getMacAddressFromDevice(context);
            }

        };
        th.start();
    }

    /**
     * Switches Wi-Fi on only when it was off, and returns true so the caller knows to switch it
     * back off. If Wi-Fi is already on, the exception makes the caller stop retrying at once.
     */
    private static boolean setWifiOnOrThrow(Context context) throws Exception {
        // 既にWifiがONの場合は例外を投げる
        if (isWifiOn(context)) {
            throw new IllegalStateException("Fail to get MAC Address cause of unknown error.");
        } else {
            setWifiMode(context, true);
            return true;
        }
    }

    /*
     * Wifiを一時的にONにし、Mac Addressを取得を試みる。 失敗した場合はリトライを実施する。
     */
    private static String getMacAddressFromDevice(Context context) {
        // cnt doubles through 1, 2, 4, 8, 16 and 32, and each sleep is cnt times 100 ms. That
        // allows up to six reads with waits from 100 to 3200 ms, 6.3 s in total, before cnt
        // reaches 64 and the loop ends.
        int cnt = 1;
        String ret = null;
        boolean shouldTurnOffWifi = false;
        while (cnt <= 32) {
            try {
                ret = getMacAddrByWifiManager(context);

                if (ret == null || !ret.matches(MAC_ADDRESS_REG_EXPRESSION)) {
                    try {
                        // Wi-Fi is switched on only after the first failed read.
                        if (cnt == 1) {
                            shouldTurnOffWifi = setWifiOnOrThrow(context);
                        }
                        Thread.sleep(cnt * RETRY_INIT_MILLI_SEC);
                        cnt = cnt * 2;
                        continue;
                    } catch (InterruptedException e) {
                        LOG.error("Fail to retry to get MAC Address.");
                    } catch (Exception e) {
                        LOG.error("Fail to set enable wifi.", e);
                    }
                    // After an interrupt or a failure to switch Wi-Fi on, the loop ends. The
                    // method then returns whatever the last read gave, which may be null or a
                    // non-matching string.
                    break;
                }
                // ファイルに保存する。
                saveMacAddressToFile(context, ret);
                // Wi-Fi is switched back off only when this method switched it on.
                if (shouldTurnOffWifi) {
                    setWifiMode(context, false);
                }
                return ret;
            } catch (Exception e) {
                LOG.error("Fail to get MAC Address.");
                break;
            }
        }
        // Reached when the retries run out or an error occurs; this value was not saved to the
        // file.
        return ret;
    }

    /**
     * SHA-1 gives 20 bytes. Byte i of the first half is XORed with byte i+10, and each result is
     * written as two lowercase hex digits, giving 20 characters. For example, 0xFF and 0x0F give
     * 0xF0, written "f0".
     */
    private static String encryptByteArrayTo20Chars(byte[] data) {
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
            byte[] val = sha.digest(data);
            StringBuilder ret = new StringBuilder();
            for (int i = 0; i < val.length / 2; i++) {
                int lower = val[i];
                int upper = val[i + val.length / 2];
                // Java bytes are signed, so adding 256 turns -1 back into 255 before the XOR and
                // the shift.
                if (lower < 0) {
                    lower += 256;
                }

                if (upper < 0) {
                    upper += 256;
                }

                int v = lower ^ upper;
                // Writing the high and low nibbles separately keeps a leading zero, so 0x05
                // becomes "05" rather than "5".
                ret.append(Integer.toHexString(v >> 4)).append(Integer.toHexString(v & 15));
            }
            return ret.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError("SHA-1 not supported");
        }
    }

    private static boolean existFile(Context context) {
        File file = context.getFileStreamPath(DEVICE_INFO_FILE);
        boolean exist = false;
        try {
            exist = file.exists();
        } catch (Exception e) {
            LOG.error("Fail to check existFile.");
        }
        if (exist) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns only the first line of the file. It returns null when the file is missing,
     * unreadable or empty.
     */
    static String getStringFromFile(Context context, String filename) {
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = context.openFileInput(filename);
            reader = new BufferedReader(new InputStreamReader(fis));
            return reader.readLine();
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                LOG.warn(e);
            }
        }
        return null;
    }

    private static void saveMacAddressToFile(Context context, String macAdrress) {
        if (true == writeToFile(context, macAdrress, DEVICE_INFO_FILE)) {
            if (AppConfig.isDebug()) {
                LOG.debug("Success to save device info file");
            }
        } else {
            LOG.error("Fail to save device info file");
        }
    }

    /**
     * Replaces any previous contents, since FileWriter is opened without append. Returns true only
     * when the write and the flush both succeed.
     */
    static boolean writeToFile(Context context, String data, String filename) {
        File file = context.getFileStreamPath(filename);

        FileWriter writer = null;

        try {
            writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            return true;
        } catch (IOException e) {
            LOG.error("Fail to write file.", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOG.error("Fail to write file.", e);
                }
            }
        }
        return false;
    }

    private static void setWifiMode(Context context, boolean wifiEnabled) throws Exception {
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifiEnabled);
        if (AppConfig.isDebug()) {
            LOG.debug("Enable WifiMode : " + wifiEnabled);
        }
    }

    private static boolean isWifiOn(Context context) throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Every character other than a hex digit or colon becomes a colon, so "AA-BB-CC-DD-EE-FF"
     * turns into "AA:BB:CC:DD:EE:FF". The result is null when Wi-Fi reports no connection info or
     * no address.
     */
    private static String getMacAddrByWifiManager(Context context) throws Exception {
        String macAddress = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
            macAddress = wifiInfo.getMacAddress();
        }

        if (AppConfig.isDebug()) {
            LOG.debug("MAC Address1 : " + macAddress);
        }

        if (null != macAddress) {
            macAddress = macAddress.replaceAll("[^0-9a-fA-F:]", ":");
        }

        if (AppConfig.isDebug()) {
            LOG.debug("MAC Address2 : " + macAddress);
        }

        return macAddress;
    }
}
