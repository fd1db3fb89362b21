package com.welsatra.common.android.billing;

import com.welsatra.common.android.billing.control.BillingManagerPlugin;

/**
 * The payment gateway of a purchase. Its name is the pg code sent to the billing server. A
 * gateway's plugin is set once by the plugin itself (see BillingManagerGooglePlugin.create); a
 * gateway without one has no plugin and BillingManager falls back to DEFAULT's.
 */
public enum PG {
    DEFAULT,
    GOOGLE;

    private BillingManagerPlugin plugin;

    public BillingManagerPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(BillingManagerPlugin plugin) {
        this.plugin = plugin;
    }
}
