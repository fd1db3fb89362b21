/*
 * Shows a preview bitmap with a loading spinner while an ImageView loads. When loading ends it
 * hides the spinner and shows either the result or a transparent drawable. The spinner is a
 * sibling view, found by id in the ImageView's parent.
 */
package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.image.ImageLogger;

import jp.naver.android.common.exception.AssertException;

public class OnLoadListenerImpl implements OnLoadListener {

    /**
     * Returns null when the view has no parent or its parent is not a View. In that case
     * showProgress does nothing.
     */
    View getProgressFromImageView(ImageView image) {
        ViewParent parent = image.getParent();
        if (parent == null || !(parent instanceof View)) {
            return null;
        }
        return ((View) parent).findViewById(R.id.image_loading_progress);
    }

    @Override
    public void onLoadCompleted(ImageView imageView, boolean success, Bitmap loadedBitmap) {
        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("onLoadCompleted (%s, %s)", success, loadedBitmap));
        }

        // A null bitmap ends the call before the spinner is hidden. The failure branch below
        // therefore runs only for a non-null bitmap with success false.
        if (loadedBitmap == null) {
            return;
        }

        AssertException.assertNotNull(loadedBitmap);

        if (imageView == null) {
            return;
        }

        showProgress(imageView, false);

        if (!success) {
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            return;
        }

        imageView.setImageBitmap(loadedBitmap);
    }

    protected void showProgress(ImageView locker, boolean show) {
        View progress = getProgressFromImageView(locker);

        if (progress == null) {
            return;
        }
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreLoaded(ImageView locker, Bitmap preLoadBitmap) {
        // A null view is skipped, so neither the preview nor the spinner is shown.
        if (locker == null) {
            return;
        }

        locker.setImageBitmap(preLoadBitmap);
        showProgress(locker, true);
    }
}
