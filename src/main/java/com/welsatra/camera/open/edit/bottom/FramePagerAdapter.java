/*
 * Builds the frame pager's pages on demand. It asks the controller which type a position is and
 * which list to put inside a fresh wrapper layout. Live wrappers are kept by position so that
 * findViewByPosition can reach a page's content view.
 */
package com.welsatra.camera.open.edit.bottom;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FramePagerAdapter extends PagerAdapter {
    private FrameUICtrl ctrl;
    private SparseArray<View> cache = new SparseArray<>();

    public FramePagerAdapter(FrameUICtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the cache entry stops findViewByPosition from returning a page that has been
        // detached.
        cache.remove(position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout panel = new FrameLayout(container.getContext());
        cache.append(position, panel);

        FrameUIType type = ctrl.getPageType(position);
        switch (type) {
            case FRAME:
                panel.addView(ctrl.makeFrameList(position));
                break;
            case HISTORY:
                panel.addView(ctrl.makeHistoryList());
                break;
            // Types other than frame and history get an empty wrapper.
            default:
                break;
        }

        container.addView(panel);
        return panel;
    }

    @Override
    public int getCount() {
        return ctrl.getPagerSize();
    }

    public View findViewByPosition(int position) {
        ViewGroup viewGroup = ((ViewGroup) cache.get(position));
        // Returns the list added in instantiateItem, or null when that page is not instantiated or
        // its wrapper is empty.
        return viewGroup == null ? null : viewGroup.getChildAt(0);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so changes in section
        // sizes reach the pager.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
