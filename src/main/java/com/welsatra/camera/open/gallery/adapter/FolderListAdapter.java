/*
 * Supplies the rows of a list of media folders, one SimpleMediaSet per row. getView inflates one
 * of two row layouts, chosen by whether the gallery type is multi-select, and caches the child
 * views in a ViewHolder tag. apply then binds the folder name, the item count once the set is
 * ready, and a Glide-loaded square thumbnail from the set's MediaItem. In multi-select mode it
 * also reads the per-folder selected count from the shared CollageGalleryModel singleton.
 * isImageOnly is passed to every getNumItems call, so the displayed count and the empty-folder
 * check use the same filter. setItems swaps the list and triggers a rebind.
 */
package com.welsatra.camera.open.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.media.SimpleMediaSet;
import com.welsatra.camera.open.gallery.model.CollageGalleryModel;
import com.welsatra.common.android.image.glide.ScaleErrorImageViewBitmap;
import com.welsatra.common.android.utils.util.GraphicUtils;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;

import java.util.List;

public class FolderListAdapter extends BaseAdapter {

    /**
     * This is the thumbnail side length, 65.33dp converted to pixels once per adapter. Glide
     * decodes every folder thumbnail to this square size.
     */
    private final int thumbSize = GraphicUtils.dipsToPixels(65.33f);

    private Context context;
    private LayoutInflater inflater;
    private List<SimpleMediaSet> mediaSetList;
    private GalleryType galleryType;
    private final boolean isImageOnly;

    public FolderListAdapter(Context context, final List<SimpleMediaSet> mediaSetList,
                             GalleryType galleryType, boolean isImageOnly) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.mediaSetList = mediaSetList;
        this.galleryType = galleryType;
        this.isImageOnly = isImageOnly;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new row is
        // inflated. galleryType is assigned only in the constructor, so every row built by this
        // adapter uses the same layout and recycled rows always match.
        ViewHolder vh = (convertView == null || convertView.getTag() == null) ? null : (ViewHolder) convertView.getTag();
        if (vh == null) {
            if(galleryType.isMultiSelect()) {
                convertView = inflater.inflate(R.layout.gallery_list_item_folder, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.gallery_list_item_folder_of_camera, parent, false);
            }
            vh = new ViewHolder();
            vh.folderImage = (ImageView) convertView.findViewById(R.id.folder_image);
            vh.arrowIcon = (ImageView) convertView.findViewById(R.id.icon_arrow);
            vh.selectImageCount = (TextView) convertView.findViewById(R.id.select_image_count);
            vh.folderName = (TextView) convertView.findViewById(R.id.folder_name);
            vh.folderImageCount = (TextView) convertView.findViewById(R.id.folder_image_count);
            convertView.setTag(vh);
            // Skin colours are applied only when a row is created, because a recycled row keeps
            // them.
            ResType.LEFT_DRAWABLE.apply(vh.selectImageCount, Option.DEFAULT, StyleGuide.BG01_01);
            ResType.BG.apply(vh.selectImageCount, Option.DEFAULT, StyleGuide.FG05_04);
            ResType.IMAGE.apply(StyleGuide.FG05_04, vh.arrowIcon);
        }
        // Binding runs on every call, for new and recycled rows alike, so all per-row state must
        // be set in apply.
        apply(vh, mediaSetList.get(position));

        return convertView;
    }

    /**
     * When not in multi-select mode, selectImageCount is never touched. It keeps whatever the
     * layout gives it.
     */
    public void apply(ViewHolder vh, SimpleMediaSet mediaSet) {
        if(galleryType.isMultiSelect()){
            // The count is looked up by folder id on each bind. After a selection change,
            // notifyDataSetChanged is enough to refresh the badges.
            final int selectedCnt = CollageGalleryModel.getInstance().getSelectedItemCountForFolder(mediaSet.mId);
            if(selectedCnt > 0) {
                vh.selectImageCount.setVisibility(View.VISIBLE);
                vh.selectImageCount.setText(String.valueOf(selectedCnt));
            } else {
                // On recycled rows this hides a badge left over from another folder. INVISIBLE
                // keeps the badge's space in the row.
                vh.selectImageCount.setVisibility(View.INVISIBLE);
            }
        }
        vh.folderName.setText(mediaSet.mName);

        // Until the set reports its count as ready, folderImageCount keeps its previous text.
        if (mediaSet.isReadyCount()) {
            vh.folderImageCount.setText(String.valueOf(mediaSet.getNumItems(isImageOnly)));
        }

        // A folder with no items under the current filter stops here, before any thumbnail request
        // is made.
        if (mediaSet.getNumItems(isImageOnly) == 0) {
            return;
        }

        MediaItem mItem = mediaSet.mItem;
        if (mItem == null) return;
        // The thumbnail is loaded from the item's content URI as a bitmap and decoded to thumbSize
        // by thumbSize. centerCrop fills the square, and icon_loadfailed_small is shown if loading
        // fails. Glide.with(context) ties the request to that context's lifecycle. Loading into a
        // view that already has a request cancels the old one, so fast scrolling does not show a
        // stale image.
        Uri uri = Uri.parse(mItem.mContentUri);
        BitmapTypeRequest<Uri> builder = Glide.with(context).load(uri).asBitmap();
        builder.override(thumbSize, thumbSize);
        builder.centerCrop();
        builder.error(R.drawable.icon_loadfailed_small);
        builder.into(ScaleErrorImageViewBitmap.errorCenter(vh.folderImage));
    }

    @Override
    public final int getCount() {
        return mediaSetList.size();
    }

    @Override
    public final Object getItem(int position) {
        return mediaSetList.get(position);
    }

    /**
     * Holds the child views found once per inflated row, so binding skips findViewById.
     */
    private class ViewHolder {
        ImageView folderImage;
        ImageView arrowIcon;
        TextView folderName;
        TextView folderImageCount;
        TextView selectImageCount;
    }

    /**
     * The list reference is stored as given. notifyDataSetChanged makes the list view call
     * getCount and getView again against it.
     */
    public void setItems(List<SimpleMediaSet> mediaSetList) {
        this.mediaSetList = mediaSetList;
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setItems.
        return position;
    }
}
