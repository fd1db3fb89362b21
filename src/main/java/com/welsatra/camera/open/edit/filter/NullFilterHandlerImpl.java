/*
 * A FilterHandler that does nothing: every method ignores its arguments, each object-returning
 * getter returns null, and getQueueSize returns zero. Any code built on it must cope with those
 * nulls.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

public class NullFilterHandlerImpl implements FilterHandler {
    @Override
    public void init(Bitmap bitmap) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void cleanUp(boolean cleanUpResource) {

    }

    @Override
    public void clearQueueAndWaitUntilIdle() {

    }

    @Override
    public FilterTypeHolder getFilterTypeHolder(FilterModel filterModel) {
        // Returns null for every model, ORIGINAL included, so callers get no holder to copy.
        return null;
    }

    @Override
    public HandyFilter getHandyFilter() {
        return null;
    }

    @Override
    public Bitmap getOrigBitmap() {
        return null;
    }

    @Override
    public FilterOasisRenderer getFilterOasisRenderer() {
        return null;
    }

    @Override
    public Fx2Model getFx2Model() {
        return null;
    }

    @Override
    public void setFx2Model(Fx2Model fx2Model) {

    }

    /**
     * Reports an empty queue, which matches reserveFilter enqueuing nothing.
     */
    @Override
    public int getQueueSize() {
        return 0;
    }

    /**
     * This method, the other reserveFilter overload, reset, setOpacity and the adjustBCS overloads
     * all drop the given runnable or callback. A caller waiting on a FilterCallback is therefore
     * never notified.
     */
    @Override
    public void reserveFilter(FilterHandlerImpl.FilterRunnable runnable) {

    }

    @Override
    public void reset(FilterModel filterModel, FilterHandlerImpl.FilterCallback callback) {

    }

    @Override
    public void setOpacity(FilterModel filterModel, int opacity, FilterHandlerImpl.FilterCallback callback) {

    }

    @Override
    public void reserveFilter(FilterModel filterModel, boolean sync, FilterHandlerImpl.FilterCallback callback) {

    }

    @Override
    public void adjustBCS(FilterModel filterModel, int blur, int brightness, int saturation, FilterHandlerImpl.FilterCallback callback) {

    }

    @Override
    public void adjustBCS(FilterModel filterModel, Fx2Model fx2Model) {

    }

    @Override
    public void adjustBCS(FilterModel filterModel, Fx2Model fx2Model, FilterHandlerImpl.FilterCallback callback) {

    }

    @Override
    public void changeBitmap(Bitmap bitmap, FilterModel filterModel) {

    }

    @Override
    public void changeBitmapSync(Bitmap bitmap, FilterTypeHolder filterTypeHolder) {

    }

    /**
     * The stop flag and exit listener are not stored, so an exit listener registered here is never
     * run.
     */
    @Override
    public void setStopReserveFlag(boolean stopReserve) {

    }

    @Override
    public void setExitListener(Runnable exitListener) {

    }

    @Override
    public FilterHandler setUpdateUICallback(Runnable updateUICallback) {
        // Returns null instead of this handler, so a call chained on the result throws
        // NullPointerException.
        return null;
    }
}
