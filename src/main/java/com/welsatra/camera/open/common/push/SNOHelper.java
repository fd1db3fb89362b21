/*
 * Builds and caches a device identifier (the SNO) from the Android ID, the telephony device ID or
 * the build serial, hashed with MD5 and tagged with a two-character source prefix. setContext must
 * run first, because every lookup reads the static context and Migration captures that context
 * when the enum is first touched. getSNO computes the value once per process through getDeviceId.
 * Migration then compares it with the identifier from OldSNOUtil and, when they differ, reports
 * both to the server once, remembering success in a preference so later launches skip the request.
 */
package com.welsatra.camera.open.common.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welsatra.camera.open.common.billing.SecureReturnParam;
import com.welsatra.camera.open.common.preference.HandyPreference;
import com.welsatra.camera.open.common.util.TelephonyManagerHelper;
import com.welsatra.camera.open.resource.exception.ServerErrorException;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.MigrationResult;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.net.HttpJsonBodyPostRequestStrategy;
import com.welsatra.camera.open.resource.net.NetworkHelper;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class SNOHelper {
    public static final LogObject LOG = new LogObject("SNO");

    /**
     * Volatile so the double-checked locking in getSNO publishes the computed value to other
     * threads; it stays null while getDeviceId keeps failing.
     */
    private static volatile String sSNO;
    private static final String DEVICE_PREFIX = "n";
    private static final String EMPTY_STRING = "";

    static Context context;

    /**
     * Also passes the context to SNOCompensator and OldSNOUtil, which the identifier and migration
     * code call into.
     */
    public static void setContext(Context context) {
        SNOHelper.context = context;
        SNOCompensator.context = context;
        OldSNOUtil.setContext(context);
    }

    public static String getSNO() {
        // If getDeviceId returns null after an exception, sSNO stays null and the next call tries
        // again instead of caching the failure.
        if (sSNO == null) {
            synchronized (SNOHelper.class) {
                if (sSNO == null) {
                    sSNO = getDeviceId();
                }
            }
            if (AppConfig.isDebug()) {
                LOG.info("===== SNO " + sSNO);
            }
        }
        return sSNO;
    }

    public static String getAndroidId() {
        // Returns an empty string rather than null when the setting is missing or the lookup
        // throws, including when setContext has not been called yet.
        String id = "";
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) id = "";
        } catch (Throwable e) {
            LOG.warn("failed to get androidId", e);
        }
        return id;
    }

    /**
     * Builds an "n"-prefixed MD5 of the Android ID followed by the telephony ID, or the build
     * serial only when that ID is null; a serial of "unknown" is dropped. Returns null when both
     * parts are empty or anything throws.
     */
    public static String getTDID() {
        try {
            String id = "";
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) id = "";

            String deviceId = TelephonyManagerHelper.INSTANCE.getDeviceId(context);
            if (deviceId == null) {
                deviceId = Build.SERIAL;
            }
            String serialBase = (deviceId != null && !deviceId.equals("unknown")) ? deviceId : "";
            String h = id + serialBase;
            if (h.isEmpty()) {
                return null;
            }
            return DEVICE_PREFIX + md5(h);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each present source adds a tag letter: 'a' for the Android ID, then 'd' for the telephony ID
     * or 's' for the serial used in its place. For example, an Android ID alone gives type "a",
     * padded to "0a", and the result is "0a" followed by the 32 hex digits of md5(androidId).
     */
    public static String getDeviceId() {
        try {
            String sno = "";
            StringBuilder typeBuilder = new StringBuilder();

            String id1 = "";
            id1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isEmpty(id1)) {
                id1 = EMPTY_STRING;
            } else {
                typeBuilder.append('a');
            }

            String id2 = TelephonyManagerHelper.INSTANCE.getDeviceId(context);
            if (StringUtils.isEmpty(id2)) {
                id2 = Build.SERIAL;
                if (StringUtils.isEmpty(id2) || id2.equals("unknown")) {
                    id2 = EMPTY_STRING;
                } else {
                    typeBuilder.append('s');
                }
            } else {
                typeBuilder.append('d');
            }

            sno = id1 + id2;
            String type = typeBuilder.toString();
            // With no usable source, the hash is taken of a random UUID from SNOCompensator and
            // the type becomes "u".
            if (sno.isEmpty()) {
                sno = SNOCompensator.getRandomUUID();
                type = "u";
            }
            // Padding keeps the prefix at two characters, so every result is 34 characters long:
            // two tag characters plus 32 hex digits.
            if (type.length() == 1) {
                type = "0" + type;
            }
            return type + md5(sno);
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset; returns null when the
            // digest cannot be created.
            digest.update(s.getBytes());
            byte b[] = digest.digest();

            StringBuilder buf = new StringBuilder();
            for (int idx = 0; idx < b.length; idx++) {
                // Masking with 0xFF maps the signed byte to 0-255, and the loop pads single
                // digits, e.g. byte 0x0A gives "a" then "0a", so each of the 16 bytes adds exactly
                // two lowercase hex digits.
                int num = b[idx] & 0xFF;
                String hex = Integer.toHexString(num);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buf.append(hex);
            }
            return buf.toString();
        } catch (Exception e) {
            LOG.warn(e);
            return null;
        }
    }

    public enum Migration {
        INSTANCE;

        /**
         * Gson serializes these fields by name, so the field names are the JSON keys the server
         * receives.
         */
        class JsonBody {
            String returnParam;
            String deviceId;
            String oldDeviceId;
        }

        final String KEY_MIGRATED = "migrated";
        public static final String INVALID_MAC_ADDRESS = "02:00:00:00:00:00";

        /**
         * Read when INSTANCE is created, so SNOHelper.setContext must be called before Migration
         * is first used; a later change of the context is not seen here.
         */
        Context context = SNOHelper.context;
        /**
         * The "migrated" flag lives in its own preference file named "SNOMigration2".
         */
        HandyPreference pref = new HandyPreference(context, "SNOMigration2", 0);

        public void checkMigration() throws Exception {
            if (isMigrated()) return;
            String macAddress = OldSNOUtil.getMacAddress(context);
            // A device reporting this placeholder MAC, or whose new identifier already equals the
            // old one, has nothing to migrate, so it is marked done without a request.
            if (INVALID_MAC_ADDRESS.equals(macAddress) ||
                    getSNO().equals(OldSNOUtil.getOldSNO())) {
                // 마이그레이션 불필요한 경우는 여기서 마이그레이션 처리
                LOG.debug("no need to migrate");
                setMigrated(true);
                return;
            }

            if (StringUtils.isEmpty(SNOHelper.getSNO())) {
                // device ID 생성에 에러가 난 기기
                // 다음 번 런치에서 다시 시도되도록 여기서 setMigrated 하지 않음
                return;
            }

            // 요청이 throw되면 setMigrated(true)가 호출되지 않으므로 다음 번 런치에서 재시도된다.
            requestMigrationToServer();
            setMigrated(true);
        }

        public boolean isMigrated() {
            return pref.getBoolean(KEY_MIGRATED, false);
        }

        public void setMigrated(boolean migrated) {
            if (migrated) {
                LOG.debug("== migration completed ==");
            }
            pref.putBoolean(KEY_MIGRATED, migrated);
        }

        /**
         * Posts the encrypted return parameter, the current identifier and the old identifier as a
         * JSON body, then parses the reply; anything thrown here propagates and leaves
         * checkMigration's flag unset.
         */
        private void requestMigrationToServer() throws Exception {
            String apiServer = ServerTypeHelper.getApiServer();
            String uri = apiServer + "/shop/availableProduct";
            String returnParam = new SecureReturnParam(SNOHelper.getSNO()).getEncryptedReturnParam();

            HandyHttpClientImpl client = new HandyHttpClientImpl();

            JsonBody jsonBody = new JsonBody();
            jsonBody.returnParam = returnParam;
            jsonBody.deviceId = SNOHelper.getSNO();
            jsonBody.oldDeviceId = OldSNOUtil.getOldSNO();

            HttpJsonBodyPostRequestStrategy requestStrategy = new HttpJsonBodyPostRequestStrategy();
            Gson gson = new Gson();
            String json = gson.toJson(jsonBody);
            requestStrategy.setJsonBody(json);
            client.setHttpReqeustStategy(requestStrategy);

            HandyProfiler handyProfiler = new HandyProfiler(LOG);
            InputStream is = null;
            HttpEntity entity = null;
            try {
                HttpResponse httpResponse = client.getHttpResponse(uri);
                entity = httpResponse.getEntity();
                Header encoding = httpResponse.getFirstHeader("Content-Encoding");

                // Decompresses only when the server declares gzip in Content-Encoding; otherwise
                // the raw entity stream is read.
                if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
                    is = new GZIPInputStream(entity.getContent());
                } else {
                    is = entity.getContent();
                }

                Type type = new TypeToken<ResultContainer<MigrationResult>>() {
                }.getType();
                ResultContainer<MigrationResult> result = new Gson().fromJson(new InputStreamReader(is), type);
                // Server-side error codes become an exception here, before the migration result is
                // inspected.
                ServerErrorException.checkError(result);

                if (AppConfig.isDebug()) {
                    LOG.info("migration result => " + result.result.deviceIdMigrationResult);
                }

                // An empty migration result counts as success; any other value except SUCCESS,
                // compared case-insensitively, is thrown as a ServerErrorException.
                if (StringUtils.isNotEmpty(result.result.deviceIdMigrationResult) &&
                        !"SUCCESS".equalsIgnoreCase(result.result.deviceIdMigrationResult)) {
                    throw new ServerErrorException(result.result.deviceIdMigrationResult);
                }
            } finally {
                if (AppConfig.isDebug()) {
                    handyProfiler.tockWithDebug("requestMigrationToServer " + json);
                }
                // Runs on success and failure alike, releasing the stream, the entity and the
                // client.
                NetworkHelper.cleanUp(is, entity, client);
            }
        }

    }
}
