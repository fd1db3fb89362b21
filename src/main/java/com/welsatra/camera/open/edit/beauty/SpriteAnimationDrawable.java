/*
 * Plays an animation cut from one sprite-sheet bitmap laid out as a grid of equal cells. The
 * constructor decodes the bitmap and derives the cell size from the row and column counts. It then
 * loads per-cell durations and calls initialize, which adds one FrameDrawable for each cell index
 * from beginPosition to endPosition, stepping in either direction. Every frame draws its own cell
 * from the shared bitmap into the shared baseRect, so releaseBitmap turns all later frame draws
 * into no-ops.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.welsatra.common.android.utils.util.BitmapFactoryEx;

public class SpriteAnimationDrawable extends AnimationDrawable {
    private Bitmap baseBitmap;
    private final int BASE_ROWS;
    private final int BASE_COLUMNS;
    private final int FRAME_WIDTH;
    private final int FRAME_HEIGHT;
    private Rect baseRect;
    private int beginPosition;
    private int endPosition;
    private boolean forward;
    int[] durations = new int[0];

    public SpriteAnimationDrawable(Context context, int baseBitmapId, int durationsArrayId, int baseRows, int baseColumns, int beginPosition, int endPosition) {
        BASE_ROWS = baseRows;
        BASE_COLUMNS = baseColumns;

        baseBitmap = BitmapFactoryEx.decodeResource(context.getResources(), baseBitmapId);
        // Integer division drops leftover pixels: a 1000 px wide sheet with 4 columns gives 250 px
        // frames. A failed decode leaves both sizes at 0.
        FRAME_WIDTH = baseBitmap != null ? baseBitmap.getWidth() / BASE_COLUMNS : 0;
        FRAME_HEIGHT = baseBitmap != null ? baseBitmap.getHeight() / BASE_ROWS : 0;

        // One destination rectangle at the origin, one cell in size, is shared by every frame.
        baseRect = new Rect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);

        this.beginPosition = beginPosition;
        this.endPosition = endPosition;
        // Equal begin and end take the backward branch, whose loop still runs once and adds a
        // single frame.
        this.forward = beginPosition < endPosition;

        // Durations must be loaded before initialize runs, because it indexes them by cell index.
        durations = context.getResources().getIntArray(durationsArrayId);
        initialize();
    }

    /**
     * Each call appends frames after any already added, so a second call plays the range twice.
     */
    public void initialize() {
        int spriteColumn;
        int spriteRow;

        if (forward) {
            for (int i = beginPosition; i <= endPosition; i++) {
                // Cell indices run row by row: with 4 columns, index 6 is column 2, row 1, giving
                // source rect (2W, H, 3W, 2H).
                spriteColumn = i % BASE_COLUMNS;
                spriteRow = i / BASE_COLUMNS;
                Rect sourceRect = new Rect(spriteColumn * FRAME_WIDTH, spriteRow * FRAME_HEIGHT, spriteColumn * FRAME_WIDTH + FRAME_WIDTH, spriteRow * FRAME_HEIGHT + FRAME_HEIGHT);
                FrameDrawable frameDrawable = new FrameDrawable(sourceRect);
                int duration = 0;
                // An index with no matching duration gets a 0 ms frame instead of throwing.
                if (i >= 0 && i < durations.length) {
                    duration = durations[i];
                }
                addFrame(frameDrawable, duration);
            }
        } else {
            // Counts down inclusively, so frames play from the higher cell index to the lower one.
            for (int i = beginPosition; i >= endPosition; i--) {
                spriteColumn = i % BASE_COLUMNS;
                spriteRow = i / BASE_COLUMNS;
                Rect sourceRect = new Rect(spriteColumn * FRAME_WIDTH, spriteRow * FRAME_HEIGHT, spriteColumn * FRAME_WIDTH + FRAME_WIDTH, spriteRow * FRAME_HEIGHT + FRAME_HEIGHT);
                FrameDrawable frameDrawable = new FrameDrawable(sourceRect);
                int duration = 0;
                if (i >= 0 && i < durations.length) {
                    duration = durations[i];
                }
                addFrame(frameDrawable, duration);
            }
        }
    }

    /**
     * Frames stay in the animation after this, but their draw checks skip the recycled bitmap.
     */
    public void releaseBitmap() {
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
    }

    private class FrameDrawable extends Drawable {
        private Rect sourceRect;

        public FrameDrawable(Rect sourceRect) {
            this.sourceRect = sourceRect;
        }

        @Override
        public void draw(Canvas canvas) {
            if (baseBitmap != null) {
                canvas.drawBitmap(baseBitmap, sourceRect, baseRect, null);
            }
        }

        /**
         * Not supported
         */
        @Override
        public void setAlpha(int alpha) {
        }

        /**
         * Not supported
         */
        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
