/*
 * Lets a container report whether it holds anything to show.
 */
package com.welsatra.camera.open.resource.model.attribute;

public interface EmptyCheckable {
    public boolean isEmpty();
}
