/*
 * Keeps one shared collage selection as two media sets, a main selection and a preview selection,
 * held by a singleton that is created on first access. Callers add and remove items in each set
 * one at a time, count main items per folder bucket, or merge both sets into a new set. save and
 * restore move both sets through a Bundle under the two KEY constants.
 */
package com.welsatra.camera.open.gallery.model;

import android.os.Bundle;

import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;

public class CollageGalleryModel {

	private static CollageGalleryModel INSTANCE = null;

	public static CollageGalleryModel getInstance() {
		if (INSTANCE == null)
			INSTANCE = new CollageGalleryModel();

		return INSTANCE;
	}
	
	private CollageGalleryModel() {

	}
	
	public static final String KEY_MEDIASET = "collage.const.mediaSet";
	public static final String KEY_PREVIEW_MEDIASET = "collage.const.previewMediaSet";

	private MediaSet mediaSet = new MediaSet();
	private MediaSet previewMediaSet = new MediaSet();

	public void clear() {
		mediaSet.clear();
		previewMediaSet.clear();
	}
	
	public MediaSet getAllMediaSet() {
		MediaSet mediaSet = new MediaSet();
		// Preview items are added before main items, so they come first in the merged set.
		mediaSet.addAllItem(previewMediaSet.getItems());
		mediaSet.addAllItem(this.mediaSet.getItems());
		return mediaSet;
	}
	
	/**
	 * Counts only the main selection; items added through addToPrev are not included.
	 */
	public int getSelectedItemCountForFolder(long bucketId) {
		int count = 0;
		for (MediaItem item : mediaSet.getItems()) {
			if (item.mBucketId == bucketId) {
				count++;
			}
		}

		return count;
	}

	public int getCurrentCount() {
		return mediaSet.size();
	}

	/**
	 * Unlike getCurrentCount this includes preview items: with 3 main and 2 preview items it
	 * returns 5.
	 */
	public int selectedCount() {
		return mediaSet.size() + previewMediaSet.size();
	}

	public void addItem(MediaItem item) {
		mediaSet.addItem(item);
	}
	
	public void removeItem(MediaItem item) {
		mediaSet.removeItem(item);
	}
	
	public void addToPrev(MediaItem item) {
		previewMediaSet.addItem(item);
	}
	
	public void removeFromPrev(MediaItem item) {
		previewMediaSet.removeItem(item);
	}

	public boolean lookupContainsItem(MediaItem item) {
		return mediaSet.lookupContainsItem(item);
	}
	
	public void save(Bundle outState) {
		outState.putParcelable(KEY_MEDIASET, mediaSet);
		outState.putParcelable(KEY_PREVIEW_MEDIASET, previewMediaSet);
	}

	/**
	 * Both references are replaced outright; a Bundle missing either key yields null here, so pass
	 * only a Bundle that save filled.
	 */
	public void restore(Bundle savedInstanceState) {
		mediaSet = savedInstanceState.getParcelable(KEY_MEDIASET);
		previewMediaSet = savedInstanceState.getParcelable(KEY_PREVIEW_MEDIASET);
	}
}
