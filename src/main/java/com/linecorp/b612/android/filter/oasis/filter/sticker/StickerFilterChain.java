/*
 * Builds the drawable item and texture pairs for one loaded sticker and renders them over a frame.
 * The constructor filters the items once. init uploads their bitmaps and initializes the helpers,
 * onOutputSizeChanged sizes both frame buffers, and onDraw renders; init and onOutputSizeChanged
 * must both run before onDraw. The two frame buffers alternate through bind and unbind: current
 * names the buffer drawn into next, and lastTextureId names the texture of the latest result.
 * StickerFilter is given this chain, so it can reach the public fields and bind, unbind and
 * buildTexture.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.linecorp.b612.android.filter.gpuimage.GPUImageFilter;
import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.attribute.AbleToFilter;
import com.linecorp.b612.android.filter.gpuimage.util.FrameBufferUtil;
import com.elbenix.kale.android.camera.shooting.sticker.Sticker;
import com.elbenix.kale.android.camera.shooting.sticker.StickerHelper;
import com.elbenix.kale.android.camera.shooting.sticker.StickerItem;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subjects.BehaviorSubject;

/**
 * Draws a loaded sticker over the frame: the input is copied by bypass into one of two frame
 * buffers and the StickerFilter draws the items on top. Blend items switch to the other buffer
 * first, so they can sample what was drawn before them (lastTextureId).
 */
public class StickerFilterChain implements AbleToFilter {
    /**
     * Read once in each constructor, so a change only affects chains built after it.
     */
    public static BehaviorSubject<ChainConfig> chainConfig = BehaviorSubject.create(ChainConfig.ALL);

    public final Sticker sticker;
    public final List<StickerItemTexturePair> pairList = new ArrayList<>();
    public final AbleToFilter bypass = new GPUImageFilter();
    /**
     * Stays -1 until the first onDraw; after that it is the input texture or the texture of the
     * last unbound buffer.
     */
    public int lastTextureId = -1;

    private final Map<Integer, Bitmap> imageMap;
    private final Map<StickerItem, File[]> sequenceFrames = new HashMap<>();
    /**
     * Two buffers, so one pass can sample the previous result while it writes into the other.
     */
    private final FrameBufferUtil[] frameBuffers = {new FrameBufferUtil(), new FrameBufferUtil()};
    /**
     * Always 0 or 1; only unbind flips it.
     */
    private int current = 0;
    private final StickerFilter stickerFilter;

    /**
     * Takes the items the current chainConfig accepts that draw as stickers (face or background).
     */
    public StickerFilterChain(StickerOverviewBo.LoadedSticker loaded) {
        this.sticker = loaded.sticker;
        this.imageMap = loaded.imageMap;
        ChainConfig config = chainConfig.getValue();
        for (StickerItem item : sticker.downloaded.items) {
            // Items that do not draw as stickers are skipped even under ALL.
            if (item.getDrawType().isSticker() && config.accept(item)) {
                pairList.add(new StickerItemTexturePair(item));
            }
        }
        stickerFilter = new StickerFilter(this);
    }

    public boolean hasBlendSticker() {
        // When blending is switched off globally, the answer is false even if some pairs have a
        // blend type.
        if (!StickerItem.supportBlend.getValue()) {
            return false;
        }
        for (StickerItemTexturePair pair : pairList) {
            if (pair.item.blendType.isBlend()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean needToDraw() {
        return !pairList.isEmpty();
    }

    @Override
    public void init() {
        bypass.init();
        for (StickerItemTexturePair pair : pairList) {
            // A missing or recycled bitmap leaves that pair's textureID at -1.
            Bitmap bitmap = imageMap.get(pair.item.getImageId());
            if (bitmap != null && !bitmap.isRecycled()) {
                pair.textureID = OpenGlUtils.loadTexture(this, bitmap, -1, false);
            }
        }
        stickerFilter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        for (FrameBufferUtil fb : frameBuffers) {
            // Both buffers are recreated at the new size; without this step onDraw has no target
            // to bind.
            fb.createFrameBuffer(width, height, 0, false);
        }
        bypass.onOutputSizeChanged(width, height);
        stickerFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void destroy() {
        stickerFilter.destroy();
        bypass.destroy();
        for (StickerItemTexturePair pair : pairList) {
            OpenGlUtils.releaseTexture(this, pair.textureID);
            pair.textureID = -1;
        }
        for (FrameBufferUtil fb : frameBuffers) {
            fb.destroyFramebuffer();
        }
    }

    /**
     * Returns the texture holding the frame with the sticker drawn on it.
     */
    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Set to the input first, so anything that reads lastTextureId before the first unbind
        // samples the untouched frame.
        lastTextureId = textureId;
        bind();
        // The bypass copies the input into the bound buffer, so the sticker items are drawn over
        // the frame and not over an empty buffer.
        bypass.onDraw(textureId, cubeBuffer, textureBuffer);
        stickerFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        unbind();
        // If current is 0 when a frame starts, it draws into buffer 0, unbind sets lastTextureId
        // to buffer 0's texture and the next frame uses buffer 1; any extra switch by
        // stickerFilter moves the result to the later buffer.
        return lastTextureId;
    }

    public void bind() {
        frameBuffers[current].bindFrameBuffer();
    }

    /**
     * Ends drawing into the current buffer, whose texture becomes lastTextureId, and makes the
     * other buffer current.
     */
    public void unbind() {
        frameBuffers[current].unbindFrameBuffer();
        lastTextureId = frameBuffers[current].getTextureId();
        // 1 - current toggles between 0 and 1.
        current = 1 - current;
    }

    /**
     * Uploads frame frameId of a sequence item into its texture. The frames are the image files
     * of the item's resource folder, in name order.
     */
    public void buildTexture(StickerItem item, StickerItemTexturePair pair, long frameId) {
        File[] frames = sequenceFrames.get(item);
        // Each item's folder is listed once and cached, so later frames only decode a single file.
        if (frames == null) {
            File dir = new File(StickerHelper.getResourcePath(sticker, item.resourceName));
            frames = dir.listFiles();
            // listFiles returns null when the path is not a readable directory; the empty array is
            // cached, so the item gets no new frames after that.
            if (frames == null) {
                frames = new File[0];
            }
            // File ordering compares path names as text, so frame10.png sorts before frame2.png.
            Arrays.sort(frames);
            sequenceFrames.put(item, frames);
        }
        if (frames.length == 0) {
            return;
        }
        // The modulo loops the sequence: with 12 files, frameId 25 gives 25 % 12 = 1, the second
        // file.
        Bitmap bitmap = BitmapFactory.decodeFile(frames[(int) (frameId % frames.length)].getAbsolutePath());
        // A file that fails to decode keeps the previous texture on screen.
        if (bitmap == null) {
            return;
        }
        // The old texture is released before the new upload, so each item holds only one texture
        // at a time.
        OpenGlUtils.releaseTexture(this, pair.textureID);
        pair.textureID = OpenGlUtils.loadTexture(this, bitmap, -1, true);
    }
}
