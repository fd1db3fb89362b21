/*
 * Binds a SectionGuide.ViewEx target to its views by id: bind fills the viewPager and
 * indicatorLayout fields and attaches a debounced click on the section layout that calls
 * onClickBackground, and unbind nulls only those two fields.
 */
package com.welsatra.camera.open.shooting.controller;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welsatra.camera.open.R;

public class SectionGuide$ViewEx$$ViewBinder<T extends SectionGuide.ViewEx> implements ButterKnife.ViewBinder<T> {
    /**
     * Each id goes through findRequiredView, so all three views must exist under source; the
     * quoted text names the field or method that needed it.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.take_section_view_pager, "field 'viewPager'"), R.id.take_section_view_pager, "field 'viewPager'");
        target.indicatorLayout = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.take_section_pager_indicator, "field 'indicatorLayout'"), R.id.take_section_pager_indicator, "field 'indicatorLayout'");
        ((View) finder.findRequiredView(source, R.id.take_section_layout, "method 'onClickBackground'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClickBackground();
            }
        });
    }

    public void unbind(T target) {
        target.viewPager = null;
        target.indicatorLayout = null;
    }
}
