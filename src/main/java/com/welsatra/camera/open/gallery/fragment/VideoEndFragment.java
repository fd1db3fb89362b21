/*
 * Shows one video in the swipable pager as a still preview with a play button, backed by a
 * VideoView that loops the file once started. The preview comes from GalleryPrivateCache when the
 * pager came from the camera. Otherwise it is a thumbnail decoded on a worker thread, either 250
 * ms after onResume or after the entry animation. Either way the video URI is then set, and
 * onPrepared turns on looping and offers the play button. Tapping the playing video pauses it with
 * a fading overlay and toggles the container's mode.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.gallery.animation.GalleryPrivateCache;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.widget.TouchVideoView;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;

public class VideoEndFragment extends LoggingV4Fragment implements IFragmentSwipable {
	private int pos;
	private MediaItem item;
	private TouchVideoView videoView;
	private ImageView videoPreview;
	private View errorView;
	private View pauseView;
	private View playButton;
	/**
	 * Visibility given to the video view when it is bound; it is captured in onPause and
	 * onSaveInstanceState and restored in onCreate.
	 */
	private int videoViewVisibility = View.VISIBLE;
	private IFragmentSwipableContainer fragmentContainer = IFragmentSwipableContainer.NULL;

	private final String KEY_VIDEOVIEW_VISIBLE = "VideoEndFragment.KEY_VIDEOVIEW_VISIBLE";

	public static VideoEndFragment newInstance(int keyId, MediaItem item, IFragmentSwipableContainer fragmentContainer) {
		Bundle arg = new Bundle();
		arg.putInt("keyid", keyId);
		arg.putParcelable("gallery.const.photoItem", item);
		VideoEndFragment fragment = new VideoEndFragment();
		fragment.setArguments(arg);
		fragment.fragmentContainer = fragmentContainer == null ? IFragmentSwipableContainer.NULL : fragmentContainer;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args == null) {
			throw new IllegalArgumentException("no arguments!!");
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VIDEOVIEW_VISIBLE)) {
			videoViewVisibility = savedInstanceState.getInt(KEY_VIDEOVIEW_VISIBLE, View.VISIBLE);
		}
		pos = args.getInt("keyid");
		item = args.getParcelable("gallery.const.photoItem");

		// The container reference is lost on recreation, so it is looked up again as the fragment
		// tagged PHOTO_END.
		if (savedInstanceState != null && fragmentContainer == IFragmentSwipableContainer.NULL) {
			fragmentContainer = (PhotoPagerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PHOTO_END");
		}

		getFragmentSwipableContainer().registerFragment(pos, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.gallery_fragment_video_end, container, false);
		videoPreview = (ImageView) layout.findViewById(R.id.video_end_animation);
		videoView = (TouchVideoView) layout.findViewById(R.id.video_end_player);
		videoView.setVisibility(View.GONE);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				VideoEndFragment.this.onError();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the page's error view is used instead.
				return true;
			}
		});
		errorView = layout.findViewById(R.id.load_fail);
		pauseView = layout.findViewById(R.id.video_end_pause);
		playButton = layout.findViewById(R.id.video_end_button_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		videoView.setOnSingleTapConfirmedListener(new TouchVideoView.OnSingleTapConfirmedListener() {

			@Override
			public void onSingleTapConfirmed() {
				pause();
				getFragmentSwipableContainer().toggleMode();
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setLooping(true);
				showPlayButton();
			}
		});

		return layout;
	}

	private void onError() {
		videoPreview.setImageBitmap(null);
		videoPreview.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A cached preview is used only when the pager came from the camera; any other cached item
		// waits for onAnimationEnd. Without a cache entry, a preview kept from an earlier resume
		// is simply shown again, and only an empty preview schedules a thumbnail load.
		if (GalleryPrivateCache.containsUri(item.mContentUri)) {
			if (getFragmentSwipableContainer().isFromCamera()) {
				videoPreview.setImageBitmap(GalleryPrivateCache.getBitmap(item.mContentUri));
				playButton.setVisibility(View.VISIBLE);
				videoView.setVisibility(videoViewVisibility);
				videoView.setVideoURI(item.getUri());

				if ((videoPreview.getDrawable() instanceof BitmapDrawable)) {
					videoPreview.setVisibility(View.VISIBLE);
				}
			}
		} else if ((videoPreview.getDrawable() instanceof BitmapDrawable)) {
			videoPreview.setVisibility(View.VISIBLE);
		} else {
			videoView.postDelayed(loadThumbTask, 250);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a thumbnail load still waiting out its delay, and records the visibility for the
		// next bind.
		videoView.removeCallbacks(loadThumbTask);
		videoViewVisibility = videoView.getVisibility();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State can be saved before onCreateView has run, when there is no view to read.
		if (videoView == null) {
			return;
		}
		outState.putInt(KEY_VIDEOVIEW_VISIBLE, videoView.getVisibility());
	}

	private Runnable loadThumbTask = new Runnable() {

		@Override
		public void run() {
			loadThumb();
		}
	};

	/**
	 * The worker step always returns true, so even a null thumbnail reaches the success branch.
	 * Setting the URI there leads to onPrepared, which calls showPlayButton again.
	 */
	private void loadThumb() {
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			private Bitmap bitmap;

			@Override
			public boolean executeExceptionSafely() throws Exception {
				bitmap = ThumbnailUtils.createVideoThumbnail(item.mFilePath, 2);
				return true;
			}

			@Override
			public void onResult(boolean isSuccess, Exception exception) {
				if (!isSuccess) {
					onError();
				} else {
					videoPreview.setImageBitmap(bitmap);
					showPlayButton();
					videoView.setVisibility(videoViewVisibility);
					videoView.setVideoURI(item.getUri());
				}
			}
		}).executeOnMultiThreaded();
	}

	/**
	 * The button appears after 200 ms, and only if playback has not started in the meantime, so a
	 * late callback cannot show it over a playing video.
	 */
	private void showPlayButton() {
		videoView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (videoView.isPlaying()) {
					return;
				}
				playButton.setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	private IFragmentSwipableContainer getFragmentSwipableContainer() {
		return fragmentContainer == null ? IFragmentSwipableContainer.NULL : fragmentContainer;
	}

	/**
	 * Shows the cached bitmap at once, then loads the thumbnail that replaces it; unlike the photo
	 * page, the cache is not cleared here.
	 */
	@Override
	public void onAnimationEnd() {
		if (GalleryPrivateCache.containsUri(item.mContentUri)) {
			videoPreview.setImageBitmap(GalleryPrivateCache.getBitmap(item.mContentUri));
		}
		loadThumb();
	}

	/**
	 * The preview is hidden 300 ms after start instead of immediately.
	 */
	private void play() {
		videoView.setVisibility(View.VISIBLE);
		videoView.start();
		videoView.postDelayed(new Runnable() {

			@Override
			public void run() {
				videoPreview.setVisibility(View.GONE);
			}
		}, 300);
		playButton.setVisibility(View.GONE);
		getFragmentSwipableContainer().toggleMode(false);
	}

	/**
	 * Does nothing unless a video is playing. Alpha is reset to 1 first because its animator has
	 * only an end value and starts from the current one. The overlay fades to 0 over 400 ms while
	 * scaling from 0.8 to 1.4 in 200 ms, and the play button returns when the set ends.
	 */
	private void pause() {
		if (videoView == null) {
			return;
		}
		if (!videoView.isPlaying()) {
			return;
		}
		videoView.pause();
		pauseView.setAlpha(1f);
		pauseView.setVisibility(View.VISIBLE);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(pauseView, "alpha", new float[] { 0f });
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(pauseView, "scaleX", new float[] { 0.8f, 1.4f });
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(pauseView, "scaleY", new float[] { 0.8f, 1.4f });
		alpha.setDuration(400);
		scaleX.setDuration(200);
		scaleY.setDuration(200);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(alpha).with(scaleX).with(scaleY);
		animatorSet.addListener(new EndAnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				playButton.setVisibility(View.VISIBLE);
				pauseView.setVisibility(View.GONE);
			}
		});
		animatorSet.start();
	}

	public void hideVideoView() {
		videoView.setVisibility(View.GONE);
	}

	/**
	 * Also brings back the still preview, which play() hides after starting.
	 */
	public void showVideoView() {
		videoView.setVisibility(View.VISIBLE);
		videoPreview.setVisibility(View.VISIBLE);
	}

	@Override
	public Bitmap getBitmapFromImageView() {
		if (videoPreview == null) {
			return null;
		}
		Bitmap bitmap = null;
		Drawable drawable = videoPreview.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap != null) {
			return bitmap.copy(bitmap.getConfig(), false);
		}
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// / IFragmentSwipable
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public Type getType() {
		return IFragmentSwipable.Type.VIDEO;
	}

	@Override
	public int getPosition() {
		return pos;
	}

	@Override
	public void onHidden() {
		// Pausing on hide also leaves the play button showing once the overlay animation ends.
		pause();
	}

	/**
	 * Horizontal swipes report false and upward swipes true in every state, unlike the photo page,
	 * where the answer depends on zoom.
	 */
	@Override
	public boolean canSwipeLeft() {
		return false;
	}

	@Override
	public boolean canSwipeRight() {
		return false;
	}

	@Override
	public boolean canSwipeUp() {
		return true;
	}
}
