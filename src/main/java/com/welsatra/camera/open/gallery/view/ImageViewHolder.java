/*
 * Caches one gallery cell's subviews, found once from the item view, so an adapter can bind the
 * image, selection and expand marks, video badge, duration and load-failure layout without
 * repeated lookups.
 */
package com.welsatra.camera.open.gallery.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;

public class ImageViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout imageLayout;
    public ImageView image;
    public ImageView imageSelect;
    public ImageView videoMarkImage;
    public TextView videoDuration;
    public View failLayout;
    public ImageView imageExpand;

    public ImageViewHolder(View itemView) {
        super(itemView);

        // findViewById returns null for any id the inflated layout lacks; fields are public and
        // set only here.
        imageLayout = (RelativeLayout) itemView.findViewById(R.id.image_layout);
        failLayout = itemView.findViewById(R.id.load_fail);
        image = (ImageView) itemView.findViewById(R.id.image);
        imageSelect = (ImageView) itemView.findViewById(R.id.image_select);
        imageExpand = (ImageView) itemView.findViewById(R.id.image_expand);
        videoMarkImage = (ImageView) itemView.findViewById(R.id.video_mark);
        videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
    }
}
