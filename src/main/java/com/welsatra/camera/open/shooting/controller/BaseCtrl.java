/*
 * Base for shooting-screen controllers. It registers each instance on TakeCtrl's two event buses
 * when constructed and unregisters in onDestroyView. onDestroy unsubscribes every Rx subscription
 * subclasses added and empties the list.
 */
package com.welsatra.camera.open.shooting.controller;

import com.welsatra.common.android.utils.attribute.LifeTimeAware;

import java.util.ArrayList;

import rx.Subscription;

public class BaseCtrl implements LifeTimeAware {
    protected final TakeCtrl tc;
    /**
     * Subclasses add subscriptions here so onDestroy releases them in one pass.
     */
    protected ArrayList<Subscription> subscriptions = new ArrayList<Subscription>();
    protected boolean ready;

    public BaseCtrl(TakeCtrl tc) {
        this.tc = tc;
        tc.gBus.register(this);
        tc.bus.register(this);
    }

    public void onReady() {
        this.ready = true;
    }

    public void onDestroyView() {
        tc.gBus.unregister(this);
        tc.bus.unregister(this);
    }

    public void onDestroy() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        subscriptions.clear();
    }
}
