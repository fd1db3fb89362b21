/*
 * Holds the one logger that both logging fragment bases share.
 */
package com.welsatra.camera.open.activity.fragment;

import jp.naver.android.commons.lang.LogObject;

public class FragmentHelper {

    public static final LogObject LOG = new LogObject("_fragment");

}
