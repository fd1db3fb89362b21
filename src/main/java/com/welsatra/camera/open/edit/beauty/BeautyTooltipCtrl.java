/*
 * Chooses and shows the beauty screen's popups: a one-time smart guide dialog, tooltips, a
 * progress tooltip and a warning dialog. Each dialog is created on first use and then reused. A
 * static flag, set when a warning is shown and cleared by BeautyPopupDialogHelper's dismiss
 * runnable, blocks tooltips while it is set. checkSmartPopup reads a preference to decide between
 * the guide and a plain tooltip.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.BeautyTooltipPreferenceAsyncImpl;

public class BeautyTooltipCtrl {
    private BeautyTooltipPopupDialog tooltipPopupDialog;
    private BeautyWarningPopupDialog warningPopupDialog;
    private BeautySmartPopupDialog smartPopupDialog;
    private Context context;
    private BeautyCtrl beautyCtrl;
    /**
     * Static, so its value is shared by every instance of this class.
     */
    private static boolean isPopupShowing;
    /**
     * Two calls to showTooltipForOriginalPhotoView less than this many milliseconds apart count as
     * a quick repeat.
     */
    private static final int MAX_CALL_INTERVAL = 500;
    /**
     * Upper limit on tooltips shown by showTooltipForOriginalPhotoView for each instance.
     */
    private static final int MAX_SHOWN_COUNT = 3;

    public BeautyTooltipCtrl(Context context, BeautyCtrl beautyCtrl) {
        this.context = context;
        this.beautyCtrl = beautyCtrl;
    }

    public void checkSmartPopup(BeautyTooltipType tooltipType, View pivotView) {
        // The guide is shown once per tooltipId; a type with no drawable, or one already seen,
        // falls back to a plain tooltip.
        boolean isShown = BeautyTooltipPreferenceAsyncImpl.instance().isSmartGuideShown(tooltipType.tooltipId);
        if(tooltipType.drawableId==0 || isShown) {
            showTooltip(tooltipType);
        } else {
            showSmartPopup(tooltipType, pivotView);
        }
    }
    public void showSmartPopup(BeautyTooltipType tooltipType, View pivotView) {
        if(smartPopupDialog==null) {
            smartPopupDialog = new BeautySmartPopupDialog(context, beautyCtrl);
        }
        // Before Honeycomb, a forced tooltip replaces the guide and the guide is not recorded as
        // shown, so checkSmartPopup tries the guide again next time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The guide is marked shown before it is displayed, so it counts as seen even if
            // closed at once.
            BeautyTooltipPreferenceAsyncImpl.instance().setSmartGuideShown(tooltipType.tooltipId, true);
            smartPopupDialog.showSmartGuide(
                    tooltipType.drawableId,
                    tooltipType.titleId,
                    tooltipType.messageId,
                    R.string.button_confirm,
                    pivotView
            );
        } else {
            showTooltip(tooltipType, true, true);
        }
    }

    public void showProgress(BeautyTooltipType progressTooltipType) {
        if(tooltipPopupDialog==null) {
            tooltipPopupDialog = new BeautyTooltipPopupDialog(context);
        }
        // Progress tooltips can be cancelled by back or by touching outside.
        tooltipPopupDialog.setCancelable(true);
        tooltipPopupDialog.setCanceledOnTouchOutside(true);
        tooltipPopupDialog.showAnimationProgress(progressTooltipType);
    }

    public void showTooltip(BeautyTooltipType tooltipType) {
        showTooltip(tooltipType, true, false);
    }

    private void showTooltip(BeautyTooltipType tooltipType, boolean autodismiss, boolean forceShow) {
        if(tooltipPopupDialog==null) {
            tooltipPopupDialog = new BeautyTooltipPopupDialog(context);
        }
        // No tooltip is shown while the static popup flag is set, even when forceShow is true.
        if(!isPopupShowing()) {
            tooltipPopupDialog.showTooltipIfPossible(tooltipType, autodismiss, forceShow);
        }
    }

    public void showWarningPopup(BeautyTooltipType tooltipType) {
        if(warningPopupDialog==null) {
            warningPopupDialog = new BeautyWarningPopupDialog(context);
        }
        // Set before showing, so tooltips are blocked from this moment on.
        setPopupShowing(true);
        warningPopupDialog.showWarningPopup(tooltipType);

    }

    /**
     * Clears the context and BeautyCtrl references; dialogs already created are kept.
     */
    public void onDestory() {
        context = null;
        beautyCtrl = null;
    }

    /**
     * Time of the previous qualifying call and count of tooltips shown, both used only by
     * showTooltipForOriginalPhotoView and kept for each instance.
     */
    long prevCallTime = 0;
    int shownCount = 0;

    public void showTooltipForOriginalPhotoView() {
        BeautyTooltipType beautyGuideOriginalPhotoView = BeautyTooltipType.BEAUTY_GUIDE_ORIGINAL_PHOTO_VIEW;

        int decoImageCount = BeautyTooltipPreferenceAsyncImpl.instance().getDecoImageCount();
        // The rest runs only when the stored deco image count is 1, 3 or 5; otherwise prevCallTime
        // is not updated either.
        if (!(decoImageCount == 1 || decoImageCount == 3 || decoImageCount == 5)) {
            return;
        }

        long callTime = System.currentTimeMillis();
        // The tooltip needs two calls less than 500 ms apart. Calls at 1000 and 1300 ms show it,
        // but calls at 1000 and 1600 ms do not. The first call compares against 0, so it never
        // shows the tooltip.
        if ((callTime - prevCallTime) < MAX_CALL_INTERVAL) {
            if (shownCount < MAX_SHOWN_COUNT) {
                // Not auto-dismissed, and shown at most three times per instance.
                showTooltip(beautyGuideOriginalPhotoView, false, false);
                ++shownCount;
            }
        }
        // Updated on every qualifying call, shown or not, so each call starts a new interval.
        prevCallTime = callTime;
    }

    /**
     * Dismisses each dialog that exists; the smart popup closes through its leave animation.
     */
    public void hideAll() {
        if(warningPopupDialog!=null) {
            warningPopupDialog.dismiss();
        }
        if(smartPopupDialog!=null) {
            smartPopupDialog.dismiss();
        }
        if(tooltipPopupDialog!=null) {
            tooltipPopupDialog.dismiss();
        }
    }

    public static void setPopupShowing(boolean popupShowing) {
        isPopupShowing = popupShowing;
    }

    public static boolean isPopupShowing() {
        return isPopupShowing;
    }
}
