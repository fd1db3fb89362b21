/*
 * Outcome of a download as passed to finish callbacks.
 */
package com.welsatra.camera.open.resource.service;

public enum ResultType {
    SUCCESS, FAILED, CANCELLED
}
