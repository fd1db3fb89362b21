/*
 * Shows the downloaded sections of one resource type in a drag-sortable list. In view mode a row
 * opens its detail screen, and in edit mode rows can be reordered. onCreate builds a
 * ShopSectionOrderModel from the intent's resource type, wraps it in a ShopSectionOrderAdapter,
 * and installs a controller that keeps drags above the first locked row. Every change funnels into
 * refresh(), which runs on the main thread for each event from the type's overall container
 * subject and for each event from the shared download subject.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.attribute.ResourceTypeAware;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.billing.RestoreHelper;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.edit.adapter.ShopSectionOrderAdapter;
import com.welsatra.camera.open.edit.widget.DragSortController;
import com.welsatra.camera.open.edit.widget.DragSortListView;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.EventType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.service.SectionDownloadService;
import com.welsatra.camera.open.shop.ShopSectionOrderAccessible;
import com.welsatra.camera.open.shop.ShopSectionOrderModel;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.util.NetworkUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.StatusChangeDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Subclasses supply getResourceType and updateImageView. The lint suppression covers the drag
 * controller, which is set as the list's raw touch listener.
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class AbstractShopSectionOrderActivity extends BaseActivity implements ResourceTypeAware, ShopSectionOrderAccessible {

    public static final String PARAM_RESOURCE_TYPE = "resourceType";

    /**
     * The type travels by enum name, and clazz picks which concrete subclass is launched.
     */
    public static void startActivity(Activity activity, ResourceType type, Class<? extends AbstractShopSectionOrderActivity> clazz) {
        final Intent intent = new Intent(activity, clazz);
        intent.putExtra(PARAM_RESOURCE_TYPE, type.name());
        activity.startActivity(intent);
    }

    @Bind(R.id.deco_title_text)
    AutoFitTextView decoTitleText;

    @Bind(R.id.edit_btn)
    TextView editBtn;

    @Bind(R.id.done_btn)
    TextView doneBtn;

    @Bind(R.id.section_order_list)
    DragSortListView listView;

    /**
     * Holds the current mode and the ordered item list that the adapter shows. Its state is
     * restored from the instance state bundle and saved back to it.
     */
    private ShopSectionOrderModel viewModel;
    private ShopSectionOrderAdapter adapter;
    /**
     * A single subject shared by every download started from this screen. initRx subscribes to it
     * in onCreate, before any download can begin.
     */
    private PublishSubject<SectionDownloadService.DownloadProgress> downloadSubject;

    private SectionDownloadService<AbstractSectionDetail> downloadService;

    private Dialog restoreProgressDialog;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_section_order_layout);
        ButterKnife.bind(this);

        decoTitleText.setText(getResourceType().string.editTitile);

        listView = (DragSortListView) findViewById(R.id.section_order_list);
        listView.setSelector(R.drawable.camera_empty_selector);
        // The footer is added before setAdapter, which older ListView versions require. It sits
        // after the last item, so a click on it has a position equal to the item count.
        listView.addFooterView(getInformationView());

        // The extra must name a ResourceType, because Enum.valueOf throws on a null or unknown
        // name. This intent type drives the model, the adapter and the download service, while the
        // title above comes from getResourceType().
        ResourceType type = ResourceType.valueOf(getIntent().getStringExtra(PARAM_RESOURCE_TYPE));
        viewModel = new ShopSectionOrderModel(type);
        viewModel.restore(savedInstanceState);
        adapter = new ShopSectionOrderAdapter(this, type, viewModel);

        listView.setAdapter(adapter);

        SectionOrderController controller = new SectionOrderController(listView, adapter, viewModel);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setOnItemClickListener(((parent, view, position, id) -> {
            if (viewModel.getMode() == ShopSectionOrderModel.Mode.EDIT) {
                return;
            }
            // Guards the footer row. With three items the footer is at position 3, and 3 >= 3
            // returns.
            if (position >= adapter.getItemList().size()) {
                return;
            }
            AbstractSectionDetail detail = adapter.getItemList().get(position);
            SectionDetailParam param = new SectionDetailParam(type, detail.id);
            // The detail screen opens in EDIT mode for a section already held here, using the
            // detail activity class that the resource type names.
            param.editMode = EditMode.EDIT;
            AbstractShopSectionDetailActivity.startActivity(this, param, type.clazz.detailActivity);
        }));

        downloadService = type.getSectionDownloadService();

        // initRx must run before any download starts, because onClickDownloadBtn hands
        // downloadSubject to the service. Registering on the bus lets this instance receive posted
        // events until onDestroy.
        initRx();
        BusHolder.gBus.register(this);
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        viewModel.save(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BusHolder.gBus.unregister(this);
        subscription.unsubscribe();
        super.onDestroy();
    }

    private void initRx() {
        // Any container event, whatever its type, triggers a full refresh on the main thread.
        subscription = getResourceType().getOverallContainer().getSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventType -> {
                    refresh();
                });

        downloadSubject = PublishSubject.create();
        // Progress, error and completion each trigger a refresh. this::refresh binds to the
        // no-argument overload, which matches the completion callback.
        downloadSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> refresh(), exception -> refresh(), this::refresh);
    }

    private void updateUI() {
        // Exactly one of the two buttons is visible at a time: edit in VIEW mode, done in EDIT
        // mode.
        switch (viewModel.getMode()) {
        case VIEW:
            doneBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.VISIBLE);
            break;

        case EDIT:
            doneBtn.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * The steps run in order: update the mode buttons, re-read the list into the model, then
     * notify the adapter so the rows redraw from the new list.
     */
    protected void refresh() {
        updateUI();
        viewModel.refreshList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws one section's row without notifying the whole adapter. It finds the item's index,
     * then compares the adapter item by identity with each visible list item. A match is rebound
     * by calling getView with the existing child as convertView. Nothing happens if the id is
     * absent or if its row is off screen.
     */
    protected void refresh(long id) {
        updateUI();
        viewModel.refreshList();
        int position = viewModel.getIndex(id);
        if (position == AdapterView.INVALID_POSITION) {
            LOG.info("got " + id + " but it is not in list");
            return;
        }

        Object item = adapter.getItem(position);
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // rebind only the visible row that shows the item
        for (int pos = first; pos <= last; pos++) {
            Object itemAtPosition = listView.getItemAtPosition(pos);
            if (item == itemAtPosition) {
                // Children are indexed from the first visible row. With first at 4 and a match at
                // 6, the child is getChildAt(2).
                View view = listView.getChildAt(pos - first);
                listView.getAdapter().getView(pos, view, listView);
                ELog.d(pos + "th item is updated");
                break;
            }
        }
    }

    protected void processRestoreResultEvent(RestoreHelper.RestoreResultEvent event) {
        // Dismissing first reveals whether the progress dialog was up. A result that arrives while
        // the dialog was not showing produces no message.
        boolean wasShowing = dismissRestoreProgressDialog();

        if (event.isSuccess) {
            // A successful restore with a null or empty product id array means there was nothing
            // to restore.
            if (event.productIds == null || event.productIds.length == 0) {
                if (wasShowing) {
                    showConfirmDialog(R.string.no_purchase_history);
                }
            } else {
                if (wasShowing) {
                    showConfirmDialog(R.string.restore_completed);
                }
            }
        } else {
            if (wasShowing) {
                BillingFacade.instance().showBillingError(this, event.errorStatus, event.errorMessage, R.string.restore_failed);
            }
        }
    }

    /**
     * Persists the adapter's current order. On a worker thread it maps each item to its
     * SectionMeta and writes the indices. Afterwards it loads the metas into the overall
     * container, keyed by section id, and emits a meta event, which the subscription in initRx
     * answers with refresh().
     */
    public void saveOrder() {
        new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {

            List<SectionMeta> metaList;

            @Override
            public boolean executeExceptionSafely() throws Exception {
                metaList = Observable.from(adapter.getItemList()).map(detail -> detail.getSectionMeta()).toList().toBlocking().single();
                getResourceType().getSectionMetaDao().updateSectionIndex(metaList);
                return true;
            }

            @Override
            public void onResult(boolean success, Exception error) {
                // metaList stays null when the mapping threw before the assignment, so nothing is
                // populated after a failure.
                if (!success || metaList == null) {
                    return;
                }
                Map<Long, SectionMeta> map = new HashMap<>();
                for (SectionMeta meta : metaList) {
                    map.put(meta.getSectionId(), meta);
                }
                getResourceType().getOverallContainer().populateMeta(map);
                getResourceType().getOverallContainer().getSubject().onNext(EventType.of(EventType.Data.getMeta(getResourceType()),
                        EventType.Source.CONTAINER));
            }
        }).executeOnMultiThreaded();
    }

    @Override
    public void onClickRestoreBtn() {
        new CustomAlertDialog.Builder(this).contentText(R.string.restore_message).positiveText(R.string.alert_restore_message_positive)
                .positiveListener((dialog, which) -> {
                    showRestoreProgressDialog();
                    BillingFacade.instance().restore(this, false);
                }).negativeText(R.string.alert_common_cancel).show();
    }

    @Override
    public void onClickDownloadCancelBtn(int position, AbstractSectionDetail detail) {
        downloadService.cancel(detail.id);
    }

    @Override
    public void onClickDeleteBtn(int position, AbstractSectionDetail detail) {
        // An expired section gets the message for complete deletion, and any other section gets
        // the normal delete message.
        int deleteMessageResId = detail.getSectionMeta().isExpired() ? viewModel.getCompletelyDeleteMessageResId() : viewModel
                .getDeleteMessageResId();
        showDeleteDialog(deleteMessageResId, detail);
    }

    @Override
    public void onClickDownloadBtn(int position, AbstractSectionDetail detail) {
        if (!NetworkUtils.showErrorToastIfNetworkNotAvailable()) {
            return;
        }
        // An expired section is not downloaded, and the user is offered deletion instead.
        if (detail.getSectionMeta().isExpired()) {
            showDeleteDialog(viewModel.getCompletelyDeleteMessageResId(), detail);
            return;
        }
        // The download runs on the network executor and reports into downloadSubject, whose
        // observer refreshes on the main thread.
        ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR.execute(() -> downloadService.download(detail, downloadSubject));
    }

    private void showDeleteDialog(int deleteMessageResId, AbstractSectionDetail sectionDetail) {
        new CustomAlertDialog.Builder(this).contentText(deleteMessageResId).positiveText(R.string.alert_delete_message_positive)
                .positiveStyle(StyleGuide.RED).positiveListener((dialog, which) -> {
                    delete(sectionDetail);
                }).negativeText(R.string.alert_common_cancel).show();
    }

    public void delete(AbstractSectionDetail sectionDetail) {
        // Both removals run on the shop executor, the history first and then the section itself.
        // No refresh is called here.
        ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(() -> {
            DBContainer.instance().historyDao.removeHistory(viewModel.getHistoryType(), sectionDetail.id);
            getResourceType().createSectionOverallBo().delete(sectionDetail.id);
        });
    }

    @OnClick({ R.id.edit_btn, R.id.done_btn })
    public void onClickEditBtn(View button) {
        // Toggling and then refreshing swaps which button shows and redraws the rows for the new
        // mode.
        viewModel.toggleMode();
        refresh();
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode only leaves edit mode. A press in view mode finishes the activity.
        if (viewModel.getMode() == ShopSectionOrderModel.Mode.EDIT) {
            viewModel.toggleMode();
            refresh();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    protected void showRestoreProgressDialog() {
        if (restoreProgressDialog == null) {
            restoreProgressDialog = new StatusChangeDialog.Builder(this).setMessage(R.string.restoring).setProgressBar(true).create();
            restoreProgressDialog.setCancelable(false);
        }
        AlertDialogHelper.showDialogSafely(restoreProgressDialog, this);
    }

    protected void showConfirmDialog(int resId) {
        new CustomAlertDialog.Builder(this).contentText(resId)
                .positiveText(R.string.button_confirm).cancelable(false).show();
    }

    protected boolean dismissRestoreProgressDialog() {
        // Returns whether the dialog was showing before dismissal, and false when it was never
        // created.
        boolean wasShowing = false;
        if (restoreProgressDialog != null) {
            wasShowing = restoreProgressDialog.isShowing();
            AlertDialogHelper.dismissDialogSafely(restoreProgressDialog, this);
        }
        return wasShowing;
    }

    private View getInformationView() {
        // The footer holds the restore button and an info line whose string resource is parsed as
        // HTML.
        View view = LayoutInflater.from(this).inflate(R.layout.camera_section_order_text_item_layout, null);

        View restoreBtn = view.findViewById(R.id.section_order_restore);
        restoreBtn.setOnClickListener(v -> onClickRestoreBtn());
        ((TextView) view.findViewById(R.id.section_order_text_info)).setText(Html.fromHtml(view.getResources().getString(
                R.string.general_redownloadable_message)));
        return view;
    }

    public abstract void updateImageView(View imageContainer, ImageView imageView, AbstractSectionDetail detail);

    /**
     * Drag rules for the list. Removal is off, and rows at or after the model's first locked
     * position can neither start a drag nor be passed by one.
     */
    private class SectionOrderController extends DragSortController {
        private int position;
        private ShopSectionOrderModel viewModel;
        private DragSortListView listView;

        public SectionOrderController(DragSortListView dslv, ShopSectionOrderAdapter adapter, ShopSectionOrderModel viewModel) {
            super(dslv, 0, 2, 0);
            setRemoveEnabled(false);
            this.viewModel = viewModel;
            this.listView = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // Uses the activity's adapter field and a null convertView, so the float view is a new
            // row rather than the one on screen.
            this.position = position;
            return adapter.getView(position, null, listView);
        }

        // items from the first locked position on cannot be dragged
        @Override
        public int startDragPosition(MotionEvent ev) {
            // With a first locked position of 5, a touch on row 5 or later returns -1 and no drag
            // starts. A touch on row 4 falls through to the default handling.
            if (viewModel.getFirstLockPosition() <= dragHandleHitPosition(ev)) {
                return -1;
            }
            return super.startDragPosition(ev);
        }

        // keeps the dragged view above the first locked item
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // The bound is the top of the first locked row minus the float height. With that row's
            // top at 600 and a height of 100, a y of 540 is clamped to 500. floatPoint is changed
            // in place, and no clamp applies when the locked row is off screen.
            final int lastElementPosition = viewModel.getFirstLockPosition();
            int bottomBound = 0;
            final View bottomView = listView.getChildAt(lastElementPosition - listView.getFirstVisiblePosition());
            if (bottomView != null) {
                bottomBound = bottomView.getTop() - floatView.getHeight();
            } else {
                return;
            }

            if (floatPoint.y > bottomBound) {
                floatPoint.y = bottomBound;
            }
        }

        @Override
        public void onDestroyFloatView(View floatView) {
        }

    }
}
