/*
 * Lists the vignette presets as radius and strength pairs; from SOFT to DEEP the radius shrinks as
 * the strength grows, so each step darkens more of the frame more strongly.
 */
package com.linecorp.b612.android.filter.oasis;

/**
 * Vignette looks; VIGNETTE_OFF is none, the others darken the edges from the given radius (a
 * fraction of the half-diagonal) with the given strength.
 */
public enum VignetteParam {
    VIGNETTE_OFF(1.0f, 0.0f),
    VIGNETTE_SOFT(0.75f, 0.3f),
    VIGNETTE_MEDIUM(0.6f, 0.45f),
    VIGNETTE_STRONG(0.5f, 0.6f),
    VIGNETTE_DEEP(0.4f, 0.75f);

    public final float radius;
    public final float strength;

    VignetteParam(float radius, float strength) {
        this.radius = radius;
        this.strength = strength;
    }
}
