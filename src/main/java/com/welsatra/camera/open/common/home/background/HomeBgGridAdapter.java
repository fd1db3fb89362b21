/*
 * Feeds the background picker grid. Two lists are kept: the full list (built-in items, plus a user
 * photo cell at index 2 once a photo thumbnail is set) and the list actually shown. When the full
 * list fills two rows and the selected item sits before the last cell of those rows, the shown
 * list is cut to two rows with a MORE cell at the end; unfold() shows everything. The column count
 * is worked out from the screen width when the adapter is built.
 */
package com.welsatra.camera.open.common.home.background;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.home.model.HomeBgProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeBgGridAdapter extends BaseAdapter {

    private List<HomeBgGridItem> allThumbList = new ArrayList<HomeBgGridItem>();
    private List<HomeBgGridItem> currThumbList = new ArrayList<HomeBgGridItem>();
    
    static final int USER_PHOTO_INDEX = 2;
    /**
     * Volatile because the controller sets it from a background command while the UI thread reads
     * it in getView.
     */
    private volatile Bitmap photoThumbBitmap;
    private int selectedValue = HomeBgGridItem.INVALID_VALUE;
    private int numColumns;
    
    public HomeBgGridAdapter(Activity activity) {
        numColumns = getNumColumns(activity);
        refreshBGList();
    }
    
    /**
     * Rebuilds both lists from scratch, so it must be called again after the photo thumb or
     * selected value changes for them to take effect.
     */
    public void refreshBGList() {
        allThumbList.clear();
        currThumbList.clear();
        
        allThumbList.addAll(Arrays.asList(HomeBgProperties.BACKGROUD_ITEMS));
        if (photoThumbBitmap != null) {
            HomeBgGridItem photoItem = new HomeBgGridItem(HomeBgGridItem.USER_PHOTO_VALUE,
                    HomeBgGridItem.BgItemType.USER_PHOTO, 0, 0, -1);
            allThumbList.add(USER_PHOTO_INDEX, photoItem);
        }
        
        // With 4 columns and at least 8 items, a selected index of 0 to 6 shows items 0 to 6 plus
        // MORE (8 cells). Index 7 or later would sit behind MORE, so the full list is shown
        // instead.
        if (allThumbList.size() >= numColumns * 2 && getSelectedIndex() <= numColumns * 2 - 2) {
            currThumbList.addAll(this.allThumbList.subList(0, numColumns * 2 - 1));
            HomeBgGridItem more = new HomeBgGridItem(HomeBgGridItem.INVALID_VALUE, HomeBgGridItem.BgItemType.MORE, 
                    R.drawable.camera_home_pattern_more, 0, 0);
            currThumbList.add(more);
        } else {
            currThumbList.addAll(this.allThumbList);
        }
    }
    
    /**
     * Returns the list size when no entry matches, which makes the fold condition fail, so with no
     * match the full list is shown.
     */
    private int getSelectedIndex() {
        int index = 0;
        for (HomeBgGridItem entry : allThumbList) {
            if (entry.value == selectedValue) {
                break;
            }
            index++;
        }
        
        return index;
    }

    @Override
    public int getCount() {
        return currThumbList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end map to the first shown item instead of throwing.
        if (position >= currThumbList.size()) {
            return currThumbList.get(0);
        }
        
        return currThumbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedValue(int value) {
        this.selectedValue = value;
    }
    
    public void setPhotoThumb(Bitmap photoBitmap) {
        this.photoThumbBitmap = photoBitmap;
    }
    
    public Bitmap getPhotoThumb() {
        return photoThumbBitmap;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.home_theme_bg_select_item_layout, null);
        }
        
        setThumbImage(position, convertView);
        convertView.findViewById(R.id.selected).setVisibility(
                currThumbList.get(position).value == selectedValue ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
    
    private void setThumbImage(int position, View view) {
        ImageView thumbView = (ImageView) view.findViewById(R.id.thumb);
        HomeBgGridItem resource = currThumbList.get(position);
        
        if (resource.type == HomeBgGridItem.BgItemType.USER_PHOTO) {
            thumbView.setImageBitmap(photoThumbBitmap);
        } else {
            thumbView.setImageResource(resource.thumbResource);
        }
    }

    public int getNumColumns(Activity activity) {
        // One pixel is taken off the item width, so a row that is exactly one pixel short still
        // fits an extra column.
        int allItemWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.theme_bg_grid_item_width) - 1;
        int allItemMarginWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.theme_bg_grid_margin) * 2;
        int horizontalMarginWidth = activity.getResources().getDimensionPixelSize(
                R.dimen.theme_bg_horizontal_margin) * 2;

        // For example, width 1080, horizontal margin 20 and grid margin 10 with item width 101
        // give (1080 - 40 - 20) / 100 = 10 columns, the remainder being dropped by integer
        // division.
        return (activity.getWindowManager().getDefaultDisplay().getWidth() 
                - horizontalMarginWidth - allItemMarginWidth) / allItemWidth;
    }

    /**
     * Does not rebuild the full list; it only stops hiding cells until the next refreshBGList.
     */
    public void unfold() {
        currThumbList.clear();
        currThumbList.addAll(allThumbList);
        
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is shown or nothing is selected; otherwise, if the selected value
     * is not among the shown cells, the first shown cell is returned instead.
     */
    public HomeBgGridItem getSelectedItem() {
        if (currThumbList.isEmpty()) {
            return null;
        }

        if (selectedValue == HomeBgGridItem.INVALID_VALUE) {
            return null;
        }
        
        return getItemByValue(selectedValue);
    }
    
    public HomeBgGridItem getItemByValue(int value) {
        for (HomeBgGridItem item : currThumbList) {
            if (item.value == value) {
                return item;
            }
        }
        
        return currThumbList.get(0);
    }
}
