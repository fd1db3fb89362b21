/*
 * Lays out the brush items of one brush tab as a list of rows. makeOverallList groups the flat
 * item list into rows of columnsNum cells, with each separator item alone on its own row, and
 * getView builds either a separator row or a row of image cells. initNumColumns derives the column
 * count and cell size from the window width, and it must run before any rows are built.
 * genericSectionMap decides which sections are folded: a folded section keeps fewer rows, shows a
 * fade-out overlay, and shows its fold state on the separator. Long-click handling on cells is
 * turned on only on the history tab.
 */
package com.welsatra.camera.open.edit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.adapter.NewMarkAdapter;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.brush.BrushEffectType;
import com.welsatra.camera.open.edit.brush.BrushGridItem;
import com.welsatra.camera.open.edit.brush.BrushTabType;
import com.welsatra.camera.open.edit.helper.SectionPopupHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.model.GenericSectionMeta;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.helper.ImageCacheHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import jp.naver.android.common.exception.AssertException;

@SuppressLint("InflateParams")
public class BrushGridAdapter extends NewMarkAdapter<BrushGridItem> {
    /**
     * Each inner list is one displayed row, either a single separator item or up to columnsNum
     * brush items. getCount, getItem and getItemViewType all index into it by position.
     */
    public ArrayList<ArrayList<BrushGridItem>> itemList = new ArrayList<ArrayList<BrushGridItem>>();
    /**
     * Collects every icon view that populateHolder has given an item. Being a HashSet, it holds
     * each recycled view once, and entries are never removed here.
     */
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
    public static final String HISTORY_NAME = "History";
    /**
     * Per-row cache. imgIcon and brushPropertiesItem are parallel arrays of length columnsNum, and
     * index j is the j-th cell of the row.
     */
    public class ViewHolder {
        public ImageView[] imgIcon;
        public BrushGridItem[] brushPropertiesItem;
    }

    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_ITEM = 1;
    private final Activity activity;
    private final View.OnLongClickListener longClickListener;
    BrushTabType tabType;
    private boolean hasSeperator;
    private int columnsNum;
    private final int separatorPaddingTop;
    private final int separatorPaddingBottom;
    private int itemRollingHeight;
    private int itemHorizontalPadding;
    private int itemWidth;
    private int itemVerticalPadding;
    private final Map<Long, GenericSectionMeta> genericSectionMap;
    private final NewMarkHelper newMarkHelper;
    
    /**
     * The order matters here. tabType must be stored before initNumColumns reads it, and
     * columnsNum must be known before makeOverallList splits the items into rows.
     */
    public BrushGridAdapter(Activity activity, BrushTabType tabType, ArrayList<BrushGridItem> propertiesSetList, Map<Long, GenericSectionMeta> genericSectionMap, View.OnLongClickListener longClickListener) {
        this.activity = activity;
        this.longClickListener = longClickListener;
        this.tabType = tabType;
        
        this.genericSectionMap = genericSectionMap;

        initNumColumns(activity);
        Resources resources = activity.getResources();
        separatorPaddingTop = resources.getDimensionPixelSize(R.dimen.grid_separator_top_padding);
        separatorPaddingBottom = resources.getDimensionPixelSize(R.dimen.grid_separator_bottom_padding);
        newMarkHelper = NewMarkHelper.instance();
        makeOverallList(propertiesSetList);
    }

    private void initNumColumns(Activity activity) {
        // The ROLL tab starts from its own base width. This value only decides how many columns
        // fit; the stretched width computed below replaces it.
        itemWidth = activity.getResources().getDimensionPixelSize(tabType == BrushTabType.ROLL ? R.dimen.grid_rolling_item_width : R.dimen.grid_item_width);
        // The base width is the divisor of the column count just below, so zero is rejected.
        AssertException.assertTrue(itemWidth != 0);

        itemRollingHeight = activity.getResources().getDimensionPixelSize(R.dimen.grid_rolling_item_height_no_padding);

        final int interval = activity.getResources().getDimensionPixelSize(R.dimen.grid_item_interval);
        final int leftRightMargin = activity.getResources().getDimensionPixelSize(R.dimen.grid_item_left_right_margin);
        
        final int windowWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        columnsNum = windowWidth / itemWidth;
        itemHorizontalPadding = interval / 2;
        // ROLL cells get half the vertical padding of other tabs; for an interval of 20 that is 5
        // px against 10 px.
        itemVerticalPadding = (tabType == BrushTabType.ROLL) ? (itemHorizontalPadding / 2) : itemHorizontalPadding;
        // Stretches cells to fill the window. For a 1080 px window, base width 200, interval 20
        // and margin 30, columnsNum is 5 and each cell becomes (1080 - (4*20 + 60)) / 5 = 188 px.
        // The window must be at least one base width wide, since columnsNum is the divisor here.
        itemWidth = (windowWidth - (interval * (columnsNum - 1) + leftRightMargin * 2)) / columnsNum;
        
        // Changes shared state: the brush history limit becomes maxLine full rows, so a maxLine of
        // 3 at 5 columns gives 15.
        HistoryType.BRUSH.max = HistoryType.BRUSH.maxLine * columnsNum;
    }
    
