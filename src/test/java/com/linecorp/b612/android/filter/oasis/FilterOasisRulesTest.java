/*
 * Checks rules of the filter and GL helpers: how FilterModel's random-variant counts follow
 * FilterOasisParam, and how the static collage state picks the sticker rect. It also checks how
 * GLMatrix composes and projects points, how VertexInfo turns projected corners into texture
 * coordinates, and the fixed and center-cropped tables of TextureRotationUtil. FilterOasisParam
 * and TextureRotationUtil keep static state, so each test that sets it puts it back before
 * returning; otherwise later tests in the same JVM would see it.
 */
package com.linecorp.b612.android.filter.oasis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import com.linecorp.b612.android.filter.gpuimage.Rotation;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;
import com.linecorp.b612.android.filter.oasis.filter.sticker.VertexInfo;
import com.linecorp.b612.android.filter.oasis.utils.GLMatrix;
import com.welsatra.camera.open.edit.filter.FilterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterOasisRulesTest {

    @Test
    public void filterModelsTakeTheirVariantCountFromTheFilterList() {
        // Every enum value is checked, with its name as the failure message, so a model whose
        // maxRandom disagrees with the list is named in the failure.
        for (FilterModel model : FilterModel.values()) {
            int count = FilterOasisParam.getFilterRandomCount(model.getFilterType());
            // maxRandom must equal the list's count for a random model and be 0 otherwise, and a
            // model is random exactly when the list offers more than one variant.
            assertEquals(model.name(), model.isRandom() ? count : 0, model.maxRandom);
            assertEquals(model.name(), model.isRandom(), count > 1);
        }
    }

    @Test
    public void stickerCollageRectIsTheWholeFrameOutsideCollageMode() {
        RectF cell = new RectF(0.5f, 0, 1, 0.5f);
        FilterOasisParam.setCollageRect(cell);
        FilterOasisParam.setCollageMode(false);
        // assertSame: outside collage mode the shared DEFAULT_RECT instance itself comes back,
        // whatever rect was stored.
        assertSame(FilterOasisParam.DEFAULT_RECT, FilterOasisParam.getStickerCollageRect());
        FilterOasisParam.setCollageMode(true);
        assertEquals(cell, FilterOasisParam.getStickerCollageRect());
        // Collage mode is static, so it is switched back off for the other tests.
        FilterOasisParam.setCollageMode(false);
    }

    @Test
    public void matricesApplyInPostOrderAndPerspectiveDividesByW() {
        GLMatrix gm = new GLMatrix();
        // Post order means each call applies after the earlier ones: (1,1) is translated to (2,1),
        // scaled to (4,3), then turned 90 degrees about z to (-3,4).
        gm.postTranslate(1, 0, 0);
        gm.postScale(2, 3, 1);
        gm.postRotate(90, 0, 0, 1);
        float[] p = {1, 1, 0, 1};
        gm.mapPoints(p);
        assertArrayEquals(new float[]{-3, 4, 0, 1}, p, 1e-5f);

        VertexInfo info = new VertexInfo(new RectF(-1, -1, 1, 1));
        gm.reset();
        gm.postTranslate(0, 0, -2);
        // The square at z = 0 is moved to z = -2 and projected with near 1 over a width of 2. So
        // x' = x and w' = -z = 2, and applyW turns the corner (-1,-1) into (-0.5,-0.5).
        gm.postFrustum(-1, 1, -1, 1, 1, 10);
        gm.mapPoints(info.v16);
        info.applyW();
        assertArrayEquals(new float[]{-0.5f, -0.5f}, new float[]{info.v16[0], info.v16[1]}, 1e-5f);
        // Texture coordinates are (p + 1) / 2 of the divided positions, so -0.5 maps to 0.25 and
        // 0.5 maps to 0.75, in the input rect's corner order.
        assertArrayEquals(new float[]{0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.75f, 0.75f, 0.75f},
                info.buildTextureCoordinate(), 1e-5f);
    }

    @Test
    public void textureTablesFlipAndCenterCrop() {
        // NORMAL with only the third argument set yields the plain corner table (0,0), (1,0),
        // (0,1), (1,1).
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                TextureRotationUtil.getRotation(Rotation.NORMAL, false, true), 0);
        // NORMAL_FLIP mirrors both axes: each value is 1 minus the matching value in the table
        // above.
        assertArrayEquals(new float[]{1, 1, 0, 1, 1, 0, 0, 0},
                TextureRotationUtil.getRotation(Rotation.NORMAL_FLIP, false, false), 0);
        TextureRotationUtil.setOutputSize(300, 300);
        // A 600 by 1200 source filling a 300 by 300 output is scaled by 0.5 to 300 by 600, so only
        // the middle half of its height shows: v runs from 0.25 to 0.75, with the 0.75 row listed
        // first.
        assertArrayEquals(new float[]{0, 0.75f, 1, 0.75f, 0, 0.25f, 1, 0.25f},
                TextureRotationUtil.getCenterCroppedTextureCoordinate(600, 1200), 1e-6f);
        // The output size is static, and resetting it to 0 by 0 keeps it from reaching other
        // tests.
        TextureRotationUtil.setOutputSize(0, 0);
    }
}
