/*
 * Implements the panel for reviewing and deleting downloaded stickers inside the shooting screen.
 * ViewEx owns the views and inflates them lazily. Ctrl handles opening, closing, select-all and
 * delete. Model keeps the selected sticker ids, and StickerAdapter draws the grid from the
 * container's downloaded list. The open state lives in tc.vm.stickerSettingOpened: Ctrl flips it
 * and then calls ViewEx.update, which animates the panel to match. DownloadedUpdated bus events
 * prune selected ids whose stickers are gone and redraw the grid.
 */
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
import android.content.DialogInterface;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.shooting.controller.BaseCtrl;
import com.welsatra.camera.open.shooting.controller.ViewModel;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import java.util.HashSet;
import java.util.List;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Container of the StickerSettings classes; TakeCtrl uses them as StickerSettings.ViewEx.
 */
public class StickerSettings {

/**
 * SIZE and MARGIN are cell width and side margin in pixels, used to derive the grid column count.
 */
public static class ViewEx extends BaseViewEx {
    /**
     * Pixel values computed once, when the class loads.
     */
    static final int SIZE = GraphicUtils.dipsToPixels(82.0f);
    static final int MARGIN = GraphicUtils.dipsToPixels(16.0f);
    StickerAdapter adapter;
    public Ctrl ctrl;
    View deleteBtn;
    private boolean inited;
    public Model model;
    RecyclerView rv;
    TextView selectAllTv;
    View stickerSettings;

    /**
     * Registers itself on TakeCtrl so other controllers can reach the panel through
     * tc.stickerSettings.
     */
    public ViewEx(TakeCtrl tc) {
        super(tc);
        tc.stickerSettings = this;
    }

    /**
     * Restores the panel without animation when it was open before the state was rebuilt.
     */
    protected void onCreate() {
        // The model must exist before Ctrl is constructed, because Ctrl keeps view.model from its
        // constructor onwards.
        this.model = BaseStateModel.build(this.tc.savedState, Model.class);
        this.ctrl = new Ctrl(this.tc, this);
        // update calls init, so restoring the open state also inflates the views.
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
            // Copied into a final local so the anonymous decoration can read it.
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
                    // Positions index the live downloaded list. The selection stores ids rather
                    // than positions so that it stays correct when the list changes.
                    Sticker item = ViewEx.this.model.getList().get(position);
                    if (ViewEx.this.model.selected.contains(Long.valueOf(item.stickerId))) {
                        ViewEx.this.model.selected.remove(Long.valueOf(item.stickerId));
                    } else {
                        ViewEx.this.model.selected.add(Long.valueOf(item.stickerId));
                    }
                    ViewEx.this.updateBtn();
                    ViewEx.this.adapter.notifyItemChanged(position);
                }

                public void onItemLongClick(View view, int position) {
                }
            }));
            // The adapter shares this model, so selection changes made in the click handler show
            // on the next bind.
            this.adapter = new StickerAdapter(this.tc, this.model);
            this.rv.setAdapter(this.adapter);
            this.deleteBtn = mainView.findViewById(R.id.delete_btn);
            this.deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewEx.this.ctrl.delete();
                }
            });
            ResType.IMAGE.apply(StyleGuide.FG04_02, Option.DEEPCOPY, this.deleteBtn);
            View closeBtn = mainView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewEx.this.ctrl.closeIfOpened();
                }
            });
            ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, closeBtn);
            this.selectAllTv = (TextView) mainView.findViewById(R.id.select_all_tv);
            this.selectAllTv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ViewEx.this.ctrl.selectAll();
                }
            });
            ResType.TEXT.apply(StyleGuide.SIMPLE_ALPHA, this.selectAllTv);
            // Calls updateBtn, which needs deleteBtn and selectAllTv, so this must come after both
            // are found.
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
        // Events that arrive before init are ignored, because the adapter and buttons are still
        // null at that point.
        if (this.inited) {
            // Removing through the iterator avoids a ConcurrentModificationException on the
            // HashSet.
            Iterator<Long> iterator = this.model.selected.iterator();
            while (iterator.hasNext()) {
                long selectedId = iterator.next().longValue();
                // An id counts as gone when the container lookup returns the shared Sticker.NULL.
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
        // Opening animates from displayHeight to 0, that is from off-screen below to in place.
        // Closing goes from 0 to displayHeight. The start value is given explicitly, so the panel
        // jumps to it before each animation.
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
        // The label reads "deselect all" only when isAllSelected holds, matching what selectAll
        // will do on the next tap.
        this.selectAllTv.setText(this.model.isAllSelected() ? R.string.sticker_deselect_all : R.string.sticker_select_all);
    }

    public void notifyDataSetChanged() {
        updateBtn();
        // Rebinds every cell, unlike onItemClick, which refreshes only the tapped position.
        this.adapter.notifyDataSetChanged();
    }
}

/**
 * Controller for the downloaded-sticker settings panel; the open flag lives in the shared
 * ViewModel so it survives recreation.
 */
public static class Ctrl extends BaseCtrl implements BackPressable {
    private final ViewEx view;
    private final Model model;

