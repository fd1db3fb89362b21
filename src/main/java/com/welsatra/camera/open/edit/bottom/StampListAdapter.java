/*
 * Shows the thumbnails of one stamp section in a RecyclerView, reading each item straight from the
 * section's stamp list. The constructor builds one rounded background from the section's optional
 * color, and every bound thumbnail reuses that same drawable. The raw color is also exposed so the
 * preview popup can use it. Thumbnails are loaded with Glide at their full source size.
 */
package com.welsatra.camera.open.edit.bottom;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.frame.EditLayoutConst;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class StampListAdapter extends RecyclerView.Adapter<StampListAdapter.ViewHolder> {

    private final StampSectionDetail detail;
    private int bgColor;
    private GradientDrawable bg;

    public StampListAdapter(StampSectionDetail detail) {
        this.detail = detail;

        // The background color is optional. When it is null, bgColor stays 0 and bg stays null,
        // and binding skips setting a background.
        String color = detail.backgroundColor;
        if (color != null) {
            bgColor = Color.parseColor(color);
            bg = new GradientDrawable();
            bg.setCornerRadius(GraphicUtils.dipsToPixels(3f));
            bg.setColor(bgColor);
            // An alpha of 76 out of 255 draws the fill at about 30% opacity.
            bg.setAlpha(76);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stamp, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cancels any pending load for this recycled view before starting a new one, so a slow
        // earlier request cannot land on the wrong item.
        Glide.clear(holder.thumbStamp);

        Stamp item = getItem(position);

        holder.itemView.setVisibility(View.VISIBLE);
        if (detail.backgroundColor != null)
            holder.thumbStamp.setBackgroundDrawable(bg);
        Glide.with(holder.thumbStamp.getContext())
                .load(item.getThumbImageUrl())
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(holder.thumbStamp);
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public Stamp getItem(int position) {
        return detail.stamps.get(position);
    }

    @Override
    public int getItemCount() {
        return detail.stamps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbStamp;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbStamp = (ImageView) itemView.findViewById(R.id.stamp_item_thumb);
            int thumbHeight = EditLayoutConst.STAMP_THUMB_HEIGHT;
            // Sections with exactly eight stamps get taller cells: 1.2 times the frame thumbnail
            // height instead of the stamp thumbnail height.
            if (detail.stamps.size() == 8) {
                thumbHeight = (int) (EditLayoutConst.FRAME_THUMB_HEIGHT * 1.2f);
            }
            ViewGroup.LayoutParams layoutParams = thumbStamp.getLayoutParams();
            layoutParams.height = thumbHeight;
        }
    }
}
