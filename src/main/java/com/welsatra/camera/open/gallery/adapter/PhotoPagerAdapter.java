/*
 * Feeds a ViewPager with one full-screen fragment per item of a MediaSet. Video items become
 * VideoEndFragment and all others become PhotoEndFragment, which also gets the gallery type. The
 * swipe container is passed to both. A null set yields zero pages.
 */
package com.welsatra.camera.open.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.interfaces.IFragmentSwipableContainer;

import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.fragment.PhotoEndFragment;
import com.welsatra.camera.open.gallery.fragment.VideoEndFragment;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.MediaSet;

public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private MediaSet mediaSet;
    private IFragmentSwipableContainer container;
    private GalleryType galleryType;

    public PhotoPagerAdapter(FragmentManager fm, final MediaSet mediaSet,
                             final IFragmentSwipableContainer container, GalleryType galleryType) {
        super(fm);
        this.mediaSet = mediaSet;
        this.container = container;
        this.galleryType = galleryType;
    }

    /**
     * This only replaces the reference. The pager notices only after notifyDataSetChanged.
     * FragmentPagerAdapter calls getItem only for positions that have no fragment yet, so pages
     * already created are not rebuilt from the new set.
     */
    public void setItems(final MediaSet mediaSet) {
        this.mediaSet = mediaSet;
    }

    @Override
    public Fragment getItem(int position) {
        MediaItem item = mediaSet.getItem(position);
        // The fragment type is chosen per item, so a mixed set alternates fragment classes by
        // position.
        if (item.isVideo()) {
            return VideoEndFragment.newInstance(position, item, container);
        } else {
            return PhotoEndFragment.newInstance(position, item, container, galleryType);
        }
    }

    @Override
    public int getCount() {
        return mediaSet == null ? 0 : mediaSet.size();
    }
}
