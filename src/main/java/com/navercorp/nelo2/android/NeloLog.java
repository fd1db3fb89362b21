/*
 * Static facade that keeps named NeloLogInstance objects in a shared map and forwards its logging
 * calls to the one named "NELO_Default". Settings such as debug, enable, send mode, session mode
 * and max file size are written both to the live instance, when one is registered, and to per-name
 * maps on the single defaultInstance. initInternal copies those stored values into a new or reused
 * instance, so setters called before init still take effect. The first init also creates the
 * shared LogQueue, starts one LogSendThread and tries to install a CrashHandler. Many accessors
 * catch exceptions and return defaults instead of throwing.
 */
package com.navercorp.nelo2.android;

import android.app.Application;
import android.os.Environment;

import com.navercorp.nelo2.android.errorreport.BrokenInfo;
import com.navercorp.nelo2.annotation.NeloConf;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NeloLog {
    /**
     * Holds the per-name pending settings maps, the crash mode and initLock. Every static accessor
     * reaches the private Internal methods through this one object.
     */
    private static final NeloLog defaultInstance = new NeloLog();

    /**
     * Shared by all instance names. Both are null until the first initInternal and are not
     * replaced after that.
     */
    private static LogQueue logQueue;
    private static LogSendThread logSendThread;

    /**
     * At most one handler is held. startCrashHandler refuses while this is non-null, and only a
     * successful stopCrashHandler clears it.
     */
    private static CrashHandler crashHandler = null;
    private static Nelo2Configuration nelo2Configuration = null;
    private static Application androidApplication = null;

    protected static String neloInstallId;
    /**
     * Returned by getCrashInstanceName. Nothing in this class assigns it.
     */
    private static String crashNeloName = "NELO_Default";

    /**
     * Created lazily by getInstanceList and keyed by instance name.
     */
    private static HashMap<String, NeloLogInstance> neloLoginstanceList = null;

    private final Lock initLock = new ReentrantLock();

    public static HashMap<String, NeloLogInstance> getInstanceList() {
        // The lazy creation takes no lock. initInternal reaches it under initLock, but other
        // callers do not.
        if (neloLoginstanceList == null) {
            neloLoginstanceList = new HashMap<String, NeloLogInstance>();
        }
        return neloLoginstanceList;
    }

    /**
     * Built once and cached. If this runs before init, androidApplication is null, so the config
     * is built with a null annotation, and a later init does not rebuild it.
     */
    protected static Nelo2Configuration getConfig() {
        if (nelo2Configuration == null) {
            nelo2Configuration = getNewDefaultConfig(androidApplication);
        }

        return nelo2Configuration;
    }

    /**
     * Returns false for a name that was never registered. Otherwise it defers to the instance's
     * own init flag, which can be false after a failed init.
     */
    public static boolean isInit(final String neloInstanceName) {
        NeloLogInstance instance = getInstanceList().get(neloInstanceName);

        if (instance == null) {
            return false;
        }

        return instance.isInit();
    }

    protected static Nelo2Configuration getNewDefaultConfig(Application application) {
        Nelo2Configuration ret;
        // Reads the NeloConf annotation from the concrete Application subclass. getAnnotation
        // returns null when the annotation is absent, so both branches can pass null.
        if (application != null)
            ret = new Nelo2Configuration(application.getClass().getAnnotation(NeloConf.class));
        else
            ret = new Nelo2Configuration(null);

        return ret;
    }

    protected static LogQueue getLogQueue() {
        // Null until the first successful pass through initInternal creates the queue.
        return logQueue;
    }

    protected static String getProjectName(final String neloInstanceName) {
        // Returns "" instead of throwing when no instance is registered under the name.
        if (!checkNeloLogInstance(neloInstanceName)) {
            return "";
        }

        return getInstance(neloInstanceName).getProjectName();
    }

    public static int getMaxFileSize() {
        return getMaxFileSize("NELO_Default");
    }

    public static void setMaxFileSize(int maxFileSize) {
        setMaxFileSize("NELO_Default", maxFileSize);
    }

    /**
     * Takes the value from the live instance, then from the pending map, then 1048576 (1024 ×
     * 1024). Any exception also yields 1048576.
     */
    public static int getMaxFileSize(final String neloInstanceName) {
        try {
            return getNeloInstance().getMaxFileSizeInternal(neloInstanceName);
        } catch (Exception e) {
            String message = "[NELO2] getMaxFileSize > error occur : " + e.getMessage();
        }

        return 1048576;
    }

    public static void setMaxFileSize(final String neloInstanceName, int maxFileSize) {
        try {
            // The value is stored even when the name is not yet registered, so a later init
            // applies it.
            getNeloInstance().setMaxFileSizeInternal(neloInstanceName, maxFileSize);
        } catch (Exception e) {
            String message = "[NELO2] setMaxFileSize > error occur : " + e.getMessage();
        }
    }

    protected static String getFilesDir(final String neloInstanceName) {
        try {
            // Falls back in three steps: the instance's own directory, then the device data
            // directory when no instance is registered, then a "nelo" folder on external storage
            // if anything throws.
            if (checkNeloLogInstance(neloInstanceName)) {
                return getInstance(neloInstanceName).getFilesDir();
            } else {
                return android.os.Environment.getDataDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            return Environment.getExternalStorageDirectory().getPath() + File.separator + "nelo";
        }
    }

    public static String getCrashInstanceName() {
        return crashNeloName;
    }

    protected static NeloLog getNeloInstance() {
        return defaultInstance;
    }

    /**
     * Gets the instance.
     * 
     * @return the instance
     */
    protected static NeloLogInstance getInstance() {
        return getInstance("NELO_Default");
    }

    /**
     * Gets the instance.
     * 
     * @param neloInstanceName the neloInstanceName
     * @return the instance
     */
    protected static NeloLogInstance getInstance(final String neloInstanceName) {
        // Throws instead of returning null when the name is absent. Exceptions from the lookup are
        // swallowed, so they also end in the throw below.
        try {
            NeloLogInstance instance = getInstanceList().get(neloInstanceName);

            if (instance != null) {
                return instance;
            }

        } catch (Exception e) {
        }

        throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
    }

    /**
     * This variant returns null, which lets the Internal accessors work before init.
     */
    protected static NeloLogInstance getInstanceWithNull(final String neloInstanceName) {
        return getInstanceList().get(neloInstanceName);
    }

    public static boolean init(Application app, String host, ProtocolFactory pf, String logType, String logSource, String key) {
        // Always targets "NELO_Default". Returns false when initInternal caught an exception.
        return getNeloInstance().initInternal("NELO_Default", app, host, pf, logType, logSource, key);
    }

    private static boolean checkNeloLogInstance(final String neloInstanceName) {
        try {
            // getInstance never returns null, so this is true exactly when the name is in the map.
            // The RuntimeException it throws for a missing name becomes false.
            return (getInstance(neloInstanceName) != null);
        } catch (Exception e) {
            String message = "[Nelo2] Nelo need initialized. : " + e.getMessage();
        }

        return false;
    }

    private static boolean checkNeloLogInstance() {
        return checkNeloLogInstance("NELO_Default");
    }

    protected static Transport getTransport(final String neloInstanceName) {
        try {
            // Returns null when the name is not registered or the lookup throws.
            if (checkNeloLogInstance(neloInstanceName)) {
                return getInstance(neloInstanceName).getTransport();
            }
        } catch (Exception e) {
            String message = "[Nelo2] Nelo need initialized. : " + e.getMessage();
        }

        return null;
    }

    /**
     * Gets the LogType.
     * 
     * @return the logType
     */
    public static String getLogType(final String neloInstanceName) {
        if (!checkNeloLogInstance(neloInstanceName)) {
            return "";
        }

        return getInstance(neloInstanceName).getLogType();
    }

    /**
     * Gets the LogSource.
     * 
     * @return the logSource
     */
    public static String getLogSource(final String neloInstanceName) {
        if (!checkNeloLogInstance(neloInstanceName)) {
            return "";
        }

        return getInstance(neloInstanceName).getLogSource();
    }

    public static void putCustomMessage(String key, String customMessage) {
        // This call and the logging calls below silently do nothing until "NELO_Default" is in the
        // map. The check tests presence only, not isInit.
        if (!checkNeloLogInstance()) return;

        getInstance().putCustomMessage(key, customMessage);
    }

    /**
     * Warn.
     * 
     * @param ex the ex
     * @param msg the msg
     * @param tag the tag
     */
    public static void warn(Throwable ex, String msg, String tag) {
        if (!checkNeloLogInstance()) return;

        getInstance().warn(ex, msg, tag);
    }

    /**
     * Warn.
     * 
     * @param msg the msg
     * @param tag the tag
     */
    public static void warn(String msg, String tag, String type) {
        if (!checkNeloLogInstance()) return;

        getInstance().warn(msg, tag, type);
    }

    public static void warn(String msg, String type) {
        if (!checkNeloLogInstance()) return;

        getInstance().warn(msg, type);
    }

    /**
     * Error.
     * 
     * @param ex the ex
     * @param msg the msg
     * @param tag the tag
     */
    public static void error(Throwable ex, String msg, String tag) {
        if (!checkNeloLogInstance()) return;

        getInstance().error(ex, msg, tag);
    }

    public static void error(String type, String title) {
        if (!checkNeloLogInstance()) return;

        getInstance().error(type, title);
    }

    public static void crash(Throwable crashException, String crashMessage, String crashTitle) {
        if (!checkNeloLogInstance()) return;

        getInstance().crash(crashException, crashMessage, crashTitle);
    }

    protected static void crash(BrokenInfo brokenInfo, String neloUrl, String logType, String crashTitle, String crashSessionID) {
        // This crash overload also always goes to the "NELO_Default" instance.
        if (!checkNeloLogInstance()) return;

        getInstance().crash(brokenInfo, neloUrl, logType, crashTitle, crashSessionID);
    }

    protected static String getSessionID() {
        // Returns "" when no default instance is registered.
        if (!checkNeloLogInstance()) return "";

        return getInstance().getSessionID();
    }

    public static void setDebug(boolean debug) {
        setDebug("NELO_Default", debug);
    }

    public static boolean getDebug() {
        return getDebug("NELO_Default");
    }

    public static void setDebug(final String neloInstanceName, boolean debug) {
        try {
            // Follows the same pattern as the other setters: update the live instance if there is
            // one, and store the value for future inits.
            getNeloInstance().setDebugInternal(neloInstanceName, debug);
        } catch (Exception e) {
            String message = "[NELO2] setDebug > error occur : " + e.getMessage();
        }
    }

    public static boolean getDebug(final String neloInstanceName) {
        try {
            // The supplied default is returned only when neither a live instance nor the pending
            // map has a value.
            return getNeloInstance().getDebugInternal(neloInstanceName, Nelo2Constants.defaultNelo2Debug);
        } catch (Exception e) {
            String message = "[NELO2] getDebug > error occur : " + e.getMessage();
        }

        return Nelo2Constants.defaultNelo2Debug;
    }

    public static void setSendInitLog(NeloSessionMode sendInitLog) {
        setSendInitLog("NELO_Default", sendInitLog);
    }

    public static NeloSessionMode getSendInitLog() {
        return getSendInitLog("NELO_Default");
    }

    public static void setSendInitLog(final String neloInstanceName, NeloSessionMode sendInitLog) {
        try {
            getNeloInstance().setSendInitLogInternal(neloInstanceName, sendInitLog);
        } catch (Exception e) {
            String message = "[NELO2] setSendInitLog > error occur : " + e.getMessage();
        }
    }

    public static NeloSessionMode getSendInitLog(final String neloInstanceName) {
        try {
            return getNeloInstance().getSendInitLogInternal(neloInstanceName, Nelo2Constants.defaultNelo2SendInitLog);
        } catch (Exception e) {
            String message = "[NELO2] getSendInitLog > error occur : " + e.getMessage();
        }

        return Nelo2Constants.defaultNelo2SendInitLog;
    }

    public static void setNeloEnable(boolean enable) {
        setNeloEnable("NELO_Default", enable);
    }

    public static boolean getNeloEnable() {
        return getNeloEnable("NELO_Default");
    }

    public static void setNeloEnable(final String neloInstanceName, boolean enable) {
        try {
            getNeloInstance().setNeloEnableInternal(neloInstanceName, enable);
        } catch (Exception e) {
            String message = "[NELO2] setNeloEnable > error occur : " + e.getMessage();
        }
    }

    public static boolean getNeloEnable(final String neloInstanceName) {
        try {
            return getNeloInstance().getNeloEnableInternal(neloInstanceName, Nelo2Constants.defaultNelo2Enable);
        } catch (Exception e) {
            String message = "[NELO2] getNeloEnable > error occur : " + e.getMessage();
        }

        return Nelo2Constants.defaultNelo2Enable;
    }

    public static void setNeloSendMode(NeloSendMode neloSendMode) {
        setNeloSendMode("NELO_Default", neloSendMode);
    }

    public static NeloSendMode getNeloSendMode() {
        return getNeloSendMode("NELO_Default");
    }

    public static void setNeloSendMode(final String neloInstanceName, NeloSendMode neloSendMode) {
        try {
            getNeloInstance().setNeloSendModeInternal(neloInstanceName, neloSendMode);
        } catch (Exception e) {
            String message = "[NELO2] setNeloSendMode > error occur : " + e.getMessage();
        }
    }

    public static NeloSendMode getNeloSendMode(final String neloInstanceName) {
        try {
            return getNeloInstance().getNeloSendModeInternal(neloInstanceName, Nelo2Constants.defaultNelo2SendMode);
        } catch (Exception e) {
            String message = "[NELO2] getNeloSendMode > error occur : " + e.getMessage();
        }

        return Nelo2Constants.defaultNelo2SendMode;
    }

    public static void setCrashMode(CrashReportMode crashMode) {
        // There is no try/catch here, unlike the other setters. The handler is restarted for
        // "NELO_Default" under the new mode.
        getNeloInstance().setCrashModeInternal(crashMode);
    }

    public static CrashReportMode getCrashMode() {
        return getNeloInstance().getCrashModeInternal();
    }

    public boolean startCrashHandler(Application application, CrashReportMode crashReportMode, final String neloInstanceName) {
        // Refuses when this class already holds a handler or when the thread default handler is
        // already a CrashHandler. In either case the existing handler keeps its mode.
        if (crashHandler != null) {
            return false;
        } else if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            return false;
        } else {
            crashHandler = new CrashHandler(application, crashReportMode, neloInstanceName, getDebug(neloInstanceName));
        }

        return true;
    }

    /**
     * Stops the handler only while it is still the thread default. If something else replaced it,
     * crashHandler stays set and returns false, so the next startCrashHandler call also returns
     * false.
     */
    private boolean stopCrashHandler() {
        if (crashHandler == null) {
            return false;
        } else if (crashHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            return false;
        } else {
            if (!crashHandler.stopCrashHandler()) {
                return false;
            }
        }

        // Cleared only after the handler reports a successful stop.
        crashHandler = null;
        return true;
    }

    /**
     * Returns the stored value for the name, or the default when the key is missing, maps to null,
     * or the lookup throws.
     */
    private <T> T checkInitValue(Map<String, T> list, final String neloInstanceName, T defaultValue) {
        try {
            T value = list.get(neloInstanceName);

            if (value != null) {
                return value;
            }

        } catch (Exception e) {
            String message = "[checkInitValue] error occur : " + e.getMessage() + " / default : " + defaultValue;
        }

        return defaultValue;
    }

    private boolean initInternal(final String neloInstanceName, Application app, String host, ProtocolFactory pf, String logType, String logSource, String key) {
        // initLock belongs to the single defaultInstance, so it serializes init calls for every
        // instance name.
        initLock.lock();

        try {
            NeloLogInstance instance = getInstanceList().get(neloInstanceName);
            // An already initialized instance is reused and reconfigured. A missing or
            // not-yet-initialized one is replaced with a fresh object before configuration.
            if ((instance == null) || (instance.isInit() == false)) {
                final HashMap<String, NeloLogInstance> list = getInstanceList();
                list.remove(neloInstanceName);
                instance = new NeloLogInstance();
                list.put(neloInstanceName, instance);
            }

            // Overwritten on every init. The last app passed is the one setCrashMode and a
            // not-yet-cached getConfig will use.
            androidApplication = app;

            // The result is discarded. A null app throws here, and the catch below turns that into
            // false.
            app.getApplicationContext();

            // The queue and thread are shared across names, so their debug flag comes from
            // whichever name initializes first.
            if (logQueue == null) {
                logQueue = new LogQueue();
                logQueue.setDebug(getDebug(neloInstanceName));
            }

            if (logSendThread == null) {
                logSendThread = new LogSendThread(logQueue);
                logSendThread.setDebug(getDebug(neloInstanceName));
                logSendThread.start();
            }

            // The return value is ignored. On a second init the existing handler stays in place
            // with its original mode.
            startCrashHandler(androidApplication, getCrashMode(), neloInstanceName);

            // Copies values stored by the setters, possibly before init, into the instance.
            // Nelo2Constants defaults are used for any name with no stored value.
            instance.setDebug(checkInitValue(debug, neloInstanceName, Nelo2Constants.defaultNelo2Debug));
            instance.setNeloEnable(checkInitValue(nelo2Enable, neloInstanceName, Nelo2Constants.defaultNelo2Enable));
            instance.setSendInitLog(checkInitValue(sendInitLog, neloInstanceName, Nelo2Constants.defaultNelo2SendInitLog));
            instance.setNeloSendMode(checkInitValue(neloSendMode, neloInstanceName, Nelo2Constants.defaultNelo2SendMode));
            // 1048576 is 1024 × 1024, the same fallback that getMaxFileSize and
            // getMaxFileSizeInternal return.
            instance.setMaxFileSize(checkInitValue(neloMaxFileSizeList, neloInstanceName, 1048576));
            instance.setLogLevelFilter(checkInitValue(logLevelFilter, neloInstanceName, Nelo2Constants.defaultLogLevelFilter));
            instance.setEnableLogcatMain(checkInitValue(enableLogcatMain, neloInstanceName, Nelo2Constants.defaultNelo2EnableLogcat));
            instance.setEnableLogcatRadio(checkInitValue(enableLogcatRadio, neloInstanceName, Nelo2Constants.defaultNelo2EnableLogcat));
            instance.setEnableLogcatEvents(checkInitValue(enableLogcatEvents, neloInstanceName, Nelo2Constants.defaultNelo2EnableLogcat));

            instance.init(neloInstanceName, app, host, pf, logType, logSource, key);

            // Reads the values back through the static getters. These find the instance already
            // registered at this point, so they do not return "".
            instance.setLogType(getLogType(neloInstanceName));
            instance.setLogSource(getLogSource(neloInstanceName));
        } catch(Exception e) {
            String message = "[Init] error occur : " + e.getMessage();
            // Any exception yields false. The instance put in the map above stays registered, so
            // the presence checks in the logging methods still pass for it.
            return false;

        } finally {
            // Runs on both the success path and the early return false.
            initLock.unlock();
        }

        return true;
    }

    /**
     * Pending per-name settings. The setters write them whether or not an instance exists, the
     * getters read them only when no instance is registered, and initInternal copies them in.
     */
    private HashMap<String, Boolean> nelo2Enable = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> debug = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatMain = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatRadio = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatEvents = new HashMap<String, Boolean>();
    private HashMap<String, NeloSessionMode> sendInitLog = new HashMap<String, NeloSessionMode>();
    private HashMap<String, Nelo2LogLevel> logLevelFilter = new HashMap<String, Nelo2LogLevel>();
    private HashMap<String, NeloSendMode> neloSendMode = new HashMap<String, NeloSendMode>();
    private HashMap<String, Integer> neloMaxFileSizeList = new HashMap<String, Integer>();

    /**
     * A null value means getCrashModeInternal falls back to the Nelo2Constants default.
     */
    private CrashReportMode crashReportMode = null;

    private void setDebugInternal(final String neloInstanceName, boolean debug) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            instance.setDebug(debug);
        }

        // Kept even after the live instance is updated, so a re-init that creates a fresh instance
        // applies the value again.
        this.debug.put(neloInstanceName, debug);
    }

    private boolean getDebugInternal(final String neloInstanceName, boolean defaultValue) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        // A live instance takes precedence. The map is consulted only when the name is not
        // registered.
        if (instance != null) {
            return instance.getDebug();
        }

        if (this.debug.get(neloInstanceName) != null) {
            return this.debug.get(neloInstanceName);
        }

        return defaultValue;
    }

    private void setSendInitLogInternal(final String neloInstanceName, NeloSessionMode sendInitLog) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            instance.setSendInitLog(sendInitLog);
        }

        // Stored for the same reason as debug: initInternal reapplies it to new instances.
        this.sendInitLog.put(neloInstanceName, sendInitLog);
    }

    private NeloSessionMode getSendInitLogInternal(final String neloInstanceName, NeloSessionMode defaultValue) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            return instance.getSendInitLog();
        }

        if (this.sendInitLog.get(neloInstanceName) != null) {
            return this.sendInitLog.get(neloInstanceName);
        }

        return defaultValue;
    }

    private void setNeloEnableInternal(final String neloInstanceName, boolean enable) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            instance.setNeloEnable(enable);
        }

        // Stored so that values set before init are applied when initInternal runs.
        nelo2Enable.put(neloInstanceName, enable);
    }

    private boolean getNeloEnableInternal(final String neloInstanceName, boolean defaultValue) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            return instance.getNeloEnable();
        }

        if (nelo2Enable.get(neloInstanceName) != null) {
            return nelo2Enable.get(neloInstanceName);
        }

        return defaultValue;
    }

    private void setNeloSendModeInternal(final String neloInstanceName, NeloSendMode sendMode) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            instance.setNeloSendMode(sendMode);
        }

        neloSendMode.put(neloInstanceName, sendMode);
    }

    private NeloSendMode getNeloSendModeInternal(final String neloInstanceName, NeloSendMode defaultValue) {
        NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        // Uses the same precedence: live instance, then stored value, then the supplied default.
        if (instance != null) {
            return instance.getNeloSendMode();
        }

        if (neloSendMode.get(neloInstanceName) != null) {
            return neloSendMode.get(neloInstanceName);
        }

        return defaultValue;
    }

    private void setCrashModeInternal(CrashReportMode crashMode) {
        // Stops first because startCrashHandler refuses while crashHandler is non-null.
        // androidApplication is still null if this runs before init.
        stopCrashHandler();

        crashReportMode = crashMode;

        startCrashHandler(androidApplication, crashReportMode, "NELO_Default");
    }

    private CrashReportMode getCrashModeInternal() {
        if (crashReportMode != null) {
            return crashReportMode;
        }

        return Nelo2Constants.defaultNelo2CrashReportMode;
    }

    /**
     * Uses the same precedence as the other getters, with 1048576 as the final fallback.
     */
    private int getMaxFileSizeInternal(final String neloInstanceName) {
        final NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            return instance.getMaxFileSize();
        }

        if (neloMaxFileSizeList.get(neloInstanceName) != null) {
            return neloMaxFileSizeList.get(neloInstanceName);
        }

        return 1048576;
    }

    private void setMaxFileSizeInternal(final String neloInstanceName, int maxFileSize) {
        final NeloLogInstance instance = getInstanceWithNull(neloInstanceName);
        if (instance != null) {
            // The value is also stored in the map, so an instance created later by init picks it
            // up.
            instance.setMaxFileSize(maxFileSize);
        }

        neloMaxFileSizeList.put(neloInstanceName, maxFileSize);
    }
}
