/*
 * Generic response wrapper holding a server error and a typed result. isEmpty treats a null result
 * as empty, delegates to results that implement EmptyCheckable, and otherwise reports non-empty.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;
import com.welsatra.common.android.utils.model.BaseModel;

public class ResultContainer<T>
extends BaseModel {
	public ServerError error;
	public T result;

	public boolean isEmpty() {
		if (result == null) {
			return true;
		} else if (result instanceof EmptyCheckable) {
			return ((EmptyCheckable) result).isEmpty();
		} else {
			return false;
		}
	}
}
