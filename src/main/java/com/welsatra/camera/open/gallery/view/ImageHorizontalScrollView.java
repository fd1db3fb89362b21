/*
 * Shows a horizontal strip of thumbnails, one for each MediaItem in a MediaSet. init must be
 * called with the owning Activity first, because the inflater, Glide and the end-fade image all
 * come from it. addItem and removeItem change the set and add or remove a single child view.
 * setMediaSet swaps the set and rebuilds every view, but only when its ordered content URIs
 * differ. Each thumbnail view carries its item as a tag, which click listeners and removeView read
 * back. onScrollChanged fades an end-indicator image according to how much scroll distance
 * remains.
 */
package com.welsatra.camera.open.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageHorizontalScrollView extends HorizontalScrollView {
    /**
     * Square decode size for thumbnails: 42 dp converted to pixels once, when the class loads.
     */
    private static final int THUMB_SIZE = GraphicUtils.dipsToPixels(42);

    private Activity owner;
    private OnClickListener delBtnClickListener;
    private OnClickListener imageClickListener;
    private MediaSet mediaSet = new MediaSet();
    /**
     * Set by init; refresh returns early until then, because it needs owner.
     */
    private boolean inited = false;

    public ImageHorizontalScrollView(Context context) {
        super(context);
    }

    public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity owner) {
        this.owner = owner;
        this.inited = true;
    }

    public void addItem(MediaItem item) {
        if (mediaSet == null) {
            mediaSet = new MediaSet();
        }
        // The size is read before adding, so a new thumbnail animates only when the strip already
        // held items; the first one appears without animation.
        int mediaSetSize = mediaSet.size();
        mediaSet.addItem(item);

        // Thumbnails sit in a nested layout inside the scroll view's single child.
        ViewGroup adcLayout = (ViewGroup) getChildAt(0).findViewById(R.id.bottom_detail_horizontal_scroll_layout);
        addView((LayoutInflater) owner.getSystemService(Activity.LAYOUT_INFLATER_SERVICE), adcLayout, item, mediaSetSize > 0);
        fullScrollToRight();
    }

    public void removeItem(MediaItem mediaItem) {
        mediaSet.removeItem(mediaItem);

        ViewGroup adcLayout = (ViewGroup) getChildAt(0).findViewById(R.id.bottom_detail_horizontal_scroll_layout);
        removeView(adcLayout, mediaItem);
    }

    public MediaSet getMediaSet() {
        return mediaSet;
    }

    public void setMediaSet(MediaSet mediaSet) {
        // The sets count as the same only if neither is null, the counts match and every content
        // URI matches at the same index.
        int oldItemCount = this.mediaSet == null ? 0 : this.mediaSet.size();
        int newItemCount;
        if (mediaSet == null) {
            newItemCount = 0;
        }
        else {
            newItemCount = mediaSet.size();
        }

        boolean isSame = true;
        if (this.mediaSet != null && mediaSet != null) {
            List<MediaItem> oldItems = this.mediaSet.getItems();
            List<MediaItem> newItems = mediaSet.getItems();

            if (oldItemCount == newItemCount) {
                for (int i = 0; i < oldItemCount; i++) {
                    if (!oldItems.get(i).mContentUri.equals(newItems.get(i).mContentUri)) {
                        isSame = false;
                        break;
                    }
                }
            }
            else {
                isSame = false;
            }
        }
        else {
            isSame = false;
        }

        if (!isSame) {
            this.mediaSet = mediaSet;
            refresh();
            // Scrolls to the end only when exactly one item was added, e.g. old 3 and new 4; any
            // other change skips it.
            if (newItemCount - oldItemCount == 1) {
                fullScrollToRight();
            }
        }
    }

    private void fullScrollToRight() {
        // Posted to the calling thread's looper, so fullScroll runs later, after the new child has
        // had a chance to be laid out; this needs a thread with a Looper.
        new Handler().post(new Runnable() {
            public void run() {
                fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    public void setOnDelBtnClickListener(OnClickListener delBtnClickListener) {
        this.delBtnClickListener = delBtnClickListener;
    }

    public void setOnImageClickListener(OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // leftMost is the largest scroll offset. Example: child 1000 px, view 600 px gives 400; at
        // scrollX 370 with a 60 px end view, alpha = (400-370)/60 = 0.5, clamped to 0..1.
        int leftMost = getChildAt(0).getMeasuredWidth() - getMeasuredWidth();
        ImageView endView = (ImageView) owner.findViewById(R.id.bottom_detail_horizontal_scrollable_img);
        if (endView != null) {
            float endViewAlphaValue = ((float) (leftMost - getScrollX())) / ((float) endView.getMeasuredWidth());
            if (endViewAlphaValue > 1.0f) {
                endViewAlphaValue = 1.0f;
            }
            else if (endViewAlphaValue < 0.0f) {
                endViewAlphaValue = 0.0f;
            }
            endView.setAlpha(endViewAlphaValue);
        }
    }

    private void refresh() {
        if (!inited) {
            return;
        }

        int itemCount = mediaSet == null ? 0 : mediaSet.size();

        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup adcLayout = (ViewGroup) findViewById(R.id.bottom_detail_horizontal_scroll_layout);
        // A full rebuild from the current set, with no animation; a null set leaves the strip
        // empty.
        adcLayout.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            addView(inflater, adcLayout, mediaSet.getItem(i), false);
        }
    }

    private void addView(LayoutInflater inflater, ViewGroup adcLayout, MediaItem item, boolean animate) {
        View adcItem = inflater.inflate(R.layout.gallery_bottom_detail_scroll_image_item, null);
        adcLayout.addView(adcItem);

        ImageView imageView = (ImageView) adcItem.findViewById(R.id.bottom_detail_scroll_img_item);
        // The item tag is set only when an image click listener exists; removeView relies on this
        // tag to find the matching view.
        if (imageClickListener != null) {
            adcItem.setOnClickListener(imageClickListener);
            adcItem.setTag(item);
        }

        if (delBtnClickListener != null) {
            ImageView delView = (ImageView) adcItem.findViewById(R.id.bottom_detail_scroll_del_btn);
            delView.setTag(item);
            delView.setOnClickListener(delBtnClickListener);
            // The delete button gets its tag, listener and skin colours only when a delete
            // listener is registered.
            ResType.IMAGE.apply(delView, Option.DEFAULT, new StyleGuide[]{StyleGuide.BG01_07, StyleGuide.FG01_01});
        }

        // Loads the content URI as a bitmap, decoded at THUMB_SIZE square and center-cropped.
        Glide.with(owner).load(item.mContentUri).asBitmap().override(THUMB_SIZE, THUMB_SIZE).centerCrop().into(imageView);
        if (animate) {
            adcItem.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.gallery_multi_select_bottom_image_enable));
        }
    }

    private void removeView(ViewGroup adcLayout, MediaItem mediaItem) {
        int childCount = adcLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = adcLayout.getChildAt(i);
            ImageView imageView = (ImageView) childView.findViewById(R.id.bottom_detail_scroll_img_item);
            if (imageView != null) {
                MediaItem viewMediaItem = (MediaItem) adcLayout.getChildAt(i).getTag();
                // A match needs the same content URI and the same external-entry flag; only the
                // first matching view is removed, after its bitmap is cleared.
                if (mediaItem.mContentUri.equals(viewMediaItem.mContentUri)) {
                    if (mediaItem.mIsExternalEntryImageItem == viewMediaItem.mIsExternalEntryImageItem) {
                        imageView.setImageBitmap(null);
                        adcLayout.removeViewAt(i);
                        return;
                    }
                }
            }
        }
    }

    public void restoreBitmap() {
        // Rebuilds every thumbnail from the current set.
        refresh();
    }

    public void releaseBitmap() {
    }
}
