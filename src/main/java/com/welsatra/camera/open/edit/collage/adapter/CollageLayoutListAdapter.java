/*
 * Supplies the horizontal collage layout list with three kinds of rows: an animated thumbnail at
 * position 0, foldable set headers, and ordinary layout thumbnails, all read from the container's
 * visible items. getView picks a builder through getItemViewType. Each builder inflates on first
 * use and keeps a ViewHolder in the view tag, then reapplies what can change: thumbnail size from
 * the current ratio type, the indicator for the model's indicated id, and for set and item rows
 * also padding and the fold animation. The ratio, the one-shot animation flag and the saved
 * animation properties are adapter state shared across calls and changed by callers through
 * setters.
 */
package com.welsatra.camera.open.edit.collage.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.HorizontalListViewHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.horizontallist.FoldingAnimationCtrl;
import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutModel;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutRatioType;
import com.welsatra.camera.open.edit.collage.model.CollageLayoutSet;
import com.welsatra.camera.open.edit.collage.model.CollageListItem;
import com.welsatra.camera.open.edit.collage.model.CollageListItemContainer;
import com.welsatra.camera.open.edit.collage.model.CollageModel;
import com.welsatra.camera.open.edit.collage.model.CollageStampAnimationProperties;
import com.welsatra.camera.open.edit.collage.model.ThumbResourceInfo;
import com.welsatra.camera.open.edit.collage.widget.CollageLayoutView;
import com.welsatra.camera.open.edit.collage.widget.CollageStampAnimationLayout;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class CollageLayoutListAdapter extends BaseAdapter {

    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    /**
     * View type values must stay in the range 0 to getViewTypeCount() - 1, because the list
     * recycles convert views by this number.
     */
    private static final int LAYOUT_ITEM = 0;
    private static final int LAYOUT_SET = 1;
    private static final int LAYOUT_ANIM_ITEM = 2;

    /**
     * Starts true, is cleared after the first freshly inflated animation row is built with
     * animation, and is rearmed only through setAnimationEnabled.
     */
    private boolean isFreeTypeThumbAnimationEnabled = true;
    /**
     * Null until an animation row has been built with animation; later fresh and recycled
     * animation rows pass it back so their thumbnails reuse the same properties.
     */
    private CollageStampAnimationProperties animProperties;
    CollageCtrlImpl controller;
    CollageListItemContainer listContainer;
    /**
     * Read by updateLayoutRatio on every item and animation row build, so a new value from
     * setCollageLayoutRatio reaches rows as they are next drawn.
     */
    private CollageLayoutRatioType layoutRatio;

    /**
     * Base spacing: item rows always get itemGap, while a set header that follows an unfolded set
     * header gets twice this.
     */
    private int itemGap;
    private FoldingAnimationCtrl animController;

    public CollageLayoutListAdapter(CollageListItemContainer listContainer, int itemGap, CollageLayoutRatioType layoutRatio,
            CollageCtrlImpl controller, FoldingAnimationCtrl animController) {
        this.listContainer = listContainer;
        this.itemGap = itemGap;
        this.layoutRatio = layoutRatio;
        this.controller = controller;
        this.animController = animController;
    }

    /**
     * Only visible entries count, so items the container hides inside a folded set produce no
     * rows.
     */
    public int getCount() {
        return listContainer.getVisibleLength();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Position 0 is always the animation row, whatever item sits there; other positions are a set
     * header or a plain item depending on isLayoutSet.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position == 0) {
            return LAYOUT_ANIM_ITEM;
        }
        return listContainer.getVisible(position).isLayoutSet() ? LAYOUT_SET : LAYOUT_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == LAYOUT_SET) {
            return getSetView(position, convertView, parent);
        } else if (viewType == LAYOUT_ANIM_ITEM) {
            return getAnimationView(position, convertView, parent);
        } else {
            return getItemView(position, convertView, parent);
        }
    }

    /**
     * Builds a set header row, and the item at this position must be a CollageLayoutSet or the
     * cast below fails. The label shows the set's frame size and the arrow's selected state
     * mirrors isFolded, so the arrow follows the fold state on every rebind.
     */
    public View getSetView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view whose tag is missing is inflated again, which guarantees the holder read in the
        // else branch exists.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.camera_image_collage_bottom_layout_listview_set, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.index = position;

        final View categoryView = convertView.findViewById(R.id.collage_category);
        ResType.IMAGE.apply(categoryView, Option.DEFAULT, StyleGuide.BG01_02, StyleGuide.LINE01_01);

        CollageListItem item = listContainer.getVisible(position);

        TextView textView = (TextView) convertView.findViewById(R.id.folding_text);
        textView.setText(String.valueOf(item.getFrameSize()));

        CollageLayoutSet set = (CollageLayoutSet) item;
        ImageView arrewView = (ImageView) convertView.findViewById(R.id.folding_arrow);
        ResType.IMAGE.apply(StyleGuide.FG02_10, arrewView);
        arrewView.setSelected(set.isFolded());

        // Padding is adjusted before the fold animation runs on the same view.
        adjustPadding(position, convertView);

        animController.runFoldAnimation(convertView, position);

        return convertView;
    }

    /**
     * Changes padding only when the previous visible row is also a set header; with itemGap 10 the
     * gap is 20 after an unfolded header and 0 after a folded one. Position 0 and headers after a
     * plain item are left as they are.
     */
    private void adjustPadding(int position, View convertView) {
        if (position == 0) {
            return;
        }
        CollageListItem item = listContainer.getVisible(position - 1);
        if (!item.isLayoutSet()) {
            return;
        }
        CollageLayoutSet set = (CollageLayoutSet) item;
        HorizontalListViewHelper.adjustPaddingBetweenItems(this, position, convertView, set.isFolded() ? 0 : itemGap * 2);
    }

    /**
     * Builds a plain layout thumbnail row; the item must be a CollageLayoutModel. A new holder
     * binds the collage view to the controller once, and the size, model, indicator, padding and
     * fold animation are applied on every call.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.camera_image_collage_bottom_layout_listview_item, null);
            holder = new ViewHolder();

            holder.itemLayout = convertView.findViewById(R.id.item_layout);

            holder.collageLayoutView = (CollageLayoutView) convertView.findViewById(R.id.thumb_image);
            holder.collageLayoutView.init(controller, true);
            holder.indicatorView = convertView.findViewById(R.id.indicator);
            ResType.IMAGE.apply(holder.indicatorView, StyleGuide.SIMPLE_SELECTED_FG);

            convertView.setTag(holder);

            updateLayoutRatio(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollageListItem item = listContainer.getVisible(position);

        // Runs for recycled views as well, so a ratio changed since the view was inflated still
        // resizes it.
        updateLayoutRatio(holder, convertView);

        CollageLayoutModel layout = (CollageLayoutModel) item;
        holder.collageLayoutView.setCollageLayoutModel(layout, false);

        // インジケーター表示をセット
        holder.indicatorView.setVisibility(isIndicatorVisible(layout) ? View.VISIBLE : View.INVISIBLE);

        holder.index = position;

        HorizontalListViewHelper.adjustPaddingBetweenItems(this, position, convertView, itemGap);

        animController.runFoldAnimation(convertView, position);

        return convertView;
    }

    /**
     * Rearms the one-shot thumbnail animation for the next animation row that is freshly inflated;
     * recycled rows are unaffected.
     */
    public void setAnimationEnabled(boolean isEnabled) {
        isFreeTypeThumbAnimationEnabled = isEnabled;
    }

    /**
     * Builds the position 0 row along three paths: a fresh view while the flag is set adds the
     * model with animation, saves its properties and clears the flag; a fresh view without the
     * flag adds the model with the saved properties; a recycled view updates with the saved
     * properties. No padding or fold animation is applied to this row.
     */
    public View getAnimationView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        final CollageListItem item = listContainer.getVisible(position);

        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.camera_image_collage_bottom_layout_listview_anim_item, null);
            holder = new ViewHolder();
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.animaionLayout = (CollageStampAnimationLayout) convertView.findViewById(R.id.thumb_image);
            holder.indicatorView = convertView.findViewById(R.id.indicator);
            ResType.IMAGE.apply(holder.indicatorView, StyleGuide.SIMPLE_SELECTED_FG);

            convertView.setTag(holder);

            updateLayoutRatio(holder, convertView);

            // FreeType以外(Gridやダブルテイスト)の場合は、アニメーションなしで写真を追加
            if (isFreeTypeThumbAnimationEnabled) {
                holder.animaionLayout.addItemWithAnimation(controller.getCollageModel());
                animProperties = holder.animaionLayout.getAnimationProperties();

                // FreeTypeの選択後の一回目のみFreeTypeサムネのアニメーションがつく
                isFreeTypeThumbAnimationEnabled = false;
            } else {
                holder.animaionLayout.addItem(controller.getCollageModel(), animProperties);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();

            updateLayoutRatio(holder, convertView);

            holder.animaionLayout.updateItem(controller.getCollageModel(), animProperties);
        }

        // インジケーター表示
        CollageLayoutModel layoutModel = (CollageLayoutModel) item;
        holder.indicatorView.setVisibility(isIndicatorVisible(layoutModel) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * サムネイル下のインジケータを表示するかどうかを表します.
     * 
     * @param layout
     * @return インジケータを表示する場合は{@code true}
     */
    private boolean isIndicatorVisible(CollageLayoutModel layout) {

        // A blank indicated id hides the indicator on every row; otherwise only the row whose
        // layout id equals it shows the indicator.
        CollageModel collageModel = controller.getCollageModel();
        if (StringUtils.isBlank(collageModel.bottomLayoutListIndicatedId)) {
            // 表示ID設定なし
            return false;
        }

        return layout.id.equals(collageModel.bottomLayoutListIndicatedId);
    }

    public void setCollageLayoutRatio(CollageLayoutRatioType ratio) {
        this.layoutRatio = ratio;
    }

    public CollageLayoutRatioType getCollageLayoutRatio() {
        return layoutRatio;
    }

    /**
     * Sizes a row from the ratio's thumbnail info: the root gets new FrameLayout params with width
     * thumbBgWidth and full height, and itemLayout's width is changed in place. holder.itemLayout
     * must be set, which holds for item and animation rows only. The null checks apply the
     * thumbnail size to whichever of the two thumbnail views the row has.
     */
    private void updateLayoutRatio(ViewHolder holder, View convertView) {
        final ThumbResourceInfo info = layoutRatio.getLayoutThumbInfo();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(info.thumbBgWidth,
                FrameLayout.LayoutParams.MATCH_PARENT);
        convertView.setLayoutParams(params);
        holder.itemLayout.getLayoutParams().width = info.thumbBgWidth;

        if (holder.collageLayoutView != null) {
            final CollageLayoutView collageLayoutView = holder.collageLayoutView;
            ViewGroup.LayoutParams p = collageLayoutView.getLayoutParams();
            p.height = info.thumbImageHeight;
            p.width = info.thumbImageWidth;
            collageLayoutView.setLayoutParams(p);

            // Posting defers the layout request until after the new size is applied; for a 100 by
            // 80 thumbnail the area passed is Rect(0, 0, 100, 80).
            collageLayoutView.post(new Runnable() {
                @Override
                public void run() {
                    final Rect area = new Rect(0, 0, info.thumbImageWidth, info.thumbImageHeight);
                    collageLayoutView.requestCollageLayout(area);
                }
            });
        }

        // Only the params object is changed here, and it is not passed back through
        // setLayoutParams.
        if (holder.animaionLayout != null) {
            FrameLayout animaionLayout = holder.animaionLayout;
            ViewGroup.LayoutParams p = animaionLayout.getLayoutParams();
            p.height = info.thumbImageHeight;
            p.width = info.thumbImageWidth;
        }

    }

    /**
     * Which fields are filled depends on the row type: set rows use only index, item rows fill
     * collageLayoutView, animation rows fill animaionLayout, and updateLayoutRatio relies on the
     * unused one being null.
     */
    public class ViewHolder {
        public View itemLayout;
        public int index;

        public CollageLayoutView collageLayoutView;
        public View indicatorView;

        public CollageStampAnimationLayout animaionLayout;

    }
}
