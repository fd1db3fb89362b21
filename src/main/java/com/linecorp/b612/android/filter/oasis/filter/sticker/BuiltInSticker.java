/*
 * Has only LEG_STRETCH, the one effect the renderer draws itself.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

/**
 * Effects drawn by the renderer itself rather than from images; a BUILT_IN item names one in its
 * resourceName.
 */
public enum BuiltInSticker {
    LEG_STRETCH
}
