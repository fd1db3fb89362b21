/*
 * Holds a fixed, public static array of font file names ending in .ttf; the class has no other
 * members.
 */
package com.welsatra.camera.open.edit.util;

public class FontFilter {
	public static final String[] FONT_FILTER_LIST = {
		"Clockopia.ttf",
		"DroidSansFallback.ttf",
		"DroidSansMono_EBook.ttf",
		"DroidSans_Subset.ttf",
		"AndroidClock.ttf",
		"AndroidClock_Highlight.ttf",
		"AndroidClock_Solid.ttf",
		"AndroidClock.ttf",
		"LGE_Dialfont.ttf",
		"LGE_Dialfontlight.ttf"
	};
}
