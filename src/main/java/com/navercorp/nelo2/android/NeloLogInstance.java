/*
 * Holds one named logger's settings and turns its log calls into events placed on the queue shared
 * through NeloLog, tagged with the instance name so the sending side can find the matching
 * Transport. initInternal records the context, uses an install-ID file and a per-project version
 * file in the app files directory to decide between an install, an update or a plain session, then
 * builds the Transport and FileHandler and may send one init event. Most operations call initCheck
 * first, and the RuntimeException it throws is caught inside each of them, so calls made before
 * init do nothing. Settings live in nullable fields that resolve to Nelo2Constants defaults until
 * set.
 */
package com.navercorp.nelo2.android;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.navercorp.nelo2.android.errorreport.BrokenInfo;
import com.navercorp.nelo2.android.exception.Nelo2Exception;
import com.navercorp.nelo2.android.util.AndroidUtil;
import com.navercorp.nelo2.android.util.IOUtils;
import com.navercorp.nelo2.android.util.LogUtil;
import com.navercorp.nelo2.android.util.Nelo2Security;
import com.navercorp.nelo2.android.util.NetworkUtil;
import com.navercorp.nelo2.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.UUID;
import java.util.regex.Pattern;

public class NeloLogInstance {

    /**
     * Custom message keys must match as a whole: a leading letter, then letters, digits,
     * underscores or hyphens, so "user_id" passes while "1user" and "user.id" fail.
     */
    public final Pattern pattern = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");
    private String projectName = null;
    private String projectVersion = null;
    private String sessionID = null;

    private Context androidContext = null;
    private String instanceName = "NELO_Default";
    private Transport transport = null;
    private FileHandler fileHandler = null;
    
    private boolean sendSessionLog = false;
    private boolean isInitialized = false;
    
    /**
     * Null in these boxed fields means "not set"; each getter below then returns the matching
     * Nelo2Constants default, and checkParam prints the raw null.
     */
    private Boolean nelo2Enable = null;
    private Boolean debug = null;
    private Boolean enableLogcatMain = null;
    private Boolean enableLogcatRadio = null;
    private Boolean enableLogcatEvents = null;
    
    private NeloSessionMode sendInitLog = null;
    private Nelo2LogLevel logLevelFilter = null;
    private NeloSendMode neloSendMode = null;
    private CrashReportMode crashReportMode = null;
	/**
	 * 1024 * 1024 = 1,048,576. A value set before init is kept here and handed to the FileHandler
	 * when initInternal creates it.
	 */
	private int NELO_FILE_QUEUE_MAX_SIZE = (1024 * 1024);



	public boolean isInit() {
		return isInitialized();
	}

	


	protected String getProjectName() {
		return projectName;
	}


	protected void setProjectName(String projectName) {
		this.projectName = projectName;
	}


	protected void setSendSessionLog(boolean sendSessionLog) {
		this.sendSessionLog = sendSessionLog;
	}


	protected boolean getSendSessionLog() {
		return sendSessionLog;
	}


