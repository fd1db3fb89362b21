/*
 * Builds gallery intents with GalleryIntentBuilder and launches them through the fragment, so the
 * result arrives in that fragment's onActivityResult under the same request code. Both entry
 * points end in startForResult, which also swaps the window animation. The fragment must be
 * attached, since getActivity is used for the intent and for the transition.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.util.GalleryIntentBuilder;

import java.util.ArrayList;

/**
 * Opens the gallery from the collage editor, for a result that comes back to the fragment: one
 * photo, or several photos with the ones already in the collage selected.
 */
public class CollageGalleryStarter {

    private final Fragment fragment;

    public CollageGalleryStarter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Album mode with the extra button hidden, for picking a single image.
     */
    public void start(int requestCode) {
        Intent intent = new GalleryIntentBuilder.Builder(fragment.getActivity(), GalleryType.ALBUM)
                .requestCode(requestCode)
                .isDirectOpen(true)
                .isHideExtraButton(true)
                .build();
        startForResult(intent, requestCode);
    }

    /**
     * prevItems are handed over as the current selection and collageCount as the collage size.
     */
    public void startMultiSelectGallery(int requestCode, ArrayList<MediaItem> prevItems, int collageCount) {
        Intent intent = new GalleryIntentBuilder.Builder(fragment.getActivity(), GalleryType.COLLAGE)
                .requestCode(requestCode)
                .isDirectOpen(true)
                .prevCollageItem(prevItems)
                .collageCount(collageCount)
                .build();
        startForResult(intent, requestCode);
    }

    private void startForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
        // Must follow the start call, because overridePendingTransition applies to the transition
        // just requested.
        fragment.getActivity().overridePendingTransition(R.anim.gallery_start_enter, R.anim.gallery_start_exit);
    }
}
