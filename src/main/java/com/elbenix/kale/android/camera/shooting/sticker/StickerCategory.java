/*
 * A sticker category with its sticker ids and icon. A shared NULL instance stands in for a missing
 * category, so lookups need not return null.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.elbenix.kale.android.config.KaleConfig;

import java.util.Collections;
import java.util.List;

public class StickerCategory {

	public static StickerCategory NULL = new StickerCategory();

	public long id;
	public int thumbnailResId;

	public List<Long> stickerIds = Collections.emptyList();
	public String iconImage;

	/**
	 * Uses identity, so only the shared NULL instance counts, not an empty instance that merely
	 * looks like it.
	 */
	public boolean isNull() {
		return NULL == this;
	}

    /**
     * Builds cdnServer + "stickerCategory/" + id + "/" + iconImage, adding ".png" only when the
     * server isLC. For id 7 and icon "abc" that gives the base followed by stickerCategory/7/abc,
     * plus .png on LC.
     */
    public String thumbnailUrl() {
        return new StringBuilder(KaleConfig.INSTANCE.server.cdnServer)
                .append("stickerCategory/")
                .append(id)
                .append('/')
                .append(iconImage)
                .append(KaleConfig.INSTANCE.server.isLC() ? ".png" : "")
                .toString();
    }
}
