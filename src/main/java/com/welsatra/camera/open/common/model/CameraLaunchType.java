package com.welsatra.camera.open.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;

import jp.naver.android.commons.lang.LogObject;

/**
 * Camera 사용 방법을 나타냅니다.
 * 
 */
public enum CameraLaunchType implements Parcelable {
	/**
	 * The two-argument constructor sets the root flag and front-facing flag, and leaves the other
	 * three flags false.
	 */
	NULL(true, false), 
	/**
	 * task가 landing activity와 비동일합니다.
	 */
	ROOT(true, false), 
	/**
	 * task가 landing activity와 동일합니다.
	 */
	HOME(false, false),
	/**
	 * 제스쳐 관련 HOME, gesture간 구분을 해주어야 한다.
	 */
	HOME_GESTURE(false, false),
	/**
	 * 전면 카메라 비디오 모드에서 기동
	 */
	HOME_VIDEO(false, true), 
	/**
	 * 카메라 기능만 사용.
	 */
	CAMERA_ONLY(false, false),
	/**
	 * 팝업 모드
	 */
	POPUP(false, false), 
	BEAUTY(false, true), 
	/**
	 * In order: not root, back camera, gallery disabled, shot result transferred, video mode
	 * disabled.
	 */
	COLLAGE(false, false, true, true, true);


	public static final LogObject LOG = new LogObject("njapp");

	private final boolean isRootCamera;
	private final boolean isVideoModeDisabled;
	private final boolean facingFrontFlag;
	public final boolean needToTransferCameraShotResult;
	private final boolean isGalleryDisabled;

	private CameraLaunchType(boolean isRootCamera, boolean facingFrontFlag) {
		this(isRootCamera, facingFrontFlag, false, false, false);
	}

	private CameraLaunchType(boolean isRootCamera, boolean facingFrontFlag, boolean isGalleryDisabled,
			boolean needToTransferCameraShotResult, boolean isVideoModeDisabled) {
		this.isRootCamera = isRootCamera;
		this.facingFrontFlag = facingFrontFlag;
		this.isGalleryDisabled = isGalleryDisabled;
		this.needToTransferCameraShotResult = needToTransferCameraShotResult;
		this.isVideoModeDisabled = isVideoModeDisabled;
	}

	/**
	 * CAMERA activity가 task의 첫번째 activity인지 아닌 지를 구분합니다.
	 * 
	 * @return
	 */
	public boolean isRootCamera() {
		return isRootCamera;
	}

	/**
	 * home 설정 메뉴를 추가할수 있는 상태인지 판별한다.
	 * 
	 * @return root camera이거나 HOME, HOME_GESTURE, HOME_VIDEO이면 home설정 메뉴 추가가 가능하도록 한다.
	 */
	public boolean ableToChangeHome() {
		// Only ROOT, NULL, HOME, HOME_GESTURE and HOME_VIDEO allow the home setting. NULL
		// qualifies because its root flag is true.
		return isRootCamera() || isHomeCamera() || isHomeGestureCamera() || isHomeVideoCamera();
	}

	private boolean isHomeVideoCamera() {
		return HOME_VIDEO.equals(this);
	}

	public boolean isHomeCamera() {
		return HOME.equals(this);
	}

	public boolean isHomeGestureCamera() {
		return HOME_GESTURE.equals(this);
	}

	/**
	 * {@link BasicPreference}.ISO_CAMERA_USE_HOME_FLAG가 켜져있으면 ROOT가 아니여야 true를 반환합니다.<br>
	 * 반약 {@link BasicPreference}.ISO_CAMERA_USE_HOME_FLAG가 꺼져있으면 ROOT 여야 true를 반환합니다.
	 * 
	 * @return {@link BasicPreference}.ISO_CAMERA_USE_HOME_FLAG 상태에 따라 {@code CameraLaunchType}이 같은지를  판별합니다.
	 */
	public boolean isTaskRootSameWithPreference() {
		// With the home flag on, every type except ROOT matches. With it off, only ROOT matches.
		if (BasicPreferenceAsyncImpl.instance().getUseHomeFlag()) {
			return ROOT.equals(this) == false;
		} else {
			return ROOT.equals(this);
		}
	}

	public boolean isBeautyMode() {
		return equals(BEAUTY);
	}
	
	public boolean isPopupMode() {
		return equals(POPUP);
	}

	public boolean isCollageMode() {
		return equals(COLLAGE);
	}

	public EditMode getEditMode() {
		if (isCollageMode()) {
			return EditMode.COLLAGE;
		} else {
			return EditMode.EDIT;
		}
	}

	public boolean isGalleryDisabled() {
		return isGalleryDisabled;
	}

	/**
	 * Types without the front flag use camera id 0. Front-facing types ask the holder for the
	 * front camera id.
	 */
	public int getDefaultCameraId() {
		if (facingFrontFlag == false) {
			return 0;
		} else {
			return CameraIdHolder.INSTANCE.getCameraId(CameraIdHolder.Type.FRONT);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as an ordinal, so reordering or inserting constants breaks parcels that are
		// already written.
		dest.writeInt(this.ordinal());
	}

	public static final Creator<CameraLaunchType> CREATOR = new Creator<CameraLaunchType>() {
		@Override
		public CameraLaunchType createFromParcel(Parcel source) {
			// An index outside the constants throws rather than returning a default.
			return CameraLaunchType.values()[source.readInt()];
		}

		@Override
		public CameraLaunchType[] newArray(int size) {
			return new CameraLaunchType[size];
		}
	};

	public boolean isCameraOnly() {
		return CAMERA_ONLY.equals(this);
	}
	
	public boolean isVideoModeDisabled() {
		return isVideoModeDisabled;
	}
}
