package com.welsatra.common.android.utils.widget;

/**
 * 지정한 orientation 으로 회전 가능한 view 용 인터페이스
 * 
 */
public interface Rotatable {
	/**
	 * Orientation is in the degree units used by RotatableHelper.
	 */
	public void setOrientation(int orientation, boolean animation);
}
