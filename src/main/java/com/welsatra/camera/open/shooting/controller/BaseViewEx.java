/*
 * Base for shooting-screen views. It caches TakeCtrl's view finder and view model, registers on
 * both buses, then calls the subclass's onCreate. Because onCreate runs from this constructor, it
 * runs before subclass field initializers and constructor bodies.
 */
package com.welsatra.camera.open.shooting.controller;

import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.common.android.utils.attribute.LifeTimeAware;

public abstract class BaseViewEx implements LifeTimeAware {
    protected boolean ready;
    /**
     * Set by onDestroy. Bus unregistration happens separately, in onDestroyView.
     */
    protected boolean destroyed;
    protected final ViewModel vm;
    protected final ViewFindableById vf;
    protected final TakeCtrl tc;

    public BaseViewEx(TakeCtrl tc) {
        this.tc = tc;
        this.vf = tc.vf;
        this.vm = tc.vm;
        tc.gBus.register(this);
        tc.bus.register(this);
        onCreate();
    }

    protected abstract void onCreate();

    public void onReady() {
        this.ready = true;
    }

    public void onDestroyView() {
        tc.gBus.unregister(this);
        tc.bus.unregister(this);
    }

    public void onDestroy() {
        destroyed = true;
    }
}
