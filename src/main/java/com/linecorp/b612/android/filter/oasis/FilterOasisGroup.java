/*
 * Renders a list of filters as one. onOutputSizeChanged creates one frame buffer for every filter
 * but the last, with the frame buffer index equal to the filter index. onDraw passes each drawn
 * filter's output texture on to the next drawn filter. Only the first drawn filter gets the
 * caller's coordinates, which may be rotated or cropped; the later ones read frame buffer textures
 * with the group's own quad and a vertically flipped table.
 */
package com.linecorp.b612.android.filter.oasis;

import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.Rotation;
import com.linecorp.b612.android.filter.gpuimage.attribute.AbleToFilter;
import com.linecorp.b612.android.filter.gpuimage.util.FrameBufferUtil;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after another: each filter that needs to draw renders into a frame buffer
 * whose texture is the next one's input, and the last filter draws into the target bound by the
 * caller. Filters that do not need to draw are skipped.
 */
public class FilterOasisGroup implements AbleToFilter {
    /**
     * Changing this list takes effect fully only after another onOutputSizeChanged, since the
     * frame buffers are counted from its size then.
     */
    protected List<AbleToFilter> filters;
    private final List<FrameBufferUtil> frameBuffers = new ArrayList<>();
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;

    public FilterOasisGroup() {
        this(new ArrayList<AbleToFilter>());
    }

    public FilterOasisGroup(List<AbleToFilter> filters) {
        this.filters = filters;
        // Four bytes per float, in native order, as GL vertex arrays need.
        glCubeBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE8.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        glCubeBuffer.put(OpenGlUtils.CUBE8).position(0);
        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The unrotated table with t flipped, so t = 0 sits at the bottom of the quad when
        // sampling frame buffer textures.
        glTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true)).position(0);
    }

    @Override
    public void init() {
        for (AbleToFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Old frame buffers are freed first, so a resize replaces them instead of adding to them.
        destroyFrameBuffers();
        for (AbleToFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // One fewer than the filters, because the last one draws into the caller's target; an
        // empty or single-filter list gets none.
        for (int i = 0; i < filters.size() - 1; i++) {
            FrameBufferUtil fb = new FrameBufferUtil();
            fb.createFrameBuffer(width, height, i, false);
            frameBuffers.add(fb);
        }
    }

    @Override
    public void destroy() {
        destroyFrameBuffers();
        for (AbleToFilter filter : filters) {
            filter.destroy();
        }
    }

    private void destroyFrameBuffers() {
        for (FrameBufferUtil fb : frameBuffers) {
            fb.destroyFramebuffer();
        }
        frameBuffers.clear();
    }

    @Override
    public boolean needToDraw() {
        for (AbleToFilter filter : filters) {
            if (filter.needToDraw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the texture holding the result of the last filter drawn into a frame buffer, or the
     * input when the last filter drew into the caller's target.
     */
    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Finds the last filter that will draw. If there is none, lastDrawn stays -1, the loop
        // below does not run, and the input is returned.
        int lastDrawn = -1;
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i).needToDraw()) {
                lastDrawn = i;
                break;
            }
        }
        int previousTexture = textureId;
        boolean first = true;
        for (int i = 0; i <= lastDrawn; i++) {
            AbleToFilter filter = filters.get(i);
            if (!filter.needToDraw()) {
                continue;
            }
            // Only the first drawn filter receives the caller's coordinates; the rest read whole
            // frame buffer textures.
            FloatBuffer cube = first ? cubeBuffer : glCubeBuffer;
            FloatBuffer texture = first ? textureBuffer : glTextureBuffer;
            first = false;
            // The second test covers draws before any size change, or with more filters than
            // buffers: that filter draws straight into the caller's target, and the chain stops.
            if (i == lastDrawn || i >= frameBuffers.size()) {
                filter.onDraw(previousTexture, cube, texture);
                break;
            }
            // With A drawing, B skipped and C drawing, A renders into buffer 0 and C reads its
            // texture into the target. Buffer 1 stays unused, and the result is buffer 0's
            // texture.
            FrameBufferUtil fb = frameBuffers.get(i);
            fb.bindFrameBuffer();
            filter.onDraw(previousTexture, cube, texture);
            fb.unbindFrameBuffer();
            previousTexture = fb.getTextureId();
        }
        return previousTexture;
    }
}
