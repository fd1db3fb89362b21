/*
 * Computes where the camera preview surface, its alpha mask, the visible window and the top and
 * bottom control bars sit on screen, and turns the on-screen crop into a crop rectangle in shot
 * pixels. init() finds the views, measures the screen and picks a MenuLayoutType once. Each
 * updateLayout() call then rebuilds the surface rects, bottom bar height and relative crop from
 * the current aspect ratio and preview size, and pushes them into the views' layout params.
 * buildCropRect() reads the rects of the last update, so it is only meaningful after at least one
 * updateLayout().
 */
package com.welsatra.camera.open.shooting.controller;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.ViewFindableById;
import com.welsatra.camera.open.common.helper.AlphaAnimatorHelper;
import com.welsatra.camera.open.edit.filter.FilterListModel;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.welsatra.camera.open.shooting.model.PopupType;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class LayoutComposer {

    public static final int ANI_DURATION = 500;
    public static final int BOTTOM_POPUP_DURATION = 300;
    private static final LogObject LOG = new LogObject("CameraCtrl");

    /**
     * Screen size in pixels, read from the default display in init(); every layout calculation
     * here is based on it.
     */
    public int screenHeight;
    public int screenWidth;
    public MenuLayoutType menuLayoutType;
    /**
     * Height given to the bottom menu, set by buildControlSize() and reused for the popup heights
     * and the zoom and button holder margins.
     */
    public int bottomMenuHeight;

    public int stickerBottomPopupHeight;

    public int filterBottomPopupHeight;

    /**
     * Pixel values are converted from dips once, when the class loads.
     */
    static final int MIN_BOTTOM_MENU_HEIGHT = GraphicUtils.dipsToPixels(93);
    static final int MIN_FILTER_BOTTOM_POPUP_HEIGHT = MIN_BOTTOM_MENU_HEIGHT;
    static final int MIN_STICKER_BOTTOM_POPUP_HEIGHT = GraphicUtils.dipsToPixels(93+10);

    private final Activity owner;
    private final CameraModel model;
    private final TakeCtrl tc;
    private final ViewFindableById vf;

    private View surfaceHolder;
    private View alphaMaskSurface;
    private View sectionRangeContainer;
    private View topLayer;
    public View topMainMenu;
    private View bottomMenu;

    private View globalVisibleSurface;

    private FrameLayout zoomHolder;
    private FrameLayout centerBtnHolder;
    private LinearLayout exposureHolder;

    private int centerControlWidth;
    private int topMenuHeight;

    /**
     * Both rects are replaced with new objects by buildControlSize(), so a caller that kept the
     * Rect from a getter keeps the old values after the next update.
     */
    private Rect globalSurfaceRect = new Rect();
    private Rect globalVisibleSurfaceRect = new Rect();
    /**
     * The crop area of the surface, treated by buildCropRectEx() as coordinates on the surface;
     * rebuilt on each buildLayoutParam().
     */
    RectF relativeCropRect = new RectF();

    public RectF getRelativeCropRect() {
        return relativeCropRect;
    }

    static final float TWO_TO_ONE_RATIO = 1920 / 960;
    /**
     * Height-to-width ratio of a 4:3 preview in portrait, about 1.333, used to test whether a 4:3
     * surface fits between the menus.
     */
    static final float FOUR_TO_THREE_RATIO = 1440f / 1080;

    /**
     * Divides each edge by the surface size; with a 1080 x 1440 surface, a rect with left 540 and
     * top 720 maps to left 0.5 and top 0.5.
     */
    public RectF getNormalizedRelativeRect(RectF toNormalize) {
        return new RectF(toNormalize.left / globalSurfaceRect.width(), toNormalize.top / globalSurfaceRect.height(), toNormalize.right
                / globalSurfaceRect.width(), toNormalize.bottom / globalSurfaceRect.height());
    }

    private Rect buildCropRectEx(final PictureSize shotSize, final AspectRatioType aspectRatioType, final RectF cropRectInLandscape) {
        // A square ratio always takes this branch whatever the crop rect; other ratios take it
        // only for the default rect. A default rect with a ratio other than the two cases below
        // falls through to the scaled path.
        if (FilterOasisParam.DEFAULT_RECT.equals(cropRectInLandscape) || aspectRatioType.isOneToOne()) {
            switch (aspectRatioType) {
                case ONE_TO_ONE: {
                    final int preSizeShortLen = shotSize.height;
                    final int preSizeLongLen = shotSize.width;
                    final Rect cropRect = new Rect();//rect in shot size
                    // The shot is landscape, so width is the long side; a 1440 x 1080 shot with
                    // top 0.125 and right 1.0 gives left 180, top 0, right 1260, bottom 1080, a
                    // square of the short side.
                    cropRect.left = (int) (cropRectInLandscape.top * preSizeLongLen);
                    cropRect.top = preSizeShortLen - (int) (cropRectInLandscape.right * preSizeShortLen);
                    cropRect.right = cropRect.left + preSizeShortLen;
                    cropRect.bottom = cropRect.top + preSizeShortLen;
                    return cropRect;
                }
                case THREE_TO_FOUR: {
                    return new Rect(0, 0, shotSize.width, shotSize.height);
                }

            }
        }

        // The shot is landscape while the surface is portrait, so the shot width is matched
        // against the surface height and the shot height against the surface width.
        final float scaleX = (float) shotSize.width / (float) this.globalSurfaceRect.height();
        final float scaleY = (float) shotSize.height / (float) this.globalSurfaceRect.width();

        RectF shotRect = new RectF();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        // Scales the surface crop into shot space; e.g. surface 720 x 960 and shot 1440 x 1080
        // give scale 1.5 on both axes, so (0, 120, 720, 840) becomes (0, 180, 1080, 1260).
        matrix.mapRect(shotRect, relativeCropRect);

        final Rect result = new Rect();
        // Axes are swapped back to landscape and the far edges are clamped to the shot size; the
        // example above gives left 180, top 0, right 1260, bottom 1080.
        result.left = Math.round(shotRect.top);
        result.top = Math.round(shotRect.left);
        result.right = Math.min(shotSize.width, Math.round(shotRect.bottom));
        result.bottom = Math.min(shotSize.height, Math.round(shotRect.right));
        return result;
    }

    public Rect buildCropRect(final PictureSize shotSize, final AspectRatioType aspectRatioType, final RectF cropRectInLandscape) {
        final Rect crop = buildCropRectEx(shotSize, aspectRatioType, cropRectInLandscape);
        // Logs only in debug builds; the ratio printed is the current mode's effective ratio, not
        // the aspectRatioType argument.
        if (AppConfig.isDebug()) {
            LOG.info(String.format("buildCropRect (ratio = %s, size = %s, cropRectInLandscape = %s, cropSize = %d * %d)",
                    tc.tm.curMode.getEffAspectRatioType(), shotSize, crop.toShortString(), crop.width(), crop.height()));
        }
        return crop;
    }

    public String toDebugString() {
        if (!AppConfig.isDebug()) {
            return toString();
        }
        return String.format(
                "aspectRatio = %s, getGlobalSurfaceRect = %s, screen = (%d * %d) , surface = (%d *%d), \ngetRelativeCropRect = %s, getGlobalVisibleSurfaceRect = %s ",
                tc.tm.curMode.getEffAspectRatioType(), getGlobalSurfaceRect(), screenWidth, screenHeight,
                globalSurfaceRect.width(), globalSurfaceRect.height(), getRelativeCropRect(), getGlobalVisibleSurfaceRect());
    }

    public int getSurfaceWidth() {
        return globalSurfaceRect.width();
    }

    public int getSurfaceHeight() {
        return globalSurfaceRect.height();
    }

    public Rect getGlobalSurfaceRect() {
        return globalSurfaceRect;
    }

    public Rect getGlobalVisibleSurfaceRect() {
        return globalVisibleSurfaceRect;
    }

    /**
     * Only stores references from TakeCtrl; no view is touched until init().
     */
    public LayoutComposer(final TakeCtrl tc) {
        this.tc = tc;
        this.vf = tc.vf;
        this.owner = tc.owner;
        this.model = tc.cm;
    }

    public void init() {

        { // prepare needed views
            final TakeSurface.ViewEx takeSurface = tc.takeSurface;
            this.surfaceHolder = takeSurface.surfaceHolderView;
            this.zoomHolder = (FrameLayout) takeSurface.centerControlLayout.findViewById(R.id.zoom_holder);
            this.centerBtnHolder = (FrameLayout) tc.takeSurface.centerControlLayout.findViewById(R.id.center_btn_holder);
            this.exposureHolder = (LinearLayout) tc.takeSurface.centerControlLayout.findViewById(R.id.exposure_holder);
            this.globalVisibleSurface = vf.findViewById(R.id.global_visible_surface);
            this.sectionRangeContainer = vf.findViewById(R.id.section_range_container);
            this.alphaMaskSurface = tc.takeSurface.alphaMaskSurface;
            this.topLayer = vf.findViewById(R.id.take_top_layer);

            this.topMainMenu = tc.topMainMenu.menu;
            this.bottomMenu = tc.bottomMainMenu.bottomMenu;
        }

        this.topMenuHeight = (int) owner.getResources().getDimension(R.dimen.camera_top_control_bar_height);
        Display display = tc.owner.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();

        // The layout type must exist before buildControlSize(), which reads it to size the surface
        // and the bottom menu.
        buildMenuLayoutType();
        buildControlSize(menuLayoutType);

        // Passing CLOSE as the old state lays the bottom popup out for the current popup without
        // animation; if the current popup is CLOSE too, animateBottom() returns at once.
        animateBottom(PopupType.CLOSE, tc.vm.getPopupType(), false);
    }

    public void updateLayout(final boolean animate, final boolean forFullScreenTransition) {
        // The rects are computed first and then applied to the views.
        buildLayoutParam();
        requestLayoutParam(animate, forFullScreenTransition);
    }

    private void requestLayoutParam(final boolean animate, final boolean forFullScreenTransition) {
        // The alpha mask is shown while the camera is not open, which isCameraOpened() also
        // reports during a full-screen transition.
        AlphaAnimatorHelper.show(alphaMaskSurface, !isCameraOpened(), animate, ANI_DURATION,
                new AccelerateInterpolator());

        updateSurfaceLayoutWithFullScreen(forFullScreenTransition);

        // During a full-screen transition only the surface and mask are resized; the visible
        // window, popups and controls keep their previous layout.
        if (forFullScreenTransition) {
            return;
        }

        requestVisibleSurfaceWindowLayout();
        requestBottomPopupLayout();
        requestControlLayout();
    }

    private void updateSurfaceLayoutWithFullScreen(final boolean forFullScreenTransition) {
        if (!tc.cm.isFullScreenTransition() && !forFullScreenTransition) {
            updateSurfaceLayout();
            updateMaskLayout();
            return;
        }
        // While a transition is running the resize is posted to the surface view's queue, so it
        // runs after the work already queued there.
        surfaceHolder.post(() -> {
            updateSurfaceLayout();
            updateMaskLayout();
        });
    }

    public void requestControlLayout() {
        // The center buttons fill the band between the bottom of the top menu and the bottom menu.
        int btnTop = topMainMenu.getBottom();
        int btnBottom = bottomMenuHeight;
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) centerBtnHolder.getLayoutParams();
        p.setMargins(0, btnTop, 0, btnBottom);
        centerBtnHolder.requestLayout();

        // The zoom control's bottom margin covers whichever is taller, the bottom menu or the
        // strip below the visible surface; with a 1920 screen, visible bottom 1680 and menu height
        // 200 it is 240.
        int zoomHolderBottom = Math.max(bottomMenuHeight, screenHeight - globalVisibleSurfaceRect.bottom);
        int zoomBottom = zoomHolderBottom;
        // Its top starts at the lower of the top menu's bottom and the visible surface's top.
        int zoomTop = Math.max(btnTop, globalVisibleSurfaceRect.top);
        p = (FrameLayout.LayoutParams) zoomHolder.getLayoutParams();
        p.setMargins(0, zoomTop, 0, zoomBottom);
        zoomHolder.requestLayout();
    }

    private void requestVisibleSurfaceWindowLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) globalVisibleSurface.getLayoutParams();
        lp.width = globalVisibleSurfaceRect.width();
        lp.height = globalVisibleSurfaceRect.height();
        lp.setMargins(globalVisibleSurfaceRect.left, globalVisibleSurfaceRect.top, 0, 0);

        // This container is offset only vertically, while the visible surface and top layer also
        // get the left margin.
        FrameLayout.LayoutParams sectionRangeParam = (FrameLayout.LayoutParams) sectionRangeContainer.getLayoutParams();
        sectionRangeParam.width = globalVisibleSurfaceRect.width();
        sectionRangeParam.height = globalVisibleSurfaceRect.height();
        sectionRangeParam.setMargins(0, globalVisibleSurfaceRect.top, 0, 0);

        RelativeLayout.LayoutParams topLayerParam = (RelativeLayout.LayoutParams) topLayer.getLayoutParams();
        topLayerParam.width = globalVisibleSurfaceRect.width();
        topLayerParam.height = globalVisibleSurfaceRect.height();
        topLayerParam.setMargins(globalVisibleSurfaceRect.left, globalVisibleSurfaceRect.top, 0, 0);

        tc.takeSurface.centerControlLayout.getLayoutParams().width = centerControlWidth;

        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) exposureHolder.getLayoutParams();
        // Keeps the exposure control above the area below the full surface, measured as screen
        // height minus surface height.
        p.setMargins(0, 0, 0, screenHeight - globalSurfaceRect.height());
        exposureHolder.requestLayout();
    }

    boolean isCameraOpened() {
        if (tc.cm.isFullScreenTransition()) {
            return false;
        }
        return tc.cm.isCameraOpened();
    }

    /**
     * Applies the surface size and chooses how to place it; the mask in updateMaskLayout() follows
     * the same rule so the two stay aligned.
     */
    private void updateSurfaceLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceHolder.getLayoutParams();
        layoutParams.width = globalSurfaceRect.width();
        layoutParams.height = globalSurfaceRect.height();

        // A surface that fits the screen is placed at its rect offset; a larger one is centered so
        // it overflows equally on both sides.
        if (screenWidth >= globalSurfaceRect.width() && screenHeight >= globalSurfaceRect.height()) {
            layoutParams.leftMargin = globalSurfaceRect.left;
            layoutParams.topMargin = globalSurfaceRect.top;
            layoutParams.gravity = 0;
        } else { //full screen shot on full screen mode
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.gravity = Gravity.CENTER;
        }

        surfaceHolder.requestLayout();
    }

    private void updateMaskLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alphaMaskSurface.getLayoutParams();
        layoutParams.width = globalSurfaceRect.width();
        layoutParams.height = globalSurfaceRect.height();

        if (screenWidth >= globalSurfaceRect.width() && screenHeight >= globalSurfaceRect.height()) {
            layoutParams.leftMargin = globalSurfaceRect.left;
            layoutParams.topMargin = globalSurfaceRect.top;
            // RelativeLayout rules are mutually exclusive here; passing 0 as the anchor removes
            // the other rule so that only one positioning mode stays active.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        } else { //full screen shot on full screen mode
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }

        alphaMaskSurface.requestLayout();
    }

    /**
     * Sizes the bottom menu and both popups, then offsets the menu if a popup is already open.
     */
    private void requestBottomPopupLayout() {
        {
            bottomMenu.getLayoutParams().height = bottomMenuHeight;
            // With a transparent bottom background, the popups fall back to their minimum heights
            // when no bottom menu area is reserved (NONE); otherwise they are at least as tall as
            // the bottom menu.
            if (tc.tm.isBottomBgTransparent()) {
                if (menuLayoutType == MenuLayoutType.TOP_BOTTOM || menuLayoutType == MenuLayoutType.BOTTOM) {
                    filterBottomPopupHeight = Math.max(bottomMenuHeight, MIN_FILTER_BOTTOM_POPUP_HEIGHT);
                    stickerBottomPopupHeight = Math.max(bottomMenuHeight, MIN_STICKER_BOTTOM_POPUP_HEIGHT);
                } else {
                    filterBottomPopupHeight = MIN_FILTER_BOTTOM_POPUP_HEIGHT;
                    stickerBottomPopupHeight = MIN_STICKER_BOTTOM_POPUP_HEIGHT;
                }
            } else {
                // The sticker popup never drops below its minimum, while the filter popup here
                // always matches the menu.
                filterBottomPopupHeight = bottomMenuHeight;
                stickerBottomPopupHeight = Math.max(bottomMenuHeight, MIN_STICKER_BOTTOM_POPUP_HEIGHT);
            }
            tc.bottomPopup.filterPopup.getLayoutParams().height = this.filterBottomPopupHeight;
            tc.bottomPopup.stickerPopup.getLayoutParams().height = this.stickerBottomPopupHeight;
        }

        {
            if (tc.vm.getPopupType().opened()){
                int newHeight = tc.vm.getPopupType().isSticker() ? this.stickerBottomPopupHeight : this.filterBottomPopupHeight;
                // The opacity strip adds to the popup height only when a non-original filter is
                // chosen and opacity mode is on.
                int opacityHeight = tc.tm.fm.getCurrentFilter().isNotOriginal() && tc.tm.fm.getOpacityMode()
                        ? FilterListModel.FILTER_OPACITY_HEIGHT : 0;
                // The menu is moved up by the amount calcTransYOnPopup() returns for the popup's
                // full height, so it sits above the open popup.
                bottomMenu.setTranslationY(-tc.bottomMainMenu.calcTransYOnPopup(bottomMenuHeight, newHeight + opacityHeight));
            }
        }
    }

    private void buildMenuLayoutType() {
        // Example with a 1080 x 1920 screen, a 144 px top bar and a 279 px minimum bottom menu:
        // 1920 - 144 - 279 = 1497 is at least 1080 x 1.333 = 1440, so TOP_BOTTOM.
        final int remainForContent = screenHeight - topMenuHeight - MIN_BOTTOM_MENU_HEIGHT;
        if (remainForContent >= screenWidth * FOUR_TO_THREE_RATIO) {
            menuLayoutType = MenuLayoutType.TOP_BOTTOM;
            return;
        }

        // Without room for both bars, the top bar is dropped; a 1080 x 1800 screen gives 1800 -
        // 279 = 1521 ≥ 1440, so BOTTOM.
        if (screenHeight - MIN_BOTTOM_MENU_HEIGHT >= screenWidth * FOUR_TO_THREE_RATIO) {
            menuLayoutType = MenuLayoutType.BOTTOM;
            return;
        }

        // Neither bar fits beside a 4:3 surface, so the bottom menu gets its minimum height in
        // buildControlSize().
        menuLayoutType = MenuLayoutType.NONE;
    }

    private void buildLayoutParam() {
        // The override is kept local, so the menuLayoutType field picked in init() stays unchanged
        // for later updates.
        MenuLayoutType menuLayoutType = this.menuLayoutType;
        if (isG6() && tc.tm.getEffAspectRatioType() == AspectRatioType.NINE_TO_SIXTEEN) {
            menuLayoutType = MenuLayoutType.BOTTOM;
        }
        buildControlSize(menuLayoutType);
        // Must follow buildControlSize(), because the crop rect is derived from the freshly built
        // surface rects.
        buildRelativeCropRect(menuLayoutType);
        // Center controls never get wider than the screen, even when the surface overflows it.
        this.centerControlWidth = Math.min(globalSurfaceRect.width(), screenWidth);
    }

    private boolean isG6() {
        final int height = DeviceUtils.getDisplayHeight();
        // True for tall displays: 2160 / 1080 = 2.0 passes, while 1920 / 1080 ≈ 1.778 does not.
        return ((float) height / DeviceUtils.getDisplayWidth()) > 1.78f;
    }

    private void buildControlSize(MenuLayoutType menuLayoutType) {
        globalSurfaceRect = menuLayoutType.calcGlobalSurfaceRect(tc.tm.getEffAspectRatioType(), AspectRatioType.valueOf(model
                .getPreviewSize().getAspectRatio()), screenWidth, screenHeight, topMenuHeight);

        globalVisibleSurfaceRect = menuLayoutType.calcGlobalVisibleSurfaceRect(tc.tm.getEffAspectRatioType(), AspectRatioType
                .valueOf(model.getPreviewSize().getAspectRatio()), screenWidth, screenHeight, topMenuHeight);

        LOG.debug(String.format("GlobalSurfaceRect=%s, GlobalVisibleSurfaceRect=%s", globalSurfaceRect, globalVisibleSurfaceRect));

        // A 9:16 ratio always uses the minimum bottom menu height, whatever the layout type.
        if (tc.tm.curMode.getEffAspectRatioType() == AspectRatioType.NINE_TO_SIXTEEN) {
            this.bottomMenuHeight = MIN_BOTTOM_MENU_HEIGHT;
        } else {
            switch (menuLayoutType) {
            case BOTTOM:
                // The bottom menu takes what the surface leaves; e.g. TOP_BOTTOM with a 1920
                // screen, 144 top bar and 1440 surface gives 1920 - 144 - 1440 = 336.
                this.bottomMenuHeight = screenHeight - globalSurfaceRect.height();
                break;
            case TOP_BOTTOM:
                this.bottomMenuHeight = screenHeight - topMenuHeight - globalSurfaceRect.height();
                break;
            case NONE: {
                this.bottomMenuHeight = MIN_BOTTOM_MENU_HEIGHT;
                break;
            }
            }
        }
    }

    private void buildRelativeCropRect(MenuLayoutType menuLayoutType) {
        this.relativeCropRect = menuLayoutType.calcRelativeCropRect(tc.tm.curMode.getEffAspectRatioType(), AspectRatioType.valueOf(model
                .getPreviewSize().getAspectRatio()), screenWidth, screenHeight, globalSurfaceRect, globalVisibleSurfaceRect,
                topMenuHeight);
    }

    public void animateBottom(final PopupType oldPopupType, final PopupType newPopupType, final boolean animate) {
        // An unchanged popup type needs no animation, so the call returns early.
        if (oldPopupType == newPopupType) {
            return;
        }

        AnimatorSet aniSet = new AnimatorSet();
        // The menu button, menu, sticker tooltip and popup animators start together and share one
        // duration.
        aniSet.play(tc.bottomMainMenu.buildAnimForBtnOverMainMenu())
                .with(tc.bottomMainMenu.buildVerticalAnimForMainMenu())
                .with(tc.bottomMainMenu.buildVerticalAnimForStickerTooltip())
                .with(tc.bottomPopup.buildVerticalAnimForPopup(oldPopupType, newPopupType, animate));
        // With animate false the duration is 0, so the set finishes right away and the views take
        // their end positions.
        int animDuration = (animate ? BOTTOM_POPUP_DURATION : 0);
        aniSet.setDuration(animDuration);
        aniSet.start();
    }
}
