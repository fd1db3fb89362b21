/*
 * Shows one bucket's MediaSet from GalleryModel in a three-column RecyclerView whose cells are
 * squares sized from the list width. onCreateView reads the arguments that choose the bucket, its
 * title, the gallery type and whether only images are listed; refresh reloads the set, prunes the
 * marks and rebinds. Taps go through onItemClick, which passes picks to the collage model, toggles
 * marks in select mode, or opens the pager through openEnd after priming the zoom controller with
 * the tapped cell. Later, startCloseAnimation sends that cell's window rect back to the same
 * controller.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.gallery.animation.ZoomAnimationCtrl;
import com.welsatra.camera.open.gallery.attribute.Refreshable;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.camera.open.gallery.model.CollageGalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.view.ImageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.naver.android.commons.nstat.NstatFactory;

/**
 * Grid of the photos and videos of one folder, three to a row. A tap opens the item in the pager;
 * in the collage gallery a tap picks or drops it. In the album, select mode (the title button or
 * a long press) marks items for deletion.
 */
public class PhotoListFragment extends LoggingV4Fragment implements Refreshable {
    private static final int COLUMN_COUNT = 3;

    private GalleryType galleryType = GalleryType.ALBUM;
    private long bucketId;
    private String bucketName;
    private boolean isImageOnly;

    private MediaSet mediaSet = new MediaSet();
    /**
     * Holds the marked items in the order they were marked, and the delete dialog receives them in
     * that order.
     */
    private final Set<MediaItem> selectedItems = new LinkedHashSet<MediaItem>();
    /**
     * Only the album type uses this; the collage type hides the select button and keeps its picks
     * in CollageGalleryModel.
     */
    private boolean selectMode;

    private View view;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PhotoAdapter adapter;
    private Button selectButton;
    private Button deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // All four values come from the fragment arguments, which must be set before the view is
        // created.
        galleryType = (GalleryType) args.getSerializable("gallaryType");
        bucketId = args.getLong("bucketId");
        bucketName = args.getString("bucketName");
        isImageOnly = args.getBoolean("gallery.const.isImageOnly");

