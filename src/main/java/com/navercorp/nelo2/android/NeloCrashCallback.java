package com.navercorp.nelo2.android;

/**
 * The return value of beforeSendNeloCrash decides whether the crash is sent.
 */
public interface NeloCrashCallback {

    /**
     *
     * @param throwable the crash cause
     * @return can send or not
     */
    public boolean beforeSendNeloCrash(Throwable throwable);

    public void finishSendNeloCrash();

    /**
     * These are per-instance counterparts of the callbacks above, keyed by instance name.
     */
    public boolean beforeInstanceSendNeloCrash(String instanceName);

    public void finishInstanceSendNeloCrash(String instanceName);

}
