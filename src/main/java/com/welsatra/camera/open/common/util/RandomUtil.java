/*
 * Draws a random index that differs from the last one, by redrawing until it does.
 */
package com.welsatra.camera.open.common.util;

import java.util.Random;

public class RandomUtil {
	
	/**
	 * Returns a value in 1..exclusiveMax other than lastSelected: lastSelected 3 with exclusiveMax
	 * 5 rejects draw 2 and yields 1, 2, 4 or 5. The range must hold another value for the loop to
	 * end.
	 */
	public static int getNextOneBasedRandom(final int lastSelected, final int exclusiveMax) {
		final int exclude = lastSelected - 1;
		
		final Random random = new Random();
		int index;
		while (true) {
			index = random.nextInt(exclusiveMax);
			if (exclude == index) { continue; }
			
			index++;
			break;
		}
		
		return index;
	}
	
	public static int getNextZeroBasedRandom(final int lastSelected, final int exclusiveMax) {
		final Random random = new Random();
		int index;
		while (true) {
			index = random.nextInt(exclusiveMax);
			if (lastSelected == index) { continue; }
			break;
		}
		
		return index;
	}
	
}