        view = inflater.inflate(R.layout.gallery_screen_photo_list, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText(bucketName);
        view.findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        selectButton = (Button) view.findViewById(R.id.title_right_button);
        deleteButton = (Button) view.findViewById(R.id.delete_btn);
        if (galleryType.isMultiSelect()) {
            selectButton.setVisibility(View.GONE);
        }
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    // Logged only when entering select mode, not when cancelling it.
                    NstatFactory.click("agy", "multiselect");
                }
                setSelectMode(!selectMode);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.list_container);
        layoutManager = new GridLayoutManager(getActivity(), COLUMN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
        // Loads the set now that the adapter and views exist; before this point refresh returns
        // early because view is null.
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // A refresh that arrives before onCreateView has no views to update, so it is ignored.
        if (view == null) {
            return;
        }
        mediaSet = GalleryModel.getInstance().getMediaSet(bucketId, isImageOnly);
        // Drops marks for items missing from the reloaded set. This runs before updateSelectUi so
        // that the delete button's enabled state counts only the marks that remain.
        selectedItems.retainAll(mediaSet.getItems());
        view.findViewById(R.id.empty_view).setVisibility(mediaSet.isEmpty() ? View.VISIBLE : View.GONE);
        updateSelectUi();
        adapter.notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Leaving select mode drops the marks.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            // Entering select mode keeps existing marks; the long press relies on this, because it
            // adds its item after turning the mode on.
            selectedItems.clear();
        }
        updateSelectUi();
        adapter.notifyDataSetChanged();
    }

    private List<MediaItem> getSelectedItems() {
        // Returns a copy, so clearing the set after the dialog does not change the list the dialog
        // holds.
        return new ArrayList<MediaItem>(selectedItems);
    }

    /**
     * Called when the pager closes: the grid shows the item the pager ended on, and its cell is
     * where the zoom-out animation returns to.
     */
    public void startCloseAnimation() {
        ZoomAnimationCtrl ctrl = ((LineGalleryActivity) getActivity()).getZoomAnimationCtrl();
        // Returns if the view was never built, or if the controller's position falls outside this
        // grid, such as -1 or a position past the end after items were deleted.
        if (layoutManager == null || ctrl.position < 0 || ctrl.position >= adapter.getItemCount()) {
            return;
        }
        layoutManager.scrollToPosition(ctrl.position);
        // scrollToPosition only takes effect on the next layout pass. Measuring and laying out the
        // list at its current size now makes the target cell exist for findViewByPosition below.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.EXACTLY));
        recyclerView.layout(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), recyclerView.getBottom());
        View child = layoutManager.findViewByPosition(ctrl.position);
        if (child != null) {
            Map<Integer, Rect> rectMap = new HashMap<Integer, Rect>();
            rectMap.put(ctrl.position, rectInWindow(child));
            // The map holds just the one cell, and its position is passed as both of the last two
            // arguments.
            ctrl.computeReturnThumbRect(false, rectMap, ctrl.position, ctrl.position);
        }
    }

    private static Rect rectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Uses window coordinates: a 360-pixel cell whose top-left corner is at (0, 200) gives the
        // rect (0, 200, 360, 560).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private void updateSelectUi() {
        if (selectButton == null) {
            return;
        }
        selectButton.setText(selectMode ? R.string.button_cancel : R.string.gallery_select);
        deleteButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The delete button shows for as long as select mode lasts, but is enabled only once at
        // least one item is marked.
        deleteButton.setEnabled(!selectedItems.isEmpty());
    }

    private void deleteSelected() {
        if (selectedItems.isEmpty()) {
            return;
        }
        ((LineGalleryActivity) getActivity()).showDeleteDialog(getSelectedItems(), true, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog can be dismissed after the fragment is detached, so only an attached
                // fragment leaves select mode, which clears the marks and rebinds.
                if (isAdded()) {
                    setSelectMode(false);
                }
            }
        });
    }

    private void onItemClick(View cell, int position) {
        MediaItem item = mediaSet.getItem(position);
        // A null item, such as one from a stale position, ends the tap here.
        if (item == null) {
            return;
        }
        LineGalleryActivity activity = (LineGalleryActivity) getActivity();
        if (galleryType.isMultiSelect()) {
            // Reports whether the item was picked before this tap; the activity receives it, and
            // the cell is then rebound to show the new state.
            boolean selected = CollageGalleryModel.getInstance().lookupContainsItem(item);
            activity.onCollageSelectedItem(item, selected);
            adapter.notifyItemChanged(position);
        } else if (selectMode) {
            // Toggles the mark: remove succeeds for a marked item, and otherwise the item is
            // added.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            updateSelectUi();
            adapter.notifyItemChanged(position);
        } else {
            openEnd(cell, position, item);
        }
    }

    private void openEnd(View cell, int position, MediaItem item) {
        final LineGalleryActivity activity = (LineGalleryActivity) getActivity();
        // The controller receives the item's uri, rotation, source cell and position before the
        // pager opens, so the zoom starts from that cell; startCloseAnimation uses the same
        // position on the way back.
        activity.getZoomAnimationCtrl().set(item.mContentUri, item.mRotation, cell, position);
        activity.openPhotoEnd(bucketId, bucketName, item);
        // The pager opens in the zoom's time from the cell; at its end the pager shows its bars.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.openEndAnimationFinished();
            }
        }, ZoomAnimationCtrl.ANIMATION_DURATION);
    }

    static String formatDuration(long durationMs) {
        // Minutes are not wrapped into hours, and leftover milliseconds are dropped: 125,400 ms is
        // 125 s and gives "2:05", while 3,725,000 ms gives "62:05".
        long seconds = durationMs / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class PhotoAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_photo_list_item, parent, false);
            // Makes the cells square: a list 1080 pixels wide gives cells 360 pixels tall. While
            // the parent still has width 0, the layout's own height is kept.
            int side = parent.getWidth() / COLUMN_COUNT;
            if (side > 0) {
                itemView.getLayoutParams().height = side;
            }
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ImageViewHolder holder, int position) {
            final MediaItem item = mediaSet.getItem(position);
            holder.failLayout.setVisibility(View.GONE);
            // Glide bound to this fragment ties the load to the fragment's lifecycle, and
            // centerCrop fills the square cell.
            Glide.with(PhotoListFragment.this).load(Uri.parse(item.mContentUri)).centerCrop().into(holder.image);

            holder.videoMarkImage.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            holder.videoDuration.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            if (item.isVideo()) {
                holder.videoDuration.setText(formatDuration(item.mDuration));
            }

            // Collage picks are read from CollageGalleryModel, and album marks from selectedItems.
            boolean selected = galleryType.isMultiSelect()
                    ? CollageGalleryModel.getInstance().lookupContainsItem(item)
                    : selectedItems.contains(item);
            holder.imageSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.imageExpand.setVisibility(galleryType.isMultiSelect() ? View.VISIBLE : View.GONE);
            holder.imageExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, because the position at bind
                    // time may be stale after changes.
                    openEnd(holder.imageLayout, holder.getAdapterPosition(), item);
                }
            });

            holder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(v, holder.getAdapterPosition());
                }
            });
            holder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false lets the press finish as a normal click, so in select mode a
                    // long press toggles the mark like a tap.
                    if (galleryType.isMultiSelect() || selectMode) {
                        return false;
                    }
                    setSelectMode(true);
                    // setSelectMode has already requested a rebind, and this add runs before that
                    // rebind, so the cell shows as marked.
                    selectedItems.add(item);
                    updateSelectUi();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mediaSet.size();
        }
    }
}
