/*
 * Runs the stamp section of the edit screen's bottom panel: a horizontal tab list, a ViewPager of
 * stamp pages, and a pager area whose height is animated open and closed. lazyInit builds the
 * views and adapters once, subscribes to the stamp overall container and the global bus, and must
 * run first, because refreshAdapter, refreshCurrentTab and onDestory do nothing until isInited is
 * set. A tab click either launches a shop, detail or order activity or moves the pager and opens
 * the area. The public make...View methods build page content from each section's download status
 * or history type. A picked stamp goes through addStamp, which may first ask for a date or time,
 * and then onReady hands it to StampCtrl. Container updates, abuse-check results and stamp change
 * events all end in refreshAdapter, which switches the loading and error views and redraws tabs
 * and pages.
 */
package com.welsatra.camera.open.edit.bottom;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.AbstractShopSectionOrderActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.activity.StampShopSectionOrderActivity;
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
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.controller.RecyclerViewScrollCtrl;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkCtrl;
import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.edit.frame.SpacesItemDecoration;
import com.welsatra.camera.open.edit.history.OnLoadListener;
import com.welsatra.camera.open.edit.helper.DateTimePicker;
import com.welsatra.camera.open.edit.helper.HistoryHelper;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.edit.stamp.DateTimeProperties;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.util.StampUtil;
import com.welsatra.camera.open.resource.bo.StampSectionOverallBo;
import com.welsatra.camera.open.resource.dao.HistoryDao.HistoryDaoItem;
import com.welsatra.camera.open.resource.helper.DownloadProgressHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.camera.open.resource.model.stamp.StampType;
import com.welsatra.camera.open.resource.service.StampDownloadService;
import com.welsatra.camera.open.shop.ShopActivity;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.squareup.otto.Subscribe;

import rx.Subscription;

/**
 * Receives clicks on the tab list only; the stamp grids and history lists register their own
 * anonymous click listeners.
 */
public class StampUICtrl implements RecyclerItemClickListener.OnItemClickListener {
    private final EditFragment fragment;
    private final StampCtrl stampCtrl;
    private final EditModel editModel;
    private final NewmarkCtrl newmarkCtrl;
    private final SimpleTooltipCtrl tooltipCtrl;
    private final StampTooltipHelper tooltipHelper;

    /**
     * Set once by lazyInit and never cleared, so a second lazyInit call returns at once and the
     * public refresh methods stay inert until the first call.
     */
    private boolean isInited;
    /**
     * Read by the download-progress polling loop in makeProgressLayout so that it stops re-posting
     * itself after onDestory.
     */
    private boolean destroyed;
    private View overallLoading;
    private View overallError;
    /**
     * True while the pager area is open at full height; updatePopup, the tab adapter and the
     * LINEPLAY new-mark logic all read it.
     */
    private boolean isExtended;
    /**
     * True from a tab click that launches an activity until 500 ms later, when onItemClick's
     * delayed post clears it; callers read it through isStartActivity.
     */
    private boolean startActivity;
    private ViewPager pager;
    private View pagerLayout;
    /**
     * Converts between tab positions, pager positions and per-type indexes, and records whether a
     * history tab is present.
     */
    private StampIndexModel model;
    private RecyclerViewScrollCtrl focusCtrl;
    private StampTabAdapter tabAdapter;
    private RecyclerView tabListView;
    /**
     * One adapter per HistoryType (STAMP, MYSTAMP_PHOTO, MYSTAMP_PHOTO_AUTH_ON);
     * makeHistoryListView picks among them, and each one's load callback runs updateHistoryTab.
     */
    private HistoryAdapter<HistoryDaoItem> historyAdapter;
    private HistoryAdapter<HistoryDaoItem> photoAdapter;
    private HistoryAdapter<HistoryDaoItem> extraAdapter;
    /**
     * Kept so onDestory can end the container subscription made in initContainerSubscriber.
     */
    private Subscription subscription;
    private StampOverallContainer container = StampOverallContainer.instance();
    /**
     * Guards showDeleteDialog() so that only one "stamp updated" dialog is open at a time; both
     * dialog callbacks clear it.
     */
    private boolean isShowUpdatedDialog;
    private StampPagerAdapter pagerAdapter;
    private StampPreviewController stampPreviewController;
    /**
     * Area code handed to every DateTimePicker built in addStamp.
     */
    private static final String AREA_CODE_DSP = "cmr_dsp";

