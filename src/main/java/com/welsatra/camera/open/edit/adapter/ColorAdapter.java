/*
 * Shows one swatch per color int in colorList. getView reuses item views through ViewHolder,
 * paints thumbColor with the color, stores the color as its tag, and marks thumbBackground
 * selected only at selectedIndex. getItem and getItemId carry no data, so callers must read the
 * color from the tag or from the list position.
 */
package com.welsatra.camera.open.edit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsatra.camera.open.R;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {

    private ArrayList<Integer> colorList = new ArrayList<Integer>();

    private int selectedIndex = 0;

    public ColorAdapter(ArrayList<Integer> colorList) {
        this.colorList = colorList;
    }

    /**
     * Takes effect when views are next bound; this method does not itself ask the list to redraw.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        public ImageView thumbColor;
        public ImageView thumbBackground;
    }

    @Override
    public View getView(int position, View v, ViewGroup vg) {
        ViewHolder holder;
        if (v == null) {
            LayoutInflater inflate = LayoutInflater.from(vg.getContext());
            v = inflate.inflate(R.layout.camera_text_color_item, null);
            holder = new ViewHolder();
            holder.thumbColor = (ImageView) v
                    .findViewById(R.id.thumb_text_color_image);
            holder.thumbBackground = (ImageView) v
                    .findViewById(R.id.thumb_text_background);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final int color = colorList.get(position);
        holder.thumbColor.setBackgroundColor(color);
        holder.thumbColor.setTag(color);
        // Set on every bind, so a reused view drops the selection it had for another position.
        holder.thumbBackground.setSelected(position == selectedIndex);
        return v;
    }
}
