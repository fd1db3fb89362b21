/*
 * Plain holder of one instance's settings, with public mutable fields and no checks. String fields
 * stay null until assigned; toString prints every field except androidContext.
 */
package com.navercorp.nelo2.android;

import android.content.Context;

import java.util.HashMap;

class NeloHandle {

    public String projectName = null;
    public String projectVersion = null;

    public String appDisplayName = null;

    public String reportServer = null;
    public String userId = null;

    public int timeOut = 10 * 1000;
    public String logType = null;
    public String logSource = null;

    /**
     * Null until assigned, not an empty map, so readers must check for null.
     */
    public HashMap<String, String> customMessage = null;

    /**
     * Kept as a field, so the handle holds a reference to this Context for as long as it lives.
     */
    public Context androidContext = null;

    public String sessiodID = null;

    public String neloInstallId=null;

    /**
     * Defaults to ALL, the same as Nelo2Constants.defaultNelo2SendMode.
     */
    public NeloSendMode neloSendMode = NeloSendMode.ALL;

    public NeloHandle() {}

    @Override
    public String toString() {
        return "NeloHandle{" +
                "projectName='" + projectName + '\'' +
                "\n, projectVersion='" + projectVersion + '\'' +
                "\n, appDisplayName='" + appDisplayName + '\'' +
                "\n, reportServer='" + reportServer + '\'' +
                "\n, userId='" + userId + '\'' +
                "\n, sessiodID='" + sessiodID + '\'' +
                "\n, neloInstallId='" + neloInstallId + '\'' +
                "\n, timeOut=" + timeOut +
                "\n, logType='" + logType + '\'' +
                "\n, logSource='" + logSource + '\'' +
                "\n, customMessage=" + customMessage +
                "\n, neloSendMode=" + neloSendMode +
                "\n}";
    }
}
