/*
 * Runs the frame-picking panel at the bottom of the edit screen. A horizontal tab strip is kept in
 * step with a ViewPager whose pages are a history grid, per-section frame grids, or status layouts
 * for sections that are downloading, failed or expired. Changes to the shared frame container
 * arrive through an Rx subscription, and abuse-check results arrive on the bus; both paths go
 * through refreshAdapter, which switches the loading and error views and redraws the adapters.
 * Opening or closing the panel animates the pager height and moves the preview, the stamp layer
 * and the crop rectangle by the same transform. lazyInit must run before any other method because
 * it creates the views, the model, the adapters and the subscription; onDestory releases the
 * subscription and the bus registration.
 */
package com.welsatra.camera.open.edit.bottom;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.AbstractShopSectionOrderActivity;
import com.welsatra.camera.open.activity.FrameShopSectionDetailActivity;
import com.welsatra.camera.open.activity.FrameShopSectionOrderActivity;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.AbuseCheckHelper;
import com.welsatra.camera.open.common.controller.ShopLoaderHelper;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.common.widget.crop.CropView;
import com.welsatra.camera.open.edit.controller.RecyclerViewScrollCtrl;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.frame.FrameController;
import com.welsatra.camera.open.edit.frame.FrameListAdapter;
import com.welsatra.camera.open.edit.frame.SpacesItemDecoration;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.helper.DownloadProgressHelper;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.resource.service.FrameDownloadService;
import com.welsatra.camera.open.shop.ShopActivity;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.squareup.otto.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * This instance is the click listener for the tab strip, and it serves frame data to the adapters
 * through FrameDataHolder.
 */
public class FrameUICtrl implements RecyclerItemClickListener.OnItemClickListener, FrameDataHolder {

    private final EditFragment fragment;
    private final EditModel editModel;
    private FrameController frameController;

    /**
     * isInited makes lazyInit run once and makes onDestory a no-op before init; destroyed stops
     * the download-progress polling loop.
     */
    private boolean isInited;
    private boolean destroyed;

    private ViewPager pager;
    private View pagerLayout;
    private FramePagerAdapter pagerAdapter;
    private RecyclerView tabListView;
    private FrameTabAdapter tabAdapter;
    private RecyclerViewScrollCtrl focusCtrl;
    private HistoryAdapter<HistoryDao.HistoryDaoItem> historyAdapter;

    private View overallLoading;
    private View overallError;

    /**
     * Shared container that supplies the section id lists, section details, recommend ids and
     * overall download status read throughout this class.
     */
    private final FrameOverallContainer container = FrameOverallContainer.instance();
    /**
     * Maps between tab positions, pager positions and indices into the container lists; those
     * positions shift depending on whether a history tab exists.
     */
    private FrameIndexModel model;
    private CropView cropView;

    /**
     * True while the pager layout is opened to its full height; showPopup and hidePopup flip it,
     * and showDetail clears it directly.
     */
    private boolean isExtended;
    /**
     * Set when a tab click launches an activity and cleared 500 ms later; showDetail does nothing
     * while it is set.
     */
    private boolean startActivity;

    private Subscription subscription;
    private final NewmarkCtrl newmarkCtrl;

    /**
     * The frame whose thumbnail is currently drawn as selected, so a new selection can redraw both
     * the old cell and the new one.
     */
    private Frame prevFrame;

    /**
     * Keeps refreshAdapter from opening a second "frame updated" dialog while one is already
     * showing.
     */
    private boolean isShowFrameDialog;

    public FrameUICtrl(EditFragment fragment) {
        this.fragment = fragment;
        this.editModel = fragment.getEditModel();
        // The cast assumes the fragment's frame controller is a FrameController; any other type
        // fails here with a ClassCastException.
        frameController = (FrameController)fragment.getFrameCtrl();
        newmarkCtrl = fragment.getNewmarkCtrl();
    }

