/*
 * Gives the base section adapter stamp-specific image rows. Each image row is a newly inflated
 * common grid row layout wrapped in a StampImageViewHolder, which shares the adapter's param and
 * click listener.
 */
package com.welsatra.camera.open.shop.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;

public class StampSectionDetailAdapter extends SectionDetailAdapter {

  public StampSectionDetailAdapter(Activity activity, SectionDetailHolderParam param) {
    super(activity, param);
  }

  @Override
  protected ViewHolder getImageViewHolder(ViewGroup parent, SectionDetailHolderParam param,
                                          OnItemClickListener itemClickListener) {
    ViewGroup rootView = (ViewGroup) View.inflate(parent.getContext(),
        R.layout.camera_grid_row_common_layout, null);
    StampImageViewHolder imageViewHolder = new StampImageViewHolder(rootView, param,
        itemClickListener);

    return imageViewHolder;
  }
}
