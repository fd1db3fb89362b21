/*
 * Contract for recording and checking items by id and type.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.resource.model.Newmark;

public interface EditNewmarkDao {
	void insert(Newmark item);
	boolean exists(Newmark item);
}
