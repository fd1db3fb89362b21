/*
 * Contract for saving camera-taken and edited photos and reporting where the last saves went. It
 * is state-restorable through StateRestorable.
 */
package com.welsatra.camera.open.common.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.welsatra.camera.open.common.model.SavedImageInfo;
import com.welsatra.camera.open.shooting.controller.SaveRequest;
import com.welsatra.camera.open.shooting.model.ExifInfo;
import com.welsatra.common.android.utils.attribute.StateRestorable;

public interface PhotoBitmapOperator extends StateRestorable {

    /**
     * Saves an edited bitmap asynchronously, reporting progress to the listener. It carries the
     * given EXIF data and a flag for adding a frame.
     */
    void saveEditedAsync (Bitmap returnedBitmap, PhotoSaveEventListener listener,
                                               ExifInfo savedExifInfo, boolean isAddFrame);

    /**
     * Saves a captured image described by the request with the given EXIF data.
     */
    void saveTaken (SaveRequest request, ExifInfo exifInfo);

    SavedImageInfo getLastOriginalSavedImageInfo ();

    Uri getSavedUri ();

    String getInternalPhotoPath ();

    boolean isInternalEditSaved();

    boolean isExternalEditSaved();

    /**
     * Receives the capture Uri supplied by an external app.
     */
    void setImageCaptureUriFromExternalApp (Uri imageCaptureUriFromExternalApp);
}
