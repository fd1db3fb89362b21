/*
 * Opens the filter list on the camera screen and picks entries with finger touches, not
 * performClick, because a row is selected through its list's touch handling. It checks the stored
 * live filter, the selected mark and the blur toggle.
 */
package com.welsatra.camera.open.shooting;

import android.support.v7.widget.RecyclerView;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.edit.filter.FilterModel;
import org.junit.Test;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

/** The live filter list: a filter chosen by its row becomes the shooting filter and shows as selected. */
public class LiveFilterJobTest extends CameraScreenTest {
    @Test
    public void liveFilterIsChosenFromTheList() throws Exception {
        tap(R.id.filter_btn_layout);
        RecyclerView list = activity.findViewById(R.id.filter_list);
        // Row 2 is touched so that the chosen filter differs from FilterModel.ORIGINAL.
        touch(list.getChildAt(2));
        assertNotEquals(FilterModel.ORIGINAL, CameraStatePreferenceAsyncImpl.instance().getLiveFilterType());
        // The selected mark must show on the same row that was touched.
        assertTrue(list.getChildAt(2).findViewById(R.id.filter_thumb_selected).isShown());
    }

    /** The blur button above the open filter list takes a finger's tap and turns the blur on. */
    @Test
    public void blurIsTurnedOnAboveTheFilterList() throws Exception {
        tap(R.id.filter_btn_layout);
        touch(activity.findViewById(R.id.filter_blur_layout));
        // The blur button's selected state shows that the touch passed through the open filter
        // list to the blur layout.
        assertTrue(activity.findViewById(R.id.filter_blur_btn).isSelected());
    }
}
