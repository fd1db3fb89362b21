/*
 * Describes a downloaded sticker: its sticker items, sound items, filter and makeup resource
 * names, and a frame limit. A shared NULL instance stands for no sticker, while populate and
 * setEnabled pass through to every StickerItem in items.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import java.util.Collections;
import java.util.List;

public class DownloadedSticker {
    /**
     * isNull compares identity with this instance, so a separately built empty sticker does not
     * count as null.
     */
    public static final DownloadedSticker NULL = new DownloadedSticker();

    public boolean isNull() {
        return this == NULL;
    }

    public int maxFrameCount = 720;
    public List<StickerItem> items = Collections.emptyList();
    public List<SoundItem> soundItems = Collections.emptyList();
    public String filter;
    public int filterResourceId = 0;

    public String filterResourceName;
    public String makeupResourceName;
    public boolean noFilterOnSticker = false;

    public void populate() {
        for (StickerItem item : items) {
            item.populate();
        }
    }

    public void setEnabled(boolean isEnabled) {
        for (StickerItem item : items) {
            item.enabled = isEnabled;
        }

    }
}
