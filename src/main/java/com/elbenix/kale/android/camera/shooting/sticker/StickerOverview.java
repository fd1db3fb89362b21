/*
 * Builds populatedStickers, the stickers from the list that appear in at least one category, kept
 * in list order. With the debug flag set, two synthetic categories are put ahead of the existing
 * ones and every entry of Sticker.stickers is appended afterwards. populate() reads stickers and
 * categories, so they must be filled first.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.camera.open.R;
import com.elbenix.kale.android.config.KaleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerOverview {
    /**
     * Starts empty; filled from outside the class before populate() runs.
     */
    List<Sticker> stickers = Collections.emptyList();

    List<StickerCategory> categories = Collections.emptyList();

    List<Sticker> populatedStickers;

    public StickerOverview() {
        populatedStickers = new ArrayList<>();

        categories = new ArrayList<>();
        // The category list always begins with StickerCategory.NULL.
        categories.add(StickerCategory.NULL);
    }

    public void populate() {
        if (KaleConfig.INSTANCE.useDebugSticker) {
            List<StickerCategory> temp = new ArrayList<>();

            StickerCategory patternCategory = new StickerCategory();
            // Negative ids keep these debug categories apart from the regular ones.
            patternCategory.id = -10000L;
            patternCategory.stickerIds = new ArrayList<>();
            patternCategory.thumbnailResId = R.drawable.camera_draw_pattern30;
            for (Sticker sticker : Sticker.stickers) {
                patternCategory.stickerIds.add(sticker.stickerId);
            }
            temp.add(patternCategory);

            StickerCategory categoryCategory = new StickerCategory();
            categoryCategory.stickerIds = new ArrayList<>();
            categoryCategory.id = -10001L;
            for (Sticker sticker : stickers) {
                categoryCategory.stickerIds.add(sticker.stickerId);
            }
            categoryCategory.thumbnailResId = R.drawable.filter_thumb_stars;
            temp.add(categoryCategory);

            temp.addAll(categories);
            categories = temp;
        }

        this.populatedStickers = new ArrayList<>();
        // Union of all category ids, so duplicates across categories collapse.
        Set<Long> stickersInCategory = new HashSet<>();
        for (StickerCategory c : categories) {
            stickersInCategory.addAll(c.stickerIds);
        }
        // Keep only stickers that belong to some category, in their original order
        for (Sticker sticker : stickers) {
            if (!stickersInCategory.contains(sticker.stickerId)) {
                continue;
            }
            this.populatedStickers.add(sticker);
        }

        if (KaleConfig.INSTANCE.useDebugSticker) {
            // Appended whatever their category membership, so a sticker already kept above can
            // appear twice.
            populatedStickers.addAll(Arrays.asList(Sticker.stickers));
        }
    }
}
