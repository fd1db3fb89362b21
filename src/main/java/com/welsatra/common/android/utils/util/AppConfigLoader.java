/*
 * Builds an immutable set of debug overrides from a properties file. The no-argument constructor
 * loads the file from the app's external files folder, while the package-level constructor takes
 * any Properties directly. Each field is read once through parse, which keeps the field's default
 * when the key is absent or its value fails to parse, and the getters only return the stored
 * values. Reading happens in the constructor, so a change to the file affects only loaders made
 * afterwards.
 */
package com.welsatra.common.android.utils.util;

import android.content.Context;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.common.billing.AbuseCheckHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.TextHistoryDaoImpl;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.Phase;

/**
 * Debug-build settings read once from {@link #FILE_NAME} in the app's external files folder (a
 * properties file a developer puts there). A missing file or key, or a value that does not parse,
 * keeps the default, which is the value the app has without the loader.
 */
public class AppConfigLoader {
    private static final LogObject LOG = new LogObject("njapp");
    public static final String FILE_NAME = "app_config.properties";

    private final Level imageLoggerLevel;
    private final Phase phase;
    private final ServerType apiServerType;
    private final int stampHistoryMax;
    private final int brushHistoryMax;
    private final int myStampBrushHistoryMax;
    private final int myStampTextHistoryMax;
    private final long abuseCheckIntervalMs;
    private final boolean emulateSlowNetwork;
    private final boolean faceEnabled;
    private final boolean faceSwOnly;
    private final boolean faceDebug;
    private final boolean showDebug;
    private final boolean emulateSimCountry;
    private final String adConfig;

    public AppConfigLoader() {
        // If the context is null, load returns empty Properties and every field keeps its default.
        this(load(CameraApplication.getContext()));
    }

    AppConfigLoader(Properties p) {
        // Level.parse accepts a level name or an integer, e.g. "FINE" or "500"; anything else
        // throws IllegalArgumentException, which parse catches.
        imageLoggerLevel = parse(p, "imageLoggerLevel", Level.WARNING, Level::parse);
        phase = parse(p, "phase", Phase.BETA, Phase::valueOf);
        // The default is whatever ServerTypeHelper reports at the moment this loader is built.
        apiServerType = parse(p, "apiServerType", ServerTypeHelper.getServerType(), ServerType::valueOf);
        // Integer.valueOf rejects text such as "20.5" or an empty value with
        // NumberFormatException, a RuntimeException, so the default stays.
        stampHistoryMax = parse(p, "stampHistoryMax", HistoryType.STAMP.max, Integer::valueOf);
        brushHistoryMax = parse(p, "brushHistoryMax", HistoryType.BRUSH.max, Integer::valueOf);
        myStampBrushHistoryMax = parse(p, "myStampBrushHistoryMax", HistoryType.MYSTAMP_BRUSH.max, Integer::valueOf);
        myStampTextHistoryMax = parse(p, "myStampTextHistoryMax", TextHistoryDaoImpl.DEFAULT_MAX_HISTORY, Integer::valueOf);
        abuseCheckIntervalMs = parse(p, "abuseCheckIntervalMs", AbuseCheckHelper.DEFAULT_ABUSE_CHECK_INTERVAL, Long::valueOf);
        // Boolean.valueOf never throws: any text other than "true", in any case, gives false
        // rather than the default.
        emulateSlowNetwork = parse(p, "emulateSlowNetwork", false, Boolean::valueOf);
        // Because the default here is true, a value such as "1" or "yes" still parses, to false,
        // and turns face detection off.
        faceEnabled = parse(p, "faceEnabled", true, Boolean::valueOf);
        faceSwOnly = parse(p, "faceSwOnly", false, Boolean::valueOf);
        faceDebug = parse(p, "faceDebug", false, Boolean::valueOf);
        showDebug = parse(p, "showDebug", false, Boolean::valueOf);
        emulateSimCountry = parse(p, "emulateSimCountry", false, Boolean::valueOf);
        // Not passed through parse, so the value is not trimmed and is null when the key is
        // missing.
        adConfig = p.getProperty("adConfig");
    }

    /**
     * Single-method interface so that each field can pass a method reference such as
     * Integer::valueOf.
     */
    private interface Parser<T> {
        T parse(String value);
    }

    private static <T> T parse(Properties p, String key, T defaultValue, Parser<T> parser) {
        String value = p.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimmed first, so "20 " with a trailing space parses as 20; Properties.load already
            // drops leading spaces but keeps trailing ones.
            return parser.parse(value.trim());
        } catch (RuntimeException e) {
            LOG.warn("bad " + key + " : " + value);
            return defaultValue;
        }
    }

    private static Properties load(Context context) {
        Properties p = new Properties();
        // getExternalFilesDir returns null when shared storage is unavailable, so each step checks
        // for null and falls through to empty Properties.
        File dir = context == null ? null : context.getExternalFilesDir(null);
        File file = dir == null ? null : new File(dir, FILE_NAME);
        // A missing file, or a directory with that name, is not an error: empty Properties mean
        // every default applies.
        if (file == null || !file.isFile()) {
            return p;
        }
        // try-with-resources closes the stream even when load throws.
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (Exception e) {
            // A read failure partway through keeps the keys already loaded, because Properties
            // stores each entry as it reads that line.
            LOG.warn(e);
        }
        return p;
    }

    public Level getImageLoggerLevel() {
        return imageLoggerLevel;
    }

    public Phase getPhase() {
        return phase;
    }

    public ServerType getApiServerType() {
        return apiServerType;
    }

    public int getStampHistoryMax() {
        return stampHistoryMax;
    }

    public int getBrushHistoryMax() {
        return brushHistoryMax;
    }

    public int getMyStampBrushHistoryMax() {
        return myStampBrushHistoryMax;
    }

    public int getMyStampTextHistoryMax() {
        return myStampTextHistoryMax;
    }

    public long getAbuseCheckIntervalMs() {
        return abuseCheckIntervalMs;
    }

    public boolean getEmulateSlowNetwork() {
        return emulateSlowNetwork;
    }

    public boolean getFaceEnabled() {
        return faceEnabled;
    }

    public boolean getFaceSwOnly() {
        return faceSwOnly;
    }

    public boolean getFaceDebug() {
        return faceDebug;
    }

    public boolean getShowDebug() {
        return showDebug;
    }

    public boolean getEmulateSimCountry() {
        return emulateSimCountry;
    }

    public String getAdConfig() {
        return adConfig;
    }

    @Override
    public String toString() {
        return HandyToStringBuilder.toString(this);
    }
}
