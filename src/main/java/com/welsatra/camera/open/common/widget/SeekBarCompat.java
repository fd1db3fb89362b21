/*
 * Adds a static helper that writes the touch progress offset of any SeekBar through reflection;
 * beyond that the class only passes its constructors on, and PopupSeekBar builds on it.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import java.lang.reflect.Field;

import jp.naver.android.commons.lang.LogObject;

/**
 * A SeekBar with the touch progress offset made settable: an offset of 0.5 rounds a touch to the
 * nearest progress step instead of the lower one.
 */
public class SeekBarCompat extends SeekBar {

    private static final LogObject LOG = new LogObject("SeekBarCompat");

    public SeekBarCompat(Context context) {
        super(context);
    }

    public SeekBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The framework keeps the offset in a hidden field, so it is set by reflection. */
    public static void setSeekBarTouchProgressOffset(SeekBar seekBar, float offset) {
        try {
            // The field is looked up on AbsSeekBar, the class that declares it, because
            // getDeclaredField does not search superclasses.
            Field field = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
            field.setAccessible(true);
            field.setFloat(seekBar, offset);
        } catch (Exception e) {
            // If the field is missing or cannot be written, the exception is logged and the bar
            // keeps its default offset.
            LOG.warn(e);
        }
    }
}
