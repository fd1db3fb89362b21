/*
 * Shows a recorded video on a loop, with a row of save and share targets from ShareAdapter.
 * Playback starts after MuxerCtrl has merged the clips into the preview file. A click on any
 * target first saves the video to the gallery through Model.save, off the main thread. If the
 * muxer is still running, the save waits for its completion listener. Once saved, the stored
 * UriHolder serves every later click and is kept across recreation through the saved state.
 */
package com.welsatra.camera.open.share.fragment;

import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.share.activity.ShareAdapter;
import com.welsatra.camera.open.share.model.ShareItem;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.camera.open.shooting.record.model.VideoModel;
import com.welsatra.camera.open.shooting.record.utils.VideoFileUtil;
import com.welsatra.camera.open.shooting.record.video.MuxerCtrl;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.io.File;

/**
 * End screen of a video recorded by the camera: loops the recording and offers save and share.
 * The video is saved to the gallery on the first save or share click, once the muxer has
 * finished; the click then goes on to its share target.
 */
public class VideoSaveFragment extends LoggingV4Fragment implements ShareAdapter.VideoShareCallback, BackPressable {
    private static final String KEY_MODEL = "key.VideoSaveFragment.model";

    /**
     * Read in onCreateView, preferring saved state so a screen recreated after saving keeps its
     * saved uri.
     */
    private Model model;
    private ShareAdapter shareAdapter;
    private VideoView videoView;

