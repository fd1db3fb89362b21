package com.welsatra.camera.open.shooting;

import android.support.v7.widget.RecyclerView;
import com.nhn.android.common.image.filter.BlurType;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import org.junit.Test;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The live filter and blur controls change the shooting parameters. */
public class LiveFilterJobTest extends CameraScreenTest {
    @Test
    public void liveFilterAndBlurChangeParameters() throws Exception {
        tap(R.id.filter_btn_layout);
        tap(R.id.filter_blur_layout);
        assertEquals(BlurType.CIRCLE, tc().fx2Param.op.getBlurType());
        RecyclerView list = activity.findViewById(R.id.filter_list);
        tc().liveFilter.ctrl.onItemClick(list.getChildAt(2), 2);
        assertNotEquals(FilterModel.ORIGINAL, CameraStatePreferenceAsyncImpl.instance().getLiveFilterType());
    }
}
