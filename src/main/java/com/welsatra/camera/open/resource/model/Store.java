/*
 * Store model that answers whether any of its new-mark section summaries is currently visible, and
 * parses its string id as a number. It deep-copies its summary list when cloned and builds CDN
 * image URLs from its id plus stored image names. Color strings are converted to color ints
 * through ColorUtils.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.edit.helper.SectionDateHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.camera.open.resource.model.stamp.NewmarkSectionSummary;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Store extends BaseModel implements AbleToClone
{
    public String id = "";

    String startBgColor;

    String endBgColor;

    String representativeImage;

    public List<NewmarkSectionSummary> newmarkSectionSummaries = Collections.emptyList();

    public String coverImage;

    public String coverMessage;

    public String appDescription;

    public String appDownloadLink;

    public String appScheme;

    public MissionType missionType;

    public long eventId;

    public int maxDownloadCount;

    String logo;

    String banner;

    public Store()
    {
        ;
    }

    public boolean isNewmarkVisible()
    {
        // Returns at the first visible summary, with each check using the current time; an empty
        // list gives false.
        for (NewmarkSectionSummary newmarkSectionSummary : newmarkSectionSummaries)
        {
            if (SectionDateHelper.isNewMarkVisible(newmarkSectionSummary, new Date(System.currentTimeMillis())))
            {
                return true;
            }
        }
        return false;
    }

    public long getStoreId()
    {
        try
        {
            // Non-numeric ids fall back to 0, for example the default "" or "abc"; a null id also
            // gives 0, because parseLong throws and the catch handles it.
            return Long.parseLong(id);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    @Override
    public Object clone()
    {
        Store store;
        try
        {
            // super.clone copies fields shallowly, so the summary list is replaced next with
            // clones to keep the copy from sharing summaries; other references remain shared.
            store = (Store) super.clone();
            store.newmarkSectionSummaries = new ArrayList<NewmarkSectionSummary>(
                    newmarkSectionSummaries.size());
            for (NewmarkSectionSummary newmarkSectionSummary : newmarkSectionSummaries)
            {
                store.newmarkSectionSummaries.add((NewmarkSectionSummary) newmarkSectionSummary
                        .clone());
            }
        }
        catch (CloneNotSupportedException e)
        {
            // A clone failure yields null, not an exception, so callers must check the result.
            return null;
        }

        return store;
    }

    private StringBuilder getBaseImageUrl()
    {
        // A new builder each call lets every getter append its own suffix; for id "12" and image
        // name "a" the thumbnail becomes the CDN base + "store/12/a.jpg".
        return new StringBuilder(ServerTypeHelper.getCDNServer()).append("store/").append(id)
                .append("/");
    }

    public String getNewMarkThumbnailImageUrl()
    {
        return getBaseImageUrl().append(representativeImage).append(".jpg").toString();
    }

    public String getTopLogoImageUrl()
    {
        // The logo uses ".png" while the other images use ".jpg".
        return getBaseImageUrl().append(logo).append(".png").toString();
    }

    public String getBannerImageUrl()
    {
        return getBaseImageUrl().append(banner).append(".jpg").toString();
    }

    public String getSeasonShopImageUrl()
    {
        return getBaseImageUrl().append(coverImage).append(".jpg").toString();
    }

    public int getStartBgColorCode()
    {
        return ColorUtils.getColor(startBgColor);
    }

    public int getEndBgColorCode()
    {
        return ColorUtils.getColor(endBgColor);
    }
}
