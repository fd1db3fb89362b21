/*
 * Static helpers for polygon point lists treated as rings: neighbor lookup with wrap-around,
 * last-element access, and conversion of a point list into a Path outline.
 */
package com.welsatra.camera.open.edit.collage.controller;

import android.graphics.Path;

import com.welsatra.camera.open.edit.collage.model.UnitPoint;
import com.welsatra.common.android.utils.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;

import jp.naver.android.common.exception.AssertException;

public class CollectionUtil {

	public static PointF getNextPoint(ArrayList<PointF> polygonPoints,int pos){
		// For the last index this returns the first point. Example: size 4 and pos 3 give point 0.
		if(pos+1==polygonPoints.size()){
			return polygonPoints.get(0);
		}else{
			return polygonPoints.get(pos+1);
		}
	}
	
	public static PointF getBeforePoint(ArrayList<PointF> polygonPoints,int pos){
		// pos 0 wraps to the last point.
		if(pos==0){
			return polygonPoints.get(polygonPoints.size()-1);
		}else{
			return polygonPoints.get(pos-1);
		}
	}
	
	/**
	 * get last point of the list
	 * @param unitPoints
	 * @return null if the list is null
	 */
	public static UnitPoint getLastPoint(ArrayList<UnitPoint> unitPoints){
		// A null list gives null, while an empty list throws on index -1.
		if(unitPoints==null){
			return null;
		}else{
			return unitPoints.get(unitPoints.size()-1);
		}
	}
	
	
	/**
	 * map from a array of pointF to a path
	 * @param sortedPoints
	 */
	public static Path mappingToPath(ArrayList<PointF> sortedPoints){
		AssertException.assertTrue(sortedPoints.size()>=3);
		Path path = new Path();
		// Starting at the last point and then drawing a line to each point closes the outline
		// without calling close(). Null entries are skipped, except the last, which is read
		// directly.
		PointF last = sortedPoints.get(sortedPoints.size()-1);
		path.moveTo(last.xPos, last.yPos);
		Iterator<PointF> it = sortedPoints.iterator();
		while(it.hasNext()){
			PointF pt = it.next();
			if(pt==null){continue;}
			path.lineTo(pt.xPos,pt.yPos);
		}
		
		return path;
	}
	
	
}
