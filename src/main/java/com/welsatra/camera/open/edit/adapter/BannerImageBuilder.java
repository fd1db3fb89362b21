/*
 * Picks the banners to show. Unpurchased banners are taken first and purchased ones fill the rest,
 * each picked through a RandomCollection built from the banners' rates. The result is either
 * exactly TARGET_BANNER_SIZE banners or an empty list. buildFromSectionList ignores its input and
 * returns a new empty list.
 */
package com.welsatra.camera.open.edit.adapter;

import com.welsatra.camera.open.common.util.RandomCollection;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.BannerImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class BannerImageBuilder {

    private static final LogObject LOG = new LogObject("njapp");

    public static final int TARGET_BANNER_SIZE = 2;

    public List<BannerImageHolder> buildFromSectionList(
            List<? extends AbstractSectionSummary> sections) {
        return new ArrayList<BannerImageHolder>();
    }

    /*
     * 노출가능한 배너 개수가 2개 미만인 경우 배너 목록 전체 숨김
     */
    List<BannerImageHolder> buildVisibleBannerList(
            List<BannerImageHolder> inputBannerList) {
        List<BannerImageHolder> results = new ArrayList<BannerImageHolder>();

        List<BannerImageHolder> purchasedBannerList = new ArrayList<BannerImageHolder>();
        List<BannerImageHolder> unpurchasedBannerList = new ArrayList<BannerImageHolder>();
        // The input is split by its purchased flag, so each group can be drawn from in its own
        // priority order.
        for (BannerImageHolder bannerImage : inputBannerList) {
            if (bannerImage.purchased) {
                purchasedBannerList.add(bannerImage);
            } else {
                unpurchasedBannerList.add(bannerImage);
            }
        }

        /**
         * 구매하지 않은 광고를 2개까지 우선 출력. 구매하지 않은
         * 광고개수가 0 이거나 부족한 경우, 구매한 광고로 채움.
         */
        buildVisibleBannerList(unpurchasedBannerList, results);
        buildVisibleBannerList(purchasedBannerList, results);

        LOG.debug("BannerImageBuilder.buildVisibleBannerList " + results);

        // Example: one unpurchased banner and no purchased ones give one result, so nothing is
        // shown.
        if (results.size() != TARGET_BANNER_SIZE) {
            return Collections.emptyList();
        }
        return results;
    }

    /**
     * Adds banners to dest until it holds two. Each pick is removed from source, which is the
     * caller's list, and the collection is rebuilt after every pick so the same banner cannot be
     * drawn twice.
     */
    private void buildVisibleBannerList(List<BannerImageHolder> source,
            List<BannerImageHolder> dest) {
        // When the unpurchased pass already filled two slots, the purchased list is never drawn
        // from.
        if (dest.size() >= 2) {
            return;
        }
        RandomCollection<BannerImageHolder> bannerImages = buildRandomCollection(source);

        while (!bannerImages.isEmpty()) {
            if (dest.size() >= 2) {
                return;
            }
            BannerImageHolder found = bannerImages.next();
            dest.add(found);
            source.remove(found);
            bannerImages = buildRandomCollection(source);
        }
    }

    private RandomCollection<BannerImageHolder> buildRandomCollection(
            List<BannerImageHolder> bannerImages) {
        RandomCollection<BannerImageHolder> random = new RandomCollection<BannerImageHolder>();
        for (BannerImageHolder eachBanner : bannerImages) {
            // Each banner is entered under its bannerImage.rate.
            random.put(eachBanner.bannerImage.rate, eachBanner);
        }
        return random;
    }


}
