/*
 * Shows one grid row of stamp images whose cells split the screen width, after side margins,
 * evenly between the columns. The constructor inflates one square item per column into rowLayout
 * and keeps each item's image view. bind maps the adapter position to a slice of the shared param
 * lists, loads each image, paints its rounded background and wires clicks that pass the stamp and
 * the cell's centre point to the listener. The cover spans the row at item height and is visible
 * only while param.previewShown is true.
 */
package com.welsatra.camera.open.shop.detail;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class StampImageViewHolder extends ViewHolder {

  /**
   * Side margin of 10dp in pixels. It is subtracted twice from the screen width for the cell size
   * and is also the x offset of the first column.
   */
  static final int GRID_ROW_LEFT_RIGHT_MARGIN = GraphicUtils.dipsToPixels(10.0f);

  @Bind(R.id.camera_grid_row_item_layout) ViewGroup rowLayout;

  @Bind(R.id.camera_grid_row_cover) View cover;

  private final ImageView[] imgIcon;
  private final OnItemClickListener itemClickListener;

  /**
   * Width and height in pixels of every cell, fixed once at construction.
   */
  private final int actualItemSize;

  public StampImageViewHolder(ViewGroup rootView, SectionDetailHolderParam param,
                              OnItemClickListener itemClickListener) {
    super(rootView, param);

    this.itemClickListener = itemClickListener;

    // Must run before the loop and the cover setup, because those read rowLayout and cover.
    ButterKnife.bind(this, rootView);

    actualItemSize = getActualItemWidth(param.imageColCount);

    // Holds one image view per column, filled in column order by the loop below; bind indexes it
    // with the same column number.
    imgIcon = new ImageView[param.imageColCount];

    for (int i = 0; i < param.imageColCount; i++) {
      final View itemView = View.inflate(context, R.layout.camera_detail_stamp_grid_item_layout,
          null);
      rowLayout.addView(itemView);

      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) itemView.getLayoutParams();
      layoutParams.width = actualItemSize;
      layoutParams.height = actualItemSize;
      itemView.setLayoutParams(layoutParams);

      imgIcon[i] = (ImageView) itemView.findViewById(R.id.grid_item_image);
    }

    cover.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.getDisplayHeight(),
        actualItemSize));

    ResType.BG_COLOR.apply(cover, Option.DEEPCOPY, StyleGuide.BG01_04_80);
  }

  @Override
  public void bind(int position) {

    // The rows before the image grid are sampleRowCount plus one more, so with sampleRowCount 2,
    // position 3 is image row 0. With 4 columns it covers items 0 to 3.
    int rowIndex = position - param.sampleRowCount - 1;

    for (int i = 0; i < param.imageColCount; i++) {
      int idx = rowIndex * param.imageColCount + i;

      String imageUrl = null;
      // Past the end of the URL list the URL stays null, so that cell gets no image address.
      if (idx < param.imageUrlList.size()) imageUrl = param.imageUrlList.get(idx);

      final int itemX = GRID_ROW_LEFT_RIGHT_MARGIN + actualItemSize * i;

      List<Stamp> stamps = ((StampSectionDetail) (param.detail)).stamps;
      // Cells beyond the last stamp are made unclickable, so a reused row does not keep a listener
      // from an earlier bind.
      if (stamps.size() <= idx) {
        imgIcon[i].setOnClickListener(null);
        imgIcon[i].setClickable(false);
      } else {
        final Stamp s = stamps.get(idx);
        imgIcon[i].setOnClickListener(view -> {
          // The centre y is the row's top in its parent plus half a cell. x is the column start
          // plus half a cell, e.g. margin 30 + 255 * 1 + 127 = 412 for column 1.
          final int y = (int) (itemView.getY() + actualItemSize / 2);

          final Point position1 = new Point(itemX + actualItemSize / 2, y);
          itemClickListener.onStampClick(view, s, position1);
        });
      }

      String bgColor = param.detail.backgroundColor;
      // Only a non-null colour string is parsed; Color.parseColor throws on a malformed one.
      // Otherwise the image keeps its existing background.
      if (bgColor != null) {
        int color = Color.parseColor(bgColor);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(GraphicUtils.dipsToPixels(3.0f));
        drawable.setColor(color);
        imgIcon[i].setBackgroundDrawable(drawable);
      }

      Glide.with(context)
          .load(imageUrl)
          .into(imgIcon[i]);
    }

    cover.setVisibility(param.previewShown ? View.VISIBLE : View.GONE);
  }

  /**
   * For a screen 1080 px wide with a 30 px margin, (1080 - 60) / 4 columns gives 255 px, rounded
   * to the nearest pixel.
   */
  private int getActualItemWidth(int imageColCount) {
    float w = context.getResources().getDisplayMetrics().widthPixels - GRID_ROW_LEFT_RIGHT_MARGIN *
        2;
    return Math.round(w / imageColCount);
  }
}
