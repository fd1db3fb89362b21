/*
 * Lets an exception supply an Android string resource id describing its error.
 */
package com.welsatra.camera.open.resource.exception;

public interface AbleToGetErrorResId {
    int getErrorResId();
}
