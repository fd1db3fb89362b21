/*
 * Each level carries a severity from 1 for DEBUG to 5 for FATAL, which getSeverity returns for
 * comparisons.
 */
package com.navercorp.nelo2.android;

/**
 * Log levels by rising severity. An event is sent when the filter's severity is at or below the
 * event's own.
 */
public enum Nelo2LogLevel {
    DEBUG(1), INFO(2), WARN(3), ERROR(4), FATAL(5);

    private final int severity;

    Nelo2LogLevel(int severity) {
        this.severity = severity;
    }

    public int getSeverity() {
        return severity;
    }
}
