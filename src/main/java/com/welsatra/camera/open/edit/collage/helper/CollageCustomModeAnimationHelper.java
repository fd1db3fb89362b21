/*
 * Switches the collage layout view between normal and custom layout mode. It measures the layout
 * rect for the current and new container sizes, resizes the view through its layout params,
 * updates the overlay button, and then posts a runnable. That runnable hands the new rect and mode
 * to the container, the layout model and the button UI, and requests a collage layout. On entering
 * custom mode it also schedules a tooltip check at the view's centre. The tooltipCheckRunnable
 * field is shared across calls, so each call first cancels a check that is still pending.
 */
package com.welsatra.camera.open.edit.collage.helper;

import android.graphics.Point;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.tooltip.TooltipType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutRatioType;
import com.welsatra.camera.open.edit.collage.view.CollageOverlayButtonUI;
import com.welsatra.camera.open.edit.collage.widget.CollageContainerViewForCustomMode;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CollageCustomModeAnimationHelper {

    public static final LogObject LOG = new LogObject("collage");

	static final int TOOLTIP_DELAY = 300;

    /**
     * Pending tooltip check from the last switch into custom mode; kept so the next call can
     * remove it from the view's queue before it runs.
     */
    Runnable tooltipCheckRunnable;

	/**
	 * 레이아웃 커스텀모드 변경 애니메이션 동작.
	 */
	public void runChangedCustomModeAnimation(
			final CollageLayoutView collageLayoutView,
			final Rect currentContainerSize, final Rect newContainerSize,
			final CollageContainerViewForCustomMode layoutContainerView,
			boolean newCustomMode, CollageLayoutRatioType collageRatioType,
			CollageLayoutModel currentLayoutModel,
			CollageOverlayButtonUI overlayButtonUI,
			final TooltipCtrl tooltipCtrl) {
		
		final Rect collageCurrentRect = collageLayoutView.getLayoutRect(collageRatioType,
				currentContainerSize);
        final Rect collageNewSize = collageLayoutView.getLayoutRect(collageRatioType,
                newContainerSize);

		// Ratio of new to current layout width, used to rescale frame views; e.g. a layout going
		// from 600 px to 450 px wide gives 0.75.
		final float frameViewScale = (float) collageNewSize.width()
				/ (float) collageCurrentRect.width();
        final boolean customMode = new Boolean(newCustomMode);

        if(AppConfig.isDebug()) LOG.debug("runChangedCustomModeAnimation newCustomMode : "+ newCustomMode);
		
		// When leaving custom mode, the container is switched with the current rect and the frame
		// scale is applied before the view is resized. The posted runnable later sets the
		// container again with the new rect.
		if (!newCustomMode) {
			layoutContainerView.setCustomMode(customMode, collageCurrentRect);
			collageLayoutView.updateFrameViewScale(frameViewScale);
		}

        // 툴팁 띄우기 체크런어블 삭제
        if(tooltipCheckRunnable != null) {
            // Cancels a tooltip check posted by an earlier call that has not yet fired within its
            // 300 ms delay.
            collageLayoutView.removeCallbacks(tooltipCheckRunnable);
        }

        //레이아웃 커스텀모드버튼 UI 업데이트
        overlayButtonUI.updateCustomModeUI(false, customMode);

		// The cast requires the view's parent to give it FrameLayout params; the margins place the
		// view at the new rect's top-left corner.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) collageLayoutView
				.getLayoutParams();
        param.leftMargin = collageNewSize.left;
        param.topMargin = collageNewSize.top;
        param.width = collageNewSize.width();
        param.height = collageNewSize.height();
		collageLayoutView.setLayoutParams(param);

        // 커스텀모드일 경우 툴팁처리
        if (customMode) {
			collageLayoutView.updateFrameViewScale(frameViewScale);

            tooltipCheckRunnable = new Runnable() {

                @Override
                public void run() {
                    int[] viewCenterPointArray = new int[2];
                    collageLayoutView.getLocationInWindow(viewCenterPointArray);
                    // The centre is the view's window position plus half its size. It is read when
                    // the delayed runnable runs, after the view has been laid out with its new
                    // params.
                    Point viewCenterPoint = new Point(viewCenterPointArray[0] + collageLayoutView.getWidth() / 2, viewCenterPointArray[1] + collageLayoutView.getHeight() / 2);
                    tooltipCtrl.checkTooltip(TooltipType.TOOLTIP_COLLAGE_CUSTOM_LAYOUT, viewCenterPoint);
                }
            };
            collageLayoutView.postDelayed(tooltipCheckRunnable, TOOLTIP_DELAY);
        }

        // post로 레이아웃 컨테이너뷰의 커스텀모드를 설정하고
        // frameview 업데이트 하도록 처리
        collageLayoutView.post(new Runnable() {

            @Override
            public void run() {
                // This runs from the view's message queue after this method returns, so the
                // container, the model and the button UI get the new mode together with the new
                // rect in both directions.
                layoutContainerView.setCustomMode(
                        customMode,
                        collageNewSize);
                currentLayoutModel.setCustomMode(
                        customMode);
                overlayButtonUI.updateCustomModeUI();

                collageLayoutView.requestCollageLayout();
            }
        });
	}
}
