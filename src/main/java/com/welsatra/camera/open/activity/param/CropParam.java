/*
 * Carries the settings a crop screen runs with, as a Parcelable that can travel inside an Intent.
 * The nested Builder works them out from the incoming Intent. An external-capture CameraParam in
 * the "camera" extra takes precedence; otherwise the Intent action is mapped through FlowType, and
 * per-flow extras fill the image URIs and navigation flags. Callers may then supply URIs the
 * Intent did not provide, and build() or buildFromExternal() adds a default output URI and creates
 * the instance. writeToParcel and the private Parcel constructor must handle the fields in one
 * identical order.
 */
package com.welsatra.camera.open.activity.param;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.welsatra.camera.open.common.attribute.CameraLaunchTypeAware;
import com.welsatra.camera.open.common.attribute.EditModeAware;
import com.welsatra.camera.open.common.attribute.ExternalRequestAware;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.helper.CropImageHelper;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.PacelUtils;

import java.io.File;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CropParam extends BaseModel implements Parcelable,
        CameraLaunchTypeAware, ExternalRequestAware, EditModeAware {
    public static final String PARAM_CROP = "crop";

    public EditMode editMode;
    public boolean ableToGoToShare;
    public boolean ableToGoToHome;
    public boolean ableToGoToCamera;
    public boolean ableToGoToEdit;
    public Uri inputImageUri;
    public Uri outputImageUri;
    /**
     * Set by the Builder when the result URI came from the caller, either through an
     * external-capture CameraParam or through MediaStore.EXTRA_OUTPUT on an edit Intent.
     */
    public boolean captureRequested;

    public boolean ableToSaveImage;
    public CropRatioWrapper cropRatioWrapper;
    private boolean isExternalRequest;

    public boolean onlyCropImage;
    public boolean autoCropFlag;

    CameraLaunchType cameraLaunchType;

    /**
     * Copies each Builder field as it stands. cropRatioWrapper comes from the Builder's public
     * field, which no Builder method sets, so it stays null unless the caller assigns it before
     * building.
     */
    public CropParam(CropParam.Builder builder) {
        ableToGoToShare = builder.ableToGoToShare;
        ableToGoToHome = builder.ableToGoToHome;
        ableToGoToCamera = builder.ableToGoToCamera;
        editMode = builder.editMode;
        ableToGoToEdit = builder.ableToGoToEdit;
        inputImageUri = builder.inputImageUri;
        captureRequested = builder.captureRequested;
        outputImageUri = builder.outputImageUri;
        cropRatioWrapper = builder.cropRatioWrapper;
        ableToSaveImage = builder.ableToSaveImage;
        cameraLaunchType = builder.cameraLaunchType;
        isExternalRequest = builder.isExternalRequest;
        onlyCropImage = builder.onlyCropImage;
        autoCropFlag = builder.autoCropFlag;
    }

    /**
     * BEAUTY mode overrides the flag. For example, if the Builder left ableToGoToShare true and
     * the mode is BEAUTY, this still returns false; in any other mode the flag is returned
     * unchanged.
     */
    public boolean ableToGoToShareDirectly() {
        if (editMode == EditMode.BEAUTY) {
            return false;
        }
        return ableToGoToShare;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format, and the Parcel constructor reads in exactly
        // this order. A new field must be inserted at the same position in both, or every later
        // value is read into the wrong field. Booleans travel as ints through PacelUtils.
        dest.writeSerializable(editMode);
        dest.writeInt(PacelUtils.booleanToInt(ableToGoToShare));
        dest.writeInt(PacelUtils.booleanToInt(ableToGoToHome));
        dest.writeInt(PacelUtils.booleanToInt(ableToGoToCamera));
        dest.writeInt(PacelUtils.booleanToInt(ableToGoToEdit));
        // cropRatioWrapper and the URIs may be null; writeParcelable records the null, and
        // readParcelable gives null back.
        dest.writeParcelable(cropRatioWrapper, flags);
        dest.writeParcelable(inputImageUri, flags);
        dest.writeInt(PacelUtils.booleanToInt(captureRequested));
        dest.writeParcelable(outputImageUri, flags);
        dest.writeInt(PacelUtils.booleanToInt(ableToSaveImage));
        dest.writeInt(PacelUtils.booleanToInt(isExternalRequest));
        dest.writeInt(PacelUtils.booleanToInt(onlyCropImage));
        dest.writeParcelable(cameraLaunchType, flags);
        dest.writeInt(PacelUtils.booleanToInt(autoCropFlag));
    }

    /**
     * Restores the fields in writeToParcel's order; a single mismatch shifts every field after it.
     */
    private CropParam(Parcel source) {
        editMode = (EditMode) source.readSerializable();
        ableToGoToShare = PacelUtils.intToBoolean(source.readInt());
        ableToGoToHome = PacelUtils.intToBoolean(source.readInt());
        ableToGoToCamera = PacelUtils.intToBoolean(source.readInt());
        ableToGoToEdit = PacelUtils.intToBoolean(source.readInt());
        // Passes the type's own class loader so the Parcel can instantiate the stored class.
        cropRatioWrapper = source.readParcelable(CropRatioWrapper.class
                .getClassLoader());
        inputImageUri = source.readParcelable(Uri.class.getClassLoader());
        captureRequested = PacelUtils.intToBoolean(source.readInt());
        outputImageUri = source.readParcelable(Uri.class.getClassLoader());
        ableToSaveImage = PacelUtils.intToBoolean(source.readInt());
        isExternalRequest = PacelUtils.intToBoolean(source.readInt());
        onlyCropImage = PacelUtils.intToBoolean(source.readInt());
        // Goes through the private setter, whose only caller is this constructor.
        setCameraLaunchType(source
                .<CameraLaunchType>readParcelable(CameraLaunchType.class
                        .getClassLoader()));
        autoCropFlag = PacelUtils.intToBoolean(source.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework looks up this CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<CropParam> CREATOR = new Creator<CropParam>() {
        public CropParam createFromParcel(Parcel source) {
            return new CropParam(source);
        }

        public CropParam[] newArray(int size) {
            return new CropParam[size];
        }
    };

    /**
     * The defaults describe an in-app flow: every navigation target allowed, saving allowed, EDIT
     * mode and no capture request. The constructor narrows them from the Intent.
     */
    public static class Builder {
        public static final LogObject LOG = new LogObject("njapp");
        Context context;

        boolean autoCropFlag = false;
        boolean beautyFlag = false;
        EditMode editMode = EditMode.EDIT;
        boolean onlyCropImage = false;

        boolean ableToGoToShare = true;
        boolean ableToGoToHome = true;
        boolean ableToGoToCamera = true;
        boolean ableToGoToEdit = true;
        boolean ableToSaveImage = true;
        boolean isExternalRequest = false;
        boolean captureRequested = false;

        Uri inputImageUri;
        Uri outputImageUri;

        public CropRatioWrapper cropRatioWrapper;
        CameraLaunchType cameraLaunchType;

        /**
         * Reads the Intent once. Later setter calls can only fill URIs that this constructor left
         * null.
         */
        public Builder(Context context, Intent intent) {
            this.context = context;

            CameraParam param;

            param = intent.getParcelableExtra("camera");
            // An external-capture request ends setup early. Share is disabled, the capture URI
            // becomes the output, and the action and its extras are ignored, so inputImageUri
            // stays null until setInputImageUri fills it.
            if (param != null && param.isCaptureRequestedFromExternalApp()) {
                ableToGoToShare = false;
                captureRequested = true;
                isExternalRequest = param.isExternalRequest();
                outputImageUri = param.getCaptureUriFromExternalApp();
                cameraLaunchType = param.getCameraLaunchType();
                return;
            }

            FlowType flowType = FlowType.getFlowTypeFromAction(intent
                    .getAction());

            // A CameraParam that is present but not requesting capture still decides the external
            // flag. Only without one does FlowType decide; for example, no extra plus
            // Intent.ACTION_SEND gives EXTERN_SHARE, which reports true.
            if (param != null) {
                isExternalRequest = param.isExternalRequest();
            } else {
                isExternalRequest = flowType.isExternalRequest();
            }

            switch (flowType) {
                case EXTERN_IMAGE_EDIT:
                    inputImageUri = intent.getData();
                    ableToGoToShare = false;
                    ableToGoToHome = false;
                    ableToGoToCamera = false;
                    // Both flags fall back to false when the extra is absent. beautyFlag only
                    // switches the mode to BEAUTY and is not copied into CropParam.
                    autoCropFlag = intent.getBooleanExtra("autoCropFlag",
                            autoCropFlag);
                    if (intent.getBooleanExtra("beautyFlag", beautyFlag)) {
                        editMode = EditMode.BEAUTY;
                    }
                    // An EXTRA_OUTPUT URI means the caller expects the result written there, so
                    // the flow is treated as a capture request.
                    outputImageUri = intent
                            .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (outputImageUri != null) {
                        captureRequested = true;
                    }
                    break;

                case EXTERN_SHARE:
                    inputImageUri = intent
                            .getParcelableExtra(Intent.EXTRA_STREAM);
                    ableToGoToHome = false;
                    ableToGoToCamera = false;
                    break;

                default:
                    break;
            }

            // For every path that gets past the early return, the launch type comes from a
            // CameraParam built from the whole Intent.
            cameraLaunchType = CameraParam.build(intent).getCameraLaunchType();
        }

        /**
         * Fills the URI only when the Intent left it unset, so a value read in the constructor
         * wins. Passing null while the field is unset keeps it null.
         */
        public Builder setInputImageUri(Uri inputImageUri) {
            if (this.inputImageUri != null) {
                return this;
            }

            this.inputImageUri = inputImageUri;
            return this;
        }

        public Builder setOutputImageUri(Uri outputImageUri) {
            if (this.outputImageUri != null) {
                return this;
            }

            this.outputImageUri = outputImageUri;
            return this;
        }

        /**
         * Falls back to CropImageHelper's prepared URI when neither the Intent nor
         * setOutputImageUri supplied one. The instance is logged only in debug builds.
         */
        public CropParam build() {
            if (outputImageUri == null) {
                outputImageUri = CropImageHelper.prepareOutputUri(context);
            }
            CropParam cropParam = new CropParam(this);
            if (AppConfig.isDebug()) {
                LOG.info(String.format("build cropParam@%s : %s", context,
                        cropParam));
            }
            return cropParam;
        }

        /**
         * Works like build(), but the default output is a file URI at AlbumToCropChannel's
         * external saved-photo path. After construction it forces the flags: camera and home off,
         * edit and save on, overriding both the Builder defaults and any values read from the
         * Intent. ableToGoToShare keeps its derived value.
         */
        public CropParam buildFromExternal() {
            if (outputImageUri == null) {
                outputImageUri = Uri.fromFile(new File(AlbumToCropChannel
                        .getExternalSavedPhotoPath()));
            }
            CropParam cropParam = new CropParam(this);
            cropParam.ableToGoToCamera = false;
            cropParam.ableToGoToEdit = true;
            cropParam.ableToGoToHome = false;
            cropParam.ableToSaveImage = true;
            if (AppConfig.isDebug()) {
                LOG.info(String.format(
                        "buildFromExternal cropParam@%s : %s", context,
                        cropParam));
            }

            return cropParam;
        }
    }

    @Override
    public CameraLaunchType getCameraLaunchType() {
        return cameraLaunchType;
    }

    private void setCameraLaunchType(CameraLaunchType cameraLaunchType) {
        this.cameraLaunchType = cameraLaunchType;
    }

    @Override
    public boolean isExternalRequest() {
        return isExternalRequest;
    }

    @Override
    public EditMode getEditMode() {
        return editMode;
    }

}