    /**
     * Flattens the rows back into one new list in display order. The items are the same objects,
     * separators are included, and items dropped by folding are absent because they never went
     * into rows.
     */
    private ArrayList<BrushGridItem> getItemList() {
        ArrayList<BrushGridItem> itemList = new ArrayList<BrushGridItem>();
        for (ArrayList<BrushGridItem> list : this.itemList) {
            itemList.addAll(list);
        }
        
        return itemList;
    }
    
    /**
     * Other tabs get null. On the HISTORY tab this returns a new flat list without the entries
     * whose section is BRUSH_HISTORY. The adapter's own rows stay untouched; what is displayed
     * changes only if the result is fed back into makeOverallList.
     */
    public ArrayList<BrushGridItem> removeHistory() {
        if (tabType != BrushTabType.HISTORY) {
            return null;
        }
        
        ArrayList<BrushGridItem> itemList = getItemList();
        Iterator<BrushGridItem> iterator = itemList.iterator();
        while(iterator.hasNext()) {
            BrushGridItem item = iterator.next();
            if (item.sectionId == GenericSectionType.BRUSH_HISTORY.getSectionId()) {
                iterator.remove();
            }
        }
        
        return itemList;
    }
    
    /**
     * Rebuilds itemList from a flat list in which a separator item starts each section; null or
     * empty input leaves no rows. Each separator first flushes the pending partial row and then
     * goes in as a row of its own, so a section's short last row never merges with the next
     * section.
     */
    public void makeOverallList(ArrayList<BrushGridItem> propertiesSetList) {
        itemList.clear();
        if (propertiesSetList == null || propertiesSetList.isEmpty()) {
            return;
        }
        
        ArrayList<BrushGridItem> rowList = new ArrayList<BrushGridItem>();
        boolean folded = false;
        for (BrushGridItem item : propertiesSetList) {
            if (!TextUtils.isEmpty(item.seperatorName)) {
                addRowList(rowList);
                ArrayList<BrushGridItem> section = new ArrayList<BrushGridItem>();
                hasSeperator = true;
                section.add(item);
                addRowList(section);
                rowList = new ArrayList<BrushGridItem>();
                folded = false;
                continue;
            }

            // a folded section keeps only its first row; the rest is skipped until the next separator
            if (folded) {
                continue;
            }
            
            rowList.add(item);
            // When a row of a folded section fills up, the row is held back rather than added, and
            // folding starts; the next separator or the final flush adds it. With 4 columns and a
            // folded section of 10 items, one row of 4 is kept and 6 items are dropped. A folded
            // section with fewer items than columnsNum never fills a row, so all of its items
            // stay.
            if (rowList.size() == columnsNum) {
                if (isFoldedItem(item.sectionId)) {
                    folded = true;
                    continue;
                }
                
                addRowList(rowList);
                rowList = new ArrayList<BrushGridItem>();
            }
        }
        
        // Flushes the trailing partial row, or the held-back first row of a folded last section.
        addRowList(rowList);
    }
    
    /**
     * Empty rows are never stored, so every row has an element 0 for getItemViewType and the view
     * builders to read.
     */
    private void addRowList(ArrayList<BrushGridItem> list) {
        if (list.isEmpty()) {
            return;
        }
        
        itemList.add(list);
    }
    
    @Override
    public int getViewTypeCount() {
        if (hasSeperator) {
            return 2;
        } else {
            return 1;
        }
    }
    
