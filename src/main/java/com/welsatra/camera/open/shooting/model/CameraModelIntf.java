package com.welsatra.camera.open.shooting.model;

/**
 * Keys for camera model properties, plus the callbacks fired when the model changes.
 */
public interface CameraModelIntf {

    enum SavingCount {
        COUNT
    }

    enum SavingStatus {
        SAVING // 사진&동영상 저장중 Boolean
    }

    enum SafeToChangeStatus {
        SAFE_TO_CHANGE // 카메라 설정값을 변경해도 안전한지 체크하는 Property
    }

    enum ActionInProgressStatus {
        ACTION_IN_PROGRESS // AutoFocus, Shutter를 누르면 false 가 되어, stopVideo 나 finish 전에 타이머를 종료한다.
    }

    enum ReadyToShotStatus {
        READY_TO_SHOT // 카메라 권한 허용 및 프리뷰 준비까지 되면 true 가 된다.
    }

    enum ReadyToPreviewStatus {
        READY_TO_PREVIEW // 카메라 권한 허용이 되면 true 가 된다.
    }

    interface OnModelChangedEventListener {

        /**
         * 사진 촬영 직전 AutoFocus 중 / 사진 촬영 직후 AutoFocus 종료 시 호출
         */
        void onAutoFocusMoving(boolean abortRequest);

        void onSurfaceAspectRatioChanged(AspectRatioType aspectRatioType);
    }
}
