/*
 * Stateless plane geometry helpers over PointF values: distances, dot products, points a set
 * distance along a segment, signed projections onto a line, range clamping, and placing a midpoint
 * marker away from existing markers. adjustCentroidIfOverlapped drives the marker search: it takes
 * the midpoint of two knob points, checks it with isOverlapped, and calls
 * calculatePointFarFromCentroid to rewrite a working point in place at growing offsets.
 * computeGeneralDistance shifts copies of its points so the center is the origin, then hands them
 * to computeDistanceWhenGivenDirection, which overwrites a coordinate of its first argument.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.graphics.Rect;

import com.welsatra.camera.open.edit.collage.model.UnitPoint;
import com.welsatra.camera.open.edit.collage.model.json.Direction;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class CoordinateUtil {
	
    public static final LogObject LOG = new LogObject("collage-util"); //$NON-NLS-1$
	
	/**
	 * Euclidean length between the two points; for (0,0) and (3,4) it returns 5.
	 */
	public static float getDistance(PointF fromPoint, PointF endPoint) {
        float x = endPoint.xPos - fromPoint.xPos;
        float y = endPoint.yPos - fromPoint.yPos;

        return (float) Math.sqrt(x * x + y * y);
    }
	
	/**
	 * @param fromPoint
	 *            the start point
	 * @param endPoint
	 *            the end point
	 * @param distance
	 *            the distance from start point to return point
	 */
	public static PointF getCoordinatePointFromStart(PointF fromPoint, PointF endPoint, float distance) {
		// Axis-aligned segments are moved along one coordinate without trigonometry. If both
		// points are equal, the first branch runs and, since x is not less, the result lies
		// distance to the left of fromPoint in x.
		PointF cntPoint = new PointF(0, 0);
		if (fromPoint.yPos == endPoint.yPos) {
			if (fromPoint.xPos < endPoint.xPos) {
				cntPoint.xPos = fromPoint.xPos + distance;
			} else {
				cntPoint.xPos = fromPoint.xPos - distance;
			}
			cntPoint.yPos = fromPoint.yPos;
		} else if (fromPoint.xPos == endPoint.xPos) {
			cntPoint.xPos = fromPoint.xPos;
			if (fromPoint.yPos < endPoint.yPos) {
				cntPoint.yPos = fromPoint.yPos + distance;
			} else {
				cntPoint.yPos = fromPoint.yPos - distance;
			}
		} else {

			// Unit direction from the angle: from (0,0) toward (3,4) with distance 5 gives cos 0.6
			// and sin 0.8, so the result is (3,4); a distance longer than the segment lands past
			// endPoint.
			double rad = Math.atan2(endPoint.yPos - fromPoint.yPos, endPoint.xPos - fromPoint.xPos);

			PointF xy = new PointF(0, 0);

			xy.xPos = (float) Math.cos(rad) * distance;
			xy.yPos = (float) Math.sin(rad) * distance;

			cntPoint.xPos = fromPoint.xPos + xy.xPos;
			cntPoint.yPos = fromPoint.yPos + xy.yPos;
		}
		return cntPoint;
	}

	/**
	 * Returns the point distance back from endPoint toward fromPoint; with from (0,0), end (3,4)
	 * and distance 5 the result is (0,0). Equal points take the first branch and give endPoint
	 * with yPos increased by distance.
	 */
	public static PointF getCoordinatePointFromEnd(PointF fromPoint, PointF endPoint, float distance) {

		PointF cntPoint = new PointF(0, 0);
		if (fromPoint.xPos == endPoint.xPos) {
			cntPoint.xPos = fromPoint.xPos;
			if (fromPoint.yPos < endPoint.yPos) {
				cntPoint.yPos = endPoint.yPos - distance;
			} else {
				cntPoint.yPos = endPoint.yPos + distance;
			}
		} else if (fromPoint.yPos == endPoint.yPos) {
			cntPoint.yPos = fromPoint.yPos;
			if (fromPoint.xPos < endPoint.xPos) {
				cntPoint.xPos = endPoint.xPos - distance;
			} else {
				cntPoint.xPos = endPoint.xPos + distance;
			}
		} else {
			PointF circlePoint2 = new PointF(0, 0);
			// The atan2 arguments are swapped from the usual order, so sin yields the x share and
			// cos the y share of the same unit direction.
			double rad = Math.atan2(endPoint.xPos - fromPoint.xPos, endPoint.yPos - fromPoint.yPos);
			circlePoint2.xPos = (float) Math.sin(rad) * distance;
			circlePoint2.yPos = (float) Math.cos(rad) * distance;

			cntPoint.xPos = endPoint.xPos - circlePoint2.xPos;
			cntPoint.yPos = endPoint.yPos - circlePoint2.yPos;
		}
		return cntPoint;
	}
	
	public static PointF getCentroidPoint(PointF point1, PointF point2) {
	
		PointF centroid = new PointF();
		centroid.xPos = (point1.xPos + point2.xPos) / 2;
		centroid.yPos = (point1.yPos + point2.yPos) / 2;
		
		return centroid;
	}
	
	public static float getDistance(PointF pV){
		return (float)Math.sqrt(pV.xPos * pV.xPos + pV.yPos * pV.yPos);
	}

	public static float getInnerProduct(PointF p1, PointF p2){
		return p1.xPos * p2.xPos + p1.yPos * p2.yPos;
	}
	
	// signed distance of underDefinedPoint from center, measured along the center-to-borderPoint line
	public static float computeGeneralDistance(PointF center, PointF borderPoint, PointF underDefinedPoint, Direction direction){

		float distance;
		// The axis-aligned branches give a positive value when underDefinedPoint lies on
		// borderPoint's side of center. If center equals borderPoint, this first branch runs and
		// returns underDefinedPoint.yPos minus center.yPos.
		if(center.xPos == borderPoint.xPos){
			//vertical line
			distance = borderPoint.yPos < center.yPos ? center.yPos - underDefinedPoint.yPos : underDefinedPoint.yPos - center.yPos;
			
		}else if(center.yPos == borderPoint.yPos){
			//horizontal line
			distance = borderPoint.xPos < center.xPos ? center.xPos - underDefinedPoint.xPos : underDefinedPoint.xPos - center.xPos;
			
		}else{
			// Copies keep the caller's points unchanged, since offset and
			// computeDistanceWhenGivenDirection modify them.
			PointF newTargetPoint = new PointF(underDefinedPoint.xPos, underDefinedPoint.yPos);
			PointF newBorderPoint = new PointF(borderPoint.xPos, borderPoint.yPos);
			
			//move to the "origin" point
			newTargetPoint.offset(-center.xPos, -center.yPos);
			newBorderPoint.offset(-center.xPos, -center.yPos);
			
			if(direction != null){
				distance = computeDistanceWhenGivenDirection(newTargetPoint, newBorderPoint, direction);
				
			}else{
				// Scalar projection onto the border direction: center (0,0), border (3,4) and
				// point (5,0) give 15 / 5 = 3.
				distance = getInnerProduct(newTargetPoint, newBorderPoint) / getDistance(newBorderPoint); 
			}
		}
		return distance;
	}
	
	// restricts underDefinedPoint to the given direction axis, then returns the length along
	// the origin-to-borderPoint line whose projection onto that axis reaches it
	private static float computeDistanceWhenGivenDirection(PointF underDefinedPoint, PointF borderPoint, Direction direction){
		// Any other direction keeps both coordinates, so the result is |T|^2|B|/(T.B) on the
		// unrestricted point.
		if(Direction.LEFT_RIGHT.equals(direction)){
			underDefinedPoint.yPos = 0;		
		}else if(Direction.UP_DOWN.equals(direction)){
			underDefinedPoint.xPos = 0;
		}
		
		float distanceOT = getDistance(underDefinedPoint);
		// A target at the origin returns 0 instead of dividing by a zero inner product.
		if(distanceOT == 0) {
			return 0;
		}
		
		// |T|^2 * |B| / (T . B) = |T| / cos(angle between T and B)
		float distance = distanceOT;
		// With T (5,2), B (3,4) and LEFT_RIGHT, T becomes (5,0): 25 * 5 / 15 gives about 8.33, the
		// length along B whose x component reaches 5.
		distance *= distance;
		distance *= getDistance(borderPoint);
		distance /= getInnerProduct(underDefinedPoint, borderPoint);
		
		return distance;
	}
	
	/**
	 * Builds a new list in input order, letting each UnitPoint convert itself against bounds.
	 */
	public static ArrayList<PointF> convertToCoordinatePointList(ArrayList<UnitPoint> points, Rect bounds){
	    ArrayList<PointF> listPF = new ArrayList<PointF>();
	    for(UnitPoint unitPoint: points) {
	        PointF pointF = unitPoint.convertToCoordinate(bounds);
	        listPF.add(pointF);
	    }
        return listPF;
	}
	
    public static boolean isOverlapped(PointF centroid, List<PointF> listCentroids, float radius) {
        for(PointF center: listCentroids) {
            float distance = getDistance(center, centroid);
            // Strict comparison: a centroid exactly radius away does not count, and an empty list
            // never overlaps.
            if(distance < radius) {
                return true;
            }
        }
        return false;
    }
	
    public static PointF adjustCentroidIfOverlapped(PointF knobPoint1, PointF knobPoint2, List<PointF> listCentroids,
            float radius) {
        PointF centroid = getCentroidPoint(knobPoint1, knobPoint2);
        PointF updatedCentroid = new PointF(centroid.xPos, centroid.yPos);

        boolean overlapped = isOverlapped(updatedCentroid, listCentroids, radius);
        if (!overlapped) {
            return updatedCentroid;
        }
        // Each step tries knobPoint1's side, then knobPoint2's, at 0.5, 0.75 and so on up to 2.75
        // times radius, always measured from the original midpoint rather than the last try. With
        // radius 20, step 0 shifts 10 each way and step 1 shifts 15.
        final int maxTry = 10;
        for (int step = 0; step < maxTry; step++) {
            float ratio = 0.5f + step * 0.25f;
            float longDistance = -radius * ratio;
            boolean calculated;
            // try moving toward knobPoint1
            calculated = calculatePointFarFromCentroid(updatedCentroid, knobPoint1, knobPoint2, centroid, longDistance);
            // Once an offset would reach a knob point, the search stops and returns the plain
            // midpoint even though it overlaps.
            if(!calculated) {
                return centroid;
            }
            overlapped = isOverlapped(updatedCentroid, listCentroids, radius);
            if(!overlapped) {
                return updatedCentroid;
            }
            // try moving toward knobPoint2
            calculated = calculatePointFarFromCentroid(updatedCentroid, knobPoint1, knobPoint2, centroid, -longDistance);
            if(!calculated) {
                return centroid;
            }
            overlapped = isOverlapped(updatedCentroid, listCentroids, radius);
            if(!overlapped) {
                return updatedCentroid;
            }
        }
        // If all ten steps overlap, the last try, 2.75 radius toward knobPoint2, is returned
        // although it still overlaps.
        return updatedCentroid;
    }

    public static boolean calculatePointFarFromCentroid(PointF updatedCentroid, PointF knobPoint1, PointF knobPoint2,
            PointF centroid, float distance) {
        // Positive distance moves toward knobPoint2; zero or negative moves toward knobPoint1.
        PointF from = distance > 0 ? knobPoint2 : knobPoint1;
        float d = Math.abs(distance);
        float dt = getDistance(centroid, from);
        // Returns false without touching updatedCentroid when the shift would reach or pass the
        // knob, including when the knob sits on the midpoint and dt is 0.
        if(d >= dt) {
            return false;
        }
        // Interpolates from midpoint to knob: midpoint (0,0), knob (40,0) and distance 10 give s
        // 0.25 and (10,0).
        float s = d / dt;
        updatedCentroid.xPos = centroid.xPos + s * (from.xPos - centroid.xPos);
        updatedCentroid.yPos = centroid.yPos + s * (from.yPos - centroid.yPos);
        return true;
    }

    public static void offsetPointList(ArrayList<PointF> listPF, int diffX, int diffY) {
        for(PointF p: listPF) {
            // Shifts each point in the caller's list in place; no new list is made.
            p.offset(diffX, diffY);
        }
    }
    
    public static float adjustRange(float value, float mixValue, float maxValue) {
        float adjusted = value;
        // Clamps into the range from mixValue to maxValue; the lower bound is checked first, so if
        // mixValue exceeds maxValue a value below mixValue still becomes mixValue. A range of 0 to
        // 10 turns 12 into 10.
        if (value < mixValue) {
            adjusted = mixValue;
        } else if (value > maxValue) {
            adjusted = maxValue;
        }
        return adjusted;
    }
}
