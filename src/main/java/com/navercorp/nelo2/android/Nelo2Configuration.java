/*
 * Holds configuration for a NELO instance, with an optional NeloConf annotation as a fallback
 * source. Only the dialog resource IDs have accessors; each resolves a stored positive ID first,
 * then the annotation's value, then a built-in default.
 */
package com.navercorp.nelo2.android;

import com.navercorp.nelo2.annotation.NeloConf;

public class Nelo2Configuration {

    /**
     * Android Library Config
     */
    private int resDialogIcon = 0;
    private int resDialogTitle = 0;
    private int resDialogText = 0;
    /**
     * NELO Config
     */
    private String collectorUrl = null;
    private String projectName = null;
    private String projectVersion = null;
    private String logType = null;
    private String logSource = null;
    private CrashReportMode mode = null;
    private NeloSendMode sendMode = null;

    private Boolean enableSendLogCatMain;
    private Boolean enableSendLogCatRadio;
    private Boolean enableSendLogCatEvents;
    private Boolean debug;
    private NeloSessionMode sendInitLog;
    private Nelo2LogLevel logLevel;


    /**
     * May be null; the accessors then go straight to their defaults.
     */
    private NeloConf neloConf;

    public Nelo2Configuration(NeloConf neloConf) {
        this.neloConf = neloConf;
    }

    /**
     * Example: with resDialogIcon 0 and no annotation the result is the platform alert icon; any
     * positive stored ID wins over the annotation, while zero or a negative value counts as unset.
     */
    int resDialogIcon() {
        if (resDialogIcon > 0)
            return resDialogIcon;
        if (neloConf != null)
            return neloConf.resDialogIcon();
        return android.R.drawable.ic_dialog_alert;
    }

    /**
     * Unlike the icon, the default here is 0, meaning no resource, and an annotation value is
     * returned as is, even 0.
     */
    int resDialogText() {
        if (resDialogText > 0)
            return resDialogText;
        if (neloConf != null)
            return neloConf.resDialogText();
        return 0;
    }

    int resDialogTitle() {
        if (resDialogTitle > 0)
            return resDialogTitle;
        if (neloConf != null)
            return neloConf.resDialogTitle();
        return 0;
    }

    /**
     * Prints the raw fields, so unset entries show as null or 0 rather than what the accessors
     * resolve.
     */
    @Override
    public String toString() {
        return "Nelo2Configuration{" +
                "resDialogIcon=" + resDialogIcon +
                ", resDialogTitle=" + resDialogTitle +
                ", resDialogText=" + resDialogText +
                ", neloConf=" + neloConf +
                ", collectorUrl='" + collectorUrl + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectVersion='" + projectVersion + '\'' +
                ", logType='" + logType + '\'' +
                ", logSource='" + logSource + '\'' +
                ", mode=" + mode +
                ", sendMode=" + sendMode +
                ", enableSendLogCatMain=" + enableSendLogCatMain +
                ", enableSendLogCatRadio=" + enableSendLogCatRadio +
                ", enableSendLogCatEvents=" + enableSendLogCatEvents +
                ", debug=" + debug +
                ", sendInitLog=" + sendInitLog +
                ", logLevel=" + logLevel +
                '}';
    }
}
