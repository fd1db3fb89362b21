/*
 * Expiry queries for time-limited items, plus a seven-day buffer that implementers pass to their
 * expiry check.
 */
package com.welsatra.camera.open.resource.model.attribute;

public interface Expirable {
    public static final int EXPIRE_WARN_AVAILABLE_DAY = 7;

    public boolean isReallyExpired();
    public boolean needToExpire();
    public boolean needToShowExpireWarning();
}
