/*
 * Maps a country code to the ordered SNS apps offered for video sharing, falling back to OTHERS
 * for a null or unlisted code. These lists leave out LINEPLAY, Twitter and both Weibo apps, which
 * the image table includes.
 */
package com.welsatra.camera.open.share.model;

import java.util.Arrays;
import java.util.List;

/**
 * 国別に、動画の共有アプリの表示順を定義します.<br>
 * この表に無い国からアクセスされた場合、{@link #OTHERS}のSNS表示順で表示されます.<br>
 */
public enum CountryVideoPriority {

    CHINA("CN", FixedShareableSNS.WECHAT, FixedShareableSNS.QQ, FixedShareableSNS.QZONE),
    KOREA("KR", FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FACEBOOK, FixedShareableSNS.KAKAOTALK),
    INDONESIA("ID", FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FACEBOOK, FixedShareableSNS.PATH),
    RUSSIA("RU", FixedShareableSNS.VK, FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FACEBOOK),
    /**
     * OTHERS carries a null code, so the loop below can never select it by match.
     */
    OTHERS(null , FixedShareableSNS.FACEBOOK, FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FBMESSENGER, FixedShareableSNS.WHATSAPP);

    /** 国コード */
    public String code;

    /** 表示リスト */
    public List<FixedShareableSNS> priorityList;

    CountryVideoPriority(String code, FixedShareableSNS ... prior) {
        this.code = code;
        this.priorityList = Arrays.asList(prior);
    }

    /**
     * 引数の国コードに対応した表示リストを返します.<br>
     *
     * @param countryCode 国コード.
     * @return 共有アプリのリスト.
     */
    public static List<FixedShareableSNS> getPriorityList(String countryCode) {
        if(countryCode == null) {
            return OTHERS.priorityList;
        }
        // For example, "ru" matches RUSSIA's "RU" case-insensitively and yields VK, Instagram,
        // Facebook, while "JP" matches nothing and yields the OTHERS list.
        for(CountryVideoPriority countryPriority: CountryVideoPriority.values()) {
            if(countryCode.equalsIgnoreCase(countryPriority.code)) {
                return countryPriority.priorityList;
            }
        }
        return OTHERS.priorityList;
    }

}
