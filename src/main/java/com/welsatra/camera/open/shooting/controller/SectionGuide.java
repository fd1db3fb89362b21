/*
 * Lets the user pick a split-screen section layout or a plain aspect ratio from a three-page
 * pager, and keeps the capture crop in step with that choice. ViewEx shows or hides the panel from
 * tc.vm.sectionGuideOpened and builds a new pager adapter on every update. Each page is a
 * three-column grid of nine items, and an item's global index is page * 9 + position. Item and
 * ratio clicks go to Ctrl, which stores the index in tc.tm, switches the camera ratio, updates
 * guideInfo and recomputes the collage rect that the renderer reads on its draw thread. Ctrl also
 * reserves interval shots, runs them once the camera reports it is ready, and saves guideInfo
 * across restarts.
 */
package com.welsatra.camera.open.shooting.controller;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.shooting.model.AspectRatioType;
import com.welsatra.camera.open.shooting.model.CameraModel;
import com.welsatra.camera.open.shooting.model.CameraModelIntf;
import com.welsatra.camera.open.shooting.model.Orientation;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.SectionLayout;
import com.welsatra.camera.open.shooting.model.SectionLayoutList;
import com.welsatra.camera.open.shooting.model.SectionPathBuilder;
import com.welsatra.camera.open.shooting.widget.SectionLayoutView;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.attribute.StateRestorable;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;
import com.nhn.android.common.image.filter.FilterLibHelper;
import com.squareup.otto.Subscribe;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SectionGuide {
    
    /**
     * Items per page; with PAGE_COUNT 3 there are 27 global indices (0 to 26), and 9 / SPAN_COUNT
     * gives three rows per page.
     */
    static final int ITEM_COUNT_PER_PAGE = 9;
    static final int PAGE_COUNT = 3;

    /**
     * Declaration order matters, because values()[page] maps page 0, 1 and 2 to 3:4, 1:1 and 9:16.
     * That mapping sets both the thumbnail size in dp and the ratio applied in Ctrl.set(int).
     */
    enum RatioButtonType {
        THREE_FOUR(R.id.take_section_ratio_3_4, AspectRatioType.THREE_TO_FOUR, 50, 66),
        ONE_ONE(R.id.take_section_ratio_1_1, AspectRatioType.ONE_TO_ONE, 50, 50),
        NINE_SIXTEEN(R.id.take_section_ratio_9_16, AspectRatioType.NINE_TO_SIXTEEN, 38, 66);

        private final int resId;
        private final AspectRatioType aspectRatioType;
        private final int widthDp, heightDp;

        RatioButtonType(int resId, AspectRatioType aspectRatioType, int widthDp, int heightDp) {
            this.resId = resId;
            this.aspectRatioType = aspectRatioType;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }

        /**
         * Linear search over the three constants; it returns null for any id other than the three
         * ratio buttons.
         */
        public static RatioButtonType valueOf(int resId) {
            for (RatioButtonType t : values()) {
                if (t.resId == resId) {
                    return t;
                }
            }

            return null;
        }

        /**
         * Returns null when the type is none of the three ratios, so callers expect one of
         * THREE_TO_FOUR, ONE_TO_ONE or NINE_SIXTEEN.
         */
        public static RatioButtonType valueOf(AspectRatioType type) {
            for (RatioButtonType t : values()) {
                if (t.aspectRatioType == type) {
                    return t;
                }
            }

            return null;
        }
    }
    
    /**
     * Grid columns; it is also the divisor that turns nine items into three rows in adjustMargin.
     */
    static final int SPAN_COUNT = 3;
    
    /**
     * rv and ratioLayout are rebound each time a page is built, so they always point at the most
     * recently built page, not at any particular position.
     */
    static class SectionGuidePagerAdapter extends PagerAdapter {
        @Bind(R.id.section_pager_recycler_view) RecyclerView rv;
        @Bind(R.id.take_section_ratio_layout) View ratioLayout;

        private final ViewEx viewEx;
        private final ViewEx.OnItemClickListener collageListItemClickListener;

        public SectionGuidePagerAdapter(ViewEx viewEx, ViewEx.OnItemClickListener collageListItemClickListener) {
            this.viewEx = viewEx;
            this.collageListItemClickListener = collageListItemClickListener;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its inflated root view, because instantiateItem returns that
            // same view.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(container.getContext(), R.layout.section_pager_item_layout, null);
            // Binding overwrites rv and ratioLayout with this page's views and attaches the ratio
            // click handlers to this page's buttons.
            ButterKnife.bind(this, view);

            rv.setLayoutManager(new GridLayoutManager(container.getContext(), SPAN_COUNT));
            // The grid gets the current global selection index so it can mark the selected item as
            // pressed.
            rv.setAdapter(new SectionGuideAdapter(rv, position, collageListItemClickListener, viewEx.tc.tm.getSectionLayoutIndex()));
            container.addView(view);

            // Only page 0 keeps the ratio buttons. When no section layout is selected (-1), the
            // button matching the current raw ratio is styled as highlighted.
            if (position == 0) {
                if (viewEx.ctrl.tc.tm.getSectionLayoutIndex() == -1) {
                    AspectRatioType aspectRatioType = viewEx.tc.tm.getRawAspectRatioType();
                    int resId = RatioButtonType.valueOf(aspectRatioType).resId;
                    ResType.IMAGE.apply(StyleGuide.CM02_06_100, Option.DEEPCOPY, ButterKnife.findById(view, resId));
                }
            } else {
                ratioLayout.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @OnClick({R.id.take_section_ratio_3_4, R.id.take_section_ratio_1_1, R.id.take_section_ratio_9_16})
        void onClickRatio(View v) {
            RatioButtonType ratioButtonType = RatioButtonType.valueOf(v.getId());
            viewEx.ctrl.onClickRatio(ratioButtonType.aspectRatioType);
        }
    }

    /**
     * Grid for one page. position (0 to 8) indexes SectionLayoutList.ITEMS directly, so every page
     * draws the same nine layouts at its own ratio, and only the reported index differs.
     */
    static class SectionGuideAdapter extends RecyclerView.Adapter {

        private final ViewEx.OnItemClickListener collageListItemClickListener;
        private final int page;
        private final RecyclerView rv;
        private final int sectionLayoutIndex;

        public SectionGuideAdapter(RecyclerView rv, int page, ViewEx.OnItemClickListener collageListItemClickListener, int sectionLayoutIndex) {
            this.rv = rv;
            this.page = page;
            this.collageListItemClickListener = collageListItemClickListener;
            this.sectionLayoutIndex = sectionLayoutIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item_layout, parent, false);
            SectionGuideHolder holder = new SectionGuideHolder(view);
            holder.layoutViewContainer = (FrameLayout)view.findViewById(R.id.section_layout_view_container);
            holder.layoutView = (SectionLayoutView)view.findViewById(R.id.section_layout_view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, final int position) {
            SectionGuideHolder holder = (SectionGuideHolder)baseHolder;

            final SectionLayout sectionLayout = SectionLayoutList.ITEMS[position];
            holder.layoutView.setSectionLayout(sectionLayout);

            adjustItemSize(holder.layoutView, page);
            // Each cell container is one third of the list height; for example, a 900 px list
            // gives 300 px rows.
            adjustMargin(holder.layoutViewContainer, rv.getHeight(), position, getItemCount());

            holder.layoutViewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the global index, for example page 2, position 4 gives 9 * 2 + 4 =
                    // 22.
                    collageListItemClickListener.onItemClick(v, sectionLayout, toGlobalPosition(page, position));
                }
            });

            // The selection index is captured when the adapter is built; -1 matches no item, so
            // nothing shows as pressed.
            if (this.sectionLayoutIndex == toGlobalPosition(this.page, position)) {
                holder.layoutView.setPressed(true);
            }
            else {
                holder.layoutView.setPressed(false);
            }
            holder.layoutView.setLineColor(SkinHelper.getColorFromAttr(R.attr.color_cm02_01));
            holder.layoutView.setRoundedLine(true);
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT_PER_PAGE;
        }

        /**
         * Converts a page-local position to the global index used by tc.tm, for example page 1,
         * position 0 gives 9.
         */
        private int toGlobalPosition(int page, int position) {
            return getItemCount() * page + position;
        }

        /**
         * Sizes the thumbnail from its page's ratio; for example, page 1 is ONE_ONE, so 50 by 50
         * dp converted to pixels.
         */
        private void adjustItemSize(View view, int page) {
            RatioButtonType type = RatioButtonType.values()[page];
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = GraphicUtils.dipsToPixels(type.widthDp);
            params.height = GraphicUtils.dipsToPixels(type.heightDp);
        }

        /**
         * Sets the container height to viewHeight / 3, so the three rows fill the list.
         */
        private void adjustMargin(View view, int viewHeight, int position, int itemCount) {
            final int heightMargin = viewHeight / (ITEM_COUNT_PER_PAGE / SPAN_COUNT);
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            params.height = heightMargin;
        }
    }

    static class SectionGuideHolder extends RecyclerView.ViewHolder {
        SectionLayoutView layoutView;
        FrameLayout layoutViewContainer;

        public SectionGuideHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Constructing a ViewEx registers it as takeCtrl.sectionGuide and creates its Ctrl, which
     * calls back through tc.sectionGuide to refresh the pager.
     */
    public static class ViewEx extends BaseViewEx {
        public View sectionLayout;
        @Bind(R.id.take_section_pager_indicator) public ViewGroup indicatorLayout;
        @Bind(R.id.take_section_view_pager) public ViewPager viewPager;

        public Ctrl ctrl;
        ViewEx.OnItemClickListener collageListItemClickListener;

        public ViewEx(TakeCtrl takeCtrl) {
            super(takeCtrl);

            takeCtrl.sectionGuide = this;
            this.ctrl = new Ctrl(takeCtrl);
        }

        @Override
        protected void onCreate() {
            // Binds indicatorLayout, viewPager and the background click handler inside the section
            // panel.
            sectionLayout = vf.findViewById(R.id.take_section_layout);
            ButterKnife.bind(this, sectionLayout);

            // Applies the chosen layout first, then closes the panel.
            collageListItemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(View v, final SectionLayout sectionLayout, final int displayIdx) {
                    ctrl.onCollageListItemClick(v, sectionLayout, displayIdx);
                    ctrl.setSectionGuideOpened(false);
                }
            };
        }

        @Override
        public void onReady() {
            super.onReady();
            refresh();
        }

        @OnClick(R.id.take_section_guide_touch_area)
        void onClickBackground() {
            ctrl.setSectionGuideOpened(false);
        }

        /**
         * Visibility follows the view model flag, and the pager is rebuilt only while the panel is
         * open.
         */
        public void refresh() {
            sectionLayout.setVisibility(tc.vm.sectionGuideOpened.getValue() ? View.VISIBLE : View.GONE);

            if (tc.vm.sectionGuideOpened.getValue()) {
                update();
            }
        }

        public void update() {
            // A new adapter is built on each update so that every page re-reads the current
            // selection index.
            SectionGuidePagerAdapter adapter = new SectionGuidePagerAdapter(this, collageListItemClickListener);

            viewPager.setAdapter(adapter);

            // Opens the page holding the selection, for example 22 / 9 = 2. With -1, Java integer
            // division gives 0, which is page 0, where the ratio buttons are.
            viewPager.setCurrentItem(tc.tm.getSectionLayoutIndex() / ITEM_COUNT_PER_PAGE);

            // Fades indicator dots between 0.3 and 1.0 alpha while scrolling; at an offset of 0.5,
            // both dots are at 0.65.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The last dot has no next dot to fade toward.
                    if (position >= indicatorLayout.getChildCount() - 1) { // last page
                        return;
                    }

                    View current = indicatorLayout.getChildAt(position);
                    View next = indicatorLayout.getChildAt(position + 1);

                    final float OFFSET_ALPHA = 0.7f;

                    current.setAlpha((1 - positionOffset) * OFFSET_ALPHA + 0.3f);
                    next.setAlpha(positionOffset * OFFSET_ALPHA + 0.3f);
                }
            });

            // Dims every dot, then fully shows the one for the selected page, using the same page
            // math as setCurrentItem.
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                indicatorLayout.getChildAt(i).setAlpha(0.3f);
            }
            indicatorLayout.getChildAt(tc.tm.getSectionLayoutIndex() / ITEM_COUNT_PER_PAGE).setAlpha(1.0f);

            tc.overlayCtrl.update();
            tc.simpleTooltipCtrl.hide();
        }

        interface OnItemClickListener {
            void onItemClick(View v, SectionLayout sectionLayout, int displayIdx);
        }
    }

    /**
     * Owns the guide state (guideInfo, collageRect, the reserved interval shot) and applies
     * selection changes to tc.tm, the camera and the renderer. cameraCtrl comes from setCameraCtrl
     * and must be set before ratio clicks, item clicks or reserved shots run.
     */
    public static class Ctrl extends BaseCtrl implements StateRestorable, BackPressable {
        static final String KEY_GUIDE_INFO = "guideInfo";
        public static final String TAP = "cmr_tap";
        private static final LogObject LOG = FilterLibHelper.LOG;

        CameraImageSaver saver = CameraImageSaver.instance();

        private boolean hasShutterShade = false;
        /**
         * Starting values; the constructor then overwrites the index and aspect ratio from tc.tm,
         * unless saved state replaces the whole object.
         */
        public SectionGuideInfo guideInfo = new SectionGuideInfo(
                0.5625f,
                Orientation.PORTRAIT_0,
                0, 5);

        /**
         * Normalized crop rect used by the renderer; it stays at the default until
         * updateCaptureRect finds a cropped surface or a collage.
         */
        RectF collageRect = FilterOasisParam.DEFAULT_RECT;

        /**
         * Set when a shot must follow after an interval. It is cleared once the shot runs or when
         * the layout or ratio changes.
         */
        boolean shotAfterIntervalReserved = false;

        private Activity owner;
        private CameraModel cm;
        private CameraCtrl cameraCtrl;
        public Ctrl(TakeCtrl tc) {
            super(tc);
            this.owner = tc.owner;

            this.cm = tc.cm;
            this.guideInfo.setBus(tc.bus);

            // guideInfo keeps the page-local index, for example 22 % 9 = 4; -1 stays -1 under
            // Java's remainder.
            guideInfo.setSectionLayoutIndex(tc.tm.getSectionLayoutIndex() % ITEM_COUNT_PER_PAGE);
            guideInfo.setAspectRatio(tc.tm.getRawAspectRatioType().getRatioValue());

            // Saved state replaces the freshly built guideInfo as a whole. The restored object is
            // given the bus in onRestoreState.
            onRestoreState(tc.savedState);
            // Computed from the restored guideInfo and the default collageRect; updateCaptureRect
            // computes it again later.
            hasShutterShade = buildHasShutterShade();
        }

        /**
         * When the camera rect ratio changes, the pager is rebuilt so thumbnails and highlights
         * match.
         */
        @Subscribe
        public void onCameraRectRatioChanged(CaptureRectStatus.Ratio cameraRectRatio) {
            tc.sectionGuide.update();
        }

        @Override
        public void onReady() {
            super.onReady();
            update();
        }

        /**
         * A ratio button clears any section layout (-1) and applies that ratio.
         */
        private void set(AspectRatioType ratio) {
            updateLayoutIndex(-1, ratio);
            clearIntervalShotAndUpdate();
        }

        /**
         * -1 clears the layout and leaves the ratio alone. Any other index takes its page's ratio,
         * for example 22 / 9 = 2 gives NINE_SIXTEEN.
         */
        public void set(int position) {
            if (position == -1) {
                updateLayoutIndex(position, null);
            } else {
                updateLayoutIndex(position, RatioButtonType.values()[position / ITEM_COUNT_PER_PAGE].aspectRatioType);
            }

            clearIntervalShotAndUpdate();
        }

        /**
         * Records the new global index first, then, only when a ratio is given, switches the
         * camera and the guide's aspect ratio.
         */
        private void updateLayoutIndex(int position, @Nullable AspectRatioType type) {
            int prevSectionLayoutIndex = tc.tm.getSectionLayoutIndex();
            tc.tm.setSectionLayoutIndex(position);

            if (type != null) {
                AspectRatioType aspectRatio = tc.tm.getEffAspectRatioType();
                final AspectRatioType effAspectRatio;
                // Whenever position is not -1, both branches give THREE_TO_FOUR. Only a plain
                // ratio choice (position -1) makes the effective ratio equal to type.
                if (prevSectionLayoutIndex == -1 && position != -1) {
                    effAspectRatio = AspectRatioType.THREE_TO_FOUR;
                } else if (prevSectionLayoutIndex != -1 && position != -1){
                    effAspectRatio = AspectRatioType.THREE_TO_FOUR;
                } else {
                    effAspectRatio = type;
                }
                if (!tc.cameraCtrl.changeAspectRatio(tc.tm.getRawAspectRatioType(), aspectRatio, type, effAspectRatio)) {
                    tc.fx2Ctrl.updateOutFocusUI(true);
                }

                // setAspectRatio also cancels any reserved interval shot and runs update.
                setAspectRatio(type.getRatioValue());
            }

            // Stores the page-local index, matching what the constructor does.
            guideInfo.setSectionLayoutIndex(position % ITEM_COUNT_PER_PAGE);
        }

        public void resetGuideInfo() {
            guideInfo.reset();
            update();
        }

        @Subscribe
        public void onOrientation(Orientation orientation) {
            guideInfo.setOrientation(orientation);
            update();
        }

        /**
         * Refreshes the top menu and the pager before recomputing the crop rect.
         */
        private void update() {
            tc.topMainMenu.updateSectionLayout();
            tc.sectionGuide.update();
            updateCaptureRect();
        }

        /**
         * A shade applies only to a collage whose crop lies within the vertical band from 10% to
         * 90%.
         */
        private boolean buildHasShutterShade() {
            return !guideInfo.isSingleSection()
                   && new RectF(0, 0.1f, 1, 0.9f).contains(collageRect);
        }

        public boolean hasShutterShade() {
            return hasShutterShade;
        }

        /**
         * Square output is capped by the device's maximum texture size; for example, a max size of
         * 1920 gives min(texture size, 2560).
         */
        public static int getWidthForCapture(AspectRatioType aspectRatio, boolean collageMode) {
            if (aspectRatio.isOneToOne()) {
                return Math.min(AppPreferenceAsyncImpl.instance().getMaxTextureSize(), TakeModel.getMaxSize(collageMode) * 4 / 3);
            } else {
                return TakeModel.getMaxSize(collageMode);
            }
        }

        public int getWidthForCapture() {
            boolean collageMode = tc.cp.getCameraLaunchType().isCollageMode();

            // Saving without a filter returns a fixed width, before any guide geometry is
            // considered.
            if (tc.needToSaveWithoutFilter()) {
                return 0x8000;
            }

            if (guideInfo.isSingleSection()) {
                AspectRatioType effAspectRatioType = tc.tm.getEffAspectRatioType();
                return getWidthForCapture(effAspectRatioType, collageMode);
            }

            // Builds the current section at full capture size: width is max size * aspect and
            // height is max size, in portrait. For example, with max 2000 and aspect 0.75, the
            // canvas is 1500 by 2000.
            SectionLayout.Section currentSection = guideInfo.getCurrentSection();
            Path path = currentSection.buildPath(
                    (int)((float)TakeModel.getMaxSize(collageMode) * guideInfo.aspectRatio),
                    TakeModel.getMaxSize(collageMode),
                    Orientation.PORTRAIT_0);

            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // A tall crop uses the section's pixel height; otherwise the bound width is divided by
            // the aspect, for example 750 / 0.75 = 1000.
            if (collageRect.height() >= collageRect.width()) {
                return (int) bounds.height();
            }else{
                return (int) (bounds.width() / guideInfo.aspectRatio);
            }
        }

        /**
         * Does nothing until the composer reports a crop rect with a positive width and height.
         */
        public void updateCaptureRect() {
            final LayoutComposer layoutComposer = cm.getLayoutComposer();

            RectF relativeRect = layoutComposer.getRelativeCropRect();
            if (relativeRect.width() <= 0 || relativeRect.height() <= 0) {
                return;
            }

            final boolean isCollage = !guideInfo.isSingleSection();

            RectF capture;
            // A collage crops to its section layout over the global surface size, while a single
            // shot keeps the composer's crop.
            if (isCollage) {
                capture = new SectionPathBuilder(guideInfo,
                        layoutComposer.getGlobalSurfaceRect().width(),
                        layoutComposer.getGlobalSurfaceRect().height(),
                        Orientation.PORTRAIT_0).getCropRectF();
            } else {
                capture = relativeRect;
            }

            capture = layoutComposer.getNormalizedRelativeRect(capture);

            // A full ratio without a collage widens the crop on both sides by a step chosen by
            // screen height; for example, 1080 px falls in the 1280 band, so 0.003 per side.
            if (!isCollage && tc.tm.getEffAspectRatioType().isFull()) {
                int screenHeight = tc.composer.screenHeight;
                if (screenHeight <= 800) {
                    capture.inset(-0.004f, 0);
                } else if (screenHeight <= 1280) {
                    capture.inset(-0.003f, 0);
                } else if (screenHeight <= 1920) {
                    capture.inset(-0.002f, 0);
                } else {
                    capture.inset(-0.001f, 0);
                }
            }

            // extend the bottom edge slightly for square video
            if (tc.vm.getCameraMode().isVideo() && !isCollage && tc.tm.getRawAspectRatioType().isOneToOne()) {
                capture.bottom += 0.004f;
            }

            // collageRect keeps the computed crop only for a cropped surface or a collage;
            // otherwise it goes back to the default rect.
            if (cm.isSurfaceCropped() || isCollage) {
                collageRect = capture;
            } else {
                collageRect = FilterOasisParam.DEFAULT_RECT;
            }

            hasShutterShade = buildHasShutterShade();
            tc.bus.post(CaptureRectStatus.Rect.RECT);
            LOG.debug(String.format("CollageRect=%s", collageRect));

            // The renderer applies the values on its draw thread. The copy is taken when the task
            // runs, from whatever collageRect holds at that moment.
            tc.renderCtrl.getRenderer().runOnDraw(new Runnable() {
                @Override
                public void run() {
                    FilterOasisParam.setCollageMode(isCollage);
                    FilterOasisParam.setCollageRect(new RectF(collageRect));
                }
            });
        }

        /**
         * The request gets a clone taken before the section index advances, so it describes the
         * section just shot. Test mode leaves guideInfo as it is.
         */
        public void build(SaveRequest r) {
            r.info = (SectionGuideInfo)guideInfo.clone();

            r.build();

            if (cm.isTestMode()) {
                return;
            }

            guideInfo.increaseSectionIdx(!r.param.finalShot);
            update();
        }

        /**
         * If an interval is needed, the shot is reserved and tried at once; if the camera is not
         * ready, onReadyToShot tries again. The request is pushed to the saver either way.
         */
        public void shot(SaveRequest r) {

            if (guideInfo.needToRunShotAfterInterval()) {
                shotAfterIntervalReserved = true;
                runShotIfReserved();
            }

            saver.pushSaveRequest(r);
        }

        /**
         * Runs only when a shot is reserved and the camera reports it is ready, so repeated calls
         * are harmless once the flag is cleared.
         */
        private void runShotIfReserved() {
            if (AppConfig.isDebug()) {
                LOG.info(String.format("runShotIfReserved (%s, %s)", shotAfterIntervalReserved, cm.isSavingInProgress()));
            }

            if (!shotAfterIntervalReserved) {
                return;
            }

            if (!cm.isReadyToShot()) {
                return;
            }

            // The flag is cleared after runShot, so one reservation produces one shot.
            cameraCtrl.runShot();
            shotAfterIntervalReserved = false;
        }

        public void setAspectRatio(float ratio) {
            guideInfo.setAspectRatio(ratio);
            clearIntervalShotAndUpdate();
        }

        /**
         * Any layout or ratio change cancels a pending interval shot before refreshing.
         */
        protected void clearIntervalShotAndUpdate() {
            shotAfterIntervalReserved = false;
            update();
        }

        /**
         * guideInfo and the saver state are restored only when the bundle holds a saved guideInfo.
         */
        @Override
        public void onRestoreState(Bundle savedState) {
            if (savedState == null) {
                return;
            }

            SectionGuideInfo guideInfo = savedState.getParcelable(KEY_GUIDE_INFO);
            if (guideInfo != null) {
                this.guideInfo = guideInfo;
                this.guideInfo.setBus(tc.bus);
                CameraImageSaver.instance().restoreState();
            }
        }

        @Override
        public void onSaveState(Bundle outState) {
            // Saves the saver state together with guideInfo, so restore brings both back together.
            outState.putParcelable(KEY_GUIDE_INFO, guideInfo);
            CameraImageSaver.instance().saveState();
        }

        /**
         * Consumes the back press only to close an open guide.
         */
        @Override
        public boolean onBackPressed() {
            if (tc.vm.sectionGuideOpened.getValue()) {
                setSectionGuideOpened(false);
                return true;
            } else {
                return false;
            }
        }

        public void setCameraCtrl(CameraCtrl cameraCtrl) {
            this.cameraCtrl = cameraCtrl;
        }

        public SectionGuideInfo getSectionGuideInfo() {
            return guideInfo;
        }

        public boolean isShotInProgress() {
            return guideInfo.isShotInProgress();
        }

        @Subscribe
        public void onReadyToShot(CameraModelIntf.ReadyToShotStatus status) {
            runShotIfReserved();
        }

        /**
         * resetGuideInfo runs its update before isFinalShot is cleared.
         */
        public void resetIfFinalShot() {
            if (guideInfo.isFinalShot) {
                resetGuideInfo();
                guideInfo.setFinalShot(false);
            }
        }

        /**
         * The ratio change and the panel close run only through runActionAfterCheckingAlert.
         */
        public void onClickRatio(final AspectRatioType aspectRatio) {
            tc.sendEvent(aspectRatio.nstat);

            cameraCtrl.runActionAfterCheckingAlert(new Runnable() {
                @Override
                public void run() {
                    set(aspectRatio);
                    setSectionGuideOpened(false);
                }
            });
        }

        /**
         * Tapping the current global index does nothing; other taps apply through
         * runActionAfterCheckingAlert.
         */
        public void onCollageListItemClick(View v, final SectionLayout sectionLayout, final int position) {
            NStatHelper.sendEvent(TAP, "splitselect", Integer.toString(position));

            final int currentIndex = tc.tm.getSectionLayoutIndex();

            if (position == currentIndex) {
                return;
            }

            cameraCtrl.runActionAfterCheckingAlert(new Runnable() {
                @Override
                public void run() {
                    set(position);
                }
            });
        }

        /**
         * The view model is updated before refresh, which reads the flag; gestures are intercepted
         * while the guide is open.
         */
        public void setSectionGuideOpened(boolean opened) {
            tc.vm.setSectionGuideOpened(opened);
            tc.sectionGuide.refresh();
            tc.takeSurface.gestureView.setSimpleIntercept(opened);
        }
    }
}
