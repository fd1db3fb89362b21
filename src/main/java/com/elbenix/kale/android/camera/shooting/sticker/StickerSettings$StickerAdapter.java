package com.elbenix.kale.android.camera.shooting.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Grid adapter over the downloaded sticker list, marking the ones whose id is in the selection
 * set.
 */
public class StickerSettings$StickerAdapter extends RecyclerView.Adapter<StickerSettings$StickerAdapter.ItemViewHolder> {
    private final TakeCtrl tc;
    private final StickerSettings$Model model;

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectedMark;

        public ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            this.selectedMark = view.findViewById(R.id.selected_mark);
        }
    }

    public StickerSettings$StickerAdapter(TakeCtrl tc, StickerSettings$Model model) {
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
        Sticker item = (Sticker) model.getList().get(position);
        DrawableRequestBuilder builder = Glide.with(tc.fragment).load(item.thumbnailUrl());
        builder.fitCenter();
        builder.into(holder.thumbnail);
        boolean selected = model.selected.contains(Long.valueOf(item.stickerId));
        holder.selectedMark.setVisibility(selected ? 0 : 8);
    }

    /**
     * Reads the live downloaded list each time, so the count follows container changes after a
     * notify.
     */
    public int getItemCount() {
        return model.getList().size();
    }
}
