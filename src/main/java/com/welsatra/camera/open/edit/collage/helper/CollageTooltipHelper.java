/*
 * Shows the add-photo tooltip over the collage while no photo paths are chosen, after a 500 ms
 * delay. checkCollageLayoutTooltip hides all tooltips and posts checkTooltip on the layout view.
 * checkTooltip picks a frame view near the layout's centre and passes a window-coordinate point to
 * TooltipCtrl. foundView is shared state: checkRect overwrites it on every call, and checkTooltip
 * reads it between calls.
 */
package com.welsatra.camera.open.edit.collage.helper;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipType;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.CollagePathListCtrl;
import com.welsatra.camera.open.edit.collage.widget.CollageFrameView;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;

import jp.naver.android.commons.lang.LogObject;

/**
 * tooltip
 *
 */
public class CollageTooltipHelper {

    protected static final LogObject LOG = CollageCtrlImpl.LOG;
    /**
     * Side, in pixels, of the test square centred in a view to decide whether that spot lies
     * inside a single frame.
     */
    final static int BASE_SQUARE_SIDE_LENGTH = 100;
    final static int TOOLTIP_DELAY = 500;
    View foundView;

    private final CollageLayoutView collageLayoutView;
    private final TooltipCtrl tooltipCtrl;
    private final CollagePathListCtrl pathListController;

    public CollageTooltipHelper(CollageLayoutView photoLayoutView, TooltipCtrl tooltipCtrl,
            CollagePathListCtrl pathListController) {
        this.collageLayoutView = photoLayoutView;
        this.tooltipCtrl = tooltipCtrl;
        this.pathListController = pathListController;
    }

    private void checkTooltip() {
        int viewWidth = collageLayoutView.getWidth();
        int viewHeight = collageLayoutView.getHeight();
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);
        // Insetting by half the spare size leaves a BASE_SQUARE_SIDE_LENGTH square at the centre.
        // For a 300×200 view the insets are 100 and 50, giving (100,50)-(200,150). A view narrower
        // than 100 gives a negative inset, which grows the rect instead.
        int deltX = (viewWidth - BASE_SQUARE_SIDE_LENGTH) / 2;
        int deltY = (viewHeight - BASE_SQUARE_SIDE_LENGTH) / 2;
        rect.inset(deltX, deltY);
        // If the centre square does not lie inside one frame, fall back to the first non-null
        // frame view.
        if (!checkRect(rect)) {
            foundView = collageLayoutView.getNonNullFirstFrameView();
        }
        if (foundView == null) {
            return;
        }
        viewWidth = foundView.getWidth();
        viewHeight = foundView.getHeight();
        // The same centred-square test, now built around foundView from its left and top.
        rect.set(foundView.getLeft(), foundView.getTop(), foundView.getLeft() + viewWidth, foundView.getTop()
                + viewHeight);
        deltX = (viewWidth - BASE_SQUARE_SIDE_LENGTH) / 2;
        deltY = (viewHeight - BASE_SQUARE_SIDE_LENGTH) / 2;
        rect.inset(deltX, deltY);
        int[] location = new int[2];
        foundView.getLocationInWindow(location);

        // Moves the location from the view's top-left corner to its centre.
        location[0] += foundView.getWidth() / 2;
        location[1] += foundView.getHeight() / 2;
        // tooltip graphic center
        if (foundView != collageLayoutView) {
            // When the square around the frame centre spans more than one frame, the point moves
            // 50 px left. This checkRect call also reassigns foundView, which is not read
            // afterwards.
            if (!checkRect(rect)) {
                location[0] -= BASE_SQUARE_SIDE_LENGTH / 2;
            }
        }

        Point point = new Point(location[0], location[1]);
        tooltipCtrl.checkTooltip(TooltipType.TOOLTIP_COLLAGE_ADD_PHOTO, point);
    }

    public void checkCollageLayoutTooltip() {
        if (!pathListController.isPathListEmpty()) {
            return;
        }
        tooltipCtrl.hideAll();
        // The path list is checked again when the delayed task runs, since photos may be added
        // during the delay.
        collageLayoutView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!pathListController.isPathListEmpty()) {
                            return;
                        }
                        checkTooltip();
                    }
                }, TOOLTIP_DELAY);
    }

    // checks whether all four corners of the rect lie in the same frame view
    private boolean checkRect(Rect rect) {
        // Sets foundView to the frame at the top-left corner even when the check then fails;
        // checkTooltip reads that value.
        foundView = collageLayoutView.findChildFrameView(rect.left, rect.top);
        if (foundView == null) {
            return false;
        }
        CollageFrameView rightTopFrameView = collageLayoutView.findChildFrameView(rect.right, rect.top);
        if (foundView != rightTopFrameView) {
            return false;
        }
        CollageFrameView leftBottomFrameView = collageLayoutView.findChildFrameView(rect.left, rect.bottom);
        if (foundView != leftBottomFrameView) {
            return false;
        }
        CollageFrameView rightBottomFrameView = collageLayoutView.findChildFrameView(rect.right, rect.bottom);
        if (foundView != rightBottomFrameView) {
            return false;
        }
        return true;

    }
}
