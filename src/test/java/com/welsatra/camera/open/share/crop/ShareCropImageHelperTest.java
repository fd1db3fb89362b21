/*
 * Tests the square crop for sharing. makeSquareBitmap fills the square or fits the whole image
 * depending on ScaleMode and keeps the image's own resolution. InstagramCropView.settleOffset
 * returns the shift that settles an image after a drag.
 */
package com.welsatra.camera.open.share.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.welsatra.camera.open.share.activity.InstagramCropActivity.ScaleMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCropImageHelperTest {

    /** A 200x100 image under a 100x100 square: filled it keeps 100 px, fitted whole it needs 200. */
    @Test
    public void squareKeepsImageResolution() {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        RectF square = new RectF(0, 0, 100, 100);

        // EXTEND places the 200x100 image at -50..150 so it fills the 100x100 square; the output
        // keeps the square's 100 px size.
        Bitmap extended = ShareCropImageHelper.makeSquareBitmap(image, new ShareCropImageHelper.CropOption(
                square, new RectF(-50, 0, 150, 100), Color.WHITE, ScaleMode.EXTEND));
        // REDUCE fits the whole image at half scale, 0..100 by 25..75; to keep the image's 200 px
        // width the output is 200x200.
        Bitmap reduced = ShareCropImageHelper.makeSquareBitmap(image, new ShareCropImageHelper.CropOption(
                square, new RectF(0, 25, 100, 75), Color.BLACK, ScaleMode.REDUCE));

        assertEquals(100, extended.getWidth());
        assertEquals(100, extended.getHeight());
        assertEquals(200, reduced.getWidth());
        assertEquals(200, reduced.getHeight());
    }

    /** After a drag the image covers the square on a long side and is centred on a short one. */
    @Test
    public void settleCoversOrCentres() {
        // The span 10..210 covers the 0..100 square but starts past its left edge, so it shifts by
        // -10.
        assertEquals(-10f, InstagramCropView.settleOffset(10, 210, 0, 100), 0f);
        // The span -120..80 ends short of 100, so it shifts by +20 to cover the square.
        assertEquals(20f, InstagramCropView.settleOffset(-120, 80, 0, 100), 0f);
        // A 50 wide span is narrower than the square, so it is centred: (100 - 50) / 2 = 25.
        assertEquals(25f, InstagramCropView.settleOffset(0, 50, 0, 100), 0f);
    }
}
