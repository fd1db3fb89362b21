/*
 * Shows a looping preview of one video above a horizontal row of share targets supplied by
 * ShareAdapter. Two factory methods choose the mode. Built from a MediaItem, it is a plain share
 * screen with a back button. Built from a UriHolder, it is a confirm screen whose right title
 * button finishes the activity with RESULT_OK. Creating the view registers the fragment with the
 * ShareAppLoader singleton, which starts the app-list load if none has begun and calls update when
 * a load ends, so the adapter is rebuilt; onDestroyView unregisters it. Playback starts on each
 * resume and is fully stopped on each pause.
 */
package com.welsatra.camera.open.share.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.EditActivity;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.fragment.PhotoPagerFragment;
import com.welsatra.camera.open.gallery.fragment.VideoEndFragment;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.share.activity.ShareAdapter;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.model.ShareItem;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Observable;
import java.util.Observer;

public class VideoShareFragment extends LoggingV4Fragment implements ShareAdapter.VideoShareCallback, BackPressable, Observer {

    public static final String TAG = "VideoShare";
    private static final String KEY_URI = "key.VideoShareFragment.uri";
    private static final String KEY_VIDEO_CONFIRM = "key.VideoShareFragment.confirm";
    private String KEY_VIDEO_SHARE_GIF_SAVE;

    private ShareAdapter shareAdapter;
    private UriHolder uri;
    private boolean isVideoConfirm;

    public static VideoShareFragment newInstance(MediaItem item) {

        Bundle args = new Bundle();
        // Holds both the media item's own URI and a file URI built from its path. No confirm flag
        // is stored, so onCreateView falls back to false and uses the VIDEO adapter type.
        args.putParcelable(KEY_URI, new UriHolder(item.getUri(), Uri.fromFile(new File(item.mFilePath))));
        
        VideoShareFragment fragment = new VideoShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoShareFragment newInstance(UriHolder uri) {

        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        // The confirm flag switches onCreateView to the VIDEO_CONFIRM adapter type and to the
        // right-hand finish button instead of the back button.
        args.putBoolean(KEY_VIDEO_CONFIRM, true);

        VideoShareFragment fragment = new VideoShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        if (args == null) {
            // Arguments are required because both the URI and the mode come only from them, so a
            // fragment made without a factory method fails here.
            throw new InvalidParameterException("no arguments");
        }

        // Registered before the adapter exists; the loader calls update only after a background
        // load ends, and onDestroyView undoes the registration.
        ShareAppLoader.instance().addObserver(this);

        isVideoConfirm = args.getBoolean(KEY_VIDEO_CONFIRM, false);
        this.uri = args.getParcelable(KEY_URI);
        View result = inflater.inflate(R.layout.video_share_fragment, container, false);

        videoView = (VideoView) result.findViewById(R.id.video_view);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true also marks the error as handled, so VideoView shows no error
                // dialog of its own.
                return true;//don't show onCompletionListener
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        shareAdapter = ShareAdapter.newVideoInstance(getActivity(), this);
        // Restores the GIF-saved flag of a recreated instance before init, so the adapter starts
        // out showing the GIF as already saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_VIDEO_SHARE_GIF_SAVE, false)) {
            shareAdapter.setGIFSaved(true);
        }
        shareAdapter.init(isVideoConfirm ? ShareAdapter.Type.VIDEO_CONFIRM : ShareAdapter.Type.VIDEO );

        RecyclerView recyclerView = (RecyclerView) result.findViewById(R.id.share_app_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(shareAdapter);

        View shareTitleLeft = result.findViewById(R.id.share_title_left);
        Button shareTitleRight = (Button) result.findViewById(R.id.share_title_right);

        if (isVideoConfirm) {
            shareTitleLeft.setVisibility(View.GONE);
            ResType.TEXT.apply(StyleGuide.P1_01, shareTitleRight);
            shareTitleRight.setVisibility(View.VISIBLE);
            shareTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm mode ends the hosting activity with RESULT_OK instead of going back.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        } else {
            shareTitleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NStatHelper.sendEvent("vsh_mnu", "backbutton");
                    getActivity().onBackPressed();
                }
            });

            ResType.IMAGE.apply(shareTitleLeft, StyleGuide.SIMPLE_FG);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShareAppLoader.instance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The URI is set again on every resume because stop, run from onPause, clears it; looping
        // is switched on once the player is prepared.
        videoView.setVideoURI(uri.uri);
        videoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                }

        );
        videoView.start();

    }

    private void stop() {
        videoView.stopPlayback();
        // Clearing the URI drops the source, so the next onResume starts playback from scratch.
        videoView.setVideoURI(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    @Override
    public boolean onBackPressed() {

        // Expects a PhotoPagerFragment tagged PHOTO_END in the activity. If its current page is a
        // VideoEndFragment, that page's video view is shown again, and the pager's buttons are
        // re-enabled.
        PhotoPagerFragment photoPagerFragment = (PhotoPagerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PHOTO_END");
        Fragment fragment = (Fragment) photoPagerFragment.getCurrentFragment();

        if (fragment instanceof VideoEndFragment) {
            ((VideoEndFragment) fragment).showVideoView();
        }

        photoPagerFragment.enableButtons();
        return false;
    }

    @Override
    public boolean isReadyForShare() {
        return true;
    }

    @Override
    public void onShareItemClicked(ShareItem shareType) {
        // Only the GIF item is handled here. After EditActivity saves the GIF, the save event is
        // sent only the first time, because the flag is read before it is set. The adapter then
        // drops its pending state and redraws.
        if (shareType == ShareItem.GIF) {
            EditActivity edit = (EditActivity) getActivity();
            edit.saveGIF(i -> {
                if (!shareAdapter.isGIFSaved()) {
                    NStatHelper.sendEvent("cmr_mnu", "save_gif");
                }
                shareAdapter.setGIFSaved(true);
                shareAdapter.clearPending();
                shareAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreateView can restore the GIF-saved state after recreation.
        outState.putBoolean(KEY_VIDEO_SHARE_GIF_SAVE, shareAdapter.isGIFSaved());
    }


    @Override
    public UriHolder getUri() {
        return uri;
    }

    @Override
    public UriHolder getUri(VideoSaveFragment.Model.SaveType saveType) {
        return uri;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by ShareAppLoader after each load of the app map, so the share list is rebuilt
        // from fresh data.
        shareAdapter.init();
    }
}