    /**
     * A row is a separator row when its first item has a name; makeOverallList puts separator
     * items alone in a row.
     */
    @Override
    public int getItemViewType(int position) {
        ArrayList<BrushGridItem> list = itemList.get(position);
        if (TextUtils.isEmpty(list.get(0).seperatorName)) {
            return TYPE_ITEM;
        } else {
            return TYPE_SEPARATOR;
        }
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Rows never act as selectable list items; interaction goes through the listeners set on
        // the cell images instead.
        return false;
    }
    
    @Override
    public final int getCount() {
        return itemList.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return itemList.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    /**
     * Top padding is dropped for the row at position 0 and used for every later separator row; the
     * bottom padding always applies.
     */
    private void setPadding(int position, ViewGroup view) {
        int top;
        if (position == 0) {
            top = 0;
        } else {
            top = separatorPaddingTop;
        }
        view.setPadding(0, top, 0, separatorPaddingBottom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup v = (ViewGroup) convertView;
        int type = this.getItemViewType(position);
        if (type == TYPE_SEPARATOR) {
            return getSeparatorView(position, v);
        } else {
            return getBrushView(position, v);
        }
    }
    
    private ViewGroup getBrushView(int position, ViewGroup view) {
        ViewHolder holder = null;
        View fadeOutImg;
        // A recycled view without a ViewHolder tag is rebuilt from scratch.
        if (view == null || view.getTag() == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (ViewGroup) inflater.inflate(R.layout.camera_grid_row_common_layout, null);

            ViewGroup layout = (ViewGroup) view.findViewById(R.id.camera_grid_row_item_layout);
            holder = new ViewHolder();
            holder.imgIcon = new ImageView[columnsNum];
            holder.brushPropertiesItem = new BrushGridItem[columnsNum];
            // ROLL cells use a fixed height, while other tabs make cells square at the stretched
            // width.
            int height = tabType == BrushTabType.ROLL ? itemRollingHeight : itemWidth;
            for (int j = 0; j < columnsNum; j++) {
                int layoutId = (tabType == BrushTabType.ROLL) ? R.layout.camera_grid_brush_rolling_item_layout : R.layout.camera_grid_item_layout;
                final View cell = inflater.inflate(layoutId, null);
                cell.setPadding(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);

                // The cell is added before its layout params are read. It was inflated without a
                // parent, so its params come from the row layout once it is attached.
                layout.addView(cell);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cell.getLayoutParams();
                params.setMargins(itemHorizontalPadding, itemVerticalPadding, itemHorizontalPadding, itemVerticalPadding);
                params.width = itemWidth;
                params.height = height;
                cell.setLayoutParams(params);
                holder.imgIcon[j] = (ImageView) cell.findViewById(R.id.grid_item_image);
            }
            
            fadeOutImg = view.findViewById(R.id.camera_grid_row_fadeout_img);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fadeOutImg.getLayoutParams();
            // The fade-out overlay takes the cell height, so it spans one row of cells.
            params.height = height;
            fadeOutImg.setLayoutParams(params);

            ResType.BG.apply(fadeOutImg, StyleGuide.FG01_04);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            fadeOutImg = view.findViewById(R.id.camera_grid_row_fadeout_img);
            // The icons still hold the previous row's images. They go to
            // ImageCacheHelper.releaseBitmapInArray before the new row is drawn.
            ImageCacheHelper.releaseBitmapInArray(holder.imgIcon);
        }
        
        ArrayList<BrushGridItem> list = itemList.get(position);
        populateHolder(holder, list);
        
        if (list == null || list.isEmpty()) {
            fadeOutImg.setVisibility(View.GONE);
            fadeOutImg.setTag(R.id.section_position_tag, null);
        } else {
            BrushGridItem item = list.get(0);
            // The overlay shows only on a folded section's row, which after makeOverallList is
            // that section's single kept row.
            fadeOutImg.setVisibility(isFoldedItem(item.sectionId) ? View.VISIBLE : View.GONE);
            fadeOutImg.setTag(R.id.section_position_tag, item.sectionId);
        }
        
        return view;
    }
    
    private ViewGroup getSeparatorView(int position, ViewGroup view) {
        ArrayList<BrushGridItem> list = itemList.get(position);

        // The fold and popup buttons are styled once, at inflation; reused separator views keep
        // that styling.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (ViewGroup) inflater.inflate(R.layout.camera_grid_separator, null);
            ResType.BG.apply(view.findViewById(R.id.separator_popup_fold_unfold_img), Option.DEFAULT, StyleGuide.SHOP_SUB_MORE);
            ResType.IMAGE.apply(view.findViewById(R.id.separator_popup_btn), Option.DEEPCOPY, StyleGuide.SHOP_SUB_MORE);
        }
        
        BrushGridItem item = list.get(0);
        TextView title = (TextView) view.findViewById(R.id.separator_title_text);
        // With no name, the title is cleared, but a reused view keeps its earlier tags, button
        // state and new-mark state.
        if (item == null || TextUtils.isEmpty(item.seperatorName)) {
            title.setText("");
        } else {
            title.setText(item.seperatorName);
            view.setTag(R.id.separator_name_tag, item.seperatorName);
            view.setTag(item.sectionId);
            boolean folded = isFoldedItem(item.sectionId);
            // The popup button is offered only on the HISTORY tab, and only while the section is
            // unfolded.
            boolean showPopupButton = tabType == BrushTabType.HISTORY && !folded;
            SectionPopupHelper.setPopupButton(item.sectionId, item.seperatorName, view, folded, showPopupButton);
            setNewMark(view, item);
        }
        
        ResType.TEXT.apply(title, StyleGuide.FG05_01);
        setPadding(position, view);
        return view;
    }
    
    /**
     * A null map, or a section missing from it, counts as unfolded.
     */
    private boolean isFoldedItem(long sectionId) {
        if (genericSectionMap == null) {
            return false;
        }

        GenericSectionMeta meta = genericSectionMap.get(sectionId);
        return meta != null && meta.folded;
    }

    private void setNewMark(ViewGroup view, BrushGridItem item) {
        View newMark = view.findViewById(R.id.new_mark);
        // When the mark is shown, the item is also passed to addDisableNewMark, which is inherited
        // from NewMarkAdapter.
        if (newMarkHelper.isNewMarkVisible(
                item.sectionId, NewMarkType.BRUSH)) {
            newMark.setVisibility(View.VISIBLE);

            addDisableNewMark(item);
        } else {
            newMark.setVisibility(View.GONE);
        }
    }

    private void populateHolder(ViewHolder holder, ArrayList<BrushGridItem> list) {
        // Walks every cell of the row, not just the filled ones, so cells past the end of a short
        // row are blanked. The background is reset to transparent first, so a roll_shadow set when
        // this view showed another row does not linger.
        for (int i = 0; i < holder.imgIcon.length; i++) {
            holder.imgIcon[i].setBackgroundColor(Color.TRANSPARENT);
            if (i < list.size()) {
                imageViewSet.add(holder.imgIcon[i]);
                holder.brushPropertiesItem[i] = list.get(i);
                BrushEffectType effectType = holder.brushPropertiesItem[i].type;
                // History entries of a rolling effect show their history image instead of the
                // normal one.
                boolean historyRoll = tabType == BrushTabType.HISTORY && effectType.isRollingEffectType();
                holder.imgIcon[i].setImageResource(historyRoll ? holder.brushPropertiesItem[i].historyResourceId : holder.brushPropertiesItem[i].resourceId);
                // Only these four history images get the roll_shadow background.
                if (historyRoll &&
                        (holder.brushPropertiesItem[i].historyResourceId == R.drawable.roll_02_01_h ||
                        holder.brushPropertiesItem[i].historyResourceId == R.drawable.roll_02_02_h ||
                        holder.brushPropertiesItem[i].historyResourceId == R.drawable.roll_06_02_h ||
                        holder.brushPropertiesItem[i].historyResourceId == R.drawable.roll_06_05_h)) {
                    holder.imgIcon[i].setBackgroundResource(R.drawable.roll_shadow);
                }
                
                // Each filled icon gets a fresh SafeBitmap tag on every bind.
                holder.imgIcon[i].setTag(R.id.safe_bitmap_tag, new SafeBitmap());
                // Because views are reused, each bind sets the long-click state explicitly: on for
                // the HISTORY tab, off for other tabs and for empty cells.
                if (tabType == BrushTabType.HISTORY) {
                    holder.imgIcon[i].setLongClickable(true);
                    holder.imgIcon[i].setOnLongClickListener(longClickListener);
                } else {
                    holder.imgIcon[i].setLongClickable(false);
                    holder.imgIcon[i].setOnLongClickListener(null);
                }
            } else {
                holder.imgIcon[i].setImageBitmap(null);
                holder.imgIcon[i].setLongClickable(false);
                holder.imgIcon[i].setOnLongClickListener(null);
            }
        }
    }

}
