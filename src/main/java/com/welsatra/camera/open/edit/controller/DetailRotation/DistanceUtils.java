/*
 * Computes the Euclidean distance from point p to the segment from v to w.
 */
package com.welsatra.camera.open.edit.controller.DetailRotation;

import android.graphics.PointF;

public class DistanceUtils {

	private static float sqr(float x) {
		return x * x;
	}

	private static float dist2(PointF v, PointF w) {
		return sqr(v.x - w.x) + sqr(v.y - w.y);
	}

	private static double distToSegmentSquared(PointF p, PointF v, PointF w) {
		float l2 = dist2(v, w);
		
		if (l2 == 0) return dist2(p, v);
		// t is p's projection onto line vw as a fraction of the segment; outside 0..1 the nearer
		// endpoint is used. For p=(0,1), v=(-1,0), w=(1,0): l2=4, t=0.5, foot (0,0), distance 1.
		float t = ((p.x - v.x) * (w.x - v.x) + (p.y - v.y) * (w.y - v.y)) / l2;
		
		if (t < 0) return dist2(p, v);
		if (t > 1) return dist2(p, w);
		
		return dist2(p, new PointF(v.x + t * (w.x - v.x), v.y + t * (w.y - v.y)));
	}

	public static float distToSegment(PointF p, PointF v, PointF w) {
		return (float) Math.sqrt(distToSegmentSquared(p, v, w));
	}
}
