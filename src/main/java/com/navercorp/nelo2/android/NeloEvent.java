/*
 * One log record: header values, a message body, a send time and a map of extra key/value fields,
 * tagged with the owning instance name. It is Serializable because FileHandler stores events on
 * disk through Java serialization. Getters fill in defaults for unset header values and the send
 * time, while toString shows the raw stored values.
 */
package com.navercorp.nelo2.android;

import android.text.TextUtils;

import com.navercorp.nelo2.android.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Nelo Event class
 *
 */

public class NeloEvent implements Serializable {

    private String host = null;
    private String projectName = null;
    private String projectVersion = null;
    private String logType = null;
    private String logSource = null;

    private String body = null;

    /**
     * -1 marks an unset time; getSendTime replaces it on first read.
     */
    private long sendTime = -1;

    private HashMap<String, String> fields = null;

    private byte[] ndkDump = null;

    /**
     * Stays "NELO_Default" unless set; FileHandler matches pending events to a file by this name,
     * ignoring case.
     */
    private String instanceName = "NELO_Default";

    public NeloEvent() {
        fields = new HashMap<String, String>();
    }

    /**
     * A null host reads as "localhost"; logType, logSource and body follow the same pattern with
     * their own defaults.
     */
    public String getHost() {
        return StringUtils.defaultIsNull(host, "localhost");
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String appName) {
        this.projectName = appName;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String appVersion) {
        this.projectVersion = appVersion;
    }

    public String getLogType() {
        return StringUtils.defaultIsNull(logType, "nelo2-android");
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLogSource() {
        return StringUtils.defaultIsNull(logSource, "nelo2-android");
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public String getBody() {
        return StringUtils.defaultIsNull(body, "Nelo Log");
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * The first call with a negative time stamps the current clock and keeps it, so later calls
     * and a later serialization see that same value.
     */
    public long getSendTime() {

        if (sendTime < 0) {
            sendTime = System.currentTimeMillis();
        }

        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }


    /**
     * Recreates the map if null and returns the event's own map, so the caller's changes go into
     * the event.
     */
    public HashMap<String, String> getFields() {

        if (fields == null) {
            fields = new HashMap<String, String>();
        }

        return fields;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * NELO system Message를 설정한다.
     *
     * @param key
     *            설정할 message의 key
     * @param value
     *            설정할 message의 value
     */
    public void putSystemMessage(String key, String value) {
        if (fields == null) {
            fields = new HashMap<String, String>();
        }

        // Stored only when both key and value are non-empty; either put method overwrites an
        // existing key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            fields.put(key, value);
        }
    }

    public void putCustomMessage(String key, String value) {

        if (fields == null) {
            fields = new HashMap<String, String>();
        }

        if (TextUtils.isEmpty(key)) {
            return;
        } else {

            // Example: ("tag", "") stores "tag" with "-", while ("", "x") is ignored.
            if (TextUtils.isEmpty(value)) {
                value = "-";
            }
            fields.put(key, value);

        }

    }

    public byte[] getNdkDump() {
        return ndkDump;
    }

    /**
     * Assumes fields is non-null; each entry becomes one tab-indented line.
     */
    private String printFields() {
        StringBuffer printMessage = new StringBuffer();
        printMessage.append("\n");
        Iterator<String> keys = fields.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = fields.get(key);
            printMessage.append("\t");
            printMessage.append("[ Key : " + key + " / Value : " + value);
            printMessage.append(" ]\n");
        }

        printMessage.append("\n");

        return printMessage.toString();
    }

    @Override
    public String toString() {
        return "NeloEvent{" + "\n\thost='" + host + '\''
                + ",\n\tprojectName='" + projectName + '\''
                + ",\n\tprojectVersion='" + projectVersion + '\''
                + ",\n\tlogType='" + logType + '\''
                + ",\n\tlogSource='" + logSource + '\''
                + ",\n\tbody='" + body + '\''
                + ",\n\tsendTime=" + sendTime
                + ",\n\tfields=" + printFields()
                + '}';
    }
}