	protected void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}


	protected int getMaxFileSize() {
		return getMaxFileSizeInternal();
	}


	protected void setMaxFileSize(int max) {
		setMaxFileSizeInternal(max);
	}


	/**
	 * Before init, initCheck makes this fall back to Environment.getDataDirectory() instead of the
	 * app's own files directory.
	 */
	protected String getFilesDir() {
		return getFilesDirInternal();
	}

	/**
	 * Returns true only when initInternal reaches its end; a Nelo2Exception gives false, while
	 * other exceptions are not caught there and leave this call.
	 */
	protected boolean init(String instanceName, Application application, String url, ProtocolFactory protocolFactory, String projectName, String projectVersion, String sendKey) {
		return initInternal(instanceName, application, url, protocolFactory, projectName, projectVersion, sendKey);
	}

	protected void flush() {
		flushInternal();
	}

	protected void setLogType(String logType) {
		setLogTypeInternal(logType);
	}

	protected String getLogType() {
		return getLogTypeInternal();
	}

	protected void setLogSource(String logSource) {
		setLogSourceInternal(logSource);
	}


	protected String getLogSource() {
		return getLogSourceInternal();
	}

	protected void putCustomMessage(String key, String val) {
		putCustomMessageInternal(key, val);
	}

	protected void removeCustomMessage(String key) {
		removeCustomMessageInternal(key);
	}

	private void send(Nelo2LogLevel level, String logSource, String message, String logType) {
		sendInteranl(level, logSource, message, logType, null/*throwable*/);
	}

	private void send(Nelo2LogLevel level, String logSource, String message, String logType, Throwable throwable) {
		sendInteranl(level, logSource, message, logType, throwable);
	}

	/***************************************************************
	 * 
	 * NELO2 Send API
	 * 
	 ***************************************************************/

	protected void debug(String tag, String message) { // DEBUG
		send(Nelo2LogLevel.DEBUG, tag, message, null);
	}

	protected void warn(Throwable throwable, String tag, String message) { // WARN
		send(Nelo2LogLevel.WARN, tag, message, null, throwable);
	}

	protected void warn(String tag, String message, String logType) { // WARN
		send(Nelo2LogLevel.WARN, tag, message, logType);
	}

	protected void warn(String tag, String message) { // WARN
		send(Nelo2LogLevel.WARN, tag, message, null);
	}

	protected void error(Throwable throwable, String tag, String message) { // ERROR
		send(Nelo2LogLevel.ERROR, tag, message, null, throwable);
	}

	protected void error(String tag, String message) {
		send(Nelo2LogLevel.ERROR, tag, message, null);
	}

	/**
	 * Unlike debug, warn and error, the crash overloads take the message before the tag.
	 */
	protected void crash(Throwable throwable, String message, String tag, String logType) { // CRASH
		sendCrashInteranl(Nelo2LogLevel.FATAL, message, tag, logType, null, throwable);
	}
	
	protected void crash(Throwable throwable, String message, String tag) { // CRASH
		sendCrashInteranl(Nelo2LogLevel.FATAL, message, tag, null/*logType*/, null, throwable);
	}
	
	/**
	 * The BrokenInfo path ignores the log level filter and only checks that logging is enabled.
	 */
	protected void crash(BrokenInfo throwableInfo, String message, String tag, String logType, String eventTime) { // CRASH
		sendCrashInteranl(Nelo2LogLevel.FATAL, message, tag, logType, eventTime, throwableInfo);
	}

	/**
	 * Created lazily from a random UUID and upper-cased, then kept, so repeated calls return the
	 * same ID until setSessionID replaces it.
	 */
	protected String getSessionID() {
		if (sessionID == null) {
			sessionID = StringUtils.defaultIsNull(UUID.randomUUID(), "-").toUpperCase();
		}
		return sessionID;
	}

	/**
	 * A null argument makes toUpperCase throw; the catch then stores "-" and the transport keeps
	 * its previous session ID. The transport is updated only once it exists.
	 */
	protected void setSessionID(String sessionID) {
		try {
			this.sessionID = sessionID.toUpperCase();
            if (getTransport() != null) {
                getTransport().getHandle().sessiodID = this.sessionID;
            }
		} catch (Exception e) {
			this.sessionID = "-";
		}
	}

	/**
	 * Nothing is stored on this instance; the upper-cased ID goes only to the transport's handle,
	 * so with no transport yet, or a null argument, the call has no effect.
	 */
	protected void setNeloInstallID(String neloInstallID) {
		try {
			neloInstallID = neloInstallID.toUpperCase();
            if (getTransport() != null){
                getTransport().getHandle().neloInstallId = neloInstallID;
            }
        } catch (Exception e) {

        }
	}

	public void setEnableLogcatMain(boolean EnableLogcatMain) {
		setEnableLogcatMainInternal(EnableLogcatMain);
	}

	public void setEnableLogcatRadio(boolean EnableLogcatRadio) {
		setEnableLogcatRadioInternal(EnableLogcatRadio);
	}

	public void setEnableLogcatEvents(boolean EnableLogcatEvents) {
		setEnableLogcatEventsInternal(EnableLogcatEvents);
	}

	public void setDebug(boolean debug) {
		setDebugInternal(debug);
	}

	public void setSendInitLog(NeloSessionMode sendInitLog) {
		setSendInitLogInternal(sendInitLog);
	}

	public NeloSessionMode getSendInitLog() {
		return getSendInitLogInternal();
	}

	public void setNeloEnable(boolean nelo2Enable) {
		setNeloEnableInternal(nelo2Enable);
	}

	public boolean getNeloEnable() {
		return getNeloEnableInternal();
	}

	public void setNeloSendMode(NeloSendMode neloSendMode) {
		setNeloSendModeInternal(neloSendMode);
	}

	public NeloSendMode getNeloSendMode() {
		return getNeloSendModeInternal();
	}

	public void setLogLevelFilter(Nelo2LogLevel logLevelFilter) {
		setLogLevelFilterInternal(logLevelFilter);
	}

	public Nelo2LogLevel getLogLevelFilter() {
		return getLogLevelFilterInternal();
	}

	/** INTERNAL */
	public boolean isInitialized() {
		return isInitialized;
	}
	
	protected Transport getTransport() {
		return transport;
	}
	
	public FileHandler getFileHandler() {
		return fileHandler;
	}
	
	public String getInstanceName() {
		return instanceName;
	}

	


	/** INTERNAL SECTION */
	private synchronized void flushInternal() {
		// The method is synchronized, so two flush calls on the same instance run one after the
		// other, but other instances may drain the shared queue at the same time.
		try {
			initCheck();

			// This drains the shared queue for every instance, not just this one, and looks up
			// each event's transport by its instance name. An event whose instance has no
			// transport is taken from the queue and dropped. The loop ends only because each get()
			// shrinks the queue. The size is checked again under the queue's lock before get(), as
			// the sender thread may take the last event in between and get() blocks when empty.
			while (NeloLog.getLogQueue().size() > 0) {
				NeloEvent neloEvent;
				synchronized (NeloLog.getLogQueue()) {
					if (NeloLog.getLogQueue().size() == 0) {
						break;
					}
					neloEvent = NeloLog.getLogQueue().get();
				}
				Transport transport = NeloLog.getTransport(neloEvent.getInstanceName());
				if (transport != null) {
                    // The transport is switched to NeloSendMode.ALL for this single send and its
                    // own mode is put back right after, so the forced mode does not outlast the
                    // flush.
                    NeloSendMode orignalSendMode = transport.getNeloSendMode();
					transport.setNeloSendMode(NeloSendMode.ALL);
					transport.sendNeloEvent(neloEvent);
                    transport.setNeloSendMode(orignalSendMode);
				}
			}
			// Logs saved by this instance's FileHandler are routed by each event's own instance
			// name, the same way as queued events, with the same temporary switch to ALL.
			for (NeloEvent neloEvent : fileHandler.getSavedLogs()) {
				Transport transport = NeloLog.getTransport(neloEvent.getInstanceName());
				if (transport != null) {
                    NeloSendMode orignalSendMode = transport.getNeloSendMode();
					transport.setNeloSendMode(NeloSendMode.ALL);
					transport.sendNeloEvent(neloEvent);
                    transport.setNeloSendMode(orignalSendMode);
				}
			}
		} catch (Exception e) {
			String errorMessage = "[flushInternal] : " + e.getMessage();
		}
	}

	private boolean initInternal(String InstanceName, Application application, String neloUrl, ProtocolFactory protocolFactory, String projectName, String projectVersion, String clientkey) {
		try {
			
			androidContext = application.getApplicationContext();
			this.instanceName = InstanceName;
			// The flag is set before anything else, because getFilesDir, setLogType and
			// putCustomMessage below call initCheck; set later, the files would land in the
			// fallback data directory and the init event settings would be dropped.
			isInitialized = true;					
			setProjectName(projectName);
			setProjectVersion(projectVersion);
			
			String deviceID = "";
			String initEventName = "SessionCreated";
			String initLogMessage = "SessionCreated";
			
			// The install-ID file is shared by every project in the app, while the version file is
			// per project name, so each project detects its own updates.
			final File installIDFile = new File(getFilesDir() + File.separator + "nelo2_install.id");
			final File versionFile = new File(getFilesDir() + File.separator + "nelo2_app_version_" + projectName + ".id");
			if (installIDFile.exists()) {
				// check old file 
				deviceID = readDeviceId(installIDFile, "");
				// A missing or unreadable version file yields "NoSavedVersion", which never equals
				// a real version, so an install ID without a saved version is reported as an
				// update, e.g. "App Updated : NoSavedVersion -> 1.1".
				String oldVersionName = readDeviceId(versionFile, "NoSavedVersion");
				// The comparison ignores case, so "1.0" and "1.0" saved earlier mean a plain
				// session; "1.0" saved and "1.1" now gives "SessionCreated > App Updated : 1.0 ->
				// 1.1". A null projectVersion always counts as a plain session.
				if (projectVersion != null && projectVersion.equalsIgnoreCase(oldVersionName) == false) {
					// AppUpdated, reported only when the new version could be saved
					try {
						saveDataToFile(projectVersion, versionFile);
						initEventName = "AppUpdated";
						initLogMessage = "SessionCreated" + " > " + "App Updated : " + oldVersionName + " -> " + projectVersion;
					} catch (Exception e) {
						String message = "error occur : " + e.getMessage();
					}
				} else {
					// SessionCreated
					initEventName = "SessionCreated";
					initLogMessage = "SessionCreated";
				}
			} else {
				// AppInstalled -> First Init
				try {
					// First run: a new random ID is written to the install file; if writing fails
					// the catch reports a plain session and clears the shared install ID.
					initLogMessage = "SessionCreated" + " > " + "App Installed";
					deviceID = StringUtils.defaultIsNull(UUID.randomUUID(), "");
					if (StringUtils.isNotEmpty(deviceID)) {
						saveDataToFile(deviceID, installIDFile);
					}
					initEventName = "AppInstalled";
				} catch (Exception e) {
					NeloLog.neloInstallId = "";
					initLogMessage = "SessionCreated";
					deviceID = "";
				}
				
				// AppUpdate -> If there is no file, save after app install
				try {
					// The version file is written on install too, so the next start compares
					// against this version and reports an update only when it really changes.
					if (StringUtils.isNotEmpty(projectVersion)) {
						saveDataToFile(projectVersion, versionFile);
					}
				} catch (Exception e) {
					String errorMessage = "error occur : " + e.getMessage();
				}
			}
			
			// Only a non-empty ID is published, so a failed install write leaves
			// NeloLog.neloInstallId empty and the transport without an install ID.
			if (StringUtils.isNotEmpty(deviceID)) {
				setNeloInstallID(deviceID);
				NeloLog.neloInstallId = deviceID;
			}
			
			// The transport is still unset on a first init, so this only sets the field; the new
			// Transport gets the ID through its constructor below.
			setSessionID(StringUtils.defaultIsNull(UUID.randomUUID(), "-"));
			// The transport is built from the values resolved so far; the logcat flags, root
			// state, locale and carrier are applied to it afterwards.
			transport = new Transport(androidContext, projectName, projectVersion, neloUrl, protocolFactory, clientkey, StringUtils.defaultIsNull(deviceID, ""), StringUtils.defaultIsNull(getSessionID(), "-"), getDebugInternal());
			this.transport.setInstancename(getInstanceName());
			transport.setEnableLogcatMain(getEnableLogcatMainInternal());
			transport.setEnableLogcatRadio(getEnableLogcatRadioInternal());
			transport.setEnableLogcatEvents(getEnableLogcatEventsInternal());
            transport.setRooted(AndroidUtil.isRooted());
            transport.setLocale(AndroidUtil.getLocale());
            // With no telephony service the manager is null, and carrier and country code are
            // simply not set.
            TelephonyManager telephonyManager = ((TelephonyManager) androidContext.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                transport.setCarrier(StringUtils.defaultIsNull(telephonyManager.getNetworkOperatorName(), "Unknown"));
                transport.setCountryCode(AndroidUtil.getCountry(telephonyManager));
            }
            // Settings made before init reach the transport here, since their setters could not
            // forward them while it was null.
            transport.setNeloSendMode(getNeloSendMode());
			fileHandler = new FileHandler(this.instanceName, getDebugInternal());
			fileHandler.setMaxFileSize(NELO_FILE_QUEUE_MAX_SIZE);
			// Outside SESSION_BASE mode, stored logs are only checked when NetworkUtil reports
			// that sending is possible under the current mode; otherwise they stay on disk.
			if (getNeloSendMode() == NeloSendMode.SESSION_BASE) {
				// Session Base Mode 일때 파일 삭제.
				fileHandler.clearLog();
			} else if (NetworkUtil.checkNeloCanSendLog(androidContext, getNeloSendMode())) {
				fileHandler.checkExistingLogAsync();
			}
			
			NeloSessionMode sessionModeInit = getSendInitLog();
			// The init event goes out at most once per instance: sendSessionLog becomes true
			// afterwards, and NeloSessionMode.NONE turns it off.
			if (getSendSessionLog() == false && sessionModeInit != NeloSessionMode.NONE) {
				String logType = getLogType();
				Nelo2LogLevel logLevel = getLogLevelFilter();
				
				// The filter is dropped to DEBUG so the debug() call below passes whatever filter
				// the app set; type and filter are saved first so they can be restored.
				setLogLevelFilter(Nelo2LogLevel.DEBUG);
				setLogType("NeloInit");
				putCustomMessage("NeloEvent", initEventName);
				if (sessionModeInit == NeloSessionMode.SEND_SESSION_WITH_SAVE) {
					putCustomMessage("SessionSaved", "true");
				}
				debug("", initLogMessage);
				
				// Type, filter and both custom keys are restored or removed so the "NeloInit"
				// markers do not stick to later events. Restoring writes the resolved filter, so
				// an unset filter becomes the explicit default.
				setLogType(logType);
				setLogLevelFilter(logLevel);
				removeCustomMessage("NeloEvent");
				if (sessionModeInit == NeloSessionMode.SEND_SESSION_WITH_SAVE) {
					removeCustomMessage("SessionSaved");
				}
				// This is set even when debug() dropped the event because logging was disabled, so
				// the init event is not retried by a later init.
				setSendSessionLog(true);
			}
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[neloLogInstance] init : " + checkParam());
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[neloLogInstance] transport : " + getTransport().checkParams());
			return true;
		} catch (Nelo2Exception e) {
			String errorMessage = "[Init] error occur : " + e.getMessage();
		}
		return false;
	}

	/**
	 * The file is overwritten, not appended, with a single encrypted value and no line break,
	 * which is what readDeviceId expects to read back.
	 */
	private void saveDataToFile(String value, File f) throws Exception {
		Writer fw = null;
		BufferedWriter bw = null;
		try {
			f.createNewFile();
			fw = new FileWriter(f.getAbsoluteFile());
			bw = new BufferedWriter(fw);
			String encryptData = Nelo2Security.encrypt(value);
			bw.write(encryptData);
		}  catch (Exception e) {
			// Errors are rethrown so the caller decides: an update is reported only when the new
			// version was written, and a failed install write resets the install ID.
			throw e;
		} finally {
			IOUtils.closeQuietly(bw);
			IOUtils.closeQuietly(fw);
		}
	}
	

	/**
	 * Used for both the install-ID and the version file. Any failure, such as a missing file or a
	 * value that cannot be decrypted, returns the given default unchanged.
	 */
	private String readDeviceId(File deviceIdFile, String defaultDeviceID) {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(deviceIdFile);
			bufferedReader = new BufferedReader(fileReader);
			// 저장된 값은 한줄이여야 한다.
			String encryptData = bufferedReader.readLine();
			// Only the first line is read and decrypted, matching the single value written by
			// saveDataToFile.
			defaultDeviceID = Nelo2Security.decrypt(encryptData);
		} catch (Exception e) {
			// keep the default value
		} finally {
			IOUtils.closeQuietly(bufferedReader);
			IOUtils.closeQuietly(fileReader);
		}
		return defaultDeviceID;
	}
	
	/**
	 * Checks run in order: initialized, enabled, then level. An event passes when the filter's
	 * severity is at most the event's, so a filter set above DEBUG drops debug() calls.
	 */
	private void sendInteranl(Nelo2LogLevel logLevel, String logSource, String message, String logType, Throwable throwable) {
		try {
			initCheck();

			if (getNeloEnable() == false) {
				return;
			}

			if (getLogLevelFilter().getSeverity() <= logLevel.getSeverity() ) {
				// A null message becomes "Nelo Log", and the time is taken now, when the call is
				// made, not when the queue is later sent.
				NeloEvent neloEvent = transport.getNeloEvent(StringUtils.defaultIsNull(message, "Nelo Log"), logLevel.name(), logSource, logType, System.currentTimeMillis(), throwable);
				neloEvent.setInstanceName(getInstanceName());
				// Tagging with the instance name lets flushInternal, and any other reader of the
				// shared queue, pick this instance's transport.
				NeloLog.getLogQueue().put(neloEvent);
			} else {
				String errorMessage = "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + logLevel.name();
			}
		} catch (Nelo2Exception e) {
			String errorMessage = "[sendInteranl] : " + e.getMessage();
		} catch (Exception e) {
			String errorMessage = "[sendInteranl] : " + e.getMessage();
		}
	}

	/**
	 * Same checks as sendInteranl; the Throwable crash overloads pass a null eventTime, leaving
	 * the time to getCrashReport.
	 */
	private void sendCrashInteranl(Nelo2LogLevel logLevel, String message, String logSource, String logType, String eventTime, Throwable throwable) {
		try {
			initCheck();
			
			if (getNeloEnable() == false) {
				return;
			}
			
			if (getLogLevelFilter().getSeverity() <= logLevel.getSeverity() ) {
				NeloEvent neloCrashEvent = transport.getCrashReport(logLevel, logType, message, logSource, null, eventTime, throwable);
				neloCrashEvent.setInstanceName(getInstanceName());
				NeloLog.getLogQueue().put(neloCrashEvent);
			} else {
				String errorMessage = "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + logLevel.name();
			}
		} catch (Nelo2Exception e) {
			String errorMessage = "[sendCrashInteranl] : " + e.getMessage();
		} catch (Exception e) {
			String errorMessage = "[sendCrashInteranl] : " + e.getMessage();
		}
	}
	
	/**
	 * No level filter is applied here, unlike the Throwable overload, so FATAL crash reports from
	 * BrokenInfo are queued whenever logging is enabled.
	 */
	private void sendCrashInteranl(Nelo2LogLevel logLevel, String message, String logSource, String logType, String eventTime, BrokenInfo info) {
		try {
			initCheck();
			
			if (getNeloEnable() == false) {
				return;
			}
			
			NeloEvent neloCrashEvent = transport.getCrashReport(logLevel, logType, message, logSource, null, eventTime, info);
			neloCrashEvent.setInstanceName(getInstanceName());
			NeloLog.getLogQueue().put(neloCrashEvent);
		} catch (Exception e) {
			String errorMessage = "[sendCrashInteranl] : " + e.getMessage();
		}
	}
	
	private void setLogTypeInternal(String logType) {
		try {
			initCheck();
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] setLogType logType : " + logType);
			transport.setLogType(logType);
		} catch (Exception e) {
			String errorMessage = "[setLogTypeInternal] : " + e.getMessage();
		}
	}

	private String getLogTypeInternal() {
		// Before init, or if the transport call fails, the literal default is returned instead of
		// the transport's value.
		String logType = "nelo2-log";
		try {
			initCheck();
			logType = transport.getLogType();
		} catch (Exception e) {
			String errorMessage = "[getLogTypeInternal] : + " + e.getMessage();
		}
		return logType;
	}

	private String getLogSourceInternal() {
		// As with the log type, the literal default covers the uninitialized case.
		String logSource = "nelo2-android";
		try {
			initCheck();
			logSource = transport.getLogSource();
		} catch (Exception e) {
			String errorMessage = "[getLogSourceInternal] : + " + e.getMessage();
		}
		return logSource;
	}
	
	private void setLogSourceInternal(String logSource) {
		try {
			initCheck();
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] setLogSource logSource : " + logSource);
			transport.setLogSource(logSource);
		} catch (Nelo2Exception e) {
			String errorMessage = "[setLogSourceInternal] : " + e.getMessage();
		} catch (Exception e) {
			String errorMessage = "[setLogSourceInternal] : " + e.getMessage();
		}
	}

	private void removeCustomMessageInternal(String key) {
		try {
			initCheck();
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] removeCustomMessage key : " + key);
			transport.removeCustomMessageInternal(key);
		} catch (Exception e) {
			String errorMessage = "[removeCustomMessageInternal] : " + e.getMessage();
		}
	}

	private void putCustomMessageInternal(String key, String val) {
		// The key is validated before initCheck, so an invalid key is rejected even when the
		// instance is not yet initialized.
		if (checkCustomMessageKey(key) == false) {
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
			return;
		}
		try {
			initCheck();
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] putCustomMessage key : " + key + " / valie : " + val);
			transport.putCustomMessage(key, val);
		} catch (Nelo2Exception e) {
			String errorMessage = "[putCustomMessageInternal] : " + e.getMessage();
		} catch (Exception e) {
			String errorMessage = "[putCustomMessageInternal] : " + e.getMessage();
		}
	}
	
	/**
	 * The thrown RuntimeException is caught by every caller's catch (Exception), so it works as a
	 * silent guard rather than reaching the app. Only the init flag is checked, not whether
	 * logging is enabled.
	 */
	private void initCheck() {
		if (this.isInitialized == false) {
			throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
		}
	}
	
	/**
	 * Null or empty keys are rejected, then reserved keywords compared without case, then the
	 * pattern, so "NELOEVENT" is treated like "NeloEvent" if that word is reserved.
	 */
	private boolean checkCustomMessageKey(String key) {
		if (TextUtils.isEmpty(key)) {
			LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] checkCustomMessageKey key is Empty");
			return false;
		}
		for (String reservedKeyword : Nelo2Constants.reservedKeyword) {
			if (key.equalsIgnoreCase(reservedKeyword)) {
				LogUtil.printDebugLog(debug, "[NELO2] NeloLog", "[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + reservedKeyword);
				return false;
			}
		}
		return pattern.matcher(key).matches();
	}
	
	
	private void setDebugInternal(boolean debug) {
		this.debug = debug;
	}
	
	/**
	 * The same fallback pattern is used by every resolving getter below: the stored value if set,
	 * else the Nelo2Constants default.
	 */
	private boolean getDebugInternal() {
		boolean returnValue = Nelo2Constants.defaultNelo2Debug;
		if (debug != null) {
			returnValue = debug;
		}
		return returnValue;
	}
	
	private void setSendInitLogInternal(NeloSessionMode sendInitLog) {
		this.sendInitLog = sendInitLog;
	}
	
	private NeloSessionMode getSendInitLogInternal() {
		NeloSessionMode returnValue = Nelo2Constants.defaultNelo2SendInitLog;
		if (sendInitLog != null) {
			returnValue = sendInitLog;
		}
		return returnValue;
	}

	private void setNeloEnableInternal(boolean nelo2Enable) {
		this.nelo2Enable = nelo2Enable;
	}

	private boolean getNeloEnableInternal() {
		boolean returnValue = Nelo2Constants.defaultNelo2Enable;
		if (nelo2Enable != null) {
			returnValue = nelo2Enable;
		}
		return returnValue;
	}

	/**
	 * Set before init, the mode is only stored and is applied when initInternal builds the
	 * transport. A null argument makes the getter return the default, but the transport receives
	 * the null itself.
	 */
	private void setNeloSendModeInternal(NeloSendMode neloSendMode) {
		this.neloSendMode = neloSendMode;
		if (transport != null) {
			transport.setNeloSendMode(neloSendMode);
		}
	}

	private NeloSendMode getNeloSendModeInternal() {
		NeloSendMode returnValue = Nelo2Constants.defaultNelo2SendMode;
		if (neloSendMode != null) {
			returnValue = neloSendMode;
		}
		return returnValue;
	}

	private void setLogLevelFilterInternal(Nelo2LogLevel logLevelFilter) {
		this.logLevelFilter = logLevelFilter;
	}

	private Nelo2LogLevel getLogLevelFilterInternal() {
		Nelo2LogLevel returnValue = Nelo2Constants.defaultLogLevelFilter;
		if (logLevelFilter != null) {
			returnValue = logLevelFilter;
		}
		return returnValue;
	}

	/**
	 * The logcat setters share one rule: store the flag, and forward it only when a transport
	 * exists; before that, initInternal applies the stored or default value.
	 */
	private void setEnableLogcatMainInternal(boolean enableLogcatMain) {
		this.enableLogcatMain = enableLogcatMain;
		if (transport != null) {
			transport.setEnableLogcatMain(enableLogcatMain);
		}
	}

	protected Boolean getEnableLogcatMainInternal() {
		Boolean returnValue = Nelo2Constants.defaultNelo2EnableLogcat;
		if (enableLogcatMain != null) {
			returnValue = enableLogcatMain;
		}
		return returnValue;
	}

	protected void setEnableLogcatRadioInternal(boolean enableLogcatRadio) {
		this.enableLogcatRadio = enableLogcatRadio;
		if (transport != null) {
			transport.setEnableLogcatRadio(enableLogcatRadio);
		}
	}
	
	protected Boolean getEnableLogcatRadioInternal() {
		Boolean returnValue = Nelo2Constants.defaultNelo2EnableLogcat;
		if (enableLogcatRadio != null) {
			returnValue = enableLogcatRadio;
		}
		return returnValue;
	}

	protected void setEnableLogcatEventsInternal(boolean enableLogcatEvents) {
		this.enableLogcatEvents = enableLogcatEvents;
		if (transport != null) {
			transport.setEnableLogcatEvents(enableLogcatEvents);
		}
	}
	
	protected Boolean getEnableLogcatEventsInternal() {
		Boolean returnValue = Nelo2Constants.defaultNelo2EnableLogcat;
		if (enableLogcatEvents != null) {
			returnValue = enableLogcatEvents;
		}
		return returnValue;
	}

	private String getFilesDirInternal() {
		try {
			initCheck();
			if (androidContext != null && androidContext.getFilesDir() != null) {
				return androidContext.getFilesDir().getAbsolutePath();
			}
		} catch (Exception e) {
			String errorMessage = "[Nelo2] Init failed " + e.toString() + " / message : " + e.getMessage();
		}
		// Reached before init, when initCheck throws, or when the context has no files directory.
		return Environment.getDataDirectory().getAbsolutePath();
	}

	/**
	 * After init the FileHandler's value wins, since setMaxFileSizeInternal keeps the field and
	 * the handler in step.
	 */
	private int getMaxFileSizeInternal() {
		if (fileHandler != null) {
			return fileHandler.getMaxFileSize();
		}

		return NELO_FILE_QUEUE_MAX_SIZE;
	}


	private void setMaxFileSizeInternal(int max) {
		this.NELO_FILE_QUEUE_MAX_SIZE = max;
		if (fileHandler != null) {
			fileHandler.setMaxFileSize(max);
		}
	}
	
	public boolean getDebug() {
		return getDebugInternal();
	}



	/**
	 * Prints the raw fields, so unset settings show as null rather than their defaults; transport
	 * fields are added only after init, when it exists.
	 */
	protected String checkParam() {
		StringBuilder returnString = new StringBuilder();
		returnString.append("NeloLogInstance{\n");
		returnString.append("projectName='" + projectName + "\n");
		returnString.append(", projectVersion='" + projectVersion + "\n");
		returnString.append(", sessionID='" + sessionID + "\n");
		returnString.append(", instanceName='" + instanceName + "\n");
		returnString.append(", sendSessionLog=" + sendSessionLog + "\n");
		returnString.append(", isInitialized=" + isInitialized + "\n");
		returnString.append(", nelo2Enable=" + nelo2Enable + "\n");
		returnString.append(", debug=" + debug + "\n");
		returnString.append(", enableLogcatMain=" + enableLogcatMain + "\n");
		returnString.append(", enableLogcatRadio=" + enableLogcatRadio + "\n");
		returnString.append(", enableLogcatEvents=" + enableLogcatEvents + "\n");


		returnString.append(", sendInitLog=" + sendInitLog + "\n");
		returnString.append(", logLevelFilter=" + logLevelFilter + "\n");
		returnString.append(", neloSendMode=" + neloSendMode + "\n");
		returnString.append(", crashReportMode=" + crashReportMode + "\n");
		returnString.append(", NELO_FILE_QUEUE_MAX_SIZE=" + NELO_FILE_QUEUE_MAX_SIZE + "\n");
		if (transport != null) {
			returnString.append(", logType=" + transport.getLogType() + "\n");
			returnString.append(", logSource=" + transport.getLogSource() + "\n");
			returnString.append(", userId=" + transport.getUserID() + "\n");
		}
		returnString.append("}");
		return returnString.toString();
	}
}
