/*
 * Callback contract for writing an object's state into a Bundle.
 */
package com.welsatra.common.android.utils.attribute;

import android.os.Bundle;

public interface AbleToSaveState {
	
	public void onSaveState(Bundle bundle);

}
