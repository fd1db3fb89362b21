package com.welsatra.camera.open.gallery.util;

import android.content.Intent;

public class IntentUtils {

    /**
     * 決める/ゲットするintent.
     * 
     * @param intent Intent
     * @return trueなら決める/ゲットするintent
     */
    public static boolean isPickIntent(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action);
    }
    
    /**
     * 見るintentかどうかを返す.
     * 
     * @param intent Intent
     * @return 見るのintent or not
     */
    public static boolean isViewIntent(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_VIEW.equals(action);
    }
    
    /**
     * タイプが画像かどうかを返す.
     * * の場合はtrueになる.
     * 
     * @param type RequestType
     * @return trueなら画像
     */
    public static boolean isImageType(String type) {
        return type.contains("*/")//
                || type.equals("vnd.android.cursor.dir/image")//
                || type.equals("image/*");
    }
    
    /**
     * タイプは動画であるか.<br/>
     * * の場合はtrueになる.
     * 
     * @param type RequsetType
     * @return 動画の場合はtrue
     */
    public static boolean isVideoType(String type) {
        return type.contains("*/")//
                || type.equals("vnd.android.cursor.dir/video")//
                || type.equals("video/*");
    }
}
