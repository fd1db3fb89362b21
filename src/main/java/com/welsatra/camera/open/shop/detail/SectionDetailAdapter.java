package com.welsatra.camera.open.shop.detail;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.SectionMeta;

import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

public abstract class SectionDetailAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Maps the integer view types given to RecyclerView back to row kinds. valueOf(int) returns
     * null for a number that matches no constant.
     */
    private enum ViewType {
        INFO(0),
        SAMPLE(1),
        IMAGE(2),
        COPYRIGHT(3),
        SERIES_TITLE(4),
        SERIES_SUMMARY(5);

        public int value;

        ViewType(int value) {
            this.value = value;
        }

        public static ViewType valueOf(int type) {
            for (ViewType viewType : ViewType.values()) {
                if (viewType.value == type) {
                    return viewType;
                }
            }
            return null;
        }
    }

    protected final Context context;
    protected final Activity activity;
    protected final OnItemClickListener itemClickListener;
    protected final SectionDetailHolderParam param;

    /**
     * The activity must implement OnItemClickListener, or this cast throws ClassCastException.
     */
    protected SectionDetailAdapter(Activity activity, SectionDetailHolderParam parma) {
        this.context = activity;
        this.activity = activity;
        this.itemClickListener = (OnItemClickListener) activity;
        this.param = parma;
    }

    /**
     * Stores the resource type on the param before choosing the subclass. STAMP gets the stamp
     * adapter, and any other type gets the frame adapter.
     */
    public static SectionDetailAdapter create(ResourceType type, Activity activity, SectionDetailHolderParam param) {
        param.resourceType = type;
        if (type == ResourceType.STAMP) {
            return new StampSectionDetailAdapter(activity, param);
        }
        return new FrameSectionDetailAdapter(activity, param);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder ret = null;
        ViewType type = ViewType.valueOf(viewType);
        switch (type) {
            case INFO:
                ViewGroup infoLayout = (ViewGroup) View.inflate(context,
                        R.layout.camera_section_download_detail_info_layout, null);
                ret = new InfoViewHolder(infoLayout, param, itemClickListener);
                break;
            case SAMPLE:
                ret = new SampleViewHolder(parent, param, itemClickListener);
                break;
            case IMAGE:
                ret = getImageViewHolder(parent, param, itemClickListener);
                break;
            case COPYRIGHT:
                ViewGroup copyRightLayout = (ViewGroup) View.inflate(context,
                        R.layout.camera_section_download_detail_copy_right_layout, null);
                ret = new CopyRightViewHolder(copyRightLayout, param);
                break;
            case SERIES_TITLE:
                ViewGroup seriesTitleLayout = (ViewGroup) View.inflate(context,
                        R.layout.camera_section_download_detail_series_title_layout, null);
                // Series holders get the current total item count so they can work out how many
                // rows come before the series items.
                ret = new SeriesTitleViewHolder(seriesTitleLayout, getItemCount(), param);
                break;
            case SERIES_SUMMARY:
                ViewGroup seriesSummaryLayout = (ViewGroup) View.inflate(context,
                        R.layout.camera_section_download_detail_series_summary_layout, null);
                ret = new SeriesSummaryViewHolder(seriesSummaryLayout, getItemCount(), param);
                break;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        int ret = 1 + param.sampleRowCount + param.imageRowCount;
        if (hasCopyRight()) {
            ret ++;
        }
        ret += param.seriesItemList.size();
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        int basePosition = 1;
        if (position == 0) {
            return ViewType.INFO.value;
        }

        if (position < basePosition + param.sampleRowCount) {
            return ViewType.SAMPLE.value;
        }
        basePosition += param.sampleRowCount;

        if (position < basePosition + param.imageRowCount) {
            return ViewType.IMAGE.value;
        }
        basePosition += param.imageRowCount;

        if (hasCopyRight()) {
            basePosition ++;
        }
        if (position < basePosition) {
            return ViewType.COPYRIGHT.value;
        }

        // Series items are indexed from the first position after the fixed rows.
        StampSeriesItem item = param.seriesItemList.get(position - basePosition);
        switch (item.getType()) {
            case StampSeriesItem.TYPE_TITLE: // section title
                return ViewType.SERIES_TITLE.value;
            case StampSeriesItem.TYPE_SUMMARY: // section summary
                return ViewType.SERIES_SUMMARY.value;
        }
        return -1;
    }

    protected abstract ViewHolder getImageViewHolder(ViewGroup parent, SectionDetailHolderParam param, OnItemClickListener itemClickListener);

    private boolean hasCopyRight() {
        return !StringUtils.isBlank(param.detail.copyright);
    }

    public void setDownloadBtnType(DownloadButtonType type) {
        param.downloadBtnType = type;
    }

    public void setMarketPrice(MarketPrice marketPrice) {
        param.marketPrice = marketPrice;
        // The price is kept both on the shared param and on the detail it belongs to.
        param.detail.setMarketPrice(marketPrice);
    }

    public void setMeta(SectionMeta meta) {
        param.detail.setSectionMeta(meta);
    }

    public void setSeriesItemList(List<StampSeriesItem> itemList) {
        param.seriesItemList = itemList;
    }
}
