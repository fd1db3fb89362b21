/*
 * Single-method callback that receives a success flag and returns a boolean to its caller.
 */
package com.navercorp.nelo2.android;

public interface NeloSendNDKDumpCallback {
    public boolean afterSendNDKDump(boolean success);
}
