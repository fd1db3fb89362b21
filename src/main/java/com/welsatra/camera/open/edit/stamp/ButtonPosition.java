/*
 * Lists the handle positions around a stamp or crop rect. Each constant carries a background and a
 * foreground drawable id and picks its anchor point: a corner or the midpoint of an edge. Icons
 * are composed by SkinStyleHelper from the two ids and rendered into a new ARGB bitmap.
 * Per-position rules cover which handle has a selected state and which one is disabled.
 */
package com.welsatra.camera.open.edit.stamp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;

public enum ButtonPosition {
    LEFT_TOP(R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_04flip_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.left, rect.top);
        }
    },
    RIGHT_TOP(R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_01delete_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.right, rect.top);
        }

        // Overrides the default icon: the boolean is ignored and two fixed StyleGuide colours are
        // used instead of a selected state.
        @Override
        public Bitmap getIcon(Resources res, boolean compressed) {
            Drawable drawable = SkinStyleHelper.buildScaleButtonDrawable(res, drawableBgId, drawableId, StyleGuide.FG02_01, StyleGuide.BG01_01);
            return getBitmapDrawable(drawable);
        }

    },
    RIGHT_BOTTOM(R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_03scale_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.right, rect.bottom);
        }

    },
    LEFT_BOTTOM(R.drawable.stamp_icon_handle_skin_flat, R.drawable.stamp_icon_02edit_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.left, rect.bottom);
        }
    },

    /**
     * The two edge-midpoint positions use crop handle drawables instead of the stamp icons.
     */
    CENTER_RIGHT(R.drawable.crop_handle_h_layer00_skin_flat, R.drawable.crop_handle_h_layer01_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.right, rect.centerY());
        }

    },
    CENTER_BOTTOM(R.drawable.crop_handle_v_layer00_skin_flat, R.drawable.crop_handle_v_layer01_skin_flat) {
        @Override
        public PointF getPoint(RectF rect) {
            return new PointF(rect.centerX(), rect.bottom);
        }

    };

    /**
     * Package-private, so the constant bodies such as RIGHT_TOP's can pass them to
     * SkinStyleHelper.
     */
    final int drawableBgId;
    final int drawableId;

    ButtonPosition(int drawableBgId, int drawableId) {
        this.drawableBgId = drawableBgId;
        this.drawableId = drawableId;
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so that size must be positive or
     * createBitmap throws. A new bitmap is made on every call.
     */
    private static Bitmap getBitmapDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getIcon(Resources res, boolean selected) {
        return getBitmapDrawable(SkinStyleHelper.buildScaleButtonDrawable(res, drawableBgId, drawableId, selected));
    }

    /**
     * Uses the three-argument builder, which takes no selected flag.
     */
    public Bitmap getSelectedIcon(Resources res) {
        Drawable drawable = SkinStyleHelper.buildScaleButtonDrawable(res, drawableBgId, drawableId);
        return getBitmapDrawable(drawable);
    }

    /**
     * Only LEFT_BOTTOM reports a selected state.
     */
    public boolean hasSelected() {
        return this == LEFT_BOTTOM;
    }

    public abstract PointF getPoint(RectF rect);

    /**
     * Every position except LEFT_TOP is enabled.
     */
    public boolean isEnable() {
        return this != LEFT_TOP;
    }

}
