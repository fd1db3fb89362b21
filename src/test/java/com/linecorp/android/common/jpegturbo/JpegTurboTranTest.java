/*
 * Checks two JpegTurboTran entry points: getNearestCropableOffset, which snaps offsets to a
 * 16-pixel grid, and cropSafely, which writes a crop of in-memory JPEG bytes to a file path. The
 * crop test builds its JPEG by compressing a blank 64 by 48 bitmap and decodes the written file to
 * check its size. It then calls cropSafely again with FilterOasisParam.DEFAULT_RECT and checks the
 * bytes come back unchanged. Native graphics mode makes the JPEG encoding and decoding real, and
 * the TemporaryFolder rule supplies and removes the output files.
 */
package com.linecorp.android.common.jpegturbo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JpegTurboTranTest {
    /**
     * A fresh folder for each test, deleted afterwards, holds the files that cropSafely writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void offsetsSnapToSixteenPixels() {
        // 23 lies 7 from 16 and 9 from 32, so it snaps down; 24 is exactly halfway and goes up to
        // 32; -8, halfway between -16 and 0, ends at 0.
        assertEquals(16, JpegTurboTran.getNearestCropableOffset(23));
        assertEquals(32, JpegTurboTran.getNearestCropableOffset(24));
        assertEquals(0, JpegTurboTran.getNearestCropableOffset(-8));
    }

    @Test
    public void cropsJpegOrWritesItUnchangedForTheDefaultRect() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] data = jpeg.toByteArray();

        File cropped = new File(tmp.getRoot(), "crop.jpg");
        // The result is 32 by 16, matching the two size arguments, not the 32 by 24 that the
        // rect's half of 64 by 48 would give.
        assertTrue(JpegTurboTran.cropSafely(data, cropped.getPath(), 32, 16, 20, 10, new RectF(0, 0, 0.5f, 0.5f)));
        byte[] crop = Files.readAllBytes(cropped.toPath());
        Bitmap out = BitmapFactory.decodeByteArray(crop, 0, crop.length);
        assertEquals(32, out.getWidth());
        assertEquals(16, out.getHeight());

        File same = new File(tmp.getRoot(), "same.jpg");
        // With DEFAULT_RECT and zero offsets, the output file must equal the input bytes exactly.
        assertTrue(JpegTurboTran.cropSafely(data, same.getPath(), 32, 16, 0, 0, FilterOasisParam.DEFAULT_RECT));
        assertArrayEquals(data, Files.readAllBytes(same.toPath()));
    }
}
