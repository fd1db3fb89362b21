/*
 * Exposes clone as a public method so callers can copy implementers; cloning may still throw.
 */
package com.welsatra.camera.open.resource.model.attribute;

public interface AbleToClone extends Cloneable {
    public Object clone() throws CloneNotSupportedException;
}