    /**
     * Only gathers collaborators from the fragment; no view is looked up until lazyInit, so this
     * can run before the layout exists.
     */
    public StampUICtrl(EditFragment fragment) {
        this.fragment = fragment;
        stampCtrl = fragment.getStampCtrl();
        editModel = fragment.getEditModel();
        newmarkCtrl = fragment.getNewmarkCtrl();
        tooltipCtrl = fragment.getToolTipCtrl().simpleCtrl;
        tooltipHelper = new StampTooltipHelper(fragment.getActivity());
    }

    public void lazyInit() {
        if (isInited) {
            return;
        }
        // destroyed is reset here together with setting isInited, so the progress polling loops
        // may run from this point on.
        destroyed = false;
        isInited = true;

        stampPreviewController = new StampPreviewController(fragment);

        overallLoading = fragment.findViewById(R.id.stamp_ui_layout_loading);

        overallError = fragment.findViewById(R.id.stamp_ui_layout_error);
        TextView overallErrorTextView = (TextView) overallError.findViewById(R.id.stamp_bottom_text);
        overallErrorTextView.setText(R.string.stamp_network_error);
        Button overallErrorButton = (Button) overallError.findViewById(R.id.stamp_bottom_button);
        ResType.BG.apply(overallErrorButton, Option.DEEPCOPY, StyleGuide.FG02_02);
        overallErrorButton.setText(R.string.retry);
        overallErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry does nothing when the network check fails; the helper is responsible
                // for the toast in that case.
                if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
                    return;
                }

