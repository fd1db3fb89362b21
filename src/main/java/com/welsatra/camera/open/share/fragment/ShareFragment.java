/*
 * Shows the share screen for a just-saved photo: a positioned preview plus a horizontal list of
 * share targets from ShareAdapter. The preview's top margin, height and uri come from the fragment
 * arguments. The bitmap is taken from the hosting activity when it implements ShareImage, and
 * Glide loads the uri otherwise. The fragment observes ShareAppLoader from onCreateView to
 * onDestroyView and re-initialises the adapter on each notification. Back closes the screen by
 * popping the back stack and re-enabling the photo pager's buttons when that pager is present.
 */
package com.welsatra.camera.open.share.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.gallery.fragment.PhotoPagerFragment;
import com.welsatra.camera.open.share.NstateKeys;
import com.welsatra.camera.open.share.activity.ShareAdapter;
import com.welsatra.camera.open.share.consts.ShareConstFields;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * Share screen for one saved photo: the photo as preview and a row of share targets, rebuilt
 * whenever ShareAppLoader reports a new app list.
 */
public class ShareFragment extends LoggingV4Fragment implements BackPressable, Observer {

    /**
     * Implemented by the activities that open this screen, to hand over the photo just saved.
     */
    public interface ShareImage {
        /**
         * May return null or a recycled bitmap; onCreateView then falls back to loading the saved
         * uri.
         */
        Bitmap getSavedPhotoImage();
    }

    private ShareAdapter shareAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required here; a fragment created without them fails on the next lines.
        Bundle args = getArguments();
        Uri savedUri = args.getParcelable(ShareConstFields.KEY_SAVED_PHOTO_PATH);
        View result = inflater.inflate(R.layout.share_fragment, container, false);

        ImageView preview = (ImageView) result.findViewById(R.id.preview_image_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
        // A missing top margin defaults to 0.
        params.topMargin = args.getInt(ShareConstFields.KEY_PREVIEW_TOP, 0);
        int previewHeight = args.getInt(ShareConstFields.KEY_PREVIEW_HEIGHT, 0);
        // A height of 0 or a missing value keeps the height from the layout.
        if (previewHeight > 0) {
            params.height = previewHeight;
        }
        preview.setLayoutParams(params);
        Bitmap saved = getActivity() instanceof ShareImage ? ((ShareImage) getActivity()).getSavedPhotoImage() : null;
        // A recycled bitmap cannot be drawn, so it is treated like a missing one.
        if (saved != null && !saved.isRecycled()) {
            preview.setImageBitmap(saved);
        } else if (savedUri != null) {
            Glide.with(this).load(savedUri).fitCenter().into(preview);
        }

        // Registered here and removed in onDestroyView, so the loader never notifies a fragment
        // whose views are gone.
        ShareAppLoader.instance().addObserver(this);
        shareAdapter = ShareAdapter.newImageInstance(getActivity(), savedUri);
        // init fills the adapter with the currently loaded apps; update calls it again when the
        // list changes.
        shareAdapter.init();
        RecyclerView recyclerView = (RecyclerView) result.findViewById(R.id.share_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(shareAdapter);

        result.findViewById(R.id.share_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent(NstateKeys.GROUP_KEY_SHR_MNU, NstateKeys.BACKBUTTON);
                getActivity().onBackPressed();
            }
        });
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShareAppLoader.instance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Re-reads the app list into the same adapter on every loader notification, regardless of
        // the data argument.
        shareAdapter.init();
    }

    /**
     * Closes this screen itself; in the gallery the pager's buttons, disabled when share was
     * pressed, are enabled again.
     */
    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        // The pager is looked up by its tag, and enableButtons runs only when that tag belongs to
        // a PhotoPagerFragment.
        Fragment pager = activity.getSupportFragmentManager().findFragmentByTag("PHOTO_END");
        if (pager instanceof PhotoPagerFragment) {
            ((PhotoPagerFragment) pager).enableButtons();
        }
        activity.getSupportFragmentManager().popBackStack();
        // Returning true marks the back press as handled after the pop.
        return true;
    }
}
