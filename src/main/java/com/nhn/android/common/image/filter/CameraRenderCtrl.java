/*
 * Connects the shooting controller to a filter renderer and pushes the saved live filter into the
 * static FilterOasisParam state that the rest of the process shares. link must come before open,
 * applyLiveFilter or capture, because each of them calls the renderer without a null check. open
 * stores the open parameters, opens the renderer and then applies the filter; until open has run,
 * applyLiveFilter does nothing. Orientation changes are copied from the camera model into the same
 * static state.
 */
package com.nhn.android.common.image.filter;

import com.welsatra.camera.open.common.helper.OrientationHelper;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import com.welsatra.camera.open.shooting.controller.CameraPictureCallback;
import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.linecorp.b612.android.filter.oasis.FilterOasisList;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class CameraRenderCtrl implements OrientationHelper.OnOrientationChangedListener {

    private static final LogObject LOG = FilterLibHelper.LOG;

    private final TakeCtrl tc;

    public LiveFilterViewModel vm = new LiveFilterViewModel();

    public FilterOasisRenderer renderer;

    public CameraRenderCtrl(TakeCtrl tc) {
        this.tc = tc;

        // The view model shares the controller's camera model instead of holding its own.
        this.vm.cm = tc.cm;
    }

    public void link(FilterOasisRenderer renderer) {
        this.renderer = renderer;

        this.renderer.setTc(tc);
    }

    public void release() throws Exception {
    };

    public void open(LiveFilterViewModel.OpenParam param) throws Exception {
        vm.param = param;

        this.renderer.open();
        applyLiveFilter();
    }

    /**
     * Reads the filter from the preference store on every call, so calling it again after the
     * stored filter changes updates the preview.
     */
    public void applyLiveFilter() {
        if (vm.param == null)
            return;

        FilterModel fm = CameraStatePreferenceAsyncImpl.instance().getLiveFilterType();

        FilterOasisList.FilterType type = fm.getFilterType();

        // The old current type becomes the previous one before it is replaced. Choosing Original
        // instead records None as the previous type.
        FilterOasisParam.previousFilterType = FilterOasisParam.currentFilterType;
        if (fm.isOriginal()) {
            type = FilterOasisList.FilterType._FILTER_Original;
            FilterOasisParam.previousFilterType = FilterOasisList.FilterType._FILTER_None;
        }

        FilterOasisParam.facingFront = vm.param.isFacingFront;
        FilterOasisParam.currentFilterType = type;
        FilterOasisParam.patternId = fm.getCurRandomParam();

        if (AppConfig.isDebug())
            LOG.debug(String.format("applyLiveFilter (%s, facing %s, rand %d)", type, FilterOasisParam.facingFront,
                    fm.getCurRandomParam()));

        this.renderer.setFilter(type);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle passed in is ignored; the rotation is read from the camera model as it stands
        // when the listener fires.
        FilterOasisParam.setScreenOrientation(this.tc.cm.getOrientation().rotation);
    }

    public void capture(CameraPictureCallback cb) {
        this.renderer.takePicture(cb);
    }

    public FilterOasisRenderer getRenderer() {
        return renderer;
    }

}
