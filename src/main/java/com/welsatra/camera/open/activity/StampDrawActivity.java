/*
 * Hosts the stamp drawing editor. onCreate builds a StampDrawController over the layout's root
 * view, a tooltip controller and a filter wrapped around the layout's FilterOasisRenderer, then
 * gives it the photo. The photo comes from HandyMemCache; when that yields null, it is read from
 * HandyFileCache on CACHE_EXECUTOR and handed over through MainHandler. Back presses, brush-picker
 * results and saved state are forwarded to the controller, and tooltips are hidden on any user
 * interaction and on destroy. The Bus field serves BusAware lookups.
 */
package com.welsatra.camera.open.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.BusAware;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.otto.MainThreadBus;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;
import com.welsatra.camera.open.common.util.HandyFileCache;
import com.welsatra.camera.open.common.util.HandyMemCache;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.edit.brush.BrushEffectInfo;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.filter.HandyFilterImpl;
import com.welsatra.camera.open.edit.model.EditConst;
import com.welsatra.camera.open.edit.stamp.draw.StampDrawController;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.nhn.android.common.image.filter.FilterOasisRenderer;
import com.squareup.otto.Bus;

public class StampDrawActivity extends BaseActivity implements BusAware {

    public static final String RESULT_PHOTO_URI = "resultPhotoUri";
    public static final String RESULT_STAMP_CENTER = "resultStampCenter";
    /**
     * Key under which the caller passes its EditMode as a Serializable extra; onCreate reads it
     * back with the same key.
     */
    public static final String PARAM_DECO_EDIT_TYPE = "editMode";

    /**
     * Request code that onActivityResult matches for brush-picker results; any other code only
     * restores the brush tab and then falls to default.
     */
    public static final int REQ_CODE_SELECT_BRUSH = 101;

    /**
     * Main-thread bus handed out by getBus for BusAware lookups; nothing in this class posts to
     * it.
     */
    Bus bus = new MainThreadBus();

    private StampDrawController stampDrawController;

    /**
     * Photo being edited; it stays null until the memory cache or the file-cache load supplies it.
     */
    private Bitmap photoBitmap;

    private TooltipCtrl tooltipCtrl;

    /**
     * Launches with the fragment as the result target, so the fragment's onActivityResult receives
     * EditConst.REQ_CODE_STAMP_DRAW.
     */
    public static void startActivityForResult(Fragment fragment, EditMode editMode) {
        Intent intent = new Intent(fragment.getActivity(), StampDrawActivity.class);
        intent.putExtra(PARAM_DECO_EDIT_TYPE, editMode);
        fragment.startActivityForResult(intent, EditConst.REQ_CODE_STAMP_DRAW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android only accepts requestWindowFeature before setContentView, so this order must be
        // kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_activity_stamp_draw);

        Intent intent = getIntent();

        tooltipCtrl = new TooltipCtrl(this, getWindow().getDecorView());

        EditMode editMode = (EditMode) intent.getSerializableExtra(PARAM_DECO_EDIT_TYPE);

        FilterOasisRenderer renderer = (FilterOasisRenderer) findViewById(R.id.renderer);
        // The controller has to exist before initLastSelectedBrushTab and setPhotoImage, which
        // both call into it.
        stampDrawController = new StampDrawController(this, findViewById(R.id.root),
                tooltipCtrl, editMode, new HandyFilterImpl(renderer));
        initLastSelectedBrushTab();

        // pop reads the in-memory bitmap; when it is null the controller first receives null, and
        // preparePhotoImageAsync supplies the photo later.
        photoBitmap = HandyMemCache.INSTANCE.pop();
        stampDrawController.setPhotoImage(photoBitmap);
        preparePhotoImageAsync();
    }

    /**
     * Switches the controller to the HISTORY brush tab when either the stored brush list or the
     * stored my-stamp brush list has entries; with both empty, the tab is left as the controller
     * set it. The success and failure callbacks do nothing.
     */
    private void initLastSelectedBrushTab() {
        new DatabaseAsyncTask() {
            @Override
            protected boolean executeDbWork() {
                HistoryDao historyDao = DBContainer.instance().historyDao;
                if (!historyDao.getBrushList().isEmpty() || !historyDao.getMyStampBrushList().isEmpty()) {
                    stampDrawController.setLastSelectedBrushTab(BrushTabType.HISTORY);
                }
                return true;
            }

            @Override
            protected void onSucceeded() {

            }

            @Override
            protected void onFailed() {

            }
        }.execute();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key event dismisses every tooltip before normal dispatch continues.
        tooltipCtrl.hideAll();
        super.onUserInteraction();
    }

    @Override
    public void onBackPressed() {
        // An open tooltip consumes the first back press. Otherwise the controller handles it, and
        // super.onBackPressed is not called here, so finishing the activity is left to the
        // controller.
        if (tooltipCtrl.onBackPressed()) {
            return;
        }

        stampDrawController.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data, even the brush tab is left unchanged.
        if (data == null) {
            return;
        }

        // The tab is restored before the result code check, so a cancelled picker that still
        // returned data sets the tab it ended on.
        BrushTabType brushTabType = (BrushTabType) data.getSerializableExtra("brushTapType");
        stampDrawController.setLastSelectedBrushTab(brushTabType);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_SELECT_BRUSH:
                BrushEffectInfo selectedBrushEffectInfo
                        = (BrushEffectInfo) data.getSerializableExtra("brushEffect");
                stampDrawController.onSelectBrushEffect(selectedBrushEffectInfo);

                // 0 is the default when the extra is absent, so the style button keeps its current
                // image.
                int brushEffectImageId = data.getIntExtra("brushEffectImageId", 0);
                if (brushEffectImageId != 0) {
                    stampDrawController.setStyleBtnImageResource(brushEffectImageId);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The controller reads its state before the framework restores view state;
        // onSaveInstanceState writes in the same order.
        stampDrawController.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        stampDrawController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        tooltipCtrl.hideAll();
        super.onDestroy();
    }

    private void preparePhotoImageAsync() {
        // Only loads from the file cache when the memory cache gave nothing.
        if (photoBitmap != null) {
            return;
        }

        new HandyAsyncTaskEx(this::preparePhotoImage).executeOnExecutor(
                ThreadingPolicy.CACHE_EXECUTOR);
    }

    private void preparePhotoImage() {
        // Runs on CACHE_EXECUTOR; the result is posted through MainHandler.handler so
        // setPhotoImage is not called from the executor thread.
        photoBitmap = HandyFileCache.INSTANCE.load(
                "combinedPhotoURIForStampDraw");
        MainHandler.handler.post(() -> stampDrawController.setPhotoImage(photoBitmap));
    }

    @Override
    public Bus getBus() {
        return bus;
    }
}
