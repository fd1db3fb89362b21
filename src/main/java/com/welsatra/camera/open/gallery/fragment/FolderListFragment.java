/*
 * Shows the gallery's folder list, taken from GalleryModel's shared instance, and passes a chosen
 * folder to the hosting LineGalleryActivity. onCreateView inflates the layout, reads the gallery
 * type and image-only flag from the arguments, binds the widgets, builds an empty adapter and then
 * loads the folders. refresh repeats that load, and clicks index into mediaSetList, the list most
 * recently loaded. The fragment must be hosted by LineGalleryActivity, because both the close
 * button and item clicks cast getActivity() to it.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.RainbowProgress;
import com.welsatra.camera.open.gallery.adapter.FolderListAdapter;
import com.welsatra.camera.open.gallery.attribute.Refreshable;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.SimpleMediaSet;
import com.welsatra.camera.open.gallery.model.GalleryModel;
import com.welsatra.camera.open.gallery.model.GalleryPosition;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.nstat.NstatFactory;

public class FolderListFragment extends LoggingV4Fragment implements AdapterView.OnItemClickListener, Refreshable {

    private FolderListAdapter adapter;
    private ListView listview;
    private RainbowProgress progressBar;
    private FrameLayout emptyListLayout;

    private View view;

    /**
     * Null until the first load; onItemClick looks up folders here by list position.
     */
    private List<SimpleMediaSet> mediaSetList = null;

    private GalleryType galleryType = GalleryType.ALBUM;
    private boolean isImageOnly = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gallery_screen_line_gallery, container, false);

        // Arguments must be read before initListView, because the adapter is built with
        // galleryType and isImageOnly.
        initArgs(getArguments());
        initUI();
        initListView();
        loadAllPhotosInfo();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initArgs(Bundle bundle) {
        // getArguments() must be non-null here; a missing key leaves galleryType null and
        // isImageOnly false.
        galleryType = (GalleryType) bundle.getSerializable("gallaryType");
        isImageOnly = bundle.getBoolean("gallery.const.isImageOnly");
    }

    protected void initUI() {
        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        ResType.IMAGE.apply(closeButton, StyleGuide.FG02_01);
        // Closing cancels through the host activity, passing a new GalleryPosition.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LineGalleryActivity)getActivity()).cancel(new GalleryPosition());
            }
        });

        emptyListLayout = (FrameLayout) view.findViewById(R.id.empty_view);
        ImageView imageView = (ImageView) emptyListLayout.findViewById(R.id.empty_image);
        ResType.IMAGE.apply(StyleGuide.FG02_10, Option.DEFAULT, imageView);

        progressBar = (RainbowProgress) view.findViewById(R.id.image_loading_progress);
    }

    private void initListView() {
        listview = (ListView) view.findViewById(R.id.listView);
        listview.setOnItemClickListener(this);

        // Starts with an empty list; only loadAllPhotosInfo supplies real items through setItems.
        adapter = new FolderListAdapter(getActivity(), new ArrayList<SimpleMediaSet>(), galleryType, isImageOnly);
        listview.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is used directly as an index into mediaSetList, so it relies on the adapter
        // showing that same list.
        SimpleMediaSet mediaSet = mediaSetList.get(position);

        // A folder whose getNumItems for the current filter is 0 does nothing on click.
        if (mediaSet.getNumItems(isImageOnly) > 0) {
            // Logs the selection with the folder's doc id, then opens that folder's photo list by
            // id and name.
            NstatFactory.click("agy", "albumselect", mediaSet.getDocId());

            ((LineGalleryActivity)getActivity()).openPhotoList(mediaSet.mId, mediaSet.mName);
        }
    }

    @Override
    public void refresh() {
        loadAllPhotosInfo();
    }

    /**
     * 모든 컨텐츠 목록을 읽어 온다.
     */
    private void loadAllPhotosInfo() {
        // Guards a refresh() call that arrives before onCreateView has inflated the view, when the
        // widgets are still null.
        if (view == null) return;

        mediaSetList = GalleryModel.getInstance().getFolderList(isImageOnly);
        // An empty list, or a list whose first entry has a count of 0, is treated as having no
        // content.
        if (mediaSetList.isEmpty() || mediaSetList.get(0).mCount == 0) {
            // The empty placeholder appears only after the model reports loading done; before
            // that, the list and progress bar are both hidden and nothing shows.
            if (GalleryModel.getInstance().isLoaded()) {
                emptyListLayout.setVisibility(View.VISIBLE);
            }
            listview.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            emptyListLayout.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // The adapter receives items only in this branch, so a load that finds no content
            // keeps whatever the adapter already held.
            adapter.setItems(mediaSetList);
        }
    }
}
