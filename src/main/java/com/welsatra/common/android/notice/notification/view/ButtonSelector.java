/*
 * A button background that swaps NoticeImages assets: the pressed image while pressed, the default
 * image otherwise.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import com.welsatra.common.android.notice.res.NoticeImages;

public class ButtonSelector extends StateListDrawable{
	public ButtonSelector(Context context, String defaultImage , String pushedImage){
		// Added first because the empty state set below matches any state, so it must come last.
		addState(new int[]{android.R.attr.state_pressed}, NoticeImages.getDrawable(context,pushedImage));
    	addState(new int[0], NoticeImages.getDrawable(context, defaultImage));
	}
}
