/*
 * Supplies opaque ARGB colors: nextColor walks the fixed twelve-entry list through a static index
 * shared by every caller, and getRandonColor builds a color from random channels.
 */
package com.welsatra.camera.open.edit.collage.controller;

import java.util.ArrayList;
import java.util.Random;

public class FrameViewColorProvider {

	static Random rand = new Random();

	static int seed = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

	static ArrayList<Integer> colors = new ArrayList<Integer>();

	static int index = 0;

	static {
		colors.add(0xFFD2F058);
		colors.add(0xFF85CA5B);
		colors.add(0xFF3CB48E);
		colors.add(0xFF7BD7C1);
		colors.add(0xFF56BDBB);
		colors.add(0xFF5E91C2);
		colors.add(0xFFFF9898);
		colors.add(0xFFE77591);
		colors.add(0xFF64B1E0);
		colors.add(0xFFF3DB6E);
		colors.add(0xFFF4A950);
		colors.add(0xFFE78556);
	}

	public static int nextColor() {
		// Wraps the index to the start, so the thirteenth call returns the first color again.
		if (index >= colors.size()) {
			index = index - colors.size();
		}
		return colors.get(index++);
	}

	public static int getRandonColor() {
		// Each channel is kept in 0 to 255 by % 256, and 0xFF000000 sets full alpha.
		return 0xFF000000 + ((rand.nextInt(seed) % 256) << 16) + ((rand.nextInt(seed) % 256) << 8) + (rand.nextInt(seed) % 256);
	}

}
