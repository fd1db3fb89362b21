/*
 * Binds the generic result container to a new mark list payload.
 */
package com.welsatra.camera.open.resource.model;

public class NewmarkResultContainer extends ResultContainer<NewmarkListContainer> {
}
