/*
 * Holds two shared Otto event buses as static fields: a MainThreadBus instance and a Bus that
 * applies no thread check to its callers.
 */
package com.welsatra.camera.open.common.util;

import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * save {@link com.squareup.otto.Bus}
 *
 */
public class BusHolder {

    public static Bus gBus = new MainThreadBus();
    public static Bus threadBus = new Bus(ThreadEnforcer.ANY);
}
