/*
 * Base list adapter that queues items whose new mark should be turned off and later passes that
 * batch to every registered disabler for one NewMarkType. Queue with addDisableNewMark, then flush
 * with disableNewMark.
 */
package com.welsatra.camera.open.common.adapter;

import android.widget.BaseAdapter;

import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.edit.adapter.newmark.NewMarkDisable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class NewMarkAdapter<T> extends BaseAdapter {


	private List<NewMarkDisable<T>> disablerList = new ArrayList<>();
	private Set<T> disableNewMarkSet = new HashSet<>();

	public void addNewMarkDisabler(NewMarkDisable<T> disabler) {
		// Null disablers are ignored, so the loop in disableNewMark never meets one.
		if (disabler != null) {
			disablerList.add(disabler);
		}
	}

	public void addDisableNewMark(T item) {
		disableNewMarkSet.add(item);
	}

	public Set<T> getDisableNewMarkSet() {
		return disableNewMarkSet;
	}

	public void disableNewMark(NewMarkType newMarkType) {
		for (NewMarkDisable<T> newMarkDisabler : disablerList) {
			newMarkDisabler.disable(disableNewMarkSet, newMarkType);
		}
		// The set is cleared only after every disabler has run. A repeated call with nothing
		// queued passes them an empty set.
		disableNewMarkSet.clear();
	}
}
