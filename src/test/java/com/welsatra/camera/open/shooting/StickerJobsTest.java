/*
 * Opens the sticker list on the camera screen from the content server and downloads sticker 401 by
 * touching its row. It then checks the files, the container map and the face tracker, and deletes
 * the sticker through the settings row, select all and the confirm dialog. At the end the sticker
 * folder is gone and its status is back to INITIAL.
 */
package com.welsatra.camera.open.shooting;

import android.support.v7.widget.RecyclerView;
import com.elbenix.kale.android.camera.shooting.sticker.FaceDetectorHolder;
import com.elbenix.kale.android.camera.shooting.sticker.StickerContainer;
import com.elbenix.kale.android.camera.shooting.sticker.StickerHelper;
import com.elbenix.kale.android.camera.shooting.sticker.StickerOverviewBo;
import com.elbenix.kale.android.camera.shooting.sticker.StickerStatus;
import com.welsatra.camera.open.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Stickers from the camera screen: list, download, pick, delete. */
public class StickerJobsTest extends CameraScreenTest {
    @Test
    public void downloadsPicksAndDeletesSticker() throws Exception {
        tap(R.id.sticker_btn_layout);
        StickerContainer stickers = StickerOverviewBo.INSTANCE.container;
        // The server data lists only sticker 401.
        assertEquals(java.util.Arrays.asList(401L), tc().stickerPopup.model.getStickerIds());
        touch(((RecyclerView) activity.findViewById(R.id.sticker_list)).getChildAt(0));
        // Up to 40 settle rounds until the live state's sticker id becomes 401, which marks the
        // end of the download and the pick.
        for (int i = 0; i < 40 && tc().vm.liveState.stickerId != 401; i++) settle();
        // The downloaded sticker folder must hold exactly two entries.
        assertEquals(2, StickerHelper.getStickerDir(401).list().length);
        assertTrue(stickers.downloadedMap.containsKey(401L));
        assertNull(FaceDetectorHolder.INSTANCE.tracker); // the tracker stand-in refuses activation

        RecyclerView categories = activity.findViewById(R.id.categroy_list);
        touch(categories.getChildAt(categories.getChildCount() - 1)); // the settings row, last
        tap(R.id.select_all_tv);
        tap(R.id.delete_btn);
        // The dialog's confirm button is read from its "positiveButton" field by reflection.
        tap((android.view.View) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "positiveButton"));
        assertFalse(StickerHelper.getStickerDir(401).exists());
        // getNonNullStatus gives a status even for an id with no record, and after the delete it
        // must read INITIAL.
        assertEquals(StickerStatus.ReadyStatus.INITIAL, stickers.getNonNullStatus(401L).getReadyStatus());
    }
}
