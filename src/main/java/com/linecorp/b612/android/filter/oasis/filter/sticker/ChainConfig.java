/*
 * Decides per StickerItem whether StickerFilterChain keeps it, by checking the item's draw type
 * against the chosen mode.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

import com.elbenix.kale.android.camera.shooting.sticker.StickerItem;

/**
 * Which sticker items the chain draws, switchable from the debug panel.
 */
public enum ChainConfig {
    ALL,
    FACE_ONLY,
    BACKGROUND_ONLY,
    NONE;

    public boolean accept(StickerItem item) {
        switch (this) {
            case ALL:
                return true;
            case FACE_ONLY:
                return item.getDrawType().isFace();
            case BACKGROUND_ONLY:
                return item.getDrawType().isBackground();
            // NONE falls through to here and rejects every item, so a chain built under NONE has
            // no pairs and needToDraw is false.
            default:
                return false;
        }
    }
}
