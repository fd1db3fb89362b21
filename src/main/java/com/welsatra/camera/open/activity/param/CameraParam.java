/*
 * Describes how the camera screen was launched and what it should do after a shot, and travels
 * between screens as an Intent extra or Parcel. build(Intent) reuses a CameraParam already in the
 * intent, or derives one from the intent action, where the external camera flow becomes a capture
 * request carrying an output URI. Decisions such as leaving the camera after a shot or opening the
 * editor directly combine the effective launch type, the external flags and a stored direct-edit
 * preference. Instances also come from Builder, a copy constructor, or a Parcel whose read order
 * mirrors writeToParcel.
 */
package com.welsatra.camera.open.activity.param;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.welsatra.camera.open.common.attribute.CameraLaunchTypeAware;
import com.welsatra.camera.open.common.attribute.ExternalRequestAware;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.common.android.utils.model.BaseModel;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class CameraParam extends BaseModel implements Parcelable, CameraLaunchTypeAware, ExternalRequestAware {

	public static final String STICKER_SCHEME = "/sticker";

	/**
	 * Within this class the logger is used only by build, and only in debug builds.
	 */
	public static final LogObject LOG = new LogObject("njapp");

	public static final String PARAM_ENTRY_MODE = "entryMode";
	public static final String PARAM_CAMERA = "camera";
	public static final String PARAM_RATIO_ONE_TO_ONE_PREFERED = "ratioOneToOnePrefered";

	public static final String RESULT_PARAM_SAVED_IMAGE = "savedImage";

	/**
	 * Gates captureUriFromExternalApp: the URI getter returns null while this flag is false.
	 */
	private boolean captureRequestedFromExternalApp = false;

	private Uri captureUriFromExternalApp;

	private boolean homeChangedFlag = false;

	public boolean isStartWithAnimation = false;

	/**
	 * Starts as NULL. getCameraLaunchType can report BEAUTY instead, depending on entryModeType.
	 */
	private CameraLaunchType cameraLaunchType = CameraLaunchType.NULL;

	private boolean isExternalRequest = false;

	private EntryModeType entryModeType = EntryModeType.CAMERA;

	private boolean ratioOneToOnePrefered = false;

	/**
	 * Matched by prefix in isStickerScheme. For example, "/sticker/abc" matches when face
	 * detection is enabled.
	 */
	public String schemeParam = "";

	public enum EntryModeType {
		CAMERA, BEAUTY, ;

		/**
		 * Maps a constant name to its value, so "BEAUTY" gives BEAUTY. Null or empty input gives
		 * CAMERA, and so does any name valueOf rejects, such as lowercase "beauty", because
		 * valueOf matches names exactly.
		 */
		public static EntryModeType getEntryModeType(String name) {
			if (StringUtils.isEmpty(name)) {
				return CAMERA;
			}

			try {
				return valueOf(name);
			} catch (IllegalArgumentException e) {
				// unknown mode names fall back to the camera
				return CAMERA;
			}
		}
	}

	public CameraParam() {
	}

	/**
	 * Uses the effective launch type, so a BEAUTY entry mode yields BEAUTY's edit mode whatever
	 * launch type is stored.
	 */
	public EditMode getEditMode() {
		return getCameraLaunchType().getEditMode();
	}

	/**
	 * An external capture request forbids changing home before the launch type is consulted.
	 */
	public boolean ableToChangeHome() {
		if (isCaptureRequestedFromExternalApp()) {
			return false;
		}

		return getCameraLaunchType().ableToChangeHome();
	}

	/**
	 * For example, an external capture request returns true even when the launch type does not ask
	 * to hand its shot result back, because edit-after-shot is true.
	 */
	public boolean isTimeToLeaveCameraAfterShot() {
		return getCameraLaunchType().needToTransferCameraShotResult || isTimeToRunEditAfterShot();
	}

	/**
	 * Either an external capture request or direct edit, which needs both eligibility and the
	 * stored preference.
	 */
	public boolean isTimeToRunEditAfterShot() {
		return isCaptureRequestedFromExternalApp() || isDirectEdit();
	}

	/**
	 * Both parts must hold, so a sticker scheme is ignored while face detection is disabled.
	 */
	public boolean isStickerScheme() {
		return schemeParam.startsWith(STICKER_SCHEME) && FaceDetectorHolder.INSTANCE.isEnabled();
	}

	public void setEntryModeType(EntryModeType entryModeType) {
		this.entryModeType = entryModeType;
	}

	public boolean isRatioOneToOnePrefered() {
		return ratioOneToOnePrefered;
	}

	public void setRatioOneToOnePrefered(boolean ratioOneToOnePrefered) {
		this.ratioOneToOnePrefered = ratioOneToOnePrefered;
	}

	public void setExternalRequest(boolean isExternalRequest) {
		this.isExternalRequest = isExternalRequest;
	}

	public boolean isCaptureRequestedFromExternalApp() {
		return captureRequestedFromExternalApp;
	}

	/**
	 * A URI stored while the capture flag is false stays hidden. Because writeToParcel uses this
	 * getter, such a URI is also never written.
	 */
	public Uri getCaptureUriFromExternalApp() {
		if (!isCaptureRequestedFromExternalApp()) {
			return null;
		}

		return captureUriFromExternalApp;
	}

	/**
	 * Only when no CameraParam is attached under PARAM_CAMERA is one derived from the intent's
	 * action and extras.
	 */
	public static CameraParam build(Intent intent) {

		CameraParam cameraParam = intent.getParcelableExtra(PARAM_CAMERA);
		if (null == cameraParam) {
			cameraParam = new CameraParam(intent);
		}

		if (AppConfig.isDebug()) {
			LOG.info(String.format("cameraParam : %s, intent : %s", cameraParam, intent));
		}
		return cameraParam;
	}

	/**
	 * The launch type starts as POPUP. Only the EXTERN_CAMERA flow reads the ratio, entry mode and
	 * MediaStore.EXTRA_OUTPUT extras and marks the capture as externally requested.
	 */
	private CameraParam(Intent intent) {

		setCameraLaunchType(CameraLaunchType.POPUP);

		final FlowType flowTypeFromAction = FlowType.getFlowTypeFromAction(intent.getAction());

		// The external flag comes from the flow type for every action, not just EXTERN_CAMERA.
		setExternalRequest(flowTypeFromAction.isExternalRequest());

		if (FlowType.EXTERN_CAMERA == flowTypeFromAction) {
			ratioOneToOnePrefered = intent.getBooleanExtra(PARAM_RATIO_ONE_TO_ONE_PREFERED, false);
			entryModeType = EntryModeType.getEntryModeType(intent.getStringExtra(PARAM_ENTRY_MODE));
			setCaptureRequestedFromExternalApp(true);
			setCaptureUriFromExternalApp(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		}

	}

	/**
	 * Reads strictly in writeToParcel's order. The entry mode index goes through values(), so it
	 * depends on the enum's declaration order.
	 */
	private CameraParam(Parcel in) {
		setCaptureRequestedFromExternalApp(in.readInt() == 1);
		setCaptureUriFromExternalApp((Uri) in.readParcelable(Uri.class.getClassLoader()));
		setHomeChangedFlag(in.readInt() == 1);
		setExternalRequest(in.readInt() == 1);
		setCameraLaunchType((CameraLaunchType) in.readParcelable(CameraLaunchType.class.getClassLoader()));
		ratioOneToOnePrefered = in.readInt() == 1;
		entryModeType = EntryModeType.values()[in.readInt()];
		isStartWithAnimation = in.readInt() == 1;
		schemeParam = in.readString();
	}

	public void setCaptureRequestedFromExternalApp(boolean captureRequestedFromExternalApp) {
		this.captureRequestedFromExternalApp = captureRequestedFromExternalApp;
	}

	public void setCaptureUriFromExternalApp(Uri captureUriFromExternalApp) {
		this.captureUriFromExternalApp = captureUriFromExternalApp;
	}

	public boolean isHomeChangedFlag() {
		return homeChangedFlag;
	}

	public void setHomeChangedFlag(boolean homeChangedFlag) {
		this.homeChangedFlag = homeChangedFlag;
	}

	/**
	 * For example, a stored POPUP with entry mode BEAUTY returns BEAUTY, while entry mode CAMERA
	 * returns POPUP.
	 */
	@Override
	public CameraLaunchType getCameraLaunchType() {
		if (EntryModeType.BEAUTY.equals(entryModeType)) {
			return CameraLaunchType.BEAUTY;
		}
		return cameraLaunchType;
	}

	public void setCameraLaunchType(CameraLaunchType cameraLaunchType) {
		this.cameraLaunchType = cameraLaunchType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isCaptureRequestedFromExternalApp() ? 1 : 0);
		dest.writeParcelable(getCaptureUriFromExternalApp(), flags);
		dest.writeInt(isHomeChangedFlag() ? 1 : 0);
		dest.writeInt(isExternalRequest() ? 1 : 0);
		// Writes the raw field rather than getCameraLaunchType(). The BEAUTY override is therefore
		// not stored, and is reproduced on read from entryModeType.
		dest.writeParcelable(cameraLaunchType, flags);
		dest.writeInt(ratioOneToOnePrefered ? 1 : 0);
		// The ordinal follows the declaration order CAMERA, BEAUTY, and the Parcel constructor
		// indexes values() with it.
		dest.writeInt(entryModeType.ordinal());
		dest.writeInt(isStartWithAnimation ? 1 : 0);
		dest.writeString(schemeParam);
	}

	/**
	 * External requests and collage launches never qualify for direct edit.
	 */
	public boolean ableToRunDirectEdit() {
		return !isExternalRequest() && !getCameraLaunchType().isCollageMode();
	}

	/**
	 * Reads the preference through the shared instance on every call, so a changed setting takes
	 * effect at the next check.
	 */
	public boolean isDirectEdit() {
		return ableToRunDirectEdit() && CameraPreferenceAsyncImpl.instance().isDirectEdit();
	}

	@Override
	public boolean isExternalRequest() {
		return isExternalRequest;
	}

	/**
	 * Copies the launch, capture, home, entry mode, ratio and scheme fields. isExternalRequest and
	 * isStartWithAnimation are not copied and keep their false defaults.
	 */
	public CameraParam(CameraParam cameraParam) {
		this.captureRequestedFromExternalApp = cameraParam.captureRequestedFromExternalApp;
		this.captureUriFromExternalApp = cameraParam.captureUriFromExternalApp;
		this.homeChangedFlag = cameraParam.homeChangedFlag;
		this.cameraLaunchType = cameraParam.cameraLaunchType;
		this.entryModeType = cameraParam.entryModeType;
		this.ratioOneToOnePrefered = cameraParam.ratioOneToOnePrefered;
		this.schemeParam = cameraParam.schemeParam;
	}

	/**
	 * Applies each builder value through the setters. isStartWithAnimation is not set by Builder
	 * and stays false.
	 */
	private CameraParam(Builder builder) {
		setCameraLaunchType(builder.cameraLaunchType);
		setCaptureRequestedFromExternalApp(builder.captureRequestedFromExternalApp);
		setCaptureUriFromExternalApp(builder.captureUriFromExternalApp);
		setHomeChangedFlag(builder.homeChangedFlag);
		setExternalRequest(builder.isExternalRequest);
		setEntryModeType(builder.entryModeType);
		setRatioOneToOnePrefered(builder.ratioOneToOnePrefered);
		this.schemeParam = builder.schemeParam;
	}

	public static final Creator<CameraParam> CREATOR = new Creator<CameraParam>() {
		public CameraParam createFromParcel(Parcel in) {
			return new CameraParam(in);
		}

		public CameraParam[] newArray(int size) {
			return new CameraParam[size];
		}
	};

	/**
	 * Defaults match a no-argument CameraParam: NULL launch type, CAMERA entry mode, empty scheme
	 * and all flags false.
	 */
	public static final class Builder {
		private CameraLaunchType cameraLaunchType = CameraLaunchType.NULL;
		private boolean captureRequestedFromExternalApp;
		private Uri captureUriFromExternalApp;
		private boolean homeChangedFlag;
		private boolean isExternalRequest;
		private EntryModeType entryModeType = EntryModeType.CAMERA;
		private boolean ratioOneToOnePrefered;
		private String schemeParam = "";

		public Builder() {
		}

		public Builder cameraLaunchType(CameraLaunchType val) {
			cameraLaunchType = val;
			return this;
		}

		public Builder captureRequestedFromExternalApp(boolean val) {
			captureRequestedFromExternalApp = val;
			return this;
		}

		public Builder captureUriFromExternalApp(Uri val) {
			captureUriFromExternalApp = val;
			return this;
		}

		public Builder homeChangedFlag(boolean val) {
			homeChangedFlag = val;
			return this;
		}

		public Builder isExternalRequest(boolean val) {
			isExternalRequest = val;
			return this;
		}

		public Builder entryModeType(EntryModeType val) {
			entryModeType = val;
			return this;
		}

		public Builder ratioOneToOnePrefered(boolean val) {
			ratioOneToOnePrefered = val;
			return this;
		}

		public Builder schemeParam(String val) {
			schemeParam = val;
			return this;
		}

		/**
		 * Each call makes a new CameraParam from the builder's current values, so one builder can
		 * produce several instances.
		 */
		public CameraParam build() {
			return new CameraParam(this);
		}
	}
}
