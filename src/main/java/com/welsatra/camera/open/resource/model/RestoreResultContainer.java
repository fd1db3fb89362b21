/*
 * Result container whose typed result is a RestoreContainer.
 */
package com.welsatra.camera.open.resource.model;

public class RestoreResultContainer
extends ResultContainer<RestoreContainer> {
	
}
