/*
 * Pairs a banner image with the section it belongs to, and builds the banner's image URL from the
 * section ID, resource type and image name. Equality and hashing both go through that URL, so two
 * holders for the same image compare equal even when their names or purchase flags differ.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.util.ImageUrlRuleUtil;
import com.welsatra.common.android.utils.model.BaseModel;

public class BannerImageHolder extends BaseModel {

    /** 섹션 ID */
    public long sectionId;

    /** 섹션의 이름 */
    public String sectionName;

    /** 리소스 유형 */
    public ResourceType resourceType = ResourceType.STAMP;

    /** 구매 여부 */
    public boolean purchased = false;

    /** BannerImage 의 내용 */
    public BannerImage bannerImage = new BannerImage();

    public BannerImageHolder() {
    }

    public BannerImageHolder(long sectionId, boolean purchased) {
        this.sectionId = sectionId;
        this.purchased = purchased;
    }

    /**
     * Copies the ID, name, resource type and purchase state from the summary, and the given banner
     * image replaces the default empty one.
     */
    public BannerImageHolder(AbstractSectionSummary sectionSummary, BannerImage bannerImage) {
        this.sectionId = sectionSummary.id;
        this.sectionName = sectionSummary.name;
        this.resourceType = sectionSummary.getResourceType();
        this.purchased = sectionSummary.isPurchased();
        this.bannerImage = bannerImage;
    }

    /**
     * The field starts as an empty BannerImage, so holders built by the first two constructors
     * still have an object to read the image name from here.
     */
    public String getBannerUrl() {
        return ImageUrlRuleUtil.getSampleUrl(sectionId, resourceType, bannerImage.bannerImage);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof BannerImageHolder)) return false;

        BannerImageHolder bannerImageHolder = (BannerImageHolder)object;
        // Compares only the derived URLs, which matches the hashCode below.
        return getBannerUrl().equals(bannerImageHolder.getBannerUrl());
    }

    @Override
    public int hashCode() {
        return getBannerUrl().hashCode();
    }
}
