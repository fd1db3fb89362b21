/*
 * Keeps static animation flags: one global flag, plus a map keyed by integer ids such as AnimType
 * ordinals. Views and helpers set these flags, and callers ask whether anything is animating.
 */
package com.welsatra.camera.open.common.helper;

import com.welsatra.camera.open.shooting.controller.ViewModel;

import java.util.HashMap;

/**
 * Animation marker & animatingMap
 */
public class AnimatingAwareHelper {

    private static boolean animating;
    static HashMap<Integer, Boolean> animatingMap = new HashMap<>();

    public static boolean isAnimating() {
        return animating;
    }

    /**
     * True when the global flag or any map entry is true.
     */
    public static boolean isAnyAnimating() {
        if (isAnimating()) {
            return true;
        }

        for (Boolean ani : animatingMap.values()) {

            if (ani) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAnimating(ViewModel.AnimType type) {
        return isAnimating(type.ordinal());
    }

    public static void setAnimating(ViewModel.AnimType type, boolean animating) {
        setAnimating(type.ordinal(), animating);
    }

    /**
     * An id that was never set reads as false.
     */
    public static boolean isAnimating(int id) {
        Boolean animating = animatingMap.get(id);
        return animating == null ? false : animating;
    }

    public static void setAnimating(boolean animating) {
        AnimatingAwareHelper.animating = animating;
    }

    public static void setAnimating(int id, boolean animating) {
        animatingMap.put(id, animating);
    }

    /**
     * Resets the global flag and removes every id entry.
     */
    public static void clear() {
        animating = false;
        animatingMap.clear();
    }
}
