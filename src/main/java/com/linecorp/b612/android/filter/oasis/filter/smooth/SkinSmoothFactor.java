/*
 * Keeps each smoothing factor in a BehaviorSubject, so getValue gives the latest setting at once
 * and subscribers see every change.
 */
package com.linecorp.b612.android.filter.oasis.filter.smooth;

import rx.subjects.BehaviorSubject;

/**
 * Tunable factors of the skin smoothing (bilateral blur) pass, adjustable from the debug panel.
 */
public class SkinSmoothFactor {
    public static BehaviorSubject<Float> bilateralTexelSpacing = BehaviorSubject.create(4.0f);
    public static BehaviorSubject<Float> bilateralDistanceNormalize = BehaviorSubject.create(8.0f);
    public static BehaviorSubject<Float> blurOpacity = BehaviorSubject.create(0.6f);
}
