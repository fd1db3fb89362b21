/*
 * Callback taking one value whose call may throw a checked exception.
 */
package com.welsatra.camera.open.common.rx;

import rx.functions.Action;

public interface SafeAction1<T> extends Action {
    void call(T t) throws Exception;
}
