/*
 * A checked exception that carries only a message; the two-argument form joins title and message
 * with no separator, so "[Tape]" and "fail" become "[Tape]fail".
 */
package com.navercorp.nelo2.android.exception;

/**
 * Raised by the reporter for invalid settings, missing data and file queue failures.
 */
public class Nelo2Exception extends Exception {

    public Nelo2Exception(String message) {
        super(message);
    }

    public Nelo2Exception(String title, String message) {
        super(title + message);
    }
}
