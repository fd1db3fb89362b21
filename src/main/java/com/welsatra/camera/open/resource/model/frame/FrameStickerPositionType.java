/*
 * Places a sticker bitmap on a frame canvas at one of nine anchors. Each constant draws at its own
 * left and top offset, worked out from the frame size and the bitmap size. Constants cross a
 * Parcel as their ordinal. Reordering or inserting constants therefore changes what an already
 * written value reads back as.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>FrameStickerPositionType.</p>
 * <br>
 * <p>스티커의 포지션 타입</p>
 *
 */
public enum FrameStickerPositionType implements Parcelable {
    /**
     * Top-left corner at (0, 0); the frame size is not used.
     */
    LT {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            canvas.drawBitmap(stickerBitmap, 0, 0, paint);
        }
    },

    /**
     * Left edge, centred vertically. For frame height 100 and sticker height 30, y is 50 - 15 =
     * 35. Float division keeps half pixels, so a sticker height of 31 gives y 34.5.
     */
    LC {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            canvas.drawBitmap(stickerBitmap, 0, frameHeight / 2.0f - stickerBitmap.getHeight() / 2.0f, paint);
        }
    },

    LB {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            // Bottom-left: y is frameHeight minus the sticker height. A 100 px frame and a 30 px
            // sticker give y 70.
            canvas.drawBitmap(stickerBitmap, 0, frameHeight - stickerBitmap.getHeight(), paint);
        }
    },

    RT {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            // Right edge, flush: x is frameWidth minus the sticker width, so frame width 200 and
            // sticker width 50 give x 150.
            canvas.drawBitmap(stickerBitmap, frameWidth - stickerBitmap.getWidth(), 0, paint);
        }
    },

    RC {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            canvas.drawBitmap(stickerBitmap, frameWidth - stickerBitmap.getWidth(), frameHeight / 2.0f - stickerBitmap.getHeight() / 2.0f, paint);
        }
    },

    RB {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            canvas.drawBitmap(stickerBitmap, frameWidth - stickerBitmap.getWidth(), frameHeight - stickerBitmap.getHeight(), paint);
        }
    },

    TC {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            // Top edge, centred horizontally: frame width 200 and sticker width 50 give x 100 - 25
            // = 75.
            canvas.drawBitmap(stickerBitmap, frameWidth / 2.0f - stickerBitmap.getWidth() / 2.0f, 0, paint);
        }
    },

    BC {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            canvas.drawBitmap(stickerBitmap, frameWidth / 2.0f - stickerBitmap.getWidth() / 2.0f, frameHeight - stickerBitmap.getHeight(), paint);
        }
    },

    CC {
        @Override
        public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint) {
            // Centred on both axes. A 200 by 100 frame with a 50 by 30 sticker gives (75, 35).
            canvas.drawBitmap(stickerBitmap, frameWidth / 2.0f - stickerBitmap.getWidth() / 2.0f, frameHeight / 2.0f - stickerBitmap.getHeight() / 2.0f, paint);
        }
    };

    abstract public void drawSticker(int frameWidth, int frameHeight, Canvas canvas, Bitmap stickerBitmap, Paint paint);

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR indexes values() with this ordinal, so a stored int outside 0..8 throws
        // ArrayIndexOutOfBoundsException when read.
        dest.writeInt(this.ordinal());
    }

    public static final Creator<FrameStickerPositionType> CREATOR = new Creator<FrameStickerPositionType>() {
        public FrameStickerPositionType createFromParcel(Parcel source) {
            return FrameStickerPositionType.values()[source.readInt()];
        }

        public FrameStickerPositionType[] newArray(int size) {
            return new FrameStickerPositionType[size];
        }

    };
}
