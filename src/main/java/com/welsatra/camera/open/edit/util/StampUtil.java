/*
 * Computes stamp placement points inside the edit model's decoration area: either its exact
 * centre, or the centre shifted by a random offset.
 */
package com.welsatra.camera.open.edit.util;

import android.graphics.Point;

import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.Size;

import java.util.Random;

public class StampUtil {
	
	private static final Random random = new Random();
	
    /**
     * With width 800, jitter is 400 and each offset lies in -200..199, so x lands in 200..599. The
     * y offset also uses the width-based jitter. A width below 2 gives jitter 0, and nextInt then
     * throws.
     */
    private static Point getRandomPosition(EditModel model) {
        // default position is center
        Size size = model.getDecoAreaSize();
        int jitter = size.width / 2; // jitter length
        // position : center + (+,- 0.25)
        Point center = new Point(size.width / 2, size.height / 2);
        center.x += random.nextInt(jitter) - jitter / 2;//(jitter / 2, - jitter / 2)
        center.y += random.nextInt(jitter) - jitter / 2;//(jitter / 2, - jitter / 2)
        return center;
    }
	
    public static Point getCenterPosition(EditModel model) {
        // default position is center
        Size size = model.getDecoAreaSize();
        // position : center
        return new Point(size.width / 2, size.height / 2);
    }
	
}
