/*
 * Fills in the activity's title bar: it sets the title text and shows or hides the two image
 * buttons according to the resource ids passed in.
 */
package com.welsatra.camera.open.share.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

public class TitleHelper {

    /**
     * Set resource id 0 if you don't want to show left button
     */
    public static void setTitleBar(Activity activity, int titleStringRId, int leftButtonRId, int rightButtonRId) {
        // The activity's current layout must contain the title bar view.
        LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.linecam_title_bar);
        AutoFitTextView title = (AutoFitTextView) titleBar.findViewById(R.id.linecam_title_text);

        // With no valid title id, or no title view, the text from the layout stays.
        if (titleStringRId > 0 && title != null) {
            title.setText(titleStringRId);
        }

        ImageButton leftButton = (ImageButton) titleBar.findViewById(R.id.title_left_button);
        // Any id of zero or less hides the button, so -1 hides it just as 0 does.
        if (leftButtonRId > 0) {
            leftButton.setImageResource(leftButtonRId);
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        ImageButton rightButton = (ImageButton) titleBar.findViewById(R.id.title_right_button);
        if (rightButtonRId > 0) {
            rightButton.setImageResource(rightButtonRId);
            // Only the right button is given the FG02_04 style.
            ResType.IMAGE.apply(rightButton, Option.DEFAULT, StyleGuide.FG02_04);
            rightButton.setVisibility(View.VISIBLE);

        } else {
            rightButton.setVisibility(View.GONE);
        }
    }
}
