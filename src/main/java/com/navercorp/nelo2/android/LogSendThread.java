/*
 * Runs an endless sender loop that takes events from the LogQueue and hands each to the Transport
 * registered for its instance name. When the queue is empty it sleeps one second and checks again
 * instead of blocking in get. Exceptions from lookup or sending are caught, so they do not end the
 * loop.
 */
package com.navercorp.nelo2.android;

import android.os.SystemClock;

import com.navercorp.nelo2.android.util.LogUtil;

class LogSendThread extends Thread {

    private LogQueue logQueue = null;
    private boolean debug = false;

    public LogSendThread(LogQueue queue) {
        this.logQueue = queue;
    }

    public void setDebug(boolean bool) {
        this.debug = bool;
    }

    public void run() {
        while (true) {
            try {
                NeloEvent log = null;
                if (logQueue.size() > 0) {
                    log = logQueue.get();
                } else {
                    SystemClock.sleep(1000);
                }

                if (log != null) {

                    try {
                        LogUtil.printDebugLog(debug,"[NELO2]","[LogSendThread] run : send nelo log");
                        Transport transport = NeloLog.getTransport(log.getInstanceName());
                        // An event whose instance has no transport is discarded.
                        if (transport != null) {
                            transport.sendNeloEvent(log);
                        }
                    } catch (Exception e) {
                        // a failed send drops the event
                    }
                } // end if - log != null
            } catch (Exception e) {
                // keep the sender loop alive
            }
        } // end while - true


    } // end run - method

} // end LogSendThread - class
