package com.welsatra.camera.open.edit.controller;

import android.os.Bundle;

/**
 * 화면회전과 같은 상황에서 컴포넌트의 현재 설정 상태를 저장하고, 또 복원하기 위한 인터페이스.
 */
public interface EditRestorable {

    /**
     * Deco 상태를 Bundle에 저장할 때 사용하는 키이다.
     */
    String PARAM_BUNDLE_IN_DECO = "paramBundleInDeco";

    /**
     * Preview 상태를 Bundle에 저장할 때 사용하는 키이다.
     */
    String PARAM_BUNDLE_IN_PREVIEW = "paramBundleInPreview";

    /**
     * 현재 상태를 저장한다.
     * @return 상태를 저장한 Bundle 객체를 리턴한다.
     */
    Bundle saveStateByConfigChanged();

    /**
     * {@link #saveStateByConfigChanged()} 메소드에서 저장해 둔 State를 복원한다.
     */
    void restoreStateByConfigChanged();
}
