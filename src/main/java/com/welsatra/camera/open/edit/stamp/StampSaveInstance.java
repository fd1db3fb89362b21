/*
 * Holds a serializable snapshot of one stamp's placement, scale, rotation and content, used to
 * save and compare stamp state. One constructor copies from a live StampObject, one copies another
 * snapshot, and one builds a fresh unplaced entry for a Stamp resource with identity zoom. The
 * live object reference is transient, so it is lost after serialization while the numeric fields
 * remain.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.PointF;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.TextInfo;
import com.welsatra.camera.open.resource.model.stamp.Stamp;

import java.io.Serializable;

import jp.naver.android.commons.lang.StringUtils;

public class StampSaveInstance implements Serializable {

	private static final long serialVersionUID = -4813478130438346841L;

	/**
	 * Transient: null after deserialization, and shared rather than copied by the copy
	 * constructor.
	 */
	public transient StampObject stampObj;
	public float centerX;
	public float centerY;
	public float zoomLevelX;
	public float zoomLevelY;
	public float screenScale;
	public float degree;
	public Stamp stampItem;
	public EditType type = EditType.STAMP;
	public boolean isManualEditStamp;
	public DetailProperties detailProperties;
	public TextInfo textInfo;

	public String imageUri;

	public boolean isManualEditFocusedStamp;

	/**
	 * A value of 0 on both axes means no tick ratio is stored. The fresh-stamp constructor sets
	 * these explicitly.
	 */
	public float tickZoomLevelX = 0f;
	public float tickZoomLevelY = 0f;

	public long generatedTime = 0L;

	/**
	 * A null stamp leaves every field at its default: type STAMP, zeros and null objects. Blank
	 * image URLs are stored as null, so blank and missing compare equal.
	 */
	public StampSaveInstance(StampObject stampObj) {
		if (stampObj == null)
			return;
		this.stampObj = stampObj;
		PointF center = stampObj.center;
		centerX = center.x;
		centerY = center.y;
		zoomLevelX = stampObj.getZoomLevel().x;
		zoomLevelY = stampObj.getZoomLevel().y;
		screenScale = stampObj.getScreenScale();
		degree = stampObj.absRotateAngle;
		stampItem = stampObj.stampItem;
		type = stampObj.type;
		isManualEditStamp = stampObj.isManualEditStamp;
		detailProperties = new DetailProperties(stampObj.getDetailProperties());
		imageUri = StringUtils.isNotBlank(stampObj.imgUrl) ? stampObj.imgUrl : null;
		tickZoomLevelX = stampObj.getTickZoomLevel().x;
		tickZoomLevelY = stampObj.getTickZoomLevel().y;
		textInfo = new TextInfo(stampObj.textInfo);
		generatedTime = stampObj.generatedTime;
	}

	/**
	 * New DetailProperties and TextInfo objects are built from the source's, while stampObj and
	 * stampItem stay shared references.
	 */
	public StampSaveInstance(StampSaveInstance copy) {
		if (copy == null)
			return;

		this.stampObj = copy.stampObj;
		centerX = copy.centerX;
		centerY = copy.centerY;
		zoomLevelX = copy.zoomLevelX;
		zoomLevelY = copy.zoomLevelY;
		screenScale = copy.screenScale;
		degree = copy.degree;
		stampItem = copy.stampItem;
		type = copy.type;
		isManualEditStamp = copy.isManualEditStamp;
		detailProperties = new DetailProperties(copy.detailProperties);
		imageUri = StringUtils.isNotBlank(copy.imageUri) ? copy.imageUri : null;
		tickZoomLevelX = copy.tickZoomLevelX;
		tickZoomLevelY = copy.tickZoomLevelY;
		textInfo = new TextInfo(copy.textInfo);
		generatedTime = copy.generatedTime;
	}

	/**
	 * Zoom and screen scale start at 1 so the stamp has its natural size. Center and degree stay
	 * 0.
	 */
	public StampSaveInstance(Stamp stamp) {
		stampItem = stamp;
		detailProperties = new DetailProperties();
		textInfo = new TextInfo();
		zoomLevelX = 1;
		zoomLevelY = 1;
		screenScale = 1;
		tickZoomLevelX = 0;
		tickZoomLevelY = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}

		// A CollageStampSaveInstance is also accepted and cast to StampSaveInstance for
		// comparison.
		if (obj instanceof StampSaveInstance || obj instanceof CollageStampSaveInstance) {
			return compare((StampSaveInstance)obj);
		}

		return false;
	}

	/**
	 * Screen scale, tick zoom, generation time and the focused flag are left out, so snapshots
	 * that differ only in these count as equal.
	 */
	private boolean compare(StampSaveInstance target) {
		return compareTransformation(target) &&
				this.type == target.type&&
				this.isManualEditStamp == target.isManualEditStamp &&
				this.stampItem.equals(target.stampItem) &&
				(this.imageUri == null ? target.imageUri == null : this.imageUri.equals(target.imageUri)) &&
				this.detailProperties.equals(target.detailProperties) &&
				this.textInfo.equals(target.textInfo);
	}

	/**
	 * Floats are compared exactly, so any tiny numeric drift makes two snapshots unequal.
	 */
	protected boolean compareTransformation(StampSaveInstance target) {
		return (this.centerX == target.centerX) &&
				(this.centerY == target.centerY) &&
				(this.zoomLevelX == target.zoomLevelX) &&
				(this.zoomLevelY == target.zoomLevelY) &&
				(this.degree == target.degree);
	}
}
