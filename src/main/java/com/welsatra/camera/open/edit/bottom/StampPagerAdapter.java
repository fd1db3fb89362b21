/*
 * Builds each page of the stamp bottom pager by asking StampUICtrl for the page's type and a
 * matching list view. The list view is wrapped in a fresh FrameLayout, which also serves as the
 * page's key object. The page count comes from the controller as well, and every page is rebuilt
 * on each data change.
 */
package com.welsatra.camera.open.edit.bottom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welsatra.camera.open.edit.model.HistoryType;

/**
 * 스탬프 에디팅 하단 페이저를 구성하는 어댑터(PagerAdapter)
 */
public class StampPagerAdapter extends PagerAdapter {

    private StampUICtrl ctrl;

    public StampPagerAdapter(StampUICtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout frame = new FrameLayout(container.getContext());
        // History, photo and lineplay pages are all history lists, each of a different kind. Any
        // type other than these and STAMP has no page and throws.
        switch (ctrl.getPageType(position)) {
            case HISTORY:
                frame.addView(ctrl.makeHistoryListView(HistoryType.STAMP));
                break;
            case PHOTO:
                frame.addView(ctrl.makeHistoryListView(HistoryType.MYSTAMP_PHOTO));
                break;
            case LINEPLAY:
                frame.addView(ctrl.makeHistoryListView(HistoryType.MYSTAMP_PHOTO_AUTH_ON));
                break;
            case STAMP:
                frame.addView(ctrl.makeStampListView(position));
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
        container.addView(frame);
        return frame;
    }

    @Override
    public int getCount() {
        return ctrl.getPagerSize();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // pages.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the frame itself, so an identity comparison is enough.
        return view == object;
    }
}
