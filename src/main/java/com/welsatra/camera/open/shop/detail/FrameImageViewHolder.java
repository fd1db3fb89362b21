/*
 * Binds one list row of frame sample images, placed side by side in two cells sized from the
 * screen. The constructor works out each cell's width as half of the shorter screen side minus a
 * margin, with the height at width divided by 1.33. bind maps the adapter position to a slice of
 * param.imageUrlList and paints each cell with a gradient taken from the frame's colours.
 */
package com.welsatra.camera.open.shop.detail;

import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;

public class FrameImageViewHolder extends ViewHolder {

    private final ImageView[] imgIcon;

    public FrameImageViewHolder(ViewGroup itemView,
                                SectionDetailHolderParam param,
                                OnItemClickListener listener) {
        super(itemView, param);
        imgIcon = new ImageView[param.imageColCount];

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: with a shorter side of 1080 px and a margin of about 64 px at density 3, width
        // is (1080 - 64) / 2 = 508 and height is 508 / 1.33 = 381.
        int len = Math.min(dm.widthPixels, dm.heightPixels);
        int marginInPixels = GraphicUtils.dipsToPixels(21.34f);
        int width = (len - marginInPixels) / 2;
        double doubleTemp = width;
        int height = (int) (doubleTemp / 1.33);

        imgIcon[0] = itemView.findViewById(R.id.sample_left);
        imgIcon[1] = itemView.findViewById(R.id.sample_right);

        // Both halves share one params object with the same weight, so they get equal size.
        LinearLayout.LayoutParams flParam = new LinearLayout.LayoutParams(width, height, 17.0f);

        root.findViewById(R.id.left_layout).setLayoutParams(flParam);
        root.findViewById(R.id.right_layout).setLayoutParams(flParam);
    }

    @Override
    public void bind(int position) {
        int sampleRowCount = param.sampleRowCount;
        // Skips the sample rows and one more row before the images. With sampleRowCount 2,
        // position 3 gives r 0 and indexes 0 and 1, and position 4 gives indexes 2 and 3.
        int r = position - sampleRowCount - 1;

        for (int c = 0; c < param.imageColCount; c++) {
            int index = r * param.imageColCount + c;
            String url = null;
            // Past the end of the list the url stays null, for example in the last cell when the
            // image count is odd.
            if (index < param.imageUrlList.size()) {
                url = param.imageUrlList.get(index);
            }
            imgIcon[c].setClickable(false);

            FrameSectionDetail frameSectionDetail = (FrameSectionDetail) param.detail;
            // The top-to-bottom gradient runs from the frame's start colour to its end colour with
            // 3dp corners, and it sits as the background behind the loaded image.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {frameSectionDetail.getBackgroundColorCode(),
                            frameSectionDetail.getEndBackgroundColorCode()});
            gradientDrawable.setCornerRadius(GraphicUtils.dipsToPixels(3.0f));
            imgIcon[c].setBackground(gradientDrawable);

            Glide.with(context).load(url).into(imgIcon[c]);
        }
    }
}
