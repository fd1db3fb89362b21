/*
 * Binds one row of the section detail list that shows two sample thumbnails side by side. Each
 * bind sizes both halves from the shorter screen edge, picks the two samples for its adapter
 * position and loads their thumbnails with Glide. For animated stamps a tap reports the sample's
 * video URL, and a play marker appears once each thumbnail has loaded. Otherwise a tap reports the
 * thumbnail URL.
 */
package com.welsatra.camera.open.shop.detail;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class SampleViewHolder extends ViewHolder {
    private final ImageView leftSample;

    private final ImageView rightSample;

    private final View leftPlay;

    private final View rightPlay;

    private final OnItemClickListener onItemClickListener;

    /**
     * Inflates the row layout with no parent. The base class exposes it as root, and the two image
     * views and their play markers are looked up from it once.
     */
    public SampleViewHolder(ViewGroup parent, SectionDetailHolderParam param, OnItemClickListener onItemClickListener) {
        super(View.inflate(parent.getContext(),
                R.layout.camera_sample_row_layout, null), param);
        leftSample = (ImageView) root.findViewById(R.id.sample_left);
        rightSample = (ImageView) root.findViewById(R.id.sample_right);
        leftPlay = root.findViewById(R.id.sample_play_left);
        rightPlay = root.findViewById(R.id.sample_play_right);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void bind(final int position) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Half of the short screen edge after 28dp is taken off, so the pair fits in either
        // orientation. For example, a 1080px short edge at density 3 gives (1080 - 84) / 2 =
        // 498px.
        int width = (Math.min(dm.widthPixels, dm.heightPixels) - GraphicUtils.dipsToPixels(28)) / 2;
        // Height keeps a 1.33 width-to-height ratio: 498 / 1.33 is about 374.4, and the int cast
        // below truncates it to 374.
        double height = width / 1.33;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int)height, 17);
        // Both halves share one params object, so they always get the same size.
        root.findViewById(R.id.left_layout).setLayoutParams(layoutParams);
        root.findViewById(R.id.right_layout).setLayoutParams(layoutParams);
        // Adapter position 0 is the info row, so sample row 1 shows samples 0 and 1, row 2 shows
        // samples 2 and 3, and so on.
        int sampleIndex = (position - 1) * 2;
        final String leftURI = param.detail.getSampleThumbnailImage(sampleIndex);
        final String rightURI = param.detail.getSampleThumbnailImage(sampleIndex + 1);
        if (param.detail.isAnimatedStamp()) {
            final String leftVideoURL = param.detail.getSampleVideoUrl(sampleIndex);
            // The URLs are read at bind time and captured by the lambdas, so each click reports
            // the sample most recently bound to this row.
            leftSample.setOnClickListener(view -> onItemClickListener.onVideoSampleClick(leftVideoURL));
            final String rightVideoURL = param.detail.getSampleVideoUrl(sampleIndex + 1);
            rightSample.setOnClickListener(view -> onItemClickListener.onVideoSampleClick(rightVideoURL));
        } else {
            leftSample.setOnClickListener(view -> onItemClickListener.onImageSampleClick(leftURI));
            rightSample.setOnClickListener(view -> onItemClickListener.onImageSampleClick(rightURI));
        }
        DrawableRequestBuilder<String> leftRequestBuilder = Glide.with(context).load(leftURI);
        DrawableRequestBuilder<String> rightRequestBuilder = Glide.with(context).load(rightURI);
        if (param.detail.isAnimatedStamp()) {
            // Returning false from both callbacks leaves Glide to display the image or handle the
            // failure as usual. The listener only adds a side effect: it reveals the play marker
            // after a successful load.
            leftRequestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    leftPlay.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            rightRequestBuilder.listener(new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    rightPlay.setVisibility(View.VISIBLE);
                    return false;
                }
            });
        }
        // Loading into these image views replaces any earlier request on the same views, which
        // matters when the holder is recycled for another row.
        leftRequestBuilder.into(leftSample);
        rightRequestBuilder.into(rightSample);
    }
}
