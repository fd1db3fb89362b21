/*
 * Detects and strips characters whose UTF-16 code unit falls in 0xD800–0xEFFF, looking at single
 * chars, so each half of a surrogate pair is tested on its own.
 */
package com.welsatra.common.android.utils.util;

public class EmojiUtils {

    public static boolean hasEmoji(String str ) {

        for (int i = 0; i < str.length(); i++) {
            if (isEmoticon(str.charAt(i))) {
                return true ;
            }

        }
        return false ;
    }



    public static String deleteEmoticons(String str) {
        for( int i = 0; i < str.length(); i++){
            if (isEmoticon(str.charAt(i))) {
                // Removing the char shifts the rest left, so stepping i back re-examines the char
                // that now sits at index i.
                str = str.substring(0, i).concat(str.substring(i + 1));
                i -- ;
            }
        }

        return str;
    }


    private static final int UNICODE_MIN_RANGE_FOR_EMOTICONS = 0xD800;
    private static final int UNICODE_MAX_RANGE_FOR_EMOTICONS = 0xEFFF;

    public static boolean isEmoticon(char c) {
        if (c >= UNICODE_MIN_RANGE_FOR_EMOTICONS && c <= UNICODE_MAX_RANGE_FOR_EMOTICONS) {
            return true;
        }

        return false;
    }

}
