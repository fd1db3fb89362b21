/*
 * Screen-blends the space overlay bitmap onto each frame through the inherited blend filter. The
 * bitmap is decoded once in onInit without density scaling, in ARGB_8888. Every draw rebuilds the
 * second-texture coordinates from the center-cropped coordinates for the 360 and 640 arguments
 * before handing control to the superclass.
 */
package com.linecorp.b612.android.filter.oasis.filter.snow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.camera.open.R;
import com.linecorp.b612.android.filter.gpuimage.GPUImageScreenBlendFilter;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FilterOasisSpace extends GPUImageScreenBlendFilter {
    @Override
    public void onInit() {
        super.onInit();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        // Keeps the decoded bitmap at the resource's stored pixel dimensions.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        setBitmap(BitmapFactory.decodeResource(CameraApplication.getContext().getResources(), R.raw.space_layer1, options));
    }

    @Override
    protected void onDrawArraysPre() {
        // A fresh direct buffer is built for every frame, before the superclass's pre-draw step.
        updateCoordinateBuffer();
        super.onDrawArraysPre();
    }

    private void updateCoordinateBuffer() {
        float[] coordinate = TextureRotationUtil.getCenterCroppedTextureCoordinate(360, 640);
        // Eight 4-byte floats fit exactly; more than eight would overflow on put.
        ByteBuffer bb = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(coordinate);
        buffer.flip();

        // Writes through the float view leave the byte buffer's position at 0.
        mTexture2CoordinatesBuffer = bb;
    }
}
