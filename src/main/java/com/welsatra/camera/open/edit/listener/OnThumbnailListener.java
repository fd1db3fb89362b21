/*
 * Notified with the FilterModel whose thumbnail has been completed.
 */
package com.welsatra.camera.open.edit.listener;

import com.welsatra.camera.open.edit.filter.FilterModel;

public interface OnThumbnailListener {
    void onThumbnailCompleted(final FilterModel filter);
}
