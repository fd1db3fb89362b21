/*
 * Picks the first layout in the section guide pager, takes one shot per cell and checks the guide
 * index, which advances after the first shot and returns to 0 after the last. Only one picture is
 * saved for the whole collage, and the preview dialog's bitmap must stay usable after the album
 * thumbnail is made from it.
 */
package com.welsatra.camera.open.shooting;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A collage shot: a layout from the section guide, one shot per cell, one saved picture. */
public class CollageShotJobTest extends CameraScreenTest {
    @Test
    public void shootsCollageCellByCell() throws Exception {
        tap(R.id.section_layout);
        ViewPager pager = activity.findViewById(R.id.take_section_view_pager);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.section_pager_recycler_view);
        tap(grid.getChildAt(0).findViewById(R.id.section_layout_view_container));
        // The guide info is read once and then checked after the shutter, so the controller must
        // update this same object.
        SectionGuideInfo guide = tc().sectionGuide.ctrl.getSectionGuideInfo();
        assertEquals(2, guide.sectionLayout.sections.length);
        tap(R.id.shutter_btn);
        // After the first of the two cells is shot, the index points at the second cell.
        assertEquals(1, guide.sectionIdx);
        tap(R.id.shutter_btn);
        assertEquals(1, awaitSaved().length);
        // The last shot saves one file and resets the index to 0 for the next collage.
        assertEquals(0, tc().sectionGuide.ctrl.getSectionGuideInfo().sectionIdx);
        // The preview dialog still shows the collage once the album thumbnail has been made from it.
        android.widget.ImageView thumb = activity.findViewById(R.id.preview_thumbnail);
        for (int i = 0; i < 40 && thumb.getDrawable() == null; i++) settle();
        android.widget.ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.preview_image);
        // The preview dialog's bitmap must not be recycled even after the thumbnail was made from
        // it.
        assertFalse(((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().isRecycled());
    }
}