                ShopLoaderHelper.refresh();
            }
        });

        pagerLayout = fragment.findViewById(R.id.stamp_pager_layout);
        pager = (ViewPager) fragment.findViewById(R.id.stamp_pager);
        model = new StampIndexModel();
        // The tab adapter receives the pager and the shared index model, so tab and page positions
        // are computed from the same StampIndexModel.
        tabAdapter = new StampTabAdapter(pager, newmarkCtrl, model);
        pagerAdapter = new StampPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                // Any swipe, even a partial one, closes the long-press preview so it never stays
                // over a page it does not belong to.
                stampPreviewController.hide();
            }

            @Override
            public void onPageSelected(int pos) {
                // Redraws the tabs so the selected state follows the page, then scrolls the tab
                // list to the matching tab; focusCtrl is assigned further down in lazyInit, so
                // this relies on no page being selected before then.
                tabAdapter.notifyDataSetChanged();
                StampUIType pageType = getPageType(pos);
                focusCtrl.focusItem(model.pagerToTabPosition(pageType, pos));

                // Showing the LINEPLAY page counts as seeing it, so its new mark is cleared here
                // just as it is on a tab click.
                if (pageType == StampUIType.LINEPLAY) {
                    newmarkCtrl.clearNewmark(NewmarkType.STAMP_LINEPLAY);
                }
            }
        });

        tabListView = (RecyclerView) fragment.findViewById(R.id.stamp_tab_list);
        tabListView.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.HORIZONTAL, false));
        tabListView.setAdapter(tabAdapter);
        // Tab taps and long presses are delivered to this class's onItemClick and onItemLongClick.
        tabListView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), tabListView, this));
        focusCtrl = new RecyclerViewScrollCtrl(tabListView);

        // Only historyAdapter's size decides whether a history tab exists, but a load in any of
        // the three adapters triggers the same check in updateHistoryTab.
        historyAdapter = new HistoryAdapter(fragment.getActivity(), HistoryType.STAMP, new OnLoadListener() {
            @Override
            public void onLoad() {
                updateHistoryTab();
            }
        });
        photoAdapter = new HistoryAdapter(fragment.getActivity(), HistoryType.MYSTAMP_PHOTO, new OnLoadListener() {
            @Override
            public void onLoad() {
                updateHistoryTab();
            }
        });
        extraAdapter = new HistoryAdapter(fragment.getActivity(), HistoryType.MYSTAMP_PHOTO_AUTH_ON, new OnLoadListener() {
            @Override
            public void onLoad() {
                updateHistoryTab();
            }
        });

        // The subscription and the bus registration come before the first refreshAdapter, so a
        // status change that arrives afterwards is not missed.
        initContainerSubscriber();
        BusHolder.gBus.register(this);

        refreshAdapter();
        // Runs the selected-stamp check once at start-up as well, not only when the container list
        // is updated.
        showDeleteDialog();
    }

    /**
     * Returns without any action if lazyInit never ran, since subscription would be null then;
     * otherwise it undoes the subscription and the bus registration that lazyInit made.
     */
    public void onDestory() {
        if (!isInited) {
            return;
        }
        destroyed = true;
        subscription.unsubscribe();
        BusHolder.gBus.unregister(this);
    }

    /**
     * Compares the adapter's current state with the model's flag. For example, if the model has no
     * history and the adapter now holds 3 items, isAddTab is true; with the area open and page 2
     * showing, the pager jumps to 3 without animation.
     */
    private void updateHistoryTab() {
        boolean hasHistory = historyAdapter.getHistorySize() > 0;
        boolean isAddTab = !model.hasHistory() && hasHistory;
        boolean isRemoveTab = model.hasHistory() && !hasHistory;

        // The tabs and the pager are only rebuilt when history presence actually flips. Repeated
        // onLoad() callbacks with the same state cost nothing.
        if (model.hasHistory() != hasHistory) {
            model.setHasHistory(hasHistory);
            tabAdapter.refresh();
            pager.getAdapter().notifyDataSetChanged();
        }

        if (isAddTab && isExtended) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }

        // If the history tab disappears while page 0 is showing, the area is collapsed with
        // animation.
        if (isRemoveTab && pager.getCurrentItem() == 0) {
            hidePopup(true);
        }
    }

    public boolean isStartActivity() {
        return startActivity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tab clicks are ignored completely while the detail editor or the transparency editor is
        // visible.
        if (fragment.getDetailEditor().isVisible()) {
            return;
        }
        if (fragment.getTransparencyEditor().isVisible()) {
            return;
        }

        focusCtrl.focusItem(position);

        StampUIType type = model.getTabType(position);
        switch (type) {
            case RECOMMEND:
                startActivity = true;
                // Converts the tab position into an index into the container's recommend id list,
                // so only recommend tabs may reach this line.
                int adjustPosition = model.getTabAdjustPosition(position, type);
                long id = container.getRecommendIdList().get(adjustPosition);
                SectionDetailParam param = new SectionDetailParam(ResourceType.STAMP, id);
                param.editMode = EditMode.EDIT;

                // The recommend new mark for this id is cleared before the detail activity starts,
                // and the area is collapsed afterwards.
                newmarkCtrl.clearNewmarkRecommendStamp(id);
                AbstractShopSectionDetailActivity.startActivity(fragment.getActivity(), param, StampShopSectionDetailActivity.class);

                hidePopup(true);
                break;

            case SHOP:
                startActivity = true;
                newmarkCtrl.clearNewmark(NewmarkType.STAMP_SHOP);
                ShopActivity.startActivity(fragment.getActivity(), ResourceType.STAMP);
                break;

            case SETTING:
                startActivity = true;
                AbstractShopSectionOrderActivity.startActivity(fragment.getActivity(), ResourceType.STAMP, StampShopSectionOrderActivity.class);
                break;

            // HISTORY stops here when the model has no history; otherwise it falls through into
            // LINEPLAY and also clears the LINEPLAY new mark. All four cases then move the pager
            // to the mapped page and open the area.
            case HISTORY:
                if (!model.hasHistory()) {
                    return;
                }
            case LINEPLAY:
                newmarkCtrl.clearNewmark(NewmarkType.STAMP_LINEPLAY);
            case PHOTO:
            case STAMP:
                int pos = model.tabToPagerPosition(type, position);
                pager.setCurrentItem(pos);
                showPopup(true);
                break;
        }

        // The flag is reset by a post on pagerLayout 500 ms after any click that launched an
        // activity.
        if (startActivity) {
            pagerLayout.postDelayed(() -> startActivity = false, 500);
        }
    }

    /**
     * An abuse-check result posted on the global bus only triggers a full view refresh.
     */
    @Subscribe
    public void onAbuseCheckResult(AbuseCheckHelper.AbuseCheckResult result) {
        refreshAdapter();
    }

    /**
     * Single-constant marker type posted on the bus to signal that stamp data changed.
     */
    public enum StampChangedEvent {
        EVENT
    }

    @Subscribe
    public void onStampChanged(StampChangedEvent event) {
        // New marks are refreshed before the adapters redraw, so the tabs show current marks; the
        // LINEPLAY mark is then cleared if that page is on screen.
        newmarkCtrl.refresh();
        refreshAdapter();

        clearLINEPlayNewmarkIfnecessary();
    }

    private void clearLINEPlayNewmarkIfnecessary() {
        // Clears the mark only when the LINEPLAY page is current and the area is open, that is,
        // when the user can actually see it.
        if (getPageType(pager.getCurrentItem()) != StampUIType.LINEPLAY) {
            return;
        }
        if (!isExtended) {
            return;
        }

        newmarkCtrl.clearNewmark(NewmarkType.STAMP_LINEPLAY);
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    public void onDeactivateUI() {
        // Collapsing also hides any open preview through hidePopup.
        hidePopup(true);
    }

    public void onActivateUI() {
    }

    private void initContainerSubscriber() {
        // Item, error and completion events all lead to refreshAdapter; each path posts to
        // MainHandler so that the view work runs there.
        subscription = ResourceType.STAMP.getOverallContainer().getSubject().subscribe(
                type -> updatedList(),
                e -> MainHandler.post(() -> refreshAdapter()),
                () -> MainHandler.post(() -> refreshAdapter()));
    }

    private void updatedList() {
        // After a container update the views are refreshed first, and then the selected stamp is
        // checked against the new data.
        MainHandler.post(() -> {
            refreshAdapter();
            showDeleteDialog();
        });
    }

    private void showDeleteDialog() {
        if (isShowUpdatedDialog) {
            return;
        }
        // updateSelectedStamp runs before isNeedToDeleteStamp so the check sees the current
        // container data. Both the confirm and the dismiss callbacks remove the deleted stamp and
        // clear the guard, so it is cleared however the dialog closes.
        stampCtrl.updateSelectedStamp();
        if (!stampCtrl.isNeedToDeleteStamp()) {
            return;
        }
        isShowUpdatedDialog = true;
        CustomAlertDialog.show(fragment.getActivity(), R.string.stamp_updated, R.string.button_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stampCtrl.removeDeletedStamp();
                        isShowUpdatedDialog = false;
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        stampCtrl.removeDeletedStamp();
                        isShowUpdatedDialog = false;
                    }
                });
    }

    public boolean isExtended() {
        return isExtended;
    }

    /**
     * Returns false when the area is already open, so repeated calls do not restart the animation;
     * otherwise it sets the flag, animates, and updates the tabs.
     */
    private boolean showPopup(boolean shouldAnimate) {
        if (isExtended) {
            return false;
        }
        isExtended = true;
        updatePopup(shouldAnimate);
        tabAdapter.setExtended(isExtended);
        return true;
    }

    /**
     * Any preview is closed first, then the same steps as showPopup run in reverse; returns false
     * when the area was already closed.
     */
    public boolean hidePopup(boolean shouldAnimate) {
        if (!isExtended) {
            return false;
        }
        if (stampPreviewController.isShowPreview()) {
            stampPreviewController.hide();
        }
        isExtended = false;
        updatePopup(shouldAnimate);
        tabAdapter.setExtended(isExtended);
        return true;
    }

    /**
     * Animates pagerLayout's height between 0 and STAMP_BOTTOM_HEIGHT in the direction isExtended
     * gives. Without animation the duration is 0, but the final height is still applied through
     * the same update listener.
     */
    private void updatePopup(boolean shouldAnimate) {
        ValueAnimator animator = ValueAnimator.ofInt(
                isExtended ? 0 : EditLayoutConst.STAMP_BOTTOM_HEIGHT,
                isExtended ? EditLayoutConst.STAMP_BOTTOM_HEIGHT : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                pagerLayout.getLayoutParams().height = value;
                pagerLayout.requestLayout();
            }
        });
        animator.setDuration(shouldAnimate ? 300 : 0);
        animator.start();
    }

    private RecyclerView makeRecyclerView() {
        RecyclerView view = new RecyclerView(fragment.getActivity());
        // Builds a centered grid with STAMP_SPAN_COUNT columns; the same PADDING is used for item
        // spacing and outer padding, and because clipToPadding is off, items scroll under the
        // padding.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);

        GridLayoutManager layoutManager = new GridLayoutManager(fragment.getActivity(), EditLayoutConst.STAMP_SPAN_COUNT);
        view.setLayoutManager(layoutManager);

        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(EditLayoutConst.PADDING);
        view.addItemDecoration(itemDecoration);
        view.setPadding(EditLayoutConst.PADDING, EditLayoutConst.PADDING, EditLayoutConst.PADDING, EditLayoutConst.PADDING);
        view.setClipToPadding(false);
        return view;
    }

    private View makeBottomLayout(int stringResId, int btnStringResId, View.OnClickListener listener) {
        // Inflates a message-and-button layout with the same button styling that lazyInit gives
        // the overall error view.
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.stamp_bottom_layout, null, false);
        TextView textView = (TextView) view.findViewById(R.id.stamp_bottom_text);
        textView.setText(stringResId);
        Button button = (Button) view.findViewById(R.id.stamp_bottom_button);
        ResType.BG.apply(button, Option.DEEPCOPY, StyleGuide.FG02_02);
        button.setText(btnStringResId);
        button.setOnClickListener(listener);
        return view;
    }

    /**
     * The network check runs on the caller's thread; the download itself runs on the network IO
     * executor.
     */
    public void dowload(StampSectionDetail detail) {
        if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
            return;
        }

        ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR.execute(() -> {
            StampDownloadService instance = StampDownloadService.instance();
            instance.download(detail);
        });
    }

    /**
     * The history row is removed and the current tab refreshed at once. The section is deleted on
     * the shop executor, and then changeTabPositionIfNecessary posts the pager fix back to the
     * main thread. The tooltip is shown 240 dp above the bottom of the display.
     */
    public void delete(StampSectionDetail detail) {
        DBContainer.instance().historyDao.removeHistory(HistoryType.STAMP, detail.id);
        refreshCurrentTab();

        ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(() -> {
            new StampSectionOverallBo(container).delete(detail.id);

            changeTabPositionIfNecessary();
        });

        tooltipCtrl.show(new SimpleTooltipCtrl.Param.Builder()
                .icon(0)
                .yPosition(DeviceUtils.getDisplayHeight() - GraphicUtils.dipsToPixels(240))
                .text(R.string.tooltip_stamp_remove)
                .offsetInDp(30)
                .build());
    }

    private void changeTabPositionIfNecessary() {
        // The current index is read before notifyDataSetChanged. For example, with page 5 current,
        // page 4 is checked: if it is a STAMP page the pager moves there without animation, and
        // otherwise the area collapses.
        MainHandler.post(() -> {
            int currentPosition = pager.getCurrentItem();
            pagerAdapter.notifyDataSetChanged();

            int nextPos = currentPosition - 1;
            StampUIType pageType = getPageType(nextPos);
            if (pageType == StampUIType.STAMP) {
                pager.setCurrentItem(nextPos, false);
            } else {
                hidePopup(true);
            }
        });
    }

    private View makeProgressLayout(final long sectionId) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.stamp_loading, null, false);

        // プログレスバーを作る
        final View progressBase = view.findViewById(R.id.section_download_progress_base);
        final View progressBar = view.findViewById(R.id.section_download_progress_bar);
        ResType.BG.apply(progressBase, Option.DEEPCOPY, StyleGuide.BG01_05);
        ResType.BG.apply(progressBar, Option.DEEPCOPY, StyleGuide.P1_01);
        // The bar starts at zero width and only grows through updateProgressUI.
        progressBar.getLayoutParams().width = 0;

        view.post(new Runnable() {
            @Override
            public void run() {
                // The loop re-posts itself every 200 ms and stops when the controller is destroyed
                // or the service reports 100 for this section.
                if (destroyed) {
                    return;
                }

                // 進捗を更新する
                int progress = StampDownloadService.instance().getProgress(sectionId);
                if (progress == 100) {
                    return;
                }
                DownloadProgressHelper.updateProgressUI(fragment.getActivity(), progress, progressBar);
                view.postDelayed(this, 200);
            }
        });
        return view;
    }

    public View makeStampListView(int position) {
        // The pager position is converted to an index into the container's id list, so this method
        // is only valid for STAMP pages.
        int pagerAdjustPosition = model.getPagerAdjustPosition(position, StampUIType.STAMP);
        long sectionId = container.getIdList().get(pagerAdjustPosition);
        final StampSectionDetail detail = container.getDetail(sectionId);

        // The section's download status decides the page: a progress bar, a download prompt, a
        // delete prompt for expired sections, or the stamp grid in any other state.
        switch (detail.getSectionMeta().getDownloadStatus()) {
            case DOWNLOADING:
                return makeProgressLayout(sectionId);

            case NOT_DOWNLOADED:
            case NOT_DOWNLOADED_EVER:
                return makeBottomLayout(R.string.stamp_auto_download_fail, R.string.download_now,
                        view -> dowload(detail));

            case DOWNLOADED_BUT_EXPIRED:
                return makeBottomLayout(R.string.stamp_expired, R.string.stamp_expired_delete_btn,
                        view -> delete(detail));

            default: {
                FrameLayout frameLayout = new FrameLayout(fragment.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RecyclerView recyclerView = makeRecyclerView();
                frameLayout.addView(recyclerView);

                final StampListAdapter stampListAdapter = new StampListAdapter(detail);
                recyclerView.setAdapter(stampListAdapter);
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A stamp for which isDateTimeStamp is false is written to history right
                        // away. Otherwise addStamp(stamp) passes isHistory as false, and the
                        // history entry is written after its picker completes.
                        Stamp stamp = stampListAdapter.getItem(position);
                        addStamp(stamp);
                        if (!stamp.isDateTimeStamp()) {
                            HistoryHelper.addHistoryStamp(stamp, () -> historyAdapter.refresh());
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        // Long-press preview applies only to sections that report animated stamps.
                        if (!detail.isAnimatedStamp()) {
                            return;
                        }
                        stampPreviewController.show(stampListAdapter, view, position);
                    }
                }));
                recyclerView.setOnTouchListener((v, event) -> {
                    // While a preview is shown, the listener returns true and the grid consumes
                    // touches instead of scrolling.
                    return stampPreviewController.isShowPreview();
                });
                return frameLayout;
            }
        }
    }

    public View makeHistoryListView(final HistoryType type) {
        RecyclerView listView = makeRecyclerView();

        HistoryAdapter<HistoryDaoItem> adapter;
        // The adapter is chosen by type, and any type other than STAMP or MYSTAMP_PHOTO uses
        // extraAdapter.
        if (type == HistoryType.STAMP) {
            adapter = historyAdapter;
        } else if (type == HistoryType.MYSTAMP_PHOTO) {
            adapter = photoAdapter;

            final HistoryAdapter<HistoryDaoItem> a = adapter;
            GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();
            // Rows the adapter marks as the photo tooltip fill the whole row of STAMP_SPAN_COUNT
            // cells, while every other row takes one cell.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (a.isPhotoTooltip(position)) {
                        return EditLayoutConst.STAMP_SPAN_COUNT;
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            adapter = extraAdapter;
        }
        listView.setAdapter(adapter);

        final HistoryAdapter<HistoryDaoItem> a = adapter;
        listView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), listView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tooltip rows ignore taps, and the manage button opens the manager fragment for
                // this list's type instead of adding a stamp.
                if (a.isPhotoTooltip(position)) {
                    return;
                }
                if (a.isManageButton(position)) {
                    fragment.showManagerFragment(type);
                    return;
                }

                Stamp stamp;
                boolean isHistory = true;
                HistoryDaoItem item = a.getItem(position);
                // A stamp-history entry is added only while its section exists and its meta is
                // valid; otherwise the expired-section delete dialog is offered.
                if (type == HistoryType.STAMP && item.historyType == HistoryType.STAMP) {
                    stamp = a.getItem(position).stamp;
                    StampSectionDetail detail = container.getDetail(stamp.sectionId);
                    if (!isVaild(detail)) {
                        showDeleteDialog(detail, stamp.sectionId);
                        return;
                    }
                } else {
                    // The add button opens the photo picker instead of adding a stamp.
                    if (a.isAddButton(position)) {
                        fragment.onClickStampPhotoBtn();
                        return;
                    }

                    String filePath = item.getFullUri(false);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image bounds are decoded, giving width and height for Stamp.valueOf
                    // without loading the pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    // Photos from either my-stamp list are also recorded as a STAMP_EXTRA entry,
                    // and isHistory becomes false so that addStamp treats the stamp as new.
                    if (type == HistoryType.MYSTAMP_PHOTO || type == HistoryType.MYSTAMP_PHOTO_AUTH_ON) {
                        MyStampHelper.putDatabase(new MyStampHelper.MyStampParam.Builder(HistoryType.STAMP_EXTRA, item.name)
                                .setScale(item.scale)
                                .setSectionId(item.sectionId)
                                .build());
                        isHistory = false;
                    }
                    stamp = Stamp.valueOf(filePath, item.getScale(), options.outWidth, options.outHeight);
                }

                addStamp(stamp, isHistory);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Preview on long press is limited to animated stamps in the STAMP history list,
                // and the manage button is ignored.
                if (a.isManageButton(position)) {
                    return;
                }
                HistoryDaoItem item = a.getItem(position);
                if (type != HistoryType.STAMP || item.historyType != HistoryType.STAMP) {
                    return;
                }

                Stamp stamp = a.getItem(position).stamp;
                if (stamp.stampType != StampType.ANIMATED) {
                    return;
                }
                AbstractSectionDetail detail = StampOverallContainer.instance().getDetail(stamp.sectionId);
                if (detail != null) {
                    String colorString = detail.backgroundColor;
                    if (colorString != null) {
                        Color.parseColor(colorString);
                    }
                }
                stampPreviewController.show(stamp, 0, view, position);
            }
        }));
        return listView;
    }

    /**
     * With a null detail the section is already gone, so only its history row is removed;
     * otherwise the full delete path runs.
     */
    public void showDeleteDialog(final StampSectionDetail detail, final long sectionId) {
        new CustomAlertDialog.Builder(fragment.getActivity())
                .contentText(R.string.alert_stamp_expired)
                .positiveText(R.string.alert_delete_message_positive)
                .positiveStyle(StyleGuide.RED)
                .positiveListener((dialog, buttonPosition) -> {
                    if (detail != null) {
                        delete(detail);
                    } else {
                        DBContainer.instance().historyDao.removeHistory(HistoryType.STAMP, sectionId);
                        refreshCurrentTab();
                    }
                })
                .negativeText(R.string.alert_common_cancel)
                .show();
    }

    public boolean isVaild(StampSectionDetail detail) {
        // A missing detail counts as invalid, and so does one whose meta reports it is not valid.
        if (detail == null) {
            return false;
        }
        return detail.getSectionMeta().isValid();
    }

    public int getPagerSize() {
        return model.getCount(true);
    }

    public StampUIType getPageType(int position) {
        return model.getPageType(position);
    }

    private void addStamp(Stamp stamp) {
        addStamp(stamp, false);
    }

    /**
     * Image and animated stamps are added at once. Any other type waits for a picker, but only
     * DATE and TIME open one; other types are never added, and on cancel the stamp is dropped.
     */
    private void addStamp(final Stamp stamp, final boolean isHistory) {
        // アニメーションスタンプが上限数に達していれば追加しない
        if (stamp.stampType == StampType.ANIMATED) {
            // Animated stamps are dropped without notice once StampCtrl reports the animated stamp
            // limit is reached.
            if (stampCtrl.isMaxAnimatedStampCount()) {
                return;
            }
        }

        if (stamp.stampType != StampType.IMAGE && stamp.stampType != StampType.ANIMATED) {
            DateTimePicker dateTimePicker = new DateTimePicker(fragment.getActivity(), editModel.getEditMode(), AREA_CODE_DSP, editModel.getTakenTime());
            DateTimePicker.OnDateTimeSetCompletedListener onSetDateCompletedListener = new DateTimePicker.OnDateTimeSetCompletedListener() {
                @Override
                public void onSetCompleted(DateTimeProperties properties) {
                    stamp.setDateTimeProperties(properties);
                    onReady(stamp);
                    // Entries that came from a history list are not written to history again.
                    if (!isHistory) {
                        HistoryHelper.addHistoryStamp(stamp, () -> historyAdapter.refresh());
                    }
                }

                @Override
                public void onCancel() {
                }
            };

            switch (stamp.stampType) {
                case DATE:
                    dateTimePicker.showDatePickerDialog(onSetDateCompletedListener);
                    break;
                case TIME:
                    dateTimePicker.showTimePickerDialog(onSetDateCompletedListener, stamp.is24Hour());
                    break;
            }
        } else {
            onReady(stamp);
            if (!isHistory) {
                // 日付、時刻スタンプ以外は追加時に履歴表示を更新
                historyAdapter.refresh();
            }
        }
    }

    private void onReady(Stamp stamp) {
        // The preview tooltip is shown only for animated stamps and only when the helper allows
        // it; it stays for 4000 ms and does not hide on touch.
        if (stamp.stampType == StampType.ANIMATED) {
            if (tooltipHelper.isFire()) {
                // アニメーションスタンプ追加時にTooltip表示
                SimpleTooltipCtrl.Param param = new SimpleTooltipCtrl.Param.Builder()
                        .text(R.string.tooltip_stamp_preview)
                        .yPosition(GraphicUtils.dipsToPixels(20.0f))
                        .fillWidth(true)
                        .preventHide(true)
                        .duration(4000)
                        .build();
                tooltipCtrl.show(param);
            }
        }

        // The stamp is selected before addStamp is called, so StampCtrl adds this stamp at the
        // center position computed from the edit model.
        stampCtrl.selectStamp(stamp, EditType.STAMP);
        stampCtrl.addStamp(StampUtil.getCenterPosition(editModel), true);
    }

    /**
     * Only HISTORY, PHOTO and LINEPLAY pages have an adapter to refresh; on other page types this
     * does nothing.
     */
    public void refreshCurrentTab() {
        if (!isInited) {
            return;
        }
        StampUIType type = getPageType(pager.getCurrentItem());
        switch (type) {
            case HISTORY:
                historyAdapter.refresh();
                break;
            case PHOTO:
                photoAdapter.refresh();
                break;
            case LINEPLAY:
                extraAdapter.refresh();
                break;
        }
    }

    public void refreshAdapter() {
        refreshAdapter(false);
    }

    public void refreshAdapter(boolean refreshAll) {
        if (!isInited) {
            return;
        }
        // INIT shows the error view and DOWNLOADING shows the loading view, and both return before
        // any adapter is touched; only DOWNLOADED, or a status not listed here, goes on to
        // refresh.
        switch (container.getStatus()) {
            case INIT:
                this.overallError.setVisibility(View.VISIBLE);
                this.overallLoading.setVisibility(View.GONE);
                return;

            case DOWNLOADING:
                this.overallError.setVisibility(View.GONE);
                this.overallLoading.setVisibility(View.VISIBLE);
                return;

            case DOWNLOADED:
                this.overallError.setVisibility(View.GONE);
                this.overallLoading.setVisibility(View.GONE);
                break;
        }
        historyAdapter.refresh();
        // The photo and extra adapters are refreshed only on request, while the stamp history,
        // tabs and pager are refreshed every time.
        if (refreshAll) {
            photoAdapter.refresh();
            extraAdapter.refresh();
        }
        tabAdapter.refresh();
        pagerAdapter.notifyDataSetChanged();
    }
}