    public static VideoSaveFragment newInstance(VideoModel videoModel, Location location) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_MODEL, new Model(videoModel, location));
        VideoSaveFragment fragment = new VideoSaveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        model = savedInstanceState != null ? (Model) savedInstanceState.getParcelable(KEY_MODEL)
                : (Model) getArguments().getParcelable(KEY_MODEL);
        View result = inflater.inflate(R.layout.video_share_fragment, container, false);

        videoView = (VideoView) result.findViewById(R.id.video_view);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player's default error
                // reporting is suppressed and playback just stays stopped.
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set per prepared player, so every setVideoURI in onResume loops
                // again.
                mp.setLooping(true);
            }
        });

        shareAdapter = ShareAdapter.newVideoInstance(getActivity(), this);
        shareAdapter.init(ShareAdapter.Type.VIDEO_SAVE);
        RecyclerView recyclerView = (RecyclerView) result.findViewById(R.id.share_app_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(shareAdapter);

        // Only the left title button is used on this screen.
        result.findViewById(R.id.share_title_right).setVisibility(View.GONE);
        result.findViewById(R.id.share_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NStatHelper.sendEvent("vsh_mnu", "backbutton");
                getActivity().onBackPressed();
            }
        });
        return result;
    }

    /**
     * Playback starts once the clips are merged into the preview file.
     */
    @Override
    public void onResume() {
        super.onResume();
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                // Blocks a file-IO thread, not the main thread, until the merged preview exists.
                MuxerCtrl.getInstance().waitForMerge();
                return true;
            }

            @Override
            public void onResult(boolean successful, Exception exception) {
                // The wait can outlast the screen being paused. Checking isResumed keeps playback
                // from starting after onPause has stopped it.
                if (successful && isResumed()) {
                    videoView.setVideoURI(Uri.fromFile(model.videoModel.getPreviewVideo()));
                    videoView.start();
                }
            }
        }).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and releases the player. Each onResume then sets the uri and starts
        // again.
        videoView.stopPlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_MODEL, model);
    }

    /**
     * Leaves the screen without waiting for a save still pending.
     */
    @Override
    public boolean onBackPressed() {
        // Drops any pending completion listener, so a merge finishing later does not start a save
        // for a screen that is closing.
        MuxerCtrl.getInstance().setMuxCompletedListener(null);
        // Returning false leaves the back press to the caller's normal handling.
        return false;
    }

    @Override
    public boolean isReadyForShare() {
        // True only after a save has succeeded, in this session or one restored from saved state.
        return model.saved != null;
    }

    @Override
    public UriHolder getUri() {
        return model.saved;
    }

    @Override
    public UriHolder getUri(Model.SaveType saveType) {
        return model.getUri(saveType);
    }

    @Override
    public void onShareItemClicked(final ShareItem shareItem) {
        // Once saved, every click goes straight to its target without saving again.
        if (model.saved != null) {
            onSaved(shareItem);
            return;
        }
        MuxerCtrl muxer = MuxerCtrl.getInstance();
        // Three cases: merge done, so save now; merge failed, so report failure; merge still
        // running, so save from the listener.
        if (muxer.isCompleted()) {
            save(shareItem);
        } else if (!muxer.isSuccess()) {
            onSaveFailed();
        } else {
            // The listener captures this click's item, so the save that follows serves the target
            // that was clicked while waiting.
            muxer.setMuxCompletedListener(new MuxerCtrl.OnMuxCompletedListener() {
                @Override
                public void onCompleted() {
                    save(shareItem);
                }

                @Override
                public void onError() {
                    onSaveFailed();
                }
            });
        }
    }

    private void save(final ShareItem shareItem) {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                // Copies and registers the video on the file-IO executor. A failure there is
                // reported through onSaveFailed.
                model.save();
                return true;
            }

            @Override
            public void onResult(boolean successful, Exception exception) {
                // The save can finish after the fragment is removed; then no toast or adapter
                // update runs.
                if (!isAdded()) {
                    return;
                }
                if (successful) {
                    onSaved(shareItem);
                } else {
                    onSaveFailed();
                }
            }
        }).executeOnExecutor(ThreadingPolicy.FILE_IO_EXECUTOR);
    }

    private void onSaved(ShareItem shareItem) {
        // The save item itself ends here with a confirmation toast. Any other item is handed to
        // the adapter to open its target.
        if (shareItem == ShareItem.SAVE) {
            NStatHelper.sendEvent("cmr_mnu", "save_video");
            CustomToastHelper.showInfo(getActivity(), R.string.alert_saved);
            shareAdapter.clearPending();
        } else {
            shareAdapter.onClick(shareItem);
        }
        // Redraws the list so the pending state cleared above or changed by onClick is shown.
        shareAdapter.notifyDataSetChanged();
    }

    private void onSaveFailed() {
        CustomToastHelper.showWarn(getActivity(), R.string.exception_temporal_toast);
        // Clears the pending mark so the user can click again.
        shareAdapter.clearPending();
        shareAdapter.notifyDataSetChanged();
    }

    /**
     * The recording, where it was taken and, once saved, its gallery uri and file.
     */
    public static class Model implements Parcelable {

        /**
         * What a share target gets; every type is served by the same saved file.
         */
        public enum SaveType {
            NORMAL, LINE
        }

        final VideoModel videoModel;
        final Location location;
        /**
         * Null until save succeeds; isReadyForShare and both getUri methods depend on it.
         */
        UriHolder saved;

        Model(VideoModel videoModel, Location location) {
            this.videoModel = videoModel;
            this.location = location;
        }

        protected Model(Parcel in) {
            videoModel = in.readParcelable(VideoModel.class.getClassLoader());
            location = in.readParcelable(Location.class.getClassLoader());
            saved = in.readParcelable(UriHolder.class.getClassLoader());
        }

        public UriHolder getUri(SaveType saveType) {
            // The type is ignored, so NORMAL and LINE both get the same holder.
            return saved;
        }

        /**
         * Without audio the muxer writes nothing, so the merged preview is the video itself.
         */
        void save() {
            File source = videoModel.isDisableAudio() ? videoModel.getPreviewVideo() : videoModel.getSaveFile();
            // Copies the chosen file to its final location, then registers that copy with its
            // duration and location.
            File real = VideoFileUtil.copyTempToReal(source);
            Uri uri = VideoFileUtil.registerVideo(real, videoModel.getDuration(), location);
            // Keeps both the registered uri and a file uri of the copy.
            saved = new UriHolder(uri, Uri.fromFile(real));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in Model(Parcel): video model, location,
            // saved holder.
            dest.writeParcelable(videoModel, flags);
            dest.writeParcelable(location, flags);
            dest.writeParcelable(saved, flags);
        }

        public static final Creator<Model> CREATOR = new Creator<Model>() {
            @Override
            public Model createFromParcel(Parcel in) {
                return new Model(in);
            }

            @Override
            public Model[] newArray(int size) {
                return new Model[size];
            }
        };
    }
}
