/*
 * Shows a list of shape thumbnails, loaded once from the fixed
 * ShapeCropThumbProperties.THUMB_ITEMS array, and tracks one selected position. setSelectedIndex
 * redraws the visible rows so that only the selected thumbnail is marked selected and has its
 * indicator visible. Names are read back by position or for the current selection.
 */
package com.welsatra.camera.open.crop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.crop.model.ShapeCropThumbItem;
import com.welsatra.camera.open.crop.model.ShapeCropThumbProperties;

import java.util.ArrayList;
import java.util.Arrays;

public class ShapeCropThumbAdapter extends BaseAdapter {
    
    private ArrayList<ShapeCropThumbItem> itemList = new ArrayList<ShapeCropThumbItem>();
    /**
     * Starts at the first item. setSelectedIndex does no range check, so an index outside
     * 0..getCount()-1 makes getSelectedItemName throw from ArrayList.get.
     */
    private int selectedIndex = 0;
    
    public ShapeCropThumbAdapter(Context context) {
        itemList.clear();
        itemList.addAll(Arrays.asList(ShapeCropThumbProperties.THUMB_ITEMS));
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public String getSelectedItemName() {
        return itemList.get(selectedIndex).name;
    }
    
    public String getItemName(int position) {
        return itemList.get(position).name;
    }
    
    @Override
    public int getCount() {
        return itemList.size();
    }

    /**
     * getItem and getItemId carry no per-item data; items are exposed only through getItemName and
     * getSelectedItemName.
     */
    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.camera_shape_crop_thumb_item,
                                                                           null);
            holder = new ViewHolder();
            holder.thumbImage = (ImageView)convertView.findViewById(R.id.shape_crop_thumb_image);
            holder.thumbIndicator = (ImageView)convertView.findViewById(R.id.shape_crop_thumb_indicator);
            ResType.IMAGE.apply(holder.thumbIndicator, StyleGuide.SIMPLE_SELECTED_FG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ShapeCropThumbItem item = itemList.get(pos);
        holder.thumbImage.setSelected(pos == selectedIndex);
        holder.thumbImage.setImageResource(item.resId);
        ResType.IMAGE.apply(StyleGuide.SELECTABLE_FG2, holder.thumbImage);
        holder.thumbImage.setTag(item.name);
        holder.thumbIndicator.setVisibility(pos == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        public ImageView thumbImage;
        public ImageView thumbIndicator;
    }
}
