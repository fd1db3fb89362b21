/*
 * Feeds a drag-sortable list of shop sections, either stamps or frames, with each row showing a
 * thumbnail, a name and validity text. The view model supplies the item list and a VIEW or EDIT
 * mode: in view mode rows offer download or cancel with a spinning loader, and in edit mode they
 * offer delete and move to top. Clicks are handed to the owning activity. Reordering, by dragging
 * through drop or by the move-to-top button, edits the view model's list in place, renumbers
 * sectionIndex, redraws and asks the owner to save the order.
 */
package com.welsatra.camera.open.edit.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionOrderActivity;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.model.ResourceTypeString;
import com.welsatra.camera.open.edit.bottom.EditUIConst;
import com.welsatra.camera.open.edit.widget.DragSortListView;
import com.welsatra.camera.open.resource.helper.ColorUtils;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.frame.FrameCombinedType;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.camera.open.shop.ShopSectionOrderModel;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShopSectionOrderAdapter extends BaseAdapter implements DragSortListView.DropListener {
    /**
     * Provides the inflater, the click handlers, per-row image sizing and saveOrder.
     */
    private final AbstractShopSectionOrderActivity owner;
    private ShopSectionOrderModel viewModel;
    private final ResourceType resourceType;
    ResourceTypeString string;

    public ShopSectionOrderAdapter(AbstractShopSectionOrderActivity owner, ResourceType resourceType,
            ShopSectionOrderModel viewModel) {
        this.owner = owner;
        this.resourceType = resourceType;
        this.viewModel = viewModel;
        this.string = resourceType.string;
    }

    /**
     * Returns a copy, so changes the caller makes to it do not reorder the list shown here.
     */
    public List<? extends AbstractSectionDetail> getItemList() {
        return new ArrayList<>(viewModel.getItemList());
    }

    @Override
    public int getCount() {
        return viewModel.getItemList().size();
    }

    /**
     * Returns the position itself, not the section; sections are read from the view model by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.getItemView(position, (ViewGroup) convertView);
    }

    private View getItemView(int position, ViewGroup convertView) {
        ViewHolder viewHolder = bindItemView(convertView);
        updateItemView(position, viewHolder);
        return viewHolder.rootView;
    }

    /**
     * New rows are inflated without a parent and filled by ButterKnife through the generated
     * binder; the holder is stored as the tag so recycled rows skip both steps.
     */
    private ViewHolder bindItemView(ViewGroup convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup newConvertView =
                    (ViewGroup) layoutInflater.inflate(R.layout.camera_section_order_item_layout, null);

            viewHolder = new ViewHolder(newConvertView);
            ButterKnife.bind(viewHolder, newConvertView);
            newConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        return viewHolder;
    }

    /**
     * One animator per holder: the guard keeps repeated binds of a downloading row from stacking
     * animations. It turns the loader a full circle every 350 ms, linearly and without end.
     */
    private void startAnimation(final ViewHolder viewHolder) {
        if (viewHolder.animator != null) {
            return;
        }

        ObjectAnimator animator =
                ObjectAnimator.ofFloat(viewHolder.downloadLoadingIcon, "rotation", 0F, 360F);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(350L);
        animator.start();

        viewHolder.animator = animator;
    }

    /**
     * Clearing the field lets a later startAnimation create a new animator.
     */
    private void cancelAnimation(final ViewHolder viewHolder) {
        if (viewHolder.animator == null) {
            return;
        }
        viewHolder.animator.cancel();
        viewHolder.animator = null;
    }

    private void updateItemView(final int position, final ViewHolder viewHolder) {
        AbstractSectionDetail section = viewModel.getItemList().get(position);

        // Rows are recycled, so every state they show is reset here; the background is cleared
        // because only stamps with a background color set one again.
        viewHolder.sectionImg.setBackgroundDrawable(null);
        switch (viewModel.getMode()) {
            // Hide the edit controls and the download area, then show the area again according to
            // the download state.
            case VIEW:
                viewHolder.trashIcon.setVisibility(View.GONE);
                viewHolder.gotoTop.setVisibility(View.GONE);
                viewHolder.downloadLayout.setVisibility(View.GONE);

                if (isNotDownloaded(section)) {
                    viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                    // The listener captures this position and section, and it is replaced on every
                    // bind so a recycled row never acts on its previous item.
                    viewHolder.downloadLayout.setOnClickListener((view) -> {
                        owner.onClickDownloadBtn(position, section);
                    });
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.downloadLoadingIcon.setVisibility(View.GONE);
                    viewHolder.downloadCancelIcon.setVisibility(View.GONE);
                    cancelAnimation(viewHolder);
                } else if (isDownloading(section)) {
                    viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                    viewHolder.downloadLayout.setOnClickListener((view) -> {
                        owner.onClickDownloadCancelBtn(position, section);
                    });
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.downloadLoadingIcon.setVisibility(View.VISIBLE);
                    viewHolder.downloadCancelIcon.setVisibility(View.VISIBLE);
                    startAnimation(viewHolder);
                } else {
                    cancelAnimation(viewHolder);
                }
                break;

            case EDIT:
                // INVISIBLE rather than GONE keeps the row's spacing the same whether or not the
                // trash icon shows.
                viewHolder.trashIcon.setVisibility(
                        section.getSectionMeta().isDownloaded() ? View.VISIBLE : View.INVISIBLE);
                viewHolder.trashIcon.setOnClickListener((view) -> {
                    owner.onClickDeleteBtn(position, section);
                });
                viewHolder.downloadLayout.setVisibility(View.GONE);
                viewHolder.gotoTop.setVisibility(View.VISIBLE);
                viewHolder.gotoTop.setOnClickListener((view) -> {
                    // Moving to top is a drop to index 0, which also renumbers the list and saves
                    // the order.
                    drop(position, 0);
                });

                // Sections that are not yet downloaded, or still downloading, get no move-to-top
                // button.
                if (isNotDownloaded(section) || isDownloading(section)) {
                    viewHolder.gotoTop.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        owner.updateImageView(viewHolder.layout, viewHolder.sectionImg, section);

        String imageUrl;
        if (resourceType == ResourceType.STAMP) {
            imageUrl = section.getRepresentativeAdaptiveThumbnailUrl();

            // Stamp thumbnails sit on a rounded tile of their section color lightened by 0.7; the
            // string must be in a form Color.parseColor accepts.
            if (section.backgroundColor != null) {
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(EditUIConst.BG_RADIUS);
                gd.setColor(ColorUtils.lighter(Color.parseColor(section.backgroundColor), 0.7f));
                viewHolder.sectionImg.setBackgroundDrawable(gd);
            }

            viewHolder.animatedIcon.setVisibility(
                    section.isAnimatedStamp() ? View.VISIBLE : View.GONE);
        } else {
            imageUrl = ((FrameSectionDetail) section)
                    .getRepresentativeThumbnailUrl(FrameCombinedType.HORIZONTAL_BIG);
        }

        // Glide loads the thumbnail from the URL into the image view.
        Glide.with(viewHolder.rootView.getContext()).load(imageUrl).into(viewHolder.sectionImg);

        viewHolder.mainText.setText(section.name);

        // Expired sections show a fixed label; the others get a validity string built from the
        // section.
        if (section.getSectionMeta().isExpired()) {
            viewHolder.vaildText.setText(R.string.valid_for_expired);
        } else {
            String validateString = DateHelper.getValidateString(owner, section);
            viewHolder.vaildText.setText(validateString);
        }
    }

    private boolean isDownloading(AbstractSectionDetail section) {
        return section.getSectionMeta().getDownloadStatus() == DownloadStatus.DOWNLOADING;
    }

    /**
     * Both never-downloaded statuses count as not downloaded.
     */
    private boolean isNotDownloaded(AbstractSectionDetail section) {
        return (section.getSectionMeta().getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED)
                || section.getSectionMeta().getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED_EVER;
    }

    /**
     * Views filled by the generated binder, plus the row's running animator and its root view.
     */
    class ViewHolder {

        @Bind(R.id.section_order_item)
        public View layout;

        @Bind(R.id.section_order_trash_icon)
        public ImageView trashIcon;

        @Bind(R.id.section_order_img)
        public ImageView sectionImg;

        @Bind(R.id.section_order_main_text)
        public TextView mainText;

        @Bind(R.id.section_order_vaild_text)
        public TextView vaildText;

        @Bind(R.id.section_order_gototop)
        public ImageView gotoTop;

        @Bind(R.id.section_order_download_layout)
        public ViewGroup downloadLayout;

        @Bind(R.id.section_order_download_icon)
        public View downloadIcon;

        @Bind(R.id.section_order_download_cancel)
        public View downloadCancelIcon;

        @Bind(R.id.section_order_download_loading)
        public View downloadLoadingIcon;

        @Bind(R.id.stamp_item_animated)
        public View animatedIcon;

        public ObjectAnimator animator;

        public ViewGroup rootView;

        public ViewHolder(ViewGroup rootView) {
            this.rootView = rootView;
        }
    }

    /**
     * Moves the item at from to index to, then renumbers sectionIndex from the top in descending
     * order. Example: with four items, drop(3, 0) puts the moved item first with index 3 and gives
     * the last item 0, so a higher sectionIndex means nearer the top. Equal positions return
     * before anything is saved.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }

        List<AbstractSectionDetail> list = viewModel.getItemList();
        // remove shifts the later items left before add inserts, so to is an index into the
        // shortened list.
        list.add(to, list.remove(from));

        int updateIndex = list.size() - 1;
        for (int i = 0; i < list.size(); i++) {
            AbstractSectionDetail section = list.get(i);
            section.getSectionMeta().sectionIndex = updateIndex--;
        }

        notifyDataSetChanged();

        owner.saveOrder();
    }
}
