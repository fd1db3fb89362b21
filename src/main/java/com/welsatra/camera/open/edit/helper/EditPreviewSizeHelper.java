/*
 * Works out how large the edit preview is drawn and stores it, with the decoration area size, on
 * the EditModel. The photo is first scaled to the screen's shorter side, then shrunk to fit the
 * decoration area height if it is still taller.
 */
package com.welsatra.camera.open.edit.helper;

import android.app.Activity;
import android.view.Display;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PreviewLayoutHelper;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.PhotoInputType;
import com.welsatra.camera.open.edit.model.Size;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class EditPreviewSizeHelper {
    public static final LogObject LOGEX = new LogObject("Preview");

    public static void determinePreviewSize(Activity owner, EditModel editModel, int width, int height) {
        Display display = owner.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        int minScreenSize = Math.min(screenWidth, screenHeight);
        int decorationAreaHeight = 0;
        // A collage lays out above its menu, as CollageCtrlImpl's container rect does, and every
        // other input type also uses the collage menu height, the bottom margin of the preview
        // view that shows the photo.
        if (editModel.getPhotoInputType() == PhotoInputType.COLLAGE) {
            decorationAreaHeight = PreviewLayoutHelper.calcPreviewLayoutHeight(owner, R.dimen.collage_menu_height);
        } else {
            decorationAreaHeight = PreviewLayoutHelper.calcPreviewLayoutHeight(owner, R.dimen.collage_menu_height);
        }

        if (width == 0 || height == 0) {
            // 크기가 없으면 화면 폭 기준 3:4 크기를 사용
            width = minScreenSize;
            height = (int)((float)(minScreenSize) / (float)3 * (float)4);
        }

        // Worked case on a 1080 by 1920 screen with no photo size: width becomes 1080 and height
        // 1440, so scale is 1 and toHeight 1440. With a decoration height of 1200, the branch
        // below gives scale 1200/1440, about 0.83, toWidth 900 and toHeight 1200, so the preview
        // is 900 by 1200.
        float scale = (float)minScreenSize / (float)width;
        float toHeight = (float)height * scale;
        float toWidth = (float)minScreenSize;

        // Only shrinking happens here; a photo shorter than the area keeps the full screen width.
        if (toHeight > decorationAreaHeight) {
            scale = (float)decorationAreaHeight / (float)height;
            toWidth = (float)width * scale;
            toHeight = decorationAreaHeight;
        }

        editModel.setPreviewSize(new Size(Math.round(toWidth), Math.round(toHeight)));
        // The decoration area always spans the screen's shorter side, whatever the photo's width.
        editModel.setDecoAreaSize(new Size(Math.round((float)minScreenSize), Math.round((float)decorationAreaHeight)));

        // Logged only in debug builds; the reported scale is the last one applied.
        if (AppConfig.isDebug()) {
            LOGEX.info(String.format("bitmap : %d*%d, display : %d*%d, scale : %.2f\npreview : %s, deco area : %s",
                                     width, height,
                                     screenWidth, screenHeight, scale,
                                     editModel.getPreviewSize(), editModel.getDecoAreaSize()));
        }
    }

}
