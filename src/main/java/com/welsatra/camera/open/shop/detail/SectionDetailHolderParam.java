/*
 * Holds the state shared by the section detail adapter and all of its row holders: the detail
 * being shown, the row counts, the download button kind, the market price and the series items.
 */
package com.welsatra.camera.open.shop.detail;

import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;

import java.util.ArrayList;
import java.util.List;

public class SectionDetailHolderParam {
    public BitmapHolderDrawable animatedThumb;

    public AbstractSectionDetail detail;

    public ResourceType resourceType;

    public List<String> imageUrlList;

    public DownloadButtonType downloadBtnType;

    public int imageColCount;

    public int imageRowCount;

    public int sampleRowCount;

    public boolean previewShown;

    public MarketPrice marketPrice;

    // 販売シリーズ一覧
    public List<StampSeriesItem> seriesItemList;

    /**
     * Defaults to a free download button and an empty series list, so the item count can be taken
     * before any series list is set.
     */
    public SectionDetailHolderParam() {
        downloadBtnType = DownloadButtonType.FREE_DOWNLOAD;
        seriesItemList = new ArrayList<StampSeriesItem>();
    }
}
