/*
 * Shows an enlarged preview of a stamp over its thumbnail, plays it once and then removes it. show
 * builds a StampObject anchored on the tapped view inside the preview container and makes the
 * container visible. hide runs when the container is tapped or the animation ends; it hides the
 * container and destroys the object. The current StampObject is the only state, and its presence
 * is what counts as the preview being shown.
 */
package com.welsatra.camera.open.edit.bottom;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.stamp.StampObject;
import com.welsatra.camera.open.edit.stamp.StampSaveInstance;
import com.welsatra.camera.open.resource.helper.ColorUtils;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.welsatra.toybox.drawablefactory.BitmapAnimationListener;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;

public class StampPreviewController {
    private ViewGroup stampPreview;
    private StampObject stampPreviewObj;

    public StampPreviewController(EditFragment fragment) {
        this.stampPreview = (ViewGroup) fragment.findViewById(R.id.stamp_preview);
        stampPreview.setOnClickListener(v -> hide());

        ResType.BG_COLOR
                .apply(stampPreview, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.BG01_01_80});
    }

    /**
     * Takes the stamp and background color from the list adapter. A section without a color yields
     * 0, which means no preview background.
     */
    public void show(StampListAdapter adapter, View v, int position) {
        Stamp stamp = adapter.getItem(position);
        int bgColor = adapter.getBackgroundColor();
        show(stamp, bgColor, v, position);
    }

    public void show(Stamp stamp, int bgColor, View v, int position) {

        // The anchor starts at the center of the tapped thumbnail, in its parent's coordinates.
        Point anchor = new Point((int) (v.getX() + v.getWidth() / 2), (int) (v.getY() + v.getHeight() / 2));

        StampSaveInstance instance = new StampSaveInstance(stamp);
        // Fits the stamp's effective size into the thumbnail, then enlarges it 1.4 times. Example:
        // a 100x100 view and a 200x100 stamp give min(0.5, 1.0) × 1.4 = 0.7.
        float scale = Math.min(v.getWidth() / (float) stamp.getEffectiveWidth(),
                v.getHeight() / (float) stamp.getEffectiveHeight()) * 1.4f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scale, scale);

        // keep the enlarged preview inside the screen edges
        int w = (int) (v.getWidth() * 1.4f);
        int margin = GraphicUtils.dipsToPixels(4f);
        // Example: w = 140 and anchor.x = 50, so 50 − 70 falls below the margin. The center moves
        // to margin + 70, which puts the left edge at the margin. The right edge is clamped the
        // same way against the display width.
        if (anchor.x - (w / 2) < margin) {
            anchor.x = margin + (w / 2);
        } else if (anchor.x + (w / 2) > DeviceUtils.getDisplayWidth() - margin) {
            anchor.x = DeviceUtils.getDisplayWidth() - margin - (w / 2);
        }

        // Zero is the adapter's value for no background color, so it passes through unchanged. Any
        // other color is lightened by 0.7.
        if (bgColor != 0) {
            bgColor = ColorUtils.lighter(bgColor, 0.7f);
        }

        // replayCount(1) plays the animation once, and onEnd then calls hide, so the preview
        // closes on its own.
        stampPreviewObj = new StampObject.Builder(instance, stampPreview, anchor)
                .screenScaleMatrix(scaleMatrix)
                .previewMode(true)
                .previewBackgroundColor(bgColor)
                .replayCount(1)
                .bitmapAnimationListener(new BitmapAnimationListener() {
                    @Override
                    public void onStart(BitmapHolderDrawable bitmapDrawable) {

                    }

                    @Override
                    public void onEnd(BitmapHolderDrawable bitmapDrawable) {
                        hide();
                    }

                    @Override
                    public void onRepeat(BitmapHolderDrawable bitmapDrawable) {

                    }
                })
                .build(false);

        stampPreview.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Acts only while a preview object exists, so a second call, from the click listener or
        // from onEnd, returns early.
        if (!isShowPreview()) {
            return;
        }

        stampPreview.setVisibility(View.GONE);

        if (stampPreviewObj != null) {
            stampPreviewObj.destroy();
            stampPreviewObj = null;
        }
    }

    public boolean isShowPreview() {
        return stampPreviewObj != null;
    }
}