    public Ctrl(TakeCtrl tc, ViewEx view) {
        super(tc);
        this.view = view;
        // Holds the same Model instance as the view, so selection edits made here are seen by the
        // adapter.
        this.model = view.model;
    }

    /**
     * Pauses recording and cancels the shooting timer before the panel slides in, so neither keeps
     * running behind it.
     */
    public void open() {
        tc.videoCtrl.pauseRecord();
        tc.cameraCtrl.cancelTimer();
        tc.vm.stickerSettingOpened = true;
        view.update(true);
    }

    @Override
    public boolean onBackPressed() {
        return closeIfOpened();
    }

    /**
     * Returns true only when the panel was open, so back presses are consumed just in that case;
     * closing also drops any selection.
     */
    public boolean closeIfOpened() {
        ViewModel vm = tc.vm;
        if (vm.stickerSettingOpened) {
            vm.stickerSettingOpened = false;
            // The selection is cleared before the refresh, so the grid and button labels redraw
            // unselected while the panel slides out.
            model.selected.clear();
            view.notifyDataSetChanged();
            view.update(true);
            return true;
        }
        return false;
    }

    /**
     * Deletion runs only after the user confirms in the dialog; cancel does nothing.
     */
    public void delete() {
        new CustomAlertDialog.Builder(tc.owner)
                .contentText(R.string.sticker_alert_message)
                .positiveText(R.string.delete_section)
                .positiveListener(
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                executeDelete();
                            }
                        })
                .negativeText(R.string.alert_common_cancel)
                .show();
    }

    /**
     * Deletes every selected sticker's files on the file IO executor, resets its ready status to
     * INITIAL and removes it from the downloaded map.
     */
    private void executeDelete() {
        new SimpleProgressAsyncTask(tc.owner, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                // Reads model.selected on the background thread. The set is cleared only
                // afterwards, in onResult.
                for (long stickerId : model.selected) {
                    // Files are removed first, then the ready status is reset and the map entry
                    // dropped, so the container stops listing the sticker once its folder is gone.
                    FileHelper.deleteFiles(StickerHelper.getStickerDir(stickerId));
                    StickerOverviewBo.INSTANCE.container.getNonNullStatus(stickerId)
                            .setReadyStatus(StickerStatus.ReadyStatus.INITIAL);
                    StickerOverviewBo.INSTANCE.container.downloadedMap.remove(stickerId);
                }
                return true;
            }

            // Runs whether or not deletion succeeded; the selection is cleared and the ready list
            // rebuilt either way.
            public void onResult(boolean result, Exception exception) {
                model.selected.clear();
                // Rebuilds the container's ready list from its maps as they stand after the
                // removals.
                StickerOverviewBo.INSTANCE.container.populateReadyList();
            }
        }).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR, new Void[0]);
    }

    /**
     * Toggles: if every downloaded sticker is already selected this clears the selection,
     * otherwise it selects all of them.
     */
    public void selectAll() {
        if (model.isAllSelected()) {
            model.selected.clear();
        } else {
            for (Sticker sticker : model.getList()) {
                // Ids go into a HashSet, so stickers that are already selected are not added
                // twice.
                model.selected.add(sticker.stickerId);
            }
        }
        view.notifyDataSetChanged();
    }
}

/**
 * Selection state for the settings panel, holding sticker ids, not positions.
 */
public static class Model extends BaseStateModel {
    /**
     * Holds boxed Longs, so lookups must pass Long values, as the click handler does with
     * Long.valueOf.
     */
    HashSet<Long> selected = new HashSet<>();

    public List<Sticker> getList() {
        return StickerOverviewBo.INSTANCE.container.downloadedList;
    }

    /**
     * False for an empty list, so "select all" is never shown as "deselect all" with nothing to
     * select.
     */
    public boolean isAllSelected() {
        // Comparing sizes alone assumes every selected id is still in the list. onStatus prunes
        // deleted ids to keep that true.
        return !selected.isEmpty() && selected.size() == getList().size();
    }
}

/**
 * Grid adapter over the downloaded sticker list, marking the ones whose id is in the selection
 * set.
 */
public static class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemViewHolder> {
    private final TakeCtrl tc;
    private final Model model;

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectedMark;

        public ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.selectedMark = view.findViewById(R.id.selected_mark);
        }
    }

    public StickerAdapter(TakeCtrl tc, Model model) {
        this.tc = tc;
        this.model = model;
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_downloaded_item, parent, false));
    }

    /**
     * Visibility 0 is VISIBLE and 8 is GONE, so the mark takes no space when the item is
     * unselected.
     */
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Sticker item = model.getList().get(position);
        // Glide loads the thumbnail URL asynchronously, tied to the fragment's lifecycle. Calling
        // into replaces any earlier request on a recycled holder.
        DrawableRequestBuilder builder = Glide.with(tc.fragment).load(item.thumbnailUrl());
        builder.fitCenter();
        builder.into(holder.thumbnail);
        boolean selected = model.selected.contains(Long.valueOf(item.stickerId));
        holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the live downloaded list each time, so the count follows container changes after a
     * notify.
     */
    public int getItemCount() {
        return model.getList().size();
    }
}

}
