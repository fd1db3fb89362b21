/*
 * Stores a single skin/home size as two ints in the private ScreenPreference file and reads it
 * back as a Size, with null meaning no usable size is saved.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatra.camera.open.edit.model.Size;

public class ScreenPreference {
    public final static String PREFERENCE_FILE_NAME = "ScreenPreference";

    private final SharedPreferences preference;

    public final static String KEY_SKIN_WIDTH = "ScreenPreference.skin.width";
    public final static String KEY_SKIN_HEIGHT = "ScreenPreference.skin.height";

    public ScreenPreference(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putSkinAndHomeSize(Size s) {
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(KEY_SKIN_WIDTH, s.width);
        editor.putInt(KEY_SKIN_HEIGHT, s.height);
        // Both dimensions go into one editor, so they are applied together; apply updates memory
        // at once and writes to disk in the background.
        editor.apply();
    }

    public Size getSkinAndHomeSize() {
        int width = preference.getInt(KEY_SKIN_WIDTH, 0);
        int height = preference.getInt(KEY_SKIN_HEIGHT, 0);

        // A missing key reads as 0, so either dimension being 0 returns null; a saved zero
        // dimension also reads as null.
        if (width != 0 && height != 0) {
            return new Size(width, height);
        }
        return null;
    }
}
