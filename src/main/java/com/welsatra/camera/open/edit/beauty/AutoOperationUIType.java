/*
 * Maps each automatic beauty operation of CosmeticFilter to its UI resources. Every constant has a
 * label string and a level seek bar with its item code. FACE_SMALL and EYES_BIG also have a
 * balance seek bar with its own code.
 */
package com.welsatra.camera.open.edit.beauty;

import com.welsatra.camera.open.R;
import com.nhn.android.common.image.filter.CosmeticFilter;

public enum AutoOperationUIType {
    SKIN_WHITENING(CosmeticFilter.AutoOperationType.SKIN_WHITENING, R.string.beauty_skin_whitening, R.id.beauty_skin_whitening_seekbar, "brightenslider"),
    SKIN_SMOOTHING(CosmeticFilter.AutoOperationType.SKIN_SMOOTHING, R.string.beauty_skin_smoothing, R.id.beauty_skin_smoothing_seekbar, "smoothenslider"),
    FACE_SMALL(CosmeticFilter.AutoOperationType.FACE_SMALL, R.string.beauty_face_slimming, R.id.beauty_face_slimming_seekbar, "slimslider", R.id.beauty_face_slimming_balance_seekbar, "strengthslider"),
    EYES_BIG(CosmeticFilter.AutoOperationType.EYES_BIG, R.string.beauty_eyes_big, R.id.beauty_eyes_big_seekbar, "slimslider", R.id.beauty_eyes_big_balance_seekbar, "strengthslider"),
    ;

    public final CosmeticFilter.AutoOperationType filterType;
    public final int stringId;
    public final int levelSeekBarViewId;
    public final String levelNStatItemCode;
    /**
     * Holds 0 for SKIN_WHITENING and SKIN_SMOOTHING, which have no balance seek bar.
     */
    public final int balanceSeekBarViewId;
    public final String balanceNStatItemCode;

    /**
     * The four-argument form delegates with balanceSeekBarViewId 0 and balanceNStatItemCode null,
     * so 0 and null mark an operation with no balance control.
     */
    private AutoOperationUIType(CosmeticFilter.AutoOperationType filterType, int stringId, int levelSeekBarViewId, String levelNStatItemCode) {
        this(filterType, stringId, levelSeekBarViewId, levelNStatItemCode, 0, null);
    }

    private AutoOperationUIType(CosmeticFilter.AutoOperationType filterType, int stringId, int levelSeekBarViewId, String levelNStatItemCode, int balanceSeekBarViewId, String balanceNStatItemCode) {
        this.filterType = filterType;
        this.stringId = stringId;
        this.levelSeekBarViewId = levelSeekBarViewId;
        this.levelNStatItemCode = levelNStatItemCode;
        this.balanceSeekBarViewId = balanceSeekBarViewId;
        this.balanceNStatItemCode = balanceNStatItemCode;
    }
}
