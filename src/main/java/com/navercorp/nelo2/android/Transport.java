/*
 * Builds log events from a shared handle of project, user and session data plus device details,
 * and delivers them through connectors from a lazily created connector factory. When the network
 * and send mode don't allow sending, it saves the event to a device file instead. The crash-report
 * builders first validate the handle, then build the event through getNeloEvent and add a
 * device-information dump and, if enabled, logcat buffers captured by a background task. sendLock
 * serializes sending, and a failed send that throws Nelo2Exception is retried once.
 */
package com.navercorp.nelo2.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.navercorp.nelo2.android.errorreport.BrokenInfo;
import com.navercorp.nelo2.android.exception.Nelo2Exception;
import com.navercorp.nelo2.android.util.ExpiredMemoryCache;
import com.navercorp.nelo2.android.util.LogUtil;
import com.navercorp.nelo2.android.util.NetworkUtil;
import com.navercorp.nelo2.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Transport {

    /**
     * Shared state read by getNeloEvent and handleCheck; most setters below write into it instead
     * of into fields of this class.
     */
    private NeloHandle handle = new NeloHandle();
    /**
     * Caches the device IP address under the key "host" so that getNeloEvent does not query the
     * network on every event; once an entry expires, the address is looked up again.
     */
    private final ExpiredMemoryCache<String, String> expiredMemoryCache;
    ProtocolFactory protocolFactory;
    Nelo2ConnectorFactory connectorFactory = null;
    /**
     * Read only when the connector factory is created, so the value in effect is the one present
     * at construction.
     */
    private int timeout = 10000;
    private boolean debug = false;
    private boolean enableLogcatMain = false;
    private boolean enableLogcatRadio = false;
    private boolean enableLogcatEvents = false;
    private boolean isRooted = false;
    /**
     * Kept in step with handle.neloSendMode by setNeloSendMode.
     */
    private NeloSendMode neloSendMode = NeloSendMode.ALL;
    private String carrier = "Unknown";
    private String countryCode = "Unknown";
    private String locale = "Unknown";
    private String instancename = "NELO_Default";
    /**
     * Reentrant, so the one-shot retry in sendNeloEvent can lock again on the same thread while
     * the outer call still holds the lock.
     */
    private Lock sendLock = new ReentrantLock();
    private String charsetName = "UTF-8";

    /**
     * The version is checked before any field is set, so an invalid version throws and no
     * Transport is built. The connector factory is created at the end, after the handle is filled.
     */
    public Transport(Context context, String projectName, String projectVersion, String host, ProtocolFactory protocolFactory, String userId, String neloInstallId, String logSessionId, boolean debug) throws Nelo2Exception {
        versionStringCheck(projectVersion);
        this.debug = debug;
        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] start create");

        this.handle.projectName = projectName;
        this.handle.projectVersion = projectVersion;
        this.handle.reportServer = host;

        this.handle.userId = userId;
        this.handle.sessiodID = logSessionId;
        this.handle.neloInstallId = neloInstallId;
        this.handle.androidContext = context;

        // Host lookups made through this cache are shared by every event built through
        // getNeloEvent.
        this.expiredMemoryCache = new ExpiredMemoryCache<String, String>(10000L, 500L);
        this.protocolFactory = protocolFactory;

        initConnectorFactory(host, protocolFactory, debug);
        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] initConnectorFactory finish");
    }


    public NeloHandle getHandle() {
        return this.handle;
    }

    /**
     * Synchronized on this and guarded by a null check, so only the first call creates the factory
     * and later calls just log. A null or empty host falls back to a local default address.
     */
    private void initConnectorFactory(String host, ProtocolFactory protocolFactory, boolean isDebug) {
        synchronized (this) {
            if (connectorFactory == null) {
                String hostAddress = "127.0.0.1";
                if (host != null && host.length() > 0) {
                    hostAddress = host;
                }

                // Takes the charset, timeout and protocol factory as they stand at this moment.
                connectorFactory = new Nelo2ConnectorFactory(hostAddress, protocolFactory, Charset.forName(charsetName), timeout, "thrift");
                connectorFactory.setDebug(isDebug);
                LogUtil.printDebugLog(isDebug, "[NELO2] Transport", "[Transport] initConnectorFactory : created");
            } else {
                LogUtil.printDebugLog(isDebug, "[NELO2] Transport", "[Transport] initConnectorFactory : connectorFactory is not null");
            }

        }
    }

    /**
     * Sets both copies so that code reading the handle and getNeloSendMode see the same mode.
     */
    public void setNeloSendMode(NeloSendMode neloSendMode) {
        this.handle.neloSendMode = neloSendMode;
        this.neloSendMode = neloSendMode;
    }


    public NeloSendMode getNeloSendMode() {
        return neloSendMode;
    }

    public String getInstancename() {
        return instancename;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void sendNeloEvent(NeloEvent event) {
        sendNeloEvent(event, true);
    }

    /**
     * Validates the event, then either sends it through a fresh connector or stores it on the
     * device, depending on the network and send mode. Any Nelo2Exception raised on the way,
     * including validation failures, triggers one recursive retry with retry=false. Every other
     * exception, and a failed retry, is swallowed, so callers never see an error.
     */
    public void sendNeloEvent(NeloEvent event, boolean retry) {
        sendLock.lock();
        Nelo2Connector connector = null;
        String neloLog;
        try {
            if (event == null) {
                throw new Nelo2Exception("Log Information is null.");
            }
            // Recreates the factory if it is null before the send goes on.
            if (connectorFactory == null) {
                initConnectorFactory(this.handle.reportServer, protocolFactory, debug);
            }
            if (connectorFactory == null) {
                throw new Nelo2Exception("connectorFactory is null");
            }
            // An empty project name or version aborts the send. Because this throws
            // Nelo2Exception, the same event is retried once and fails the same way.
            if ((StringUtils.isEmpty(event.getProjectName())) || StringUtils.isEmpty(event.getProjectVersion())) {
                neloLog = "[Transport] sendNeloEvent : required field is missing > projectName : " + event.getProjectName() + " / projectVersion : " + event.getProjectVersion();
                throw new Nelo2Exception("Project Information is null");
            }

            LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] check network and nelo send mode : " + getNeloSendMode());

            // Decides between sending now and saving to a file, based on the current network and
            // the send mode.
            if (NetworkUtil.checkNeloCanSendLog(this.handle.androidContext, getNeloSendMode())) {

                connector = connectorFactory.getConnector();
                // If the factory returns no connector, the event is neither sent nor saved.
                if (connector != null) {
                    if (retry) {
                        connector.sendMessage(event, true);
                    } else {
                        connector.sendMessage(event, false);
                    }
                    LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sending log data  [server : " + this.handle.reportServer + " / port : " + protocolFactory.getServerPort() + "] :  \n" + event);
                }
            } else {
                // In ONLY_WIFI_WITHOUT_FILE_SAVE mode an event that can't be sent now is dropped
                // instead of stored.
                if (getNeloSendMode() != NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {
                    LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] getNeloSendMode() != NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE ");
                    // The file handler is looked up through the NeloLog instance named by
                    // instancename, and its size limit is refreshed before each save.
                    FileHandler handler = NeloLog.getInstance(instancename).getFileHandler();
                    handler.setMaxFileSize(NeloLog.getMaxFileSize(instancename));
                    handler.saveNeloEventToDevice(event);
                }
            }

        } catch (Nelo2Exception e1) {
            // The retry runs while the lock is still held. It gets and closes its own connector,
            // and because it passes false it can't recurse again.
            if (retry) {
                LogUtil.printDebugLog(debug, "[NELO2] Transport", "[NELO2] sendNeloEvent Retry (" + System.currentTimeMillis() + ") : Error Occur Retry to Send log..   \n" + e1.getMessage());
                sendNeloEvent(event, false);
            } else {
                neloLog = "[NELO2] sendNeloEvent (" + System.currentTimeMillis() + ") : Retry Error..   \n" + e1.getMessage();
            }
        } catch (Exception e) {

            // Non-Nelo2Exception failures are not retried.
            neloLog = "[NELO2] (" + System.currentTimeMillis() + ") : error occurred.." + e.toString() + " / message : " + e.getMessage();

        } finally {
            // Closed on every path, including after a retry has finished with its own connector.
            if (connector != null)
                connector.close();
            // Releases this call's hold on the lock; a retry has already released its own nested
            // hold.
            sendLock.unlock();
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public String getUserID() {
        return this.handle.userId;
    }


    public NeloHandle getNeloHandle() {
        return handle;
    }


    /**
     * Blocks the calling thread through get() until the background logcat read finishes. A null
     * result, an interruption or a failed task all yield "-".
     */
    public String getLogcatInfo(String logName) {
        String logCatInfo = "-";
        try {
            logCatInfo = StringUtils.defaultIsNull(new Nelo2GetLogcatInfo().execute(logName).get(), "-");
        } catch (InterruptedException e) {
            // falls back to "-"
        } catch (ExecutionException e) {
            // falls back to "-"
        }
        return logCatInfo;
    }

    /**
     * Builds a crash event from the throwable inside a BrokenInfo. Unlike the Throwable overload
     * below, it does not set the instance name on the event. handleCheck runs first, so an invalid
     * handle throws before anything is built.
     */
    public NeloEvent getCrashReport(Nelo2LogLevel level, String error_code, String location, String reportSubject, final byte[] dump, String sessionID, BrokenInfo brokenThrowable) throws Nelo2Exception, IOException, ClassNotFoundException {
        handleCheck();

        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport start");
        NeloEvent neloEvent = getNeloEvent(StringUtils.defaultIsNull(reportSubject, "Nelo Crash Log"), level.name(), error_code, location, System.currentTimeMillis(), brokenThrowable.getThrowable());
        // The device-information bytes are decoded as UTF-8 and stored under DmpData.
        neloEvent.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(this.getNeloHandle(), brokenThrowable.getThrowable()), "UTF-8"));
        neloEvent.setLogSource("CrashDump");

        // Replaces the SessionID that getNeloEvent copied from the handle, but only when a session
        // ID is given.
        if (sessionID != null) {
            neloEvent.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }

        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport after set ThriftNeloEvent");

        // Each enabled buffer starts its own logcat process one after another, and the calling
        // thread waits for each in turn.
        if (enableLogcatMain) {
            neloEvent.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        }

        if (enableLogcatRadio) {
            neloEvent.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        }

        if (enableLogcatEvents) {
            neloEvent.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        }
        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport after set Logcat");
        return neloEvent;
    }


    /**
     * Same steps as the BrokenInfo overload, but it uses the given throwable directly and also
     * stamps the event with this Transport's instance name.
     */
    public NeloEvent getCrashReport(Nelo2LogLevel level, String error_code, String location, String reportSubject, final byte[] dump, String sessionID, Throwable exception) throws Nelo2Exception, IOException, ClassNotFoundException {
        handleCheck();

        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport start");
        NeloEvent neloEvent = getNeloEvent(StringUtils.defaultIsNull(reportSubject, "Nelo Crash Log"), level.name(), error_code, location, System.currentTimeMillis(), exception);
        neloEvent.setInstanceName(getInstancename());
        neloEvent.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(this.getNeloHandle(), exception), "UTF-8"));
        neloEvent.setLogSource("CrashDump");

        if (sessionID != null) {
            neloEvent.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }

        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport after set ThriftNeloEvent");

        if (enableLogcatMain) {
            neloEvent.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        }

        if (enableLogcatRadio) {
            neloEvent.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        }

        if (enableLogcatEvents) {
            neloEvent.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        }
        LogUtil.printDebugLog(debug, "[NELO2] Transport", "[Transport] sendCrashReport after set Logcat");
        return neloEvent;
    }

    /**
     * Throws on the first missing requirement, checked in order: server, protocol factory, project
     * name, then a negative timeout. An empty user ID is not an error; it is replaced with "-" in
     * the handle, which changes every later event.
     */
    private void handleCheck() throws Nelo2Exception {

        if (TextUtils.isEmpty(this.handle.reportServer)) {
            throw new Nelo2Exception("Report Server address is invalid");
        }

        if (this.protocolFactory == null) {
            throw new Nelo2Exception("Report Server port is invalid");
        }

        if (TextUtils.isEmpty(this.handle.projectName)) {
            throw new Nelo2Exception("Application id is invalid");
        }

        if (this.handle.timeOut < 0) {
            throw new Nelo2Exception("Timeout is negative");
        }

        if (TextUtils.isEmpty(this.handle.userId)) {
            this.handle.userId = "-";
        }
    }


    /**
     * The first character must be a letter or digit, and each later one a letter, digit or dot.
     * For example "1.0.3" and "1." pass, while ".1" and "1-0" throw.
     */
    private void versionStringCheck(String versionStr) throws Nelo2Exception {

        if (TextUtils.isEmpty(versionStr)) {
            throw new Nelo2Exception("Version string is invalid.");
        }

        char c;

        c = versionStr.charAt(0);

        if (StringUtils.isAlNum(c) == false) {
            throw new Nelo2Exception("Version string is invalid.");
        }

        for (int i = 1; i < versionStr.length(); i++) {
            c = versionStr.charAt(i);

            if (c != '.' && StringUtils.isAlNum(c) == false) {
                throw new Nelo2Exception("Version string is invalid.");
            }
        }
    }

    /**
     * Returns true whenever it does not throw; an empty or null type is rejected instead of reset
     * to the default.
     */
    public boolean setLogType(String newLogType) throws Nelo2Exception {

        if ((newLogType == null) || (newLogType.length() == 0)) {
            throw new Nelo2Exception("Log Type  is invalid");
        }

        String logType = newLogType;

        this.handle.logType = logType;
        return true;
    }

    /**
     * Falls back to "nelo2-android" while no source has been set.
     */
    public String getLogSource() {

        if (TextUtils.isEmpty(this.handle.logSource)) {
            return "nelo2-android";
        } else {
            return this.handle.logSource;
        }
    }


    public boolean setLogSource(String newLogSource) throws Nelo2Exception {

        if ((newLogSource == null) || (newLogSource.length() == 0)) {
            throw new Nelo2Exception("Log Source  is invalid");
        }
        this.handle.logSource = newLogSource;
        return true;
    }


    /**
     * Falls back to "nelo2-log" while no type has been set.
     */
    public String getLogType() {
        if (TextUtils.isEmpty(this.handle.logType)) {
            return "nelo2-log";
        } else {
            return this.handle.logType;
        }
    }

    /**
     * Creates the map on first use. A repeated key overwrites the earlier value, and null values
     * are accepted. Entries are copied into each event built afterward.
     */
    public boolean putCustomMessage(String key, String value) throws Nelo2Exception {

        if (TextUtils.isEmpty(key)) {
            throw new Nelo2Exception("CustomMessage Key is invalid");
        }

        if (this.handle.customMessage == null) {
            this.handle.customMessage = new HashMap<String, String>();
        }

        this.handle.customMessage.put(key, value);

        return true;
    }


    /**
     * Does nothing when no custom message has ever been added.
     */
    public void removeCustomMessageInternal(String key) {
        if (handle.customMessage != null) {
            handle.customMessage.remove(key);
        }
    }

    /**
     * Fills a new event from the handle, the cached host, build and network details, and the
     * device fields set on this Transport. For a throwable, it adds the full trace and the cause.
     * Custom messages are copied at build time, so later changes don't reach events already built.
     */
    public NeloEvent getNeloEvent(String logMessage, String logLevel, String errorCode, String location, long sendTime, Throwable exception) throws Nelo2Exception {
        if (this.handle == null || this.handle.androidContext == null) {
            throw new Nelo2Exception("[Init Error]", " Nelo Handle / Context is null");
        }


        NeloEvent event = new NeloEvent();
        event.setProjectName(this.handle.projectName);
        event.setProjectVersion(this.handle.projectVersion);
        event.setLogType(getLogType());
        event.setLogSource(getLogSource());
        // A cache miss, either the first call or after expiry, queries the network and stores the
        // result for later events.
        String host = expiredMemoryCache.get("host");
        if (host == null) {
            host = NetworkUtil.getCurrentNetworkIPAddress(this.handle.androidContext);
            expiredMemoryCache.put("host", host);
        }

        event.setHost(host);
        event.setBody(logMessage);
        event.setSendTime(sendTime);
        event.putSystemMessage("logLevel", logLevel);
        event.putSystemMessage("errorCode", errorCode);
        event.putSystemMessage("UserId", getUserID());
        event.putSystemMessage("Location", location);
        event.putSystemMessage("SessionID", this.handle.sessiodID);
        event.putSystemMessage("NeloInstallID", this.handle.neloInstallId);

        event.putSystemMessage("Platform", "Android " + Build.VERSION.RELEASE);
        event.putSystemMessage("DeviceModel", Build.MODEL);
        event.putSystemMessage("NeloSDK", "nelo-android-sdk-0.11.2");
        event.putSystemMessage("NetworkType", NetworkUtil.getCurrentNetwork(this.handle.androidContext));
        event.putSystemMessage("Rooted", isRooted() ? "Rooted" : "Not Rooted");

        event.putSystemMessage("Carrier", getCarrier());
        event.putSystemMessage("CountryCode", getCountryCode());
        event.putSystemMessage("Locale", getLocale());

        if (exception != null) {
            event.putSystemMessage("Exception", getStackTrace(exception));
            event.putSystemMessage("Cause", getCause(exception));

            // With no explicit location, the top stack frame becomes the Location, replacing the
            // null put above.
            if (location == null && exception.getStackTrace() != null && exception.getStackTrace().length > 0) {
                event.putSystemMessage("Location", exception.getStackTrace()[0].toString());
            }
        }

        if (this.handle.customMessage != null) {
            for (String i : handle.customMessage.keySet()) {
                event.putCustomMessage(i, this.handle.customMessage.get(i));
            }
        }
        return event;
    }

    /**
     * Prefers the cause's description; with no cause, it uses the throwable's own message, which
     * may be null.
     */
    private String getCause(Throwable exception) {
        if (exception.getCause() != null) {
            return exception.getCause().toString();
        } else {
            return exception.getMessage();
        }
    }


    /**
     * Captures the full printed trace, including any chained causes, as one string.
     */
    public String getStackTrace(Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }


    public void setEnableLogcatMain(boolean enableLogcatMain) {
        this.enableLogcatMain = enableLogcatMain;
    }

    public void setEnableLogcatRadio(boolean enableLogcatRadio) {
        this.enableLogcatRadio = enableLogcatRadio;
    }

    public void setEnableLogcatEvents(boolean enableLogcatEvents) {
        this.enableLogcatEvents = enableLogcatEvents;
    }

    public boolean isRooted() {
        return isRooted;
    }

    public void setRooted(boolean isRooted) {
        this.isRooted = isRooted;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCountryCode(String country) {
        this.countryCode = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return this.locale;
    }

    /**
     * Builds a multi-line description of the current settings; the port is read from the protocol
     * factory at call time.
     */
    protected String checkParams() {
        StringBuilder sb = new StringBuilder()
                .append("Transport")
                .append("{handle=")
                .append(handle)
                .append("\n, port=")
                .append(protocolFactory.getServerPort())
                .append("\n, timeout=")
                .append(timeout)
                .append("\n, debug=")
                .append(debug)
                .append("\n, enableLogcatMain=")
                .append(enableLogcatMain)
                .append("\n, enableLogcatRadio=")
                .append(enableLogcatRadio)
                .append("\n, enableLogcatEvents=")
                .append(enableLogcatEvents)
                .append("\n, isRooted=")
                .append(isRooted)
                .append("\n, neloSendMode=")
                .append(neloSendMode)
                .append("\n, carrier='")
                .append(carrier)
                .append("\'\n, countryCode='")
                .append(countryCode)
                .append("\'\n, locale='")
                .append(locale)
                .append("\'\n, instancename='")
                .append(instancename)
                .append("\'\n, charsetName='")
                .append(charsetName)
                .append("\'\n}");
        return sb.toString();
    }

    /**
     * Background task that runs logcat for one buffer and returns its text. It returns null unless
     * exactly one buffer name is given, and getLogcatInfo turns that null into "-".
     */
    public class Nelo2GetLogcatInfo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            if (params != null) {
                if (params.length == 1) {
                    String logName = params[0];
                    String logCatInfo = "-";
                    try {

                        StringBuffer infoBuffer = new StringBuffer();
                        // -d dumps the buffer and exits, -v threadtime adds thread and time
                        // columns, and *:D keeps entries at debug level and above.
                        Process process = Runtime.getRuntime().exec(
                                "logcat -b " + logName + " -d -v threadtime *:D");
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));
                        String line = "";
                        // Ends when logcat closes its output after the dump, and keeps line breaks
                        // in the result.
                        while ((line = bufferedReader.readLine()) != null) {
                            infoBuffer.append(line);
                            infoBuffer.append("\n");
                        }

                        // an empty logcat result is reported as "-"
                        if (infoBuffer.length() > 0) {
                            logCatInfo = infoBuffer.toString();
                        }
                    } catch (IOException e) {
                        // falls back to "-"
                    } catch (Exception ep) {
                        // falls back to "-"
                    }
                    return logCatInfo;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Does nothing beyond the default; the result reaches the caller through get() instead.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
