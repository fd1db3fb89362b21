/*
 * Maps a country code to the ordered list of SNS apps offered for image sharing. Each constant
 * pairs a code with its app order. getPriorityList scans the constants and falls back to OTHERS
 * when the code is null or matches none.
 */
package com.welsatra.camera.open.share.model;

import java.util.Arrays;
import java.util.List;

/**
 * 国別に、画像の共有アプリの表示順を定義します.<br>
 * この表に無い国からアクセスされた場合、{@link #OTHERS}のSNS表示順で表示されます.<br>
 */
public enum CountryImageAppPriority {

    CHINA("CN", FixedShareableSNS.WECHAT, FixedShareableSNS.QQ, FixedShareableSNS.LINEPLAY, FixedShareableSNS.QZONE, FixedShareableSNS.SINA_WEIBO, FixedShareableSNS.TENCENT_WEIBO),
    KOREA("KR", FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FACEBOOK, FixedShareableSNS.LINEPLAY, FixedShareableSNS.KAKAOTALK, FixedShareableSNS.TWITTER),
    INDONESIA("ID", FixedShareableSNS.INSTAGRAM, FixedShareableSNS.FACEBOOK, FixedShareableSNS.LINEPLAY, FixedShareableSNS.PATH, FixedShareableSNS.TWITTER),
    RUSSIA("RU", FixedShareableSNS.VK, FixedShareableSNS.INSTAGRAM, FixedShareableSNS.LINEPLAY, FixedShareableSNS.TWITTER, FixedShareableSNS.FACEBOOK),
    /**
     * OTHERS has a null code, so equalsIgnoreCase never matches it during the scan. It is reached
     * only through the two fallback returns.
     */
    OTHERS(null , FixedShareableSNS.FACEBOOK, FixedShareableSNS.INSTAGRAM, FixedShareableSNS.LINEPLAY, FixedShareableSNS.TWITTER, FixedShareableSNS.FBMESSENGER, FixedShareableSNS.WHATSAPP);

    /** 国コード */
    public String code;

    /** 表示リスト */
    public List<FixedShareableSNS> priorityList;

    CountryImageAppPriority(String code, FixedShareableSNS ... prior) {
        this.code = code;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so add or remove on
        // priorityList throws UnsupportedOperationException.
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
        for(CountryImageAppPriority countryPriority: CountryImageAppPriority.values()) {
            // The match ignores case, so "kr" and "KR" both select KOREA and return Instagram,
            // Facebook, LINEPLAY, KakaoTalk, Twitter in that order.
            if(countryCode.equalsIgnoreCase(countryPriority.code)) {
                return countryPriority.priorityList;
            }
        }
        return OTHERS.priorityList;
    }

}
