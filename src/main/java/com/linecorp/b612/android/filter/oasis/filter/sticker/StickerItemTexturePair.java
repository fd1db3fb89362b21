/*
 * StickerFilterChain sets textureID in init or buildTexture and sets it back to -1 in destroy.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

import com.elbenix.kale.android.camera.shooting.sticker.StickerItem;

/**
 * A sticker item with the GL texture its image is uploaded to; -1 until uploaded.
 */
public class StickerItemTexturePair {
    public final StickerItem item;
    public int textureID = -1;

    public StickerItemTexturePair(StickerItem item) {
        this.item = item;
    }
}
