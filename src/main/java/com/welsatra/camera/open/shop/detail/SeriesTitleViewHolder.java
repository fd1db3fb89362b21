/*
 * Shows the title of a series group in the detail list, stretched to the display width.
 */
package com.welsatra.camera.open.shop.detail;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.DeviceUtils;

public class SeriesTitleViewHolder extends ViewHolder {
    /**
     * Rows before the first series item, fixed at construction from the adapter's item count. bind
     * subtracts it from the position: with 7 fixed rows, position 9 reads series item 2.
     */
    private final int seriesExcludedItemCount;

    @Bind(R.id.stamp_download_detail_series_title)
    TextView titleView;

    public SeriesTitleViewHolder(ViewGroup parent, int itemCount, SectionDetailHolderParam param) {
        super(parent, param);
        seriesExcludedItemCount = itemCount - param.seriesItemList.size();
        ButterKnife.bind(this, parent);
    }

    @Override
    public void bind(int position) {
        StampSeriesItem seriesItem = param.seriesItemList.get(position - seriesExcludedItemCount);
        titleView.setText(seriesItem.getStampTitle());
        // Width is set on every bind to the current display width.
        titleView.setWidth(DeviceUtils.getDisplayWidth());
    }
}
