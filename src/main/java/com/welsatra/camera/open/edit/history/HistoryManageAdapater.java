/*
 * Shows a HistoryModel's items as a grid of thumbnails, loading each image through Glide and
 * overlaying a selection mark and an animated badge from the model's per-position flags. The
 * adapter keeps no list of its own: count, URLs and flags are read from the shared model on every
 * bind. The owner must therefore call notifyDataSetChanged after it changes the selection or
 * reloads the model.
 */
package com.welsatra.camera.open.edit.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

public class HistoryManageAdapater extends RecyclerView.Adapter<HistoryManageAdapater.ItemViewHolder> {
    private final HistoryModel model;

    public HistoryManageAdapater(final HistoryModel model) {
        this.model = model;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_downloaded_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        // Frame thumbnails get a fixed height from the dimension resource. This is set once per
        // created holder, since a model's type never changes.
        if (model.getType() == HistoryType.FRAME) {
            viewHolder.thumbnail.getLayoutParams().height = (int) viewHolder.thumbnail.getResources().getDimension(R.dimen.history_frame_height);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        String thumbnailUrl = model.getThumbnailUrl(position);
        DrawableRequestBuilder<String> requestBuilder = Glide.with(holder.thumbnail.getContext()).load(thumbnailUrl);
        requestBuilder.fitCenter();
        requestBuilder.into(holder.thumbnail);
        // Both flags are set on every bind, in both directions, so a recycled holder never keeps a
        // mark from its previous position.
        holder.selectedMark.setVisibility(model.isSelected(position) ? View.VISIBLE : View.GONE);
        holder.animated.setVisibility(model.isAnimated(position) ? View.VISIBLE : View.GONE);
        if (model.getType() == HistoryType.FRAME) {
            holder.thumbnail.setBackgroundColor(HistoryModel.COLOR_FRAME_BACKGROUND);
        }
    }

    @Override
    public int getItemCount() {
        return model.getCount();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectedMark;
        View animated;

        public ItemViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            animated = itemView.findViewById(R.id.stamp_item_animated);
        }
    }
}
