package com.elbenix.kale.android.camera.shooting.sticker;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.shooting.controller.BaseViewEx;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.common.android.utils.model.BaseStateModel;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.squareup.otto.Subscribe;

import java.util.Iterator;

/**
 * SIZE and MARGIN are cell width and side margin in pixels, used to derive the grid column count.
 */
public class StickerSettings$ViewEx extends BaseViewEx {
    static final int SIZE = GraphicUtils.dipsToPixels(82.0f);
    static final int MARGIN = GraphicUtils.dipsToPixels(16.0f);
    StickerSettings$StickerAdapter adapter;
    public StickerSettings$Ctrl ctrl;
    View deleteBtn;
    private boolean inited;
    public StickerSettings$Model model;
    RecyclerView rv;
    TextView selectAllTv;
    View stickerSettings;

    public StickerSettings$ViewEx(TakeCtrl tc) {
        super(tc);
        tc.stickerSettings = this;
    }

    /**
     * Restores the panel without animation when it was open before the state was rebuilt.
     */
    protected void onCreate() {
        this.model = (StickerSettings$Model) BaseStateModel.build(this.tc.savedState, StickerSettings$Model.class);
        this.ctrl = new StickerSettings$Ctrl(this.tc, this);
        if (this.tc.vm.stickerSettingOpened) {
            update(false);
        }
    }

    /**
     * Inflates the view stub once; later calls return at once because the stub can be inflated
     * only a single time.
     */
    private void init() {
        if (!this.inited) {
            final View mainView = ((ViewStub) this.vf.findViewById(R.id.sticker_settings_stub)).inflate();
            this.stickerSettings = mainView.findViewById(R.id.sticker_settings);
            this.rv = (RecyclerView) mainView.findViewById(R.id.downloaded_list);
            // Column count is the usable width divided by cell size, e.g. 1080 px wide with 48 px
            // margins and 246 px cells gives 4 columns.
            int itemCountInRow = (DeviceUtils.getDisplayWidth() - (MARGIN * 2)) / SIZE;
            this.rv.setLayoutManager(new GridLayoutManager(this.tc.owner, itemCountInRow));
            final int spanCount = itemCountInRow;
            this.rv.addItemDecoration(new RecyclerView.ItemDecoration() {
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Only the first row gets a top gap
                    if (parent.getChildLayoutPosition(view) < spanCount) {
                        outRect.top = GraphicUtils.dipsToPixels(24.0f);
                    } else {
                        outRect.top = 0;
                    }
                }
            });
            this.rv.addOnItemTouchListener(new RecyclerItemClickListener(this.tc.owner, this.rv, new RecyclerItemClickListener.OnItemClickListener() {
                // Tapping toggles the sticker's id in the selection, then refreshes only that cell
                // and the buttons.
                public void onItemClick(View view, int position) {
                    Sticker item = (Sticker) StickerSettings$ViewEx.this.model.getList().get(position);
                    if (StickerSettings$ViewEx.this.model.selected.contains(Long.valueOf(item.stickerId))) {
                        StickerSettings$ViewEx.this.model.selected.remove(Long.valueOf(item.stickerId));
                    } else {
                        StickerSettings$ViewEx.this.model.selected.add(Long.valueOf(item.stickerId));
                    }
                    StickerSettings$ViewEx.this.updateBtn();
                    StickerSettings$ViewEx.this.adapter.notifyItemChanged(position);
                }

                public void onItemLongClick(View view, int position) {
                }
            }));
            this.adapter = new StickerSettings$StickerAdapter(this.tc, this.model);
            this.rv.setAdapter(this.adapter);
            this.deleteBtn = mainView.findViewById(R.id.delete_btn);
            this.deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StickerSettings$ViewEx.this.ctrl.delete();
                }
            });
            ResType.IMAGE.apply(StyleGuide.FG04_02, Option.DEEPCOPY, this.deleteBtn);
            View closeBtn = mainView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StickerSettings$ViewEx.this.ctrl.closeIfOpened();
                }
            });
            ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, closeBtn);
            this.selectAllTv = (TextView) mainView.findViewById(R.id.select_all_tv);
            this.selectAllTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StickerSettings$ViewEx.this.ctrl.selectAll();
                }
            });
            ResType.TEXT.apply(StyleGuide.SIMPLE_ALPHA, this.selectAllTv);
            notifyDataSetChanged();
            this.inited = true;
        }
    }

    /**
     * Drops selected ids whose sticker no longer exists in the container, so deleted stickers do
     * not stay selected.
     */
    @Subscribe
    public void onStatus(StickerContainer.DownloadedUpdated status) {
        if (this.inited) {
            Iterator<Long> iterator = this.model.selected.iterator();
            while (iterator.hasNext()) {
                long selectedId = ((Long) iterator.next()).longValue();
                if (StickerOverviewBo.INSTANCE.container.getNonNullSticker(selectedId) == Sticker.NULL) {
                    ELog.w("sticker deleted " + selectedId);
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Slides the panel in from below when opened and out when closed; a duration of 0 jumps
     * straight to the end position.
     */
    public void update(boolean animate) {
        init();
        int displayHeight = DeviceUtils.getDisplayHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.stickerSettings, "translationY", new float[]{this.tc.vm.stickerSettingOpened ? (float) displayHeight : 0.0f, this.tc.vm.stickerSettingOpened ? 0.0f : (float) displayHeight});
        animator.setDuration(animate ? 300 : 0);
        animator.start();
    }

    /**
     * Delete is enabled only with a selection; select all only when there is at least one sticker.
     */
    public void updateBtn() {
        boolean enabled;
        boolean selectable = false;
        View view = this.deleteBtn;
        if (this.model.selected.isEmpty()) {
            enabled = false;
        } else {
            enabled = true;
        }
        view.setEnabled(enabled);
        TextView textView = this.selectAllTv;
        if (!this.model.getList().isEmpty()) {
            selectable = true;
        }
        textView.setEnabled(selectable);
        this.selectAllTv.setText(this.model.isAllSelected() ? R.string.sticker_deselect_all : R.string.sticker_select_all);
    }

    public void notifyDataSetChanged() {
        updateBtn();
        this.adapter.notifyDataSetChanged();
    }
}
