/*
 * Holds the child views of one filter thumbnail row, found by id once when the holder is built.
 * The adapter then sets these public fields directly on each bind.
 */
package com.welsatra.camera.open.edit.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.widget.SimpleCircleImageView;

import me.grantland.widget.AutofitTextView;

public class FilterThumbViewHolder extends RecyclerView.ViewHolder {
    public FrameLayout favoriteLayout;

    /**
     * Set by the adapter to the filter shown in this row.
     */
    public int filterId;

    public ImageView favorite;

    public ImageView newMark;

    public SimpleCircleImageView thumb;

    public AutofitTextView name;

    public View selected;

    public View detail;

    public View selectedIcon;

    public FilterThumbViewHolder(View itemView) {
        super(itemView);

        favoriteLayout = (FrameLayout) itemView.findViewById(R.id.filter_thumb_favorite_layout);

        favorite = (ImageView) itemView.findViewById(R.id.filter_thumb_favorite);
        newMark = (ImageView) itemView.findViewById(R.id.filter_thumb_newmark);
        // The favorite badge is skinned only when the inflated layout contains it; the badge layer
        // gets a background style and the icon an image style.
        if (favorite != null) {
            ResType.BG.apply(favoriteLayout, Option.DEFAULT, StyleGuide.BG01_01);
            ResType.IMAGE.apply(favorite, Option.DEFAULT, StyleGuide.P1_01);
        }

        thumb = (SimpleCircleImageView) itemView.findViewById(R.id.filter_thumb_image);
        name = (AutofitTextView) itemView.findViewById(R.id.filter_thumb_name);
        selected = itemView.findViewById(R.id.filter_thumb_selected);
        detail = itemView.findViewById(R.id.filter_thumb_detail_icon);
        selectedIcon = itemView.findViewById(R.id.filter_thumb_selected_icon);
    }
}
