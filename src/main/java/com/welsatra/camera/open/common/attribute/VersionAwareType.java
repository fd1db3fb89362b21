/*
 * Pairs a type id with a version code for each implementing type.
 */
package com.welsatra.camera.open.common.attribute;

public interface VersionAwareType {

	int getVersionCode();

	int getTypeId();

}
