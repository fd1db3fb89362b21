/*
 * Focus controller contract: lifecycle through init and release, requesting and reporting
 * autofocus, and reading or moving the focus center and its draggable area in global coordinates.
 */
package com.welsatra.camera.open.shooting.controller;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public interface FocusCtrl {

	void init();

	void release();

	Rect getFocusRect();

	void autoFocus(PointF point, boolean manual);

	void onAutoFocus(boolean success, boolean manual);

	void clear();

	void invalidate();

	PointF getGlobalFocusCenter();

	void setGlobalFocusCenter(PointF point);

	RectF getDraggableGlobalFocusRect();

}