    /**
     * Safe to call repeatedly; only the first call builds anything. Because isInited is never
     * reset, a call after onDestory does nothing.
     */
    public void lazyInit() {
        if (isInited) return;
        destroyed = false;
        isInited = true;

        overallLoading = fragment.findViewById(R.id.frame_ui_layout_loading);
        overallError = fragment.findViewById(R.id.frame_ui_layout_error);
        TextView textView = (TextView) overallError.findViewById(R.id.stamp_bottom_text);
        textView.setText(R.string.stamp_network_error);
        Button button = (Button) overallError.findViewById(R.id.stamp_bottom_button);
        ResType.BG.apply(button, Option.DEEPCOPY, StyleGuide.FG02_02);
        button.setText(R.string.retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry works only when the network is up; the refreshed container state then
                // comes back through the subscription into refreshAdapter.
                if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
                    return;
                }
                ShopLoaderHelper.refresh();
            }
        });

        cropView = (CropView) fragment.findViewById(R.id.picture_cropview);

        pagerLayout = fragment.findViewById(R.id.frame_pager_layout);
        pager = (ViewPager) fragment.findViewById(R.id.frame_pager);

        model = new FrameIndexModel();
        tabAdapter = new FrameTabAdapter(container, pager, newmarkCtrl, model);
        pagerAdapter = new FramePagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // When a page is selected, the tab strip is redrawn so the highlight follows, and it
        // scrolls to the tab that matches the page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.notifyDataSetChanged();
                FrameUIType type = getPageType(position);
                focusCtrl.focusItem(model.pagerToTabPosition(type, position));
            }
        });

        // The controller is initialised and given this back-reference before prevFrame is read, so
        // the starting selection is the frame already applied.
        frameController.lazyInit();
        frameController.setFrameUICtrl(this);
        prevFrame = frameController.getSelectedFrame();

        tabListView = (RecyclerView) fragment.findViewById(R.id.frame_tab_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tabListView.setLayoutManager(layoutManager);
        tabListView.setAdapter(tabAdapter);
        tabListView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), tabListView, this));
        focusCtrl = new RecyclerViewScrollCtrl(tabListView);

        // The callback runs updateHistoryTab whenever the history adapter reports a change, which
        // may add or remove the history tab.
        historyAdapter = new HistoryAdapter<>(fragment.getActivity(), HistoryType.FRAME, this, () -> updateHistoryTab());

        // Both listeners are attached before the first refreshAdapter call, so the starting state
        // is drawn and every later change also triggers a redraw.
        initContainerSubscriber();
        BusHolder.gBus.register(this);

        refreshAdapter();
    }

    /**
     * Unsubscribes from the container and unregisters from the bus; setting destroyed ends any
     * progress polling started by makeProgressLayout.
     */
    public void onDestory() {
        if (!isInited) return;
        destroyed = true;
        subscription.unsubscribe();
        BusHolder.gBus.unregister(this);
    }

    /**
     * Adds or removes the history tab so it exists only while history has entries. The history
     * page is pager page 0, so when it appears every other page shifts up by one. For example, a
     * panel showing page 2 moves to page 3 and still shows the same section.
     */
    private void updateHistoryTab() {
        boolean hasHistory = historyAdapter.getHistorySize() > 0;
        boolean showHistory = !model.hasHistory() && hasHistory;
        boolean noHistory = model.hasHistory() && !hasHistory;

        if (model.hasHistory() != hasHistory) {
            model.setHasHistory(hasHistory);
            tabAdapter.notifyDataSetChanged();
            pager.getAdapter().notifyDataSetChanged();
        }

        if (showHistory && isExtended) {
            pager.setCurrentItem(pager.getCurrentItem()+1, false);
        }

        // When history has just emptied while page 0, the old history page, is showing, the panel
        // closes because that page no longer exists.
        if (noHistory && pager.getCurrentItem() == 0) {
            hidePopup(true);
        }
    }

    public boolean isStartActivity() {
        return startActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tab clicks are ignored while the frame detail view is open.
        if (frameController.isDetailVisible()) return;
        focusCtrl.focusItem(position);
        FrameUIType type = model.getTabType(position);
        switch (type) {
        case HISTORY:
            // The history tab does nothing when there is no history. Otherwise it jumps without
            // animation to page 0 and opens the panel.
            if (!model.hasHistory()) return;
            pager.setCurrentItem(0, false);
            showPopup(true);
            break;
        case FRAME:
            // The tab position is converted to the matching pager page. This switch is animated,
            // unlike the history jump.
            pager.setCurrentItem(model.tabToPagerPosition(type, position));
            showPopup(true);
            break;
        case RECOMMEND:
            {
                startActivity = true;
                // The tab position is converted to an index into the recommend id list. The click
                // then clears that section's new-mark, opens its shop detail in edit mode and
                // closes the panel.
                position = model.getTabAdjustPosition(position, type);
                long sectionId = container.getRecommendIdList().get(position);
                SectionDetailParam param = new SectionDetailParam(ResourceType.FRAME, sectionId);
                param.editMode = EditMode.EDIT;
                newmarkCtrl.clearNewmarkRecommendFrame(sectionId);
                AbstractShopSectionDetailActivity.startActivity(fragment.getActivity(), param, FrameShopSectionDetailActivity.class);
                hidePopup(true);
            }
            break;
        case ORIGINAL:
            // Acts only when a frame is applied: it clears the frame and redraws the old
            // thumbnail, with no new selection.
            if (!frameController.isEdited()) return;
            frameController.clearFrame();
            updateSelectedPosition(null);
            break;
        case SHOP:
            startActivity = true;
            newmarkCtrl.clearNewmark(NewmarkType.FRAME_SHOP);
            ShopActivity.startActivity(fragment.getActivity(), ResourceType.FRAME);
            break;
        case SETTING:
            startActivity = true;
            AbstractShopSectionOrderActivity.startActivity(fragment.getActivity(), ResourceType.FRAME, FrameShopSectionOrderActivity.class);
            break;
        }

        // The flag is cleared after 500 ms through a runnable posted on pagerLayout, so taps
        // arriving during the activity launch cannot open the detail view.
        if (startActivity) {
            pagerLayout.postDelayed(() -> startActivity = false, 500);
        }
    }

    /**
     * Bus subscriber; an abuse-check result re-runs the same redraw as a container change.
     */
    @Subscribe
    public void onAbuseCheckResult(AbuseCheckHelper.AbuseCheckResult result) {
        refreshAdapter();
    }

    /**
     * INIT shows the retry layout and DOWNLOADING shows the spinner. Both return before the
     * adapters are touched, so pages are rebuilt only after DOWNLOADED.
     */
    private void refreshAdapter() {
        ELog.d("frame refresh size: " + container.getIdList().size() + ", status: " + container.getStatus());

        switch (container.getStatus()) {
        case INIT:
            overallError.setVisibility(View.VISIBLE);
            overallLoading.setVisibility(View.GONE);
            return;
        case DOWNLOADING:
            overallError.setVisibility(View.GONE);
            overallLoading.setVisibility(View.VISIBLE);
            return;
        case DOWNLOADED:
            overallError.setVisibility(View.GONE);
            overallLoading.setVisibility(View.GONE);
            break;
        }

        tabAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        historyAdapter.refresh();

        // If the applied frame is no longer among the downloaded frames, the user is told once and
        // the dialog then clears the frame.
        Frame f = frameController.getSelectedFrame();
        if (frameController.isEdited() && !container.isDownloadedFrame(f) && !isShowFrameDialog) {
            showFrameUpdatedDialog();
        }
    }

    /**
     * Deletes the whole section only on the positive button; cancel leaves everything unchanged.
     */
    public void showDeleteDialog(final FrameSectionDetail detail) {
        new CustomAlertDialog.Builder(fragment.getActivity())
        .contentText(R.string.alert_frame_expired)
        .positiveText(R.string.alert_delete_message_positive)
        .positiveStyle(StyleGuide.RED)
        .positiveListener((dialog, which) -> delete(detail))
        .negativeText(R.string.alert_common_cancel)
        .show();
    }

    /**
     * The confirm path and the dismiss path both clear the frame and reset the flag, so the frame
     * is removed however the dialog closes.
     */
    public void showFrameUpdatedDialog() {
        isShowFrameDialog = true;
        CustomAlertDialog.show(
                fragment.getActivity(),
                R.string.frame_updated,
                R.string.button_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        frameController.clearFrame();
                        isShowFrameDialog = false;
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        frameController.clearFrame();
                        isShowFrameDialog = false;
                    }
                }
               );
    }

    /**
     * observeOn moves delivery to the main thread because refreshAdapter touches views. The next,
     * error and completion events all trigger a redraw.
     */
    private void initContainerSubscriber() {
        subscription = container.getSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((type) -> refreshAdapter(),
                   (e) -> refreshAdapter(),
                   () -> refreshAdapter() );
    }

    /**
     * Returns false and does nothing when the panel is already open; otherwise it animates open
     * and tells the tab adapter.
     */
    public boolean showPopup(boolean anim) {
        if (isExtended) return false;
        isExtended = true;
        updatePopup(anim);
        tabAdapter.setExtended(isExtended);
        return true;
    }

    /**
     * Mirror of showPopup: returns false when the panel is already closed.
     */
    public boolean hidePopup(boolean anim) {
        if (!isExtended) return false;
        isExtended = false;
        updatePopup(anim);
        tabAdapter.setExtended(isExtended);
        return true;
    }

    public boolean isExtended() {
        return isExtended;
    }

    /**
     * Animates the pager layout height between 0 and FRAME_BOTTOM_HEIGHT over 300 ms, or instantly
     * when anim is false. At each step it scales and shifts the preview so the image stays visible
     * above the growing panel.
     */
    private void updatePopup(boolean anim) {
        final View editPreview = fragment.findViewById(R.id.edit_preview_layout);
        final View original = fragment.findViewById(R.id.original_layout_holder);
        ValueAnimator animator = ValueAnimator.ofInt(
                isExtended ? 0 : EditLayoutConst.FRAME_BOTTOM_HEIGHT,
                isExtended ? EditLayoutConst.FRAME_BOTTOM_HEIGHT : 0
        );
        final Matrix matrix = new Matrix();
        final RectF rect = new RectF();
        // gap is the extra height the open panel takes: panel height plus 68 dp, minus the normal
        // edit bottom bar height.
        final int gap = EditLayoutConst.FRAME_BOTTOM_HEIGHT
                + GraphicUtils.dipsToPixels(68)
                - GraphicUtils.getDimensionPixelSize(R.dimen.edit_bottom_height);
        // The display height left above the open panel, including the same 68 dp.
        final int deviceHeight = DeviceUtils.getDisplayHeight()
                - ( EditLayoutConst.FRAME_BOTTOM_HEIGHT
                        + GraphicUtils.dipsToPixels(68) ) ;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (Integer) animator.getAnimatedValue();
                pagerLayout.getLayoutParams().height = height;
                pagerLayout.requestLayout();
                // Fraction of the panel that is open, from 0 to 1. For example, with
                // FRAME_BOTTOM_HEIGHT 200 and an animated height of 100, the ratio is 0.5.
                float ratio = (float)height / EditLayoutConst.FRAME_BOTTOM_HEIGHT;

                int decoHeight = editModel.getDecoAreaSize().height;
                // Target image height: the deco area reduced by the open part of gap. For example,
                // decoHeight 1000, gap 300 and ratio 1 give h = 700.
                int h = decoHeight - (int)(gap * ratio);
                float scale, transLate, pivotY, pivotX;
                pivotX = editModel.getDecoAreaSize().width / 2;

                int topMargin = editModel.getTopMargin();
                // With no top margin the image is scaled from its top edge to fit h; in the
                // example above the scale is 700/1000 = 0.7.
                if (topMargin == 0) {
                    scale = (float) h / decoHeight;
                    pivotY = 0;
                    transLate = 0;
                } else if (editModel.getTopMargin() * 2 <= gap) {
                    scale = (1 - (1 - (float)deviceHeight / editModel.getCroppedImageSize().height) * ratio);
                    pivotY = editModel.getTopMargin();
                    transLate = -editModel.getTopMargin() * ratio;
                } else {
                    scale = 1;
                    pivotY = 0;
                    transLate = h / 2 - editModel.getDecoAreaSize().height / 2;
                }

                // The preview and the original-image holder get the same pivot, scale and shift so
                // they stay on top of each other.
                editPreview.setPivotY(pivotY);
                editPreview.setPivotX(pivotX);
                editPreview.setScaleX(scale);
                editPreview.setScaleY(scale);
                editPreview.setTranslationY(transLate);

                original.setPivotY(pivotY);
                original.setPivotX(pivotX);
                original.setScaleX(scale);
                original.setScaleY(scale);
                original.setTranslationY(transLate);

                // The matrix repeats the view transform, scaling about the pivot and then
                // shifting, so the stamp layer and the crop rectangle follow the image exactly.
                matrix.reset();
                matrix.postScale(scale, scale, pivotX, pivotY);
                matrix.postTranslate(0, transLate);
                fragment.getStampCtrl().applyScale(matrix);

                rect.set(editModel.getCroppedImageRect());
                matrix.mapRect(rect);
                cropView.setReszieCropRect(rect);
            }
        });
        animator.setDuration(anim ? 300 : 0);
        animator.start();
    }

    /**
     * Builds a centred grid with FRAME_SPAN_COUNT columns. Spacing matches the padding, and
     * clipToPadding is false so cells can scroll into the padded edge.
     */
    private RecyclerView makeRecyclerView() {
        RecyclerView list = new RecyclerView(fragment.getActivity());
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        list.setLayoutParams(param);
        list.setLayoutManager(new GridLayoutManager(fragment.getActivity(), EditLayoutConst.FRAME_SPAN_COUNT));
        list.addItemDecoration(new SpacesItemDecoration(EditLayoutConst.PADDING));
        list.setPadding(EditLayoutConst.PADDING, EditLayoutConst.PADDING, EditLayoutConst.PADDING, EditLayoutConst.PADDING);
        list.setClipToPadding(false);
        return list;
    }

    /**
     * A null detail counts as invalid; otherwise the section meta decides.
     */
    public boolean isVaild(FrameSectionDetail detail) {
        if (detail == null) return false;
        return detail.getSectionMeta().isValid();
    }

    /**
     * Does nothing when the network is unavailable. The download runs on the network IO executor,
     * away from the UI thread.
     */
    public void dowload(final FrameSectionDetail detail) {
        if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
            return;
        }
        ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR.execute(() ->
            FrameDownloadService.instance().download(detail)
        );
    }

    /**
     * The history row is removed and the tabs redrawn right away. Deleting the section itself runs
     * on the shop executor, and the pager position is fixed afterwards on the main thread. The
     * tooltip shows immediately and does not wait for the delete.
     */
    public void delete(final FrameSectionDetail detail) {
        DBContainer.instance().historyDao.removeHistory(HistoryType.FRAME, detail.id);
        refreshCurrentTab();

        ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(
                () -> {
                    final FrameSectionOverallBo bo = new FrameSectionOverallBo(container);
                    bo.delete(detail.id);
                    changeTabPositionIfNecessary();
                }
        );

        fragment.getToolTipCtrl().simpleCtrl.show(new SimpleTooltipCtrl.Param.Builder()
            .icon(0)
            .yPosition(DeviceUtils.getDisplayHeight() - GraphicUtils.dipsToPixels(240))
            .text(R.string.tooltip_frame_remove)
            .offsetInDp(30)
            .build());
    }

    /**
     * Posted to the main handler because it is called from the background delete. After the pages
     * are rebuilt, the pager steps back one page if that page is a frame section; otherwise the
     * panel closes. For example, deleting the only section at page 1, with history at page 0,
     * closes the panel.
     */
    private void changeTabPositionIfNecessary() {
        MainHandler.post(() -> {
            int index = pager.getCurrentItem();
            pagerAdapter.notifyDataSetChanged();
            if (getPageType(index - 1) == FrameUIType.FRAME) {
                pager.setCurrentItem(index - 1, false);
            } else {
                hidePopup(true);
            }
        });
    }

    /**
     * Page shown for failed or expired sections: a message plus one action button styled like the
     * error layout's retry button.
     */
    private View makeBottomLayout(int message, int button, View.OnClickListener listener) {
        View layout = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.stamp_bottom_layout, null, false);
        TextView textView = (TextView) layout.findViewById(R.id.stamp_bottom_text);
        textView.setText(message);

        Button btn = (Button) layout.findViewById(R.id.stamp_bottom_button);
        ResType.BG.apply(btn, Option.DEEPCOPY, StyleGuide.FG02_02);
        btn.setText(button);
        btn.setOnClickListener(listener);
        return layout;
    }

    /**
     * The bar starts at zero width. The runnable re-posts itself every 200 ms to update the bar
     * until the service reports 100 or this controller is destroyed.
     */
    private View makeProgressLayout(final long sectionId) {
        View layout = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.stamp_loading, null, false);
        final View base = layout.findViewById(R.id.section_download_progress_base);
        final View bar = layout.findViewById(R.id.section_download_progress_bar);
        ResType.BG.apply(base, Option.DEEPCOPY, StyleGuide.BG01_05);
        ResType.BG.apply(bar, Option.DEEPCOPY, StyleGuide.P1_01);
        bar.getLayoutParams().width = 0;

        layout.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                int progress = FrameDownloadService.instance().getProgress(sectionId);
                if (progress == 100) return;
                DownloadProgressHelper.updateProgressUI(fragment.getActivity(), progress, bar);
                layout.postDelayed(this, 200);
            }
        });
        return layout;
    }

    /**
     * The pager index is converted to an index into the section id list. The section's download
     * status picks either a status page or, in the default case, the frame grid.
     */
    public View makeFrameList(int index) {
        index = model.getPagerAdjustPosition(index, FrameUIType.FRAME);
        long sectionId = container.getIdList().get(index);
        final FrameSectionDetail detail = container.getDetail(sectionId);
        switch (detail.getSectionMeta().getDownloadStatus()) {
        case DOWNLOADING:
            return makeProgressLayout(sectionId);
        case NOT_DOWNLOADED:
        case NOT_DOWNLOADED_EVER:
            return makeBottomLayout(R.string.frame_auto_download_fail, R.string.download_now, (l) -> dowload(detail));
        case DOWNLOADED_BUT_EXPIRED:
            return makeBottomLayout(R.string.frame_expired, R.string.stamp_expired_delete_btn, (l) -> delete(detail));
        default:
        }

        RecyclerView list = makeRecyclerView();
        final FrameListAdapter adapter = new FrameListAdapter(detail, this);
        // On every ACTION_UP, with the pointer bits masked off, the controller is told a long
        // press ended. Returning false lets the list keep scrolling and handling clicks.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    frameController.onLongPressUp();
                }
                return false;
            }
        });

        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the frame that is already selected opens its detail view; tapping
                // another frame applies it and redraws both thumbnails.
                if (frameController.isDetailVisible()) return;
                Frame f = adapter.getItem(position);
                if (f.equals(frameController.getSelectedFrame())) {
                    showDetail();
                    return;
                }
                frameController.selectFrame(f);
                updateSelectedPosition(f);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return list;
    }

    /**
     * Builds the history grid, which shares makeRecyclerView's layout and uses the single
     * historyAdapter created in lazyInit.
     */
    public View makeHistoryList() {
        RecyclerView list = makeRecyclerView();
        list.setAdapter(historyAdapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (frameController.isDetailVisible()) return;
                // The manage button cell opens the history manager instead of selecting anything.
                if (historyAdapter.isManageButton(position)) {
                    fragment.showManagerFragment(HistoryType.FRAME);
                    return;
                }
                HistoryDao.HistoryDaoItem item = historyAdapter.getItem(position);
                Frame f = item.frame;
                // History rows with no frame are ignored.
                if (f == null) return;
                FrameSectionDetail detail = container.getDetail(f.getSectionId());
                // An unusable entry is handled in one of two ways. If the section is gone from the
                // container, only this history row is removed. If the section exists but is
                // invalid, showDeleteDialog offers to delete the whole section.
                if (!isVaild(detail)) {
                    if (detail == null) {
                        new CustomAlertDialog.Builder(fragment.getActivity())
                        .contentText(R.string.alert_frame_expired)
                        .positiveText(R.string.alert_delete_message_positive)
                        .positiveStyle(StyleGuide.RED)
                        .positiveListener((dialog, which) -> {
                            DBContainer.instance().historyDao.removeHistory(HistoryType.FRAME, f.getSectionId());
                            refreshCurrentTab();
                        })
                        .negativeText(R.string.alert_common_cancel)
                        .show();
                        return;
                    }
                    showDeleteDialog(detail);
                    return;
                }
                if (f.equals(frameController.getSelectedFrame())) {
                    showDetail();
                    return;
                }
                frameController.selectFrame(f);
                updateSelectedPosition(f);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return list;
    }

    /**
     * Ignored within 500 ms of launching an activity. It closes the panel by setting the flag and
     * animating directly, bypassing hidePopup's early return.
     */
    public void showDetail() {
        if (startActivity) return;
        frameController.showDetail();
        isExtended = false;
        updatePopup(true);
    }

    /**
     * Redraws the previous and the new selection, then remembers the new frame; null clears the
     * selection.
     */
    private void updateSelectedPosition(Frame newFrame) {
        updateThumbnail(prevFrame);
        updateThumbnail(newFrame);
        prevFrame = newFrame;
    }

    private void updateThumbnail(Frame frame) {
        if (frame == null) return;

        final long sectionId = frame.getSectionId();
        // The section's index in the id list plus the start of the frame pages gives its pager
        // page. For example, list index 2 with frame pages starting at 1 gives page 3.
        int pagerPosition = container.getIdList().indexOf(sectionId) + model.getStartPosition(true, FrameUIType.FRAME);
        int pos = container.getDetail(sectionId).frames.indexOf(frame);
        View view = pagerAdapter.findViewByPosition(pagerPosition);
        // Only an existing grid page is redrawn; status layouts and pages not yet built are
        // skipped.
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).getAdapter().notifyItemChanged(pos);
        }

        // Only the first history row holding this frame is redrawn.
        for (int i = 0; i < historyAdapter.getHistorySize(); i++) {
            HistoryDao.HistoryDaoItem tmp = historyAdapter.getItem(i);
            if (tmp != null && frame.equals(tmp.frame)) {
                historyAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Redraws the tabs and reloads history; the history adapter's change callback can then add or
     * remove the history tab.
     */
    public void refreshCurrentTab() {
        tabAdapter.notifyDataSetChanged();
        historyAdapter.refresh();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Page count comes from the index model, so it includes the history page whenever history
     * exists.
     */
    public int getPagerSize() { return model.getCount(true); }
    public FrameUIType getPageType(int index) { return model.getPageType(index); }

    /**
     * Closes the panel when the bottom UI is deactivated.
     */
    public void onDeactivateUI() {
        hidePopup(true);
    }

    @Override
    public int getFrameBgColor(long sectionId) {
        // Background color of the section's end, read from its detail in the container.
        FrameSectionDetail detail = container.getDetail(sectionId);
        return detail.getEndBackgroundColorCode();
    }

    @Override
    public Frame getSelectedFrame() {
        return frameController.getSelectedFrame();
    }

}
