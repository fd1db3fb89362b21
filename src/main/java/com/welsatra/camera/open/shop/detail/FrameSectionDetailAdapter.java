/*
 * Supplies frame-specific image rows to SectionDetailAdapter by inflating the sample row layout
 * and wrapping it in FrameImageViewHolder.
 */
package com.welsatra.camera.open.shop.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;

public class FrameSectionDetailAdapter extends SectionDetailAdapter {
    public FrameSectionDetailAdapter(Activity activity, SectionDetailHolderParam param) {
        super(activity, param);
    }

    @Override
    protected ViewHolder getImageViewHolder(ViewGroup parent, SectionDetailHolderParam param, OnItemClickListener listener) {
        // Inflated with no parent, so the holder sets the layout params of both halves itself.
        ViewGroup viewGroup = (ViewGroup) View.inflate(parent.getContext(), R.layout.camera_sample_row_layout, null);
        return new FrameImageViewHolder(viewGroup, param, listener);
    }
}
