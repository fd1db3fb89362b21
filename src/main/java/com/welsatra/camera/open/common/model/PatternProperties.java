/*
 * Holds one fixed, ordered table of text pattern styles and hands out two filtered views of it.
 * getStyle serves the pattern choices and getBorderStyle serves the border choices. Both walk the
 * shared array in declaration order and copy the kept entries into a fresh list. Callers can
 * reorder or trim their list without touching the table, but the style objects in it are the same
 * instances the table holds. Nothing in the class writes to the table after class initialisation.
 */
package com.welsatra.camera.open.common.model;

import android.graphics.Color;

import com.welsatra.camera.open.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 텍스트 패턴 속성 
 *
 */
public class PatternProperties {
	/**
	 * Declaration order is the order both getters return. The table declares 45 entries: one
	 * NoPatternStyle, three ColorStyle (white, gray, black), four CropImageStyle and 37
	 * PatternImageStyle. The no-pattern style takes a thumbnail drawable, a color style adds a
	 * color and a string, and the image styles take a thumbnail and a pattern drawable.
	 * CropImageStyle also takes a float argument. The trailing string argument is not unique,
	 * since four entries pass "-", so it cannot tell those entries apart. The class chosen for a
	 * new entry decides which getter keeps it.
	 */
	private static PatternStyle[] patternStyleList = {new PatternStyle.NoPatternStyle(R.drawable.crop_border00_skin_flat), 										 
												   	  new PatternStyle.ColorStyle(R.drawable.camera_draw_thumb01, Color.WHITE, "white"),
												   	  new PatternStyle.ColorStyle(R.drawable.camera_draw_thumb21, Color.rgb(203, 203, 203), "gray"),
												   	  new PatternStyle.ColorStyle(R.drawable.camera_draw_thumb02, Color.BLACK, "black"),
												   	  new PatternStyle.CropImageStyle(R.drawable.camera_draw_thumb22, R.drawable.camera_draw_pattern22, 0.42f, "chalkboard"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb15, R.drawable.camera_draw_pattern15, "note1"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb16, R.drawable.camera_draw_pattern16, "note2"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb17, R.drawable.camera_draw_pattern17, "note3"),
												   	  new PatternStyle.CropImageStyle(R.drawable.camera_draw_thumb23, R.drawable.camera_draw_pattern23, 0.5f, "carton"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb41, R.drawable.camera_draw_pattern41, "wood"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb42, R.drawable.camera_draw_pattern42, "woodblack"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb12, R.drawable.camera_draw_pattern12, "wood1"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb13, R.drawable.camera_draw_pattern13, "wood2"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb43, R.drawable.camera_draw_pattern43, "grass"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb14, R.drawable.camera_draw_pattern14, "concrete"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb25, R.drawable.camera_draw_pattern25, "metal"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb44, R.drawable.camera_draw_pattern44, "tile"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb24, R.drawable.camera_draw_pattern24, "fabric"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb18, R.drawable.camera_draw_pattern18, "cork"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb19, R.drawable.camera_draw_pattern19, "denim"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb45, R.drawable.camera_draw_pattern45, "leather"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb11, R.drawable.camera_draw_pattern11, "houndstooth"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb20, R.drawable.camera_draw_pattern20, "flower"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb26, R.drawable.camera_draw_pattern26, "heartpink"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb27, R.drawable.camera_draw_pattern27, "heartoffwhite"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb31, R.drawable.camera_draw_pattern31, "stargray"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb30, R.drawable.camera_draw_pattern30, "starwhite"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb28, R.drawable.camera_draw_pattern28, "ribbongreen"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb29, R.drawable.camera_draw_pattern29, "ribbonwhite"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb33, R.drawable.camera_draw_pattern33, "ribbonpink"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb35, R.drawable.camera_draw_pattern35, "flowerpink"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb32, R.drawable.camera_draw_pattern32, "gizagiza1"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb34, R.drawable.camera_draw_pattern34, "gizagiza2"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb03, R.drawable.camera_draw_pattern03, "smalldotaqua"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb04, R.drawable.camera_draw_pattern04, "bigdotyellow"),
												   	  new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb05, R.drawable.camera_draw_pattern05, "candystripegreen"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb06, R.drawable.camera_draw_pattern06, "candystripered"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb07, R.drawable.camera_draw_pattern07, "plaidred"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb08, R.drawable.camera_draw_pattern08, "regimentalgreen"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb09, R.drawable.camera_draw_pattern09, "argyllpurple"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb10, R.drawable.camera_draw_pattern10, "argyllpink"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb46, R.drawable.camera_draw_pattern46, "-"),
                                                      new PatternStyle.PatternImageStyle(R.drawable.camera_draw_thumb47, R.drawable.camera_draw_pattern47, "-"),
                                                      new PatternStyle.CropImageStyle(R.drawable.camera_draw_thumb48, R.drawable.camera_draw_pattern48, 0.43f, "-"),
                                                      new PatternStyle.CropImageStyle(R.drawable.camera_draw_thumb49, R.drawable.camera_draw_pattern49, 0.55f, "-")
	};

	/**
	 * 패턴 스타일 리스트 반환
	 * @return
	 */
	public static List<PatternStyle> getStyle() {
		// A new list is built on every call, so the caller owns it.
		List<PatternStyle> styleList = new ArrayList<PatternStyle>();
		for (PatternStyle patternStyle : patternStyleList) {
			// The declared NoPatternStyle entry is skipped, along with any other entry whose class
			// extends NoPatternStyle. Color, crop and plain image styles otherwise pass through.
			if (patternStyle instanceof PatternStyle.NoPatternStyle) continue;
			
			styleList.add(patternStyle);
		}
		// Order follows the table, minus the skipped entries.
		return styleList;
	}

	/**
	 * 테두리 스타일 리스트 반환
	 * @return
	 */
	public static List<PatternStyle> getBorderStyle(){
	    // A new list on every call, built from the same shared table.
	    List<PatternStyle> styleList = new ArrayList<PatternStyle>();
        for (PatternStyle patternStyle : patternStyleList) {
            // Skips every instance of CropImageStyle, which covers the four entries declared with
            // that class: chalkboard, carton and the last two. Unlike getStyle, there is no check
            // for NoPatternStyle here, so the no-pattern entry is not filtered out by this loop.
            if(patternStyle instanceof PatternStyle.CropImageStyle) continue;
            
            styleList.add(patternStyle);
        }
        // Order follows the table, minus the skipped crop entries.
        return styleList;
	}
}
