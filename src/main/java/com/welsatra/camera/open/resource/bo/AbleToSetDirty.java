package com.welsatra.camera.open.resource.bo;

/**
 * Settable dirty state and pop set id
 *
 */
public interface AbleToSetDirty {

	/**
	 * Returns the dirty state and clears it.
	 */
	public boolean getAndClearDirty();

	/**
	 * Marks the given id as dirty.
	 */
	public void setDirty(long detail);

	/**
	 * collect dirty id
	 */
	public long popDirtyId();
}
