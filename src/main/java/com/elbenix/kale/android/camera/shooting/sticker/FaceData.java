/*
 * Tracks one detected face across camera frames: it stores the detector's 2D landmarks, 3D
 * landmarks, per-point confidences and pose, and derives screen positions, sizes, head angles and
 * mouth and eye states from them. build() validates the raw arrays and fills the derived fields.
 * set() merges a newer FaceData into this one, records when the face, mouth opening and eye blink
 * began, posts sound events, and fills mirrored copies of the shape and pose. compareTo,
 * getDistance and isSimilar work on the FACE_CENTER entry of positions, so they rely on build()
 * having filled it.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.welsatra.camera.open.common.util.OrientationUtil;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.welsatra.camera.open.shooting.model.PictureSize;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.ArraysUtil;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.elbenix.kale.android.config.KaleLog;

import java.util.Arrays;
import java.util.Locale;

public class FaceData implements Comparable<FaceData> {
	static public final KaleLog LOG = new KaleLog("FaceData");

	public int id;
    public RectF rect = new RectF();



	/**
	 * 얼굴 좌표 (2차원)
	 * idx = 2 * vertex
	 * p01 : x, p02 : y
	 */
	public		float[]				mShape = null;
	/**
	 * Receives mShape mapped through the portrait matrix at the end of build().
	 */
	public		float[]				mShapePortrait = new float[132];


	/**
	 * 얼굴 좌표 (3차원)
	 * idx = 3 * vertex
	 * p01 : x, p02 : y, p03 : z
	 */
	public		float[]				mShape3d = null;

	/**
	 * 각 좌표별 신뢰도 (0~1)
 	 */
	public		float[]				mConfidence = null;

	/**
	 * 포즈 (3차원)
	 * idx 0~2: 회전각(Euler angle) , 3~4: 위치(얼굴의 중심 위치), 5: 스케일
	 */
	public		float[]				mPose = null;

	// TODO 포인트 좌표를 모든 곳에서 일관성있게 사용할 수 있도록 확정하기
	public		float[]				mPose2 = new float[6];			// 좌우반전 | pitch, yaw, roll, x, y, scale
	public		float[]				mShape2 = new float[132];		// 좌우반전
	public		float[]				mShape3d2 = new float[198];		// 좌우반전
	/**
	 * Running averages of the 3D eye-opening distances used by checkEye(); a value of 0 means no
	 * history yet, so no blink can be reported against it.
	 */
	private		float				averageLeftEyeHeight = 0f;
	private		float				averageRightEyeHeight = 0f;

	public		float 				mPoseQuality;					// 포즈 품질 (0~1)
	public		float[]				mGaze;
	public		float[]				mPupils;

	public		boolean				isValid = false;
	public		boolean				mouthOpened = false;			// 입이 열렸는지
	public		boolean				eyeBlinked = false;

	public		int					displayOrder;

	public		float				roll, relativeYaw, relativePitch;
	public		float				compensatedYaw, compensatedPitch;
	public		float				relativeRoll;

	public		float				faceScale = 1;					// 얼굴크기
	public		float				faceY = 0;						// fy
	public		PointF				faceCenter = new PointF();		// 화면에서 얼굴 위치 (center)

	public		RectF				normalizedFaceRect = new RectF();	// 0~1 범위

	/**
	 * Receives mShape mapped through shapeMatrix then vertexMatrix in build(), with left and right
	 * points swapped for a face that is not front-facing.
	 */
	public		float[]				mVertexShape = new float[132];	// idx = 2 * vertex



	/**
	 * Reported only while the face is valid; see getFaceStartTime().
	 */
	private			long				faceStartTime = -1;						// 오리지널: 얼굴이 측정된 시간
	private			long				mouthChangeTime = -1;					// 입이 열린 시간 or 닫힌 시간
	public			long				mouthStartTime = -1;					// 입이 열린 시작 시간
	public			long				mouthEndTime = -1;						// 입이 열린 종료 시간
	public			long				eyeBlinkStartTime = -1;					// 눈이 감긴 시간
	public			long				eyeBlinkEndTime = -1;					// 눈이 감긴 종료 시간
	public			long				lastEffectEndTime;



	public		static class FacePosition extends BaseModel {
		public			PointF				center = new PointF();
		public			float				radius = 0;

		public FacePosition() {}

		/**
		 * p1 and p2 are vertex indices; doubling them gives their x offsets in a flat x,y array,
		 * and the center is the midpoint of the two points.
		 */
		public void buildCenter(final float[] shape, int p1, int p2) {
			p1 *= 2;
			p2 *= 2;
			center.set(
					(shape[p1  ] + shape[p2  ]) / 2,
					(shape[p1+1] + shape[p2+1]) / 2
			);
		}

		@Override
		public String toString() {
			return String.format(Locale.US,
					"c : %s, radius : %.2f",
					center.toString(),
					radius
			);
		}

		public void set(FacePosition position) {
			center.set(position.center);
			radius = position.radius;
		}

		/**
		 * Scales the center distance by 1000 and truncates it, so a distance of 0.0157 becomes 15.
		 */
		public int getDistance(FacePosition other) {
			return (int)(GraphicUtils.getDistance(center, other.center) * 1000);
		}
	}

	/**
	 * Vertex numbers of named landmarks; idx2 is the float offset in the 2D arrays (2 per vertex)
	 * and idx3 the offset in the 3D arrays (3 per vertex).
	 */
	public enum Index {
		L_EYE_TOP(38), L_EYE_BOTTOM(40), R_EYE_TOP(43), R_EYE_BOTTOM(47), L_EYE_OUT(36), L_EYE_IN(39), R_EYE_OUT(45), CENTER(29), LEFT_NOSE_1(31), LEFT_NOSE_2(32), RIGHT_NOSE_1(34), RIGHT_NOSE_2(35), INNER_LT_MOUTH(60), INNER_RT_MOUTH(62), INNER_CT_MOUTH(61), INNER_CB_MOUTH(64);

		final public int idx2, idx3;
		Index(int idx){
			idx2 = idx * 2;
			idx3 = idx * 3;
		}
	}



	final public FaceModel owner;
	/**
	 * One FacePosition per FaceLocationType, indexed by its ordinal and refilled by build().
	 */
	public FacePosition positions[] = ArraysUtil.buildArray(FacePosition.class, FaceLocationType.values().length);




	public FaceData(FaceModel owner, int id) {
		this.owner = owner;
		this.id = id;
	}

	public void setFaceRect(Rect faceRect) {
		rect.set(faceRect);
	}

	/**
	 * a and b are float offsets, not vertex numbers, so callers pass vertex * 3; three floats are
	 * read from each offset.
	 */
	public static float getDistance(float[] p, int a, int b) {
		return GraphicUtils.getDistance(p[a], p[a+1], p[a+2], p[b], p[b+1], p[b+2]);
	}

	// 얼굴 크기
	int getHeadSize() {
		// Invalid faces measure 0; a valid one is its center radius times 1000, truncated, so
		// 0.1234 gives 123.
		int s = 0;
		if (isValid) {
			s = (int) (getCenterFace().radius * 1000);
		}
		return s;
	}

	public String toString() {
		return String.format(Locale.US, "id : %d, isValid : %s, disp : %d, face : %s", id, isValid, displayOrder, getCenterFace());
	}

	@Override
	public int compareTo(FaceData another) {
		// Orders faces by head size, so an invalid face, with size 0, sorts before any valid one.
		return getHeadSize() - another.getHeadSize();
	}

	public int getDistance(FaceData other) {
		// Only this face's validity is checked before reading both centers.
		if(!isValid){
			return Integer.MAX_VALUE;
		}
		FaceData.FacePosition my = getCenterFace();
		FaceData.FacePosition them = other.getCenterFace();
		return my.getDistance(them);
	}

	public boolean isSimilar(FaceData other) {
		if(other.isValid && isValid) {
			// 중심 위치와 크기가 모두 가까울 때만 같은 얼굴로 판단
			FaceData.FacePosition my = getCenterFace();
			FaceData.FacePosition them = other.getCenterFace();
			// The gap is in thousandths, so gap < 20 means the centers are under 0.02 apart; for
			// example, radii 0.30 and 0.35 with centers 0.01 apart count as similar.
			int gap = my.getDistance(them);
			float radius = Math.abs(my.radius - them.radius);
			if(gap < 20 && radius < 0.1f){
				LOG.debug("=== similar");
				return true;
			}
		}
		return false;
	}

	public int getEffectiveId() {
		// An invalid face yields Integer.MAX_VALUE, which is never below any valid id.
		return isValid ? id : Integer.MAX_VALUE;
	}

	public void resetTime() {
		// Same as reset(); faceStartTime, mouthChangeTime and lastEffectEndTime are left
		// unchanged.
		reset();
	}

	public long getFaceStartTime() {
		return  isValid ? faceStartTime : -1;
	}

	public long getStartTime(StickerItem item) {
		// Selects the timestamp from which the item's effect is timed; FACE_DETECT and any
		// unlisted trigger use faceStartTime, while the two exclusive triggers use
		// lastEffectEndTime.
		switch (item.getTriggerType()) {
			case ALWAYS:
				return owner.stickerStartTime;
			case FACE_DETECT:
			default:
				return faceStartTime;

			case MOUTH_OPEN:
			case MOUTH_CLOSE:
				return mouthChangeTime;

			case MOUTH_OPEN_BEGIN:
				return mouthStartTime;

			case EYE_BLINK:
				return  eyeBlinkStartTime;

			case EXCLUSIVE_MOUTH_OPEN_BEGIN:
			case EXCLUSIVE_EYE_BLINK:
				return lastEffectEndTime;

		}
	}

	public void reset() {
		isValid = false;
		mouthOpened = false;
		eyeBlinked = false;
        mouthEndTime = -1;
        mouthStartTime = -1;
		averageLeftEyeHeight = 0f;
		averageRightEyeHeight = 0f;
        eyeBlinkEndTime = -1;
        eyeBlinkStartTime = -1;
	}

	/**
	 * Resolved once, so getCenterFace() is a plain array lookup.
	 */
	static final int faceIdx = FaceLocationType.FACE_CENTER.ordinal();
	public FaceData.FacePosition getCenterFace() {
		return positions[faceIdx];
	}

	public void setIsValid(boolean isValid) {
		this.isValid = isValid;
	}


	/**
	 * Reused by every build() call rather than allocated per frame.
	 */
	Matrix matrix = new Matrix();

	public void build(TakeCtrl takeCtrl) {
		// Validity needs exactly 66 2D points (132 floats), 66 3D points (198 floats) and 6 pose
		// values; any other length leaves every derived field as it was.
		setIsValid(
				mShape != null && mShape.length == 132 &&
				mShape3d != null && mShape3d.length == 198 &&
				mPose != null && mPose.length == 6
		);

		// 보정 필요한 값들 하나씩 채우기
		if (isValid) {
			// The x coordinate comes from pose index 4 and the y coordinate from index 3.
			faceCenter.x = mPose[4];
			faceCenter.y = mPose[3];
			faceScale = mPose[5];

			// 버텍스 좌표 변환
			matrix.reset();
			matrix.set(takeCtrl.faceDetection.ctrl.shapeMatrix);
			matrix.postConcat(takeCtrl.faceDetection.ctrl.vertexMatrix);
			matrix.mapPoints(mVertexShape, mShape);

			// This test uses the owner's facing flag, while the angle code below reads the camera
			// manager's flag.
			if(!owner.isFacingFront) {
				for(int i = 0; i < faceFlipIdx.length; i += 2) {
					swapPt(mVertexShape, faceFlipIdx[i] * 2, faceFlipIdx[i + 1] * 2);
					swapPt(mVertexShape, faceFlipIdx[i] * 2 + 1, faceFlipIdx[i + 1] * 2 + 1);
				}
			}

			final int previewHeight = takeCtrl.cm.getPreviewSize().height;
			final boolean isFacingFront = takeCtrl.cm.isFacingFront();

			// 얼굴 영역 중심점/사이즈
			for(FaceLocationType ft : FaceLocationType.values()) {
				FacePosition fp = positions[ft.ordinal()];
				// Radius is the 3D distance between the type's p3 and p4 vertices times its scale
				// and the pose scale, divided by the preview height; the center comes from mapped
				// vertices p1 and p2.
				float len = getDistance(mShape3d, ft.p3 * 3, ft.p4 * 3) * ft.scale;
				fp.radius = len * faceScale / previewHeight;
				fp.buildCenter(mVertexShape, ft.p1, ft.p2);

				if(ft.isFace()) {
					// Offsets 81 and 87 are vertices 27 and 29, so faceY is their distance
					// relative to the face type's len.
					faceY = getDistance(mShape3d, 81, 87) / len;
				}
			}

			// 얼굴 중심점 기반 위치 구하기
			final FacePosition cface = getCenterFace();
			float ratio = (float)takeCtrl.composer.getSurfaceWidth() / takeCtrl.composer.getSurfaceHeight();
			float dr = cface.radius / ratio / 2;
			float rh = cface.radius / 2;
			// Adding 1 then halving maps a center coordinate c to (c+1)/2, so -1..1 becomes 0..1;
			// for example, center (0,0), radius 0.4 and ratio 0.5 give dr 0.4, rh 0.2 and the rect
			// (0.1, 0.3, 0.9, 0.7).
			PointF tl = new PointF(cface.center.x, cface.center.y);
			tl.offset(1, 1);
			tl.set(tl.x / 2, tl.y / 2);
			normalizedFaceRect.set(tl.x - dr,	tl.y - rh,
					tl.x + dr,	tl.y + rh);


			// 얼굴 roll 각도 구하기
			float lex = mShape[Index.L_EYE_OUT.idx2];
			float ley = mShape[Index.L_EYE_OUT.idx2 + 1];

			float rex = mShape[Index.R_EYE_OUT.idx2];
			float rey = mShape[Index.R_EYE_OUT.idx2 + 1];
			final int rotation = takeCtrl.cm.compensatedCameraRotation;
			// Roll is the angle of the line between the outer eye corners, shifted by the
			// compensated camera rotation plus 90 and then normalized.
			roll = GraphicUtils.getAngle(lex, ley, rex, rey) + (rotation + 90);
			roll = OrientationUtil.getNormalizedOrientation(roll);

			relativeRoll = roll;
			if(isFacingFront){
				relativeRoll = - relativeRoll;
			}
			relativeRoll = OrientationUtil.getNormalizedOrientation(relativeRoll);

			boolean pitchFlip = false;
			boolean yawFlip = false;

			// yawFlip is set for the back camera at rotation 90 or the front camera at 270;
			// pitchFlip is set for the back camera at any other rotation, or for the front camera
			// at 270.
			boolean frontFacingLeftPortraitRotated = !isFacingFront && rotation == 90;
			boolean frontFacingRightPortraitRotated = isFacingFront && rotation == 270;
			if(frontFacingLeftPortraitRotated || frontFacingRightPortraitRotated){
				yawFlip = true;
			}
			if(!isFacingFront && !frontFacingLeftPortraitRotated){
				pitchFlip = true;
			} else if(frontFacingRightPortraitRotated){
				pitchFlip = true;
			}
			// Pose angles are converted from radians to degrees; landscape orientations swap which
			// pose angle feeds yaw and which feeds pitch, and an orientation not listed keeps the
			// previous values.
			switch (takeCtrl.vm.orientation) {
				case PORTRAIT_0: {
					relativeYaw = (yawFlip ? -1 : 1) * (float)Math.toDegrees(mPose[0]);
					relativePitch = (pitchFlip ? -1 : 1) * (float)Math.toDegrees(mPose[1]);
				} break;
				case PORTRAIT_180: {
					relativeYaw = (yawFlip ? 1 : -1) * (float) Math.toDegrees(mPose[0]);
					relativePitch = (pitchFlip ? 1 : -1) * (float) Math.toDegrees(mPose[1]);
				} break;
				case LANDSCAPE_90: {
					relativeYaw = (pitchFlip ? -1 : 1) * (float) Math.toDegrees(mPose[1]);
					relativePitch = (yawFlip ? 1 : -1) * (float) Math.toDegrees(mPose[0]);
				} break;
				case LANDSCAPE_270: {
					relativeYaw = (pitchFlip ? 1 : -1) * (float) Math.toDegrees(mPose[1]);
					relativePitch = (yawFlip ? -1 : 1) * (float) Math.toDegrees(mPose[0]);
				} break;
			}

			compensatedPitch = relativePitch + (rotation + 90);
			compensatedYaw = rotation - 90 + (yawFlip ? -1 : 1) * relativeYaw;


			// Both checks read mShape3d, and checkMouth also reads mConfidence, so they run only
			// after the length checks above have passed.
			checkMouth();
			checkEye();





			takeCtrl.faceDetection.ctrl.portraitMatrix.mapPoints(mShapePortrait, mShape);
		} else {
			// Without valid data the expression flags are cleared, so no mouth or blink state
			// outlives the face.
			mouthOpened = false;
			eyeBlinked = false;
		}
	}


	private void checkEye() {
		final float leftEyeHeight = getDistance(mShape3d, Index.L_EYE_TOP.idx3, Index.L_EYE_BOTTOM.idx3);
		final float rightEyeHeight = getDistance(mShape3d, Index.R_EYE_TOP.idx3, Index.R_EYE_BOTTOM.idx3);

		// A blink is a drop below 80% of the running average on either eye; with an average of 10,
		// a height of 7 is a blink but 8.5 is not.
		eyeBlinked = (leftEyeHeight < (averageLeftEyeHeight * 0.8f) || rightEyeHeight < (averageRightEyeHeight * 0.8f));
		if (eyeBlinked) {
			LOG.d("=== eye Blinked ===");
			// Clearing both averages after a blink means the next frame cannot report another one,
			// and the history is rebuilt from scratch.
			averageRightEyeHeight = averageLeftEyeHeight = 0f;
		}
		else {
			// Exponential average weighting the new sample by 1/30; average 10 and sample 13 give
			// (290 + 13) / 30 = 10.1.
			averageLeftEyeHeight = (averageLeftEyeHeight * 29 + leftEyeHeight) / 30;
			averageRightEyeHeight = (averageRightEyeHeight * 29 + rightEyeHeight) / 30;
		}
	}

	private void checkMouth() {
		final float mouthWidth = getDistance(mShape3d, Index.INNER_LT_MOUTH.idx3, Index.INNER_RT_MOUTH.idx3);
		final float mouthHeight = getDistance(mShape3d, Index.INNER_CT_MOUTH.idx3, Index.INNER_CB_MOUTH.idx3);
		// Clamping the width to 0.001 keeps the ratio finite when the mouth corners coincide.
		final float maxm = Math.max(mouthWidth, 1f/1000f);

		float mouthRatio = mouthHeight / maxm;

		// Wider openings relax the confidence thresholds; a ratio of 1.0 gives dev 0.06, lowering
		// them to 0.34 and 0.64.
		float dev = Math.max((mouthRatio - 0.4f) / 3f * 0.3f, 0f);

		// mConfidence is indexed by vertex number, one value per vertex, so it needs at least 65
		// entries; the indices match the four inner-mouth Index entries.
		mouthOpened =
				Math.min(mConfidence[60], mConfidence[62]) > 0.4 - dev					// 좌측 입 끝과 우측 입 끝의 낮은점이 일정이상이되면서
				&& Math.max(mConfidence[60], mConfidence[62]) > 0.7f - dev		// 좌측 입 끝과 우측 입 끝의 높은점이 0.7 이상이면서
				&& Math.min(mConfidence[61], mConfidence[64]) > 0.4 - dev		// 윗 입술 중심과 아래 입술 중심의 낮은 값이 일정값 이상이되면서
				&& Math.max(mConfidence[61], mConfidence[64]) > 0.7f - dev		// 윗 입술 중심과 아래 입술 중심의 높은 값이 0.7 이상이면서
				&& mouthRatio > 0.4f																		// 높이/폭 비율이 0.4 초과일때
		;
	}

	public void set(FaceData other, boolean isDetect, TakeCtrl takeCtrl) {
		// 이벤트가 발생한다면 대이는 새로운 얼굴이 검출된 경우 한번만 처리
		if (isDetect) {
			long now = owner.currentTimeMillis;

			// Start times are stamped only when the face turns from invalid to valid, not on every
			// frame it stays valid.
			if (other.isValid && !isValid) {
				faceStartTime = now;
				lastEffectEndTime = now; // 얼굴 인식 시점에서도 now 를 강제로 설정
				mouthChangeTime = now;
			}
			// 얼굴이 유실 되면 다 초기화
			if(!other.isValid)
			{
				mouthStartTime = mouthEndTime = eyeBlinkStartTime = eyeBlinkEndTime = -1l;
			}
			// 새로운 표정 여부
			// 그래서 mouth change time 을 갱신 해야 하는거임
			if(other.mouthOpened != mouthOpened)
			{
				LOG.debug("=== mouth opened ===");
				mouthChangeTime = now;
				if(takeCtrl != null)
				{
					Sticker sticker = takeCtrl.stickerPopup.model.getSelectedSticker();
					if(sticker.hasMouthSound)
					{
						// TODO 스티커 사운드를 셋팅 하는 부분에서, 현재 사운드가 현재 스티커에서 필요한 사운드인지를 체크해야 함
						takeCtrl.bus.post(new ActivatedSound(other.mouthOpened ? TriggerType.MOUTH_OPEN : TriggerType.MOUTH_CLOSE, other.id));
						if(!other.mouthOpened)
						{
							if(other.isValid)
							{
								takeCtrl.bus.post(new ActivatedSound(TriggerType.FACE_DETECT, ActivatedSound.INVALID_FACE_ID));
							}
						}
					}


					if(other.mouthOpened)
					{
						// 입이 열렸는데, 방금 이녀석이 연 시간이 어떤 값보다 작세 되녀석이다.
						// 그러면 여기서 입이 열린 시작시간을 파악해둔다.
						if(now > mouthEndTime) {
							mouthStartTime = now;
							// The window length is the selected sticker's longest MOUTH_OPEN_BEGIN
							// effect.
							mouthEndTime = now + sticker.getEffectMaxDuration(TriggerType.MOUTH_OPEN_BEGIN);
						}
					}
				}

			}

			if(other.eyeBlinked != eyeBlinked) {
				if (takeCtrl != null) {
					Sticker sticker = takeCtrl.stickerPopup.model.getSelectedSticker();
					if (sticker.hasEyeSound) {
						if (other.eyeBlinked) {
							takeCtrl.bus.post(new ActivatedSound(TriggerType.EYE_BLINK, other.id));
						}
					}

					if(other.eyeBlinked)
					{
						// Same windowing as for the mouth: a blink during an active window keeps
						// the earlier start time.
						if(now > eyeBlinkEndTime)
						{
							eyeBlinkStartTime = now;
							eyeBlinkEndTime = now + sticker.getEffectMaxDuration(TriggerType.EYE_BLINK);
							LOG.debug(String.format(Locale.US, "eyeBlinkStartTime (%d, %d, %d)", eyeBlinkStartTime, eyeBlinkEndTime, eyeBlinkEndTime - eyeBlinkStartTime));
						}
					}
				}
			}
		} else {
			// Without a detection event the timestamps are copied as-is; getFaceStartTime() gives
			// -1 when the other face is invalid.
			faceStartTime = other.getFaceStartTime();
			mouthChangeTime = other.mouthChangeTime;
			mouthStartTime = other.mouthStartTime;
			eyeBlinkStartTime = other.eyeBlinkStartTime;
		}

		displayOrder = other.displayOrder;
		isValid = other.isValid;
		mouthOpened = other.mouthOpened;
		eyeBlinked = other.eyeBlinked;
		if (isValid) {
			rect.set(other.rect);
			if(other.mShape == null) {
				mShape = null;
				mShape3d = null;
				mShapePortrait = null;
				mPose = null;
			} else {
				// Copies give this object its own arrays, so later changes to the other object's
				// arrays do not reach it; mVertexShape is copied only on this branch.
				mShape = Arrays.copyOf(other.mShape, other.mShape.length);
				mShape3d = Arrays.copyOf(other.mShape3d, other.mShape3d.length);
				mShapePortrait = Arrays.copyOf(other.mShapePortrait, other.mShapePortrait.length);
				mPose = Arrays.copyOf(other.mPose, other.mPose.length);
				mVertexShape = Arrays.copyOf(other.mVertexShape, other.mVertexShape.length);
			}

			normalizedFaceRect.set(other.normalizedFaceRect);
			roll = other.roll;

			relativeYaw = other.relativeYaw;
			relativePitch = other.relativePitch;
			compensatedYaw = other.compensatedYaw;
			compensatedPitch = other.compensatedPitch;
			relativeRoll = other.relativeRoll;


			faceScale = other.faceScale;
			faceCenter.set(other.faceCenter);


			for(int i = 0; i < positions.length; ++ i) {
				positions[i].set(other.positions[i]);
			}
			faceY = other.faceY;
		}

		if(isDetect && isValid) {
			final PictureSize previewSize = owner.previewSize;
			final int w = previewSize.width;
			final int h = previewSize.height;

			{
				// Swaps axes and mirrors against the preview size: with w 640 and h 480, point
				// (100, 50) becomes (430, 540).
				for(int i = 0; i < mShape.length; i += 2) {
					mShape2[i] = h - mShape[i + 1];
					mShape2[i + 1] = w - mShape[i];
				}
			}

			{
				// Pose values are remapped the same way: pitch and yaw trade places with yaw
				// negated, and the position is mirrored like the shape points.
				mPose2[0] = mPose[1];
				mPose2[1] = -mPose[0];
				mPose2[2] = mPose[2];
				mPose2[3] = h - mPose[4];
				mPose2[4] = w - mPose[3];
				mPose2[5] = mPose[5];
			}

			{
				// 로컬 좌표를 좌우 bypass
				for(int i = 0; i < mShape3d.length; i += 3) {
					// Negating local x mirrors the 3D model; the pair swaps below then restore
					// which vertex is on which side.
					mShape3d2[i] = -mShape3d[i];
					mShape3d2[i+1] = mShape3d[i+1];
					mShape3d2[i+2] = mShape3d[i+2];
				}
			}
			{
				// 좌우가 바뀔 index 는 swap 해줌
				for(int i = 0; i < faceFlipIdx.length; i += 2) {
					swapPt(mShape2, faceFlipIdx[i] * 2, faceFlipIdx[i + 1] * 2);
					swapPt(mShape2, faceFlipIdx[i] * 2 + 1, faceFlipIdx[i + 1] * 2 + 1);
					swapPt(mShape3d2, faceFlipIdx[i] * 3, faceFlipIdx[i + 1] * 3);
					swapPt(mShape3d2, faceFlipIdx[i] * 3 + 1, faceFlipIdx[i + 1] * 3 + 1);
					swapPt(mShape3d2, faceFlipIdx[i] * 3 + 2, faceFlipIdx[i + 1] * 3 + 2);
				}

			}
		}
	}

	// array 의 idx1 과 idx2 교체
	public static void swapPt(float[] array, int idx1, int idx2) {
		float tmp = array[idx1];
		array[idx1] = array[idx2];
		array[idx2] = tmp;
	}
	/**
	 * Pairs of vertex indices, 28 pairs covering vertices up to 65, exchanged when a shape is
	 * mirrored; the mirroring loops read them two at a time.
	 */
	static public final int[] faceFlipIdx = {
			26, 17, 25, 18, 24, 19, 23, 20, 22, 21,
			42, 39, 43, 38, 44, 37, 45, 36, 46, 41, 47, 40,
			34, 32, 35, 31,
			52, 50, 53, 49, 54, 48, 55, 59, 56, 58, 62, 60, 63,
			65,
			9, 7, 10, 6, 11, 5, 12, 4, 13, 3, 14, 2, 15, 1, 16, 0
	};
}
