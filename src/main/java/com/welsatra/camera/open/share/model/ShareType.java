/*
 * Selects which country list a package lookup searches: IMAGE uses the image order, and any other
 * value uses the video order.
 */
package com.welsatra.camera.open.share.model;

/**
 * 共有するコンテンツの種類（画像か動画か）を定義します.<br>
 */
public enum ShareType {

    IMAGE, VIDEO,
    ;

}
