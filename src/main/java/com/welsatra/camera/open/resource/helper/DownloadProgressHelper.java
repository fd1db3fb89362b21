/*
 * Sizes a progress bar view's width in proportion to a download percentage, either against the
 * measured width of a parent view or against a fixed dimension resource, in both cases less
 * padding on both sides.
 */
package com.welsatra.camera.open.resource.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;

public class DownloadProgressHelper {
    public DownloadProgressHelper() {}

    /**
     * Smallest bar width, so any positive progress stays visible.
     */
    private static final int PROGRESS_MIN_WIDTH = 18;
    /**
     * Progress is read as a percentage out of this maximum.
     */
    private static final int PROGRESS_MAX_NUM = 100;

    public static void updateProgressUI(Activity activity, int downloadProgress, View parentView, View childView) {
        if (activity.isFinishing()) {
            // activity was finished, so that there's no need to redraw download progress.
            return;
        }
        // Zero or negative progress leaves the bar width untouched.
        if ((downloadProgress > 0) == false) {
            return;
        }

        int parentWidth = parentView.getWidth();
        int progressPadding = activity.getResources().getDimensionPixelSize(R.dimen.section_download_progress_padding) * 2;
        int progressWidth = parentWidth - progressPadding;
        // With no width left after padding, the bar is not resized.
        if (progressWidth == 0) {
            return;
        }
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        // Example: progressWidth 200 and progress 50 give 100; progress 5 gives 10, raised to 18;
        // progress 150 gives 300, capped at 200.
        params.width = Math.min(progressWidth, Math.max(PROGRESS_MIN_WIDTH, (progressWidth * downloadProgress) / PROGRESS_MAX_NUM));
        childView.setLayoutParams(params);
    }

    public static void updateProgressUI(Activity activity, int downloadProgress, View progressBar) {
        // Unlike the other overload, a null activity is tolerated here.
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            // activity was finished, so that there's no need to redraw download progress.
            return;
        }
        if ((downloadProgress > 0) == false) {
            return;
        }
        // Uses the fixed edit_progress_width dimension instead of measuring a parent view.
        int progressTotalWidth = activity.getResources().getDimensionPixelSize(R.dimen.edit_progress_width);
        int progressPadding = activity.getResources().getDimensionPixelSize(R.dimen.section_download_progress_padding) * 2;
        int progressWidth = progressTotalWidth - progressPadding;
        ViewGroup.LayoutParams params = progressBar.getLayoutParams();
        params.width = Math.min(progressWidth, Math.max(PROGRESS_MIN_WIDTH, (progressWidth * downloadProgress) / PROGRESS_MAX_NUM));
        progressBar.setLayoutParams(params);
    }
}
