/*
 * Lists every app that can receive one shared image or video. ShareMoreController lays the apps
 * out inside this fragment's view. The share type travels in the arguments set by newInstance, and
 * the uri is handed over with setUriHolder before the fragment is shown. The uri is kept across
 * recreation through the saved state, because it is not part of the arguments.
 */
package com.welsatra.camera.open.share.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.share.NstateKeys;
import com.welsatra.camera.open.share.controller.ShareMoreController;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.camera.open.share.util.ShareUtils;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.ArrayList;

/**
 * Every app that can take the shared image or video, laid out in rows by ShareMoreController.
 */
public class ShareMoreFragment extends LoggingV4Fragment implements BackPressable {
    private static final String KEY_SHARE_TYPE = "key.ShareMoreFragment.shareType";
    private static final String KEY_URI = "key.ShareMoreFragment.uri";

    /**
     * Not in the arguments; comes from setUriHolder, or from saved state after recreation.
     */
    private UriHolder uriHolder;
    /**
     * IMAGE until onCreateView reads the type from the arguments.
     */
    private ShareType shareType = ShareType.IMAGE;

    public static ShareMoreFragment newInstance(ShareType shareType) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SHARE_TYPE, shareType);
        ShareMoreFragment fragment = new ShareMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setUriHolder(UriHolder uriHolder) {
        this.uriHolder = uriHolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A holder set through setUriHolder wins over the saved one. Saved state is read only when
        // the fragment was recreated without it.
        if (savedInstanceState != null && uriHolder == null) {
            uriHolder = savedInstanceState.getParcelable(KEY_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments created by newInstance; other construction leaves no type to read.
        shareType = (ShareType) getArguments().getSerializable(KEY_SHARE_TYPE);
        View result = inflater.inflate(R.layout.share_more_fragment, container, false);
        ArrayList<UriHolder> uris = new ArrayList<UriHolder>();
        // The controller takes a list but this screen always passes exactly one item, which is
        // null if no uri was ever set.
        uris.add(uriHolder);
        // The controller is not kept; its constructor binds itself to the inflated view.
        new ShareMoreController(getActivity(), result, uris, shareType);
        result.findViewById(R.id.share_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_URI, uriHolder);
    }

    /**
     * Closes itself; callers do not pop it.
     */
    @Override
    public boolean onBackPressed() {
        // The event group name is the share type's area prefix followed by "saa".
        NStatHelper.sendEvent(ShareUtils.getAreaCodePrefix(shareType) + "saa", NstateKeys.BACKBUTTON);
        getFragmentManager().popBackStack();
        return true;
    }
}
