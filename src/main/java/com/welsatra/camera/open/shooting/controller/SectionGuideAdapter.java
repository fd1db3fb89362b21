/*
 * Supplies one row per entry of the fixed SectionLayoutList.ITEMS array to an adapter view.
 * getView reuses rows through a ViewHolder stored as the row's tag, marks the row whose layout is
 * the one held in the shared SectionGuideInfo, and sizes each preview from that info's aspect
 * ratio. guideInfo is read again on every getView, so changes to it appear when rows are rebound.
 */
package com.welsatra.camera.open.shooting.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.shooting.model.SectionGuideInfo;
import com.welsatra.camera.open.shooting.model.SectionLayout;
import com.welsatra.camera.open.shooting.model.SectionLayoutList;
import com.welsatra.camera.open.shooting.widget.SectionLayoutView;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class SectionGuideAdapter extends BaseAdapter {
    private SectionGuideInfo guideInfo;

    class ViewHolder {
        public View indicator;
        public SectionLayoutView layoutView;

        ViewHolder() {
        }
    }


    public SectionGuideAdapter(SectionGuideInfo info) {
        this.guideInfo = info;
    }

    public int getCount() {
        return SectionLayoutList.ITEMS.length;
    }

    public Object getItem(int position) {
        return SectionLayoutList.ITEMS[position];
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only a new row is inflated and has the indicator skin applied; every step after the null
     * check runs for reused rows too, so each one resets state left over from the row's previous
     * position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionLayout layout = (SectionLayout) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.indicator = convertView.findViewById(R.id.indicator);
            ResType.IMAGE.apply(holder.indicator, StyleGuide.SIMPLE_SELECTED_FG);
            holder.layoutView = (SectionLayoutView) convertView.findViewById(R.id.section_layout_view);
            convertView.setTag(holder);
        }
        ViewHolder holder2 = (ViewHolder) convertView.getTag();
        // Identity comparison: the indicator shows only when guideInfo holds the very same
        // SectionLayout object as this ITEMS entry.
        holder2.indicator.setVisibility(this.guideInfo.sectionLayout == layout ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.LayoutParams lp = holder2.layoutView.getLayoutParams();
        // Width follows the height already in the layout params; e.g. height 90 px with aspect
        // ratio 0.75 gives round(67.5) = 68 px.
        lp.width = Math.round(((float) lp.height) * this.guideInfo.aspectRatio);
        holder2.layoutView.requestLayout();
        holder2.layoutView.setSectionLayout(layout);
        adjustPadding(convertView, layout);
        return convertView;
    }

    /**
     * Adds a 6 dp outer gap before the first row and after the last; other rows are set back to
     * zero because a reused view keeps the padding of its earlier position. If one layout were
     * both first and last, the last-item branch wins.
     */
    private void adjustPadding(View convertView, SectionLayout layout) {
        if (layout == SectionLayoutList.LAST_ITEM) {
            convertView.setPadding(0, 0, GraphicUtils.dipsToPixels(6.0f), 0);
        } else if (layout == SectionLayoutList.FIRST_ITEM) {
            convertView.setPadding(GraphicUtils.dipsToPixels(6.0f), 0, 0, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }
    }
}
