/*
 * Runs reads and writes of generic section meta as DatabaseAsyncTask background work on the shared
 * DBContainer. load fills the cached map and then notifies an optional listener, while the two
 * update overloads write the folded flag or the folded item name without a callback. Each task
 * touches BeanContainerImpl.instance() before taking the container.
 */
package com.welsatra.camera.open.common.db;

import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;

import java.util.Map;

import jp.naver.android.common.container.BeanContainerImpl;

public class GenericSectionDBUtil {

	/**
	 * Stays null until a load's background work finishes, and each load replaces it whole.
	 */
	private Map<Long, GenericSectionMeta> genericSectionMeta;

	/**
	 * Returns null if no load has completed yet.
	 */
	public Map<Long, GenericSectionMeta> getMap() {
		return genericSectionMeta;
	}

	public void load(final OnGenericSectionLoadListener listener) {
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				BeanContainerImpl.instance();
				DBContainer db = DBContainer.instance();
				genericSectionMeta = db.genercSectionMetaDao.getMap();
				return true;
			}

			@Override
			protected void onSucceeded() {
				// The listener may be null; the map is already set when onSucceeded runs.
				if (listener != null) {
					listener.onDataLoaded();
				}
			}

		}.execute();
	}

	// set Folded
	public void update(final long sectionId, final boolean folded) {
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				BeanContainerImpl.instance();
				DBContainer db = DBContainer.instance();
				db.genercSectionMetaDao.update(sectionId, folded);
				return true;
			}

			@Override
			protected void onSucceeded() {
			}

		}.execute();
	}

	// set Folded Item
	public void update(final long sectionId, final String foledItemName) {
		new DatabaseAsyncTask() {

			@Override
			protected boolean executeDbWork() {
				BeanContainerImpl.instance();
				DBContainer db = DBContainer.instance();
				db.genercSectionMetaDao.update(sectionId, foledItemName);
				return true;
			}

			@Override
			protected void onSucceeded() {
			}

		}.execute();
	}

	public interface OnGenericSectionLoadListener {
		public void onDataLoaded();
	}
}
