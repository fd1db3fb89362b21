package com.welsatra.common.android.utils.attribute;

import android.os.Bundle;

/**
 * Adds Bundle-based restore to the inherited save callback, so that state can be saved and
 * restored.
 */
public interface StateRestorable extends AbleToSaveState {
	
	public void onRestoreState(Bundle bundle);
	
}
