/*
 * Carries the settings the edit screen runs with, as a Parcelable, including a nested CameraParam
 * that holds external-capture state. All four public constructors start from the same defaults
 * (home, share and saving allowed, EDIT mode, no start edit type), then apply a given CameraParam,
 * a crop request read from an Intent, or Builder values. The Builder parses the Intent the way
 * CropParam.Builder does and also turns a multi-image send into collage input. The
 * external-request, capture and launch-type queries read from cameraParam, since this class keeps
 * no fields of its own for them.
 */
package com.welsatra.camera.open.activity.param;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.welsatra.camera.open.common.attribute.CameraLaunchTypeAware;
import com.welsatra.camera.open.common.attribute.ExternalRequestAware;
import com.welsatra.camera.open.common.model.CameraLaunchType;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.helper.CropImageHelper;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.ArrayList;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class EditParam extends BaseModel implements Parcelable,
        CameraLaunchTypeAware, ExternalRequestAware {
        public static final String PARAM_EDIT = "edit";
        public static final String PARAM_ABLE_TO_SAVE_IMAGE = "ableToSaveImage";

    public boolean ableToGoToHome;
    public EditMode editMode;
    public boolean ableToGoToShare;
    /**
     * Non-null after every public constructor; the delegating getters below dereference it without
     * a check.
     */
    public CameraParam cameraParam;
    public boolean ableToSaveImage;
        public Uri inputImageUri;
    public PhotoInputType photoInputType;
    /**
     * Collage input URIs, taken from the Builder's inputImageUris.
     */
    public ArrayList<Uri> arrayList;
    public boolean isCollageTestMode;
    public EditType startEditType;
    /**
     * Only the Intent constructor sets this to true. It is not parceled, so a restored instance
     * always has false.
     */
    public boolean cropRequested;

    public EditParam() {
        ableToGoToHome = true;
        ableToGoToShare = true;
        ableToSaveImage = true;

        cropRequested = false;
        cameraParam = new CameraParam();
        editMode = EditMode.EDIT;
        startEditType = EditType.NONE;
        isCollageTestMode = false;
    }

    /**
     * A null argument keeps the fresh default CameraParam. Otherwise the caller's instance is
     * stored by reference, so later changes to it show through this EditParam.
     */
    public EditParam(CameraParam cameraParam) {
        ableToGoToHome = true;
        ableToGoToShare = true;
        ableToSaveImage = true;

        cropRequested = false;
        this.cameraParam = new CameraParam();
        editMode = EditMode.EDIT;
        startEditType = EditType.NONE;
        isCollageTestMode = false;

        if (cameraParam == null) {
            return;
        }
        this.cameraParam = cameraParam;
    }

    /**
     * Builds a crop request straight from an Intent, without going through FlowType. The input
     * image is the Intent's data, and the "ableToSaveImage" extra defaults to true. It always
     * marks an external capture request, using the EXTRA_OUTPUT URI as the capture target even
     * when that URI is null.
     */
    public EditParam(Intent intent) {
        ableToGoToHome = true;
        ableToGoToShare = true;
        ableToSaveImage = true;

        cropRequested = false;
        cameraParam = new CameraParam();
        editMode = EditMode.EDIT;
        startEditType = EditType.NONE;
        isCollageTestMode = false;

        // The block above repeats the shared defaults; these lines then override them for the crop
        // case.
        ableToGoToHome = false;
        editMode = EditMode.EDIT;
        ableToGoToShare = false;
        cropRequested = true;

        ableToSaveImage = intent.getBooleanExtra(PARAM_ABLE_TO_SAVE_IMAGE, ableToSaveImage);
        inputImageUri = intent.getData();

        cameraParam.setCaptureRequestedFromExternalApp(true);
        Uri outputImageUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cameraParam.setCaptureUriFromExternalApp(outputImageUri);
        cameraParam.setExternalRequest(true);
    }

    /**
     * Starts from the shared defaults and takes every Builder value. Capture state, output URI,
     * launch type and the external flag go into the fresh CameraParam rather than into fields of
     * this class.
     */
    public EditParam(Builder builder) {
        ableToGoToHome = true;
        ableToGoToShare = true;
        ableToSaveImage = true;

        cropRequested = false;
        cameraParam = new CameraParam();
        editMode = EditMode.EDIT;
        startEditType = EditType.NONE;
        isCollageTestMode = false;

        ableToGoToShare = builder.ableToGoToShare;
        ableToGoToHome = builder.ableToGoToHome;
        editMode = builder.editMode;
        inputImageUri = builder.inputImageUri;
        ableToSaveImage = builder.ableToSaveImage;
        photoInputType = builder.photoInputType;
        startEditType = builder.startEditType;
        // Assigns the Builder's list reference itself, so the Builder and this instance share one
        // list.
        arrayList = builder.inputImageUris;

        cameraParam.setCaptureRequestedFromExternalApp(builder.captureRequested);
        cameraParam.setCaptureUriFromExternalApp(builder.outputImageUri);
        cameraParam.setCameraLaunchType(builder.cameraLaunchType);
        cameraParam.setExternalRequest(builder.isExternalRequest);
    }

    @Override
    public boolean isExternalRequest() {
        return cameraParam.isExternalRequest();
    }

    public Uri getInputImageUri() {
        return inputImageUri;
    }

    public boolean isCaptureRequestedFromExternalApp() {
        return cameraParam.isCaptureRequestedFromExternalApp();
    }

    public Uri getCaptureUriFromExternalApp() {
        return cameraParam.getCaptureUriFromExternalApp();
    }

    @Override
    public CameraLaunchType getCameraLaunchType() {
        return cameraParam.getCameraLaunchType();
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public static class Builder {
        public static final LogObject LOG = new LogObject("njapp");
        Context context;

        boolean ableToGoToShare = true;
        EditMode editMode = EditMode.EDIT;

        boolean ableToGoToHome = true;
        boolean ableToGoToCamera = true;

        boolean ableToSaveImage = true;
        boolean isExternalRequest = false;
        boolean captureRequested = false;
        EditType startEditType = EditType.NONE;
        PhotoInputType photoInputType = PhotoInputType.EXTERNAL;

        Uri inputImageUri;
        Uri outputImageUri;
        ArrayList<Uri> inputImageUris;

        CameraLaunchType cameraLaunchType;

        /**
         * Parses the Intent like CropParam.Builder, with three differences: no autoCrop or beauty
         * extras, EXTERN_SHARE falls back to the Intent data, and ACTION_SEND_MULTIPLE switches to
         * collage input.
         */
        public Builder(Context context, Intent intent) {
            this.context = context;

            CameraParam param;

            param = intent.getParcelableExtra("camera");
            // On this early return, photoInputType stays EXTERNAL and the launch type is copied
            // from the received CameraParam.
            if (param != null && param.isCaptureRequestedFromExternalApp()) {
                ableToGoToShare = false;
                captureRequested = true;

                isExternalRequest = param.isExternalRequest();
                outputImageUri = param.getCaptureUriFromExternalApp();
                cameraLaunchType = param.getCameraLaunchType();
                return;
            }

            FlowType flowType = FlowType.getFlowTypeFromAction(intent.getAction());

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

                    outputImageUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    if (outputImageUri != null) {
                        captureRequested = true;
                    }
                    break;

                case EXTERN_SHARE:
                    inputImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // A share Intent normally puts the image in EXTRA_STREAM; when that extra is
                    // absent, the data URI is used instead.
                    if (inputImageUri == null) {
                        inputImageUri = intent.getData();
                    }
                    ableToGoToHome = false;
                    ableToGoToCamera = false;
                    break;

                case ACTION_SEND_MULTIPLE:
                    photoInputType = PhotoInputType.COLLAGE;
                    editMode = EditMode.COLLAGE;
                    // In this flow inputImageUri stays unset, and inputImageUris is null when the
                    // extra is missing.
                    inputImageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    break;

                default:
                    break;
            }

            // Unlike the early-return path, this sets CameraLaunchType.NULL on the CameraParam
            // built from the Intent and then reads it back, so the launch type here is not taken
            // from the Intent.
            param = CameraParam.build(intent);
            param.setCameraLaunchType(CameraLaunchType.NULL);
            cameraLaunchType = param.getCameraLaunchType();
        }

        /**
         * First value wins, as in setOutputImageUri: a URI read from the Intent is never replaced.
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
         * Unlike the URI setters, this overwrites unconditionally, so it can replace the COLLAGE
         * type set for a multi-image send.
         */
        public Builder setPhotoInputType(PhotoInputType photoInputType) {
            this.photoInputType = photoInputType;

            return this;
        }

        public Builder setStartEditType(EditType startEditType) {
            this.startEditType = startEditType;

            return this;
        }

        /**
         * The default output URI is filled in before construction, so the EditParam's cameraParam
         * gets a capture URI even when captureRequested is false.
         */
        public EditParam build() {
            if (outputImageUri == null) {
                outputImageUri = CropImageHelper.prepareOutputUri(context);
            }
            EditParam editParam = new EditParam(this);

            if (AppConfig.isDebug()) {
                LOG.info(String.format("build cropParam@%s : %s", context, editParam));
            }
            return editParam;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is shared with the Parcel constructor, and any change must be made in
        // both. Booleans are written as 1 or 0.
        dest.writeInt(ableToGoToHome ? 1 : 0);
        dest.writeSerializable(editMode);
        dest.writeInt(ableToGoToShare ? 1 : 0);
        dest.writeParcelable(cameraParam, flags);
        dest.writeInt(ableToSaveImage ? 1 : 0);
        dest.writeInt(isCollageTestMode ? 1 : 0);
        dest.writeParcelable(inputImageUri, flags);
        dest.writeSerializable(photoInputType);
        dest.writeSerializable(startEditType);
        // writeTypedList records a null list as absent, so a missing collage list survives the
        // round trip as null.
        dest.writeTypedList(arrayList);
    }

    /**
     * Sets the shared defaults first, then overwrites them in writeToParcel's order; cropRequested
     * is the only field left at its default.
     */
    private EditParam(Parcel source) {
        ableToGoToHome = true;
        ableToGoToShare = true;
        ableToSaveImage = true;
        cropRequested = false;

        cameraParam = new CameraParam();
        editMode = EditMode.EDIT;
        startEditType = EditType.NONE;
        isCollageTestMode = false;

        ableToGoToHome = (source.readInt() == 1);
        editMode = (EditMode) source.readSerializable();
        ableToGoToShare = (source.readInt() == 1);
        cameraParam = source.readParcelable(CameraParam.class.getClassLoader());
        ableToSaveImage = (source.readInt() == 1);
        isCollageTestMode = (source.readInt() == 1);
        inputImageUri = source.readParcelable(Uri.class.getClassLoader());
        photoInputType = (PhotoInputType) source.readSerializable();
        startEditType = (EditType) source.readSerializable();
        // Rebuilds each element with Uri.CREATOR; a list written as null comes back null.
        arrayList = source.createTypedArrayList(Uri.CREATOR);
    }

    public static final Creator<EditParam> CREATOR = new Creator<EditParam>() {
        public EditParam createFromParcel(Parcel source) {
            return new EditParam(source);
        }

        public EditParam[] newArray(int size) {
            return new EditParam[size];
        }
    };
}
