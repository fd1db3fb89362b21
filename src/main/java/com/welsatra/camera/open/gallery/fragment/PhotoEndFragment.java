/*
 * Shows one gallery photo in a zoomable view inside a swipable pager container. The image comes
 * from one of three places: a GalleryPrivateCache bitmap while an entry animation runs, a Glide
 * load of the full image, or a worker-thread decode for items where usingLINEImageLoader is true.
 * newInstance stores the item in a Bundle and hands the container over directly, and onCreate
 * reads the Bundle and registers the fragment at its position. onActivityCreated then starts
 * bindImage. Every load path ends in loadingEnd, which hides the progress view and either enables
 * zoom or shows the error view.
 */
package com.welsatra.camera.open.gallery.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.interfaces.IFragmentSwipable;
import android.support.v4.interfaces.IFragmentSwipableContainer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.LoggingV4Fragment;
import com.welsatra.camera.open.common.helper.GlideHelper;
import com.welsatra.camera.open.gallery.animation.GalleryPrivateCache;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.media.MediaItem;
import com.welsatra.camera.open.gallery.view.ZoomImageView;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.toybox.decoder.NBitmapFactory;
import com.welsatra.toybox.drawablefactory.BitmapHolder;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.welsatra.toybox.drawablefactory.BitmapWrapper;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import jp.naver.android.commons.lang.LogObject;

public class PhotoEndFragment extends LoggingV4Fragment implements IFragmentSwipable {
	LogObject LOG = new LogObject("PhotoEnd");
	private int pos;
	private MediaItem item;
	private GalleryType galleryType;
	private ZoomImageView zoomImageView;
	/**
	 * Set only by newInstance and never put in the Bundle, so after recreation it is NULL until
	 * onCreate finds the pager again.
	 */
	private IFragmentSwipableContainer fragmentContainer = IFragmentSwipableContainer.NULL;
	private View errorView;
	private View progress;

	public static PhotoEndFragment newInstance(int keyId, MediaItem item, IFragmentSwipableContainer fragmentContainer, GalleryType type) {
		Bundle arg = new Bundle();
		arg.putInt("keyid", keyId);
		arg.putParcelable("gallery.const.photoItem", item);
		arg.putSerializable("gallaryType", type);
		PhotoEndFragment fragment = new PhotoEndFragment();
		fragment.setArguments(arg);
		fragment.fragmentContainer = fragmentContainer == null ? IFragmentSwipableContainer.NULL : fragmentContainer;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataFromArguments(getArguments());

		// On a restored fragment the container is looked up as the fragment tagged PHOTO_END; the
		// cast throws if that tag holds another type.
		if (savedInstanceState != null && fragmentContainer == IFragmentSwipableContainer.NULL) {
			fragmentContainer = (PhotoPagerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PHOTO_END");
		}

		// Must follow initDataFromArguments, because registration uses pos read there.
		registerSelf();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.gallery_fragment_end_, container, false);
		zoomImageView = (ZoomImageView) layout.findViewById(R.id.zoom_image_view);
		errorView = layout.findViewById(R.id.load_fail);
		progress = layout.findViewById(R.id.image_loading_progress);
		zoomImageView.setOnSingleTapUpListener(new ZoomImageView.OnSingleTapConfirmedListener() {

			@Override
			public void onSingleTapConfirmed() {
				getFragmentSwipableContainer().toggleMode();
			}
		});
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindImage();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Glide's request manager for this fragment is driven from these callbacks, so requests
		// resume on start and pause on stop.
		Glide.with(this).onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Glide.with(this).onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A BitmapHolderDrawable from loadGif is released before the view lets go of it, and
		// Glide's requests for this fragment are torn down last.
		if (zoomImageView.getDrawable() instanceof BitmapHolderDrawable) {
			((BitmapHolderDrawable) zoomImageView.getDrawable()).release();
		}
		zoomImageView.setImageBitmap(null);
		Glide.with(this).onDestroy();
	}
	
	
	/**
	 * Treats a drawable as a thumbnail only when both sides are more than 2 pixels away from
	 * GlideHelper.getMaxLength(). With a maximum of 2048, a 204 x 153 drawable is a thumbnail, but
	 * 2048 x 1536 is not, because its width falls within the margin.
	 */
	private boolean isThumbnailSize(GlideDrawable glideDrawable){
		return Math.abs(glideDrawable.getIntrinsicHeight()-GlideHelper.getMaxLength())>2&&Math.abs(glideDrawable.getIntrinsicWidth()-GlideHelper.getMaxLength())>2;
	}
	
	private boolean isThumbnailSize(Bitmap bitmap){
		if(bitmap==null)return false;
		return Math.abs(bitmap.getHeight()-GlideHelper.getMaxLength())>2&&Math.abs(bitmap.getWidth()-GlideHelper.getMaxLength())>2;
	}

	/**
	 * A cached bitmap is shown directly only for collage galleries or when the container came from
	 * the camera; LINE-loader items then load the file anyway. In any other cached case nothing is
	 * bound here, and the progress view stays up until onAnimationEnd.
	 */
	private void bindImage() {
		loadingStart();
		zoomImageView.setScaleType(ScaleType.FIT_CENTER);
		if (GalleryPrivateCache.containsUri(item.mContentUri)) {
			if (galleryType == GalleryType.COLLAGE || getFragmentSwipableContainer().isFromCamera()) {
				zoomImageView.setScaleType(ScaleType.MATRIX);
				zoomImageView.setImageBitmap(GalleryPrivateCache.getBitmap(item.mContentUri));
				if (!item.usingLINEImageLoader()) {
					loadingEnd(true);
				} else {
					bindImageWithGlide();
				}
			}
		}else{
			bindImageWithGlide();
		}

	}

	/**
	 * The cached bitmap is read before GalleryPrivateCache.clear() empties the whole cache. It
	 * stays as a preview until bindImageWithAnimation swaps in the full image.
	 */
	@Override
	public void onAnimationEnd() {
		if (GalleryPrivateCache.containsUri(item.mContentUri)) {
			progress.setVisibility(View.GONE);
			zoomImageView.setScaleType(ScaleType.FIT_CENTER);
			zoomImageView.setImageBitmap(GalleryPrivateCache.getBitmap(item.mContentUri));
			GalleryPrivateCache.clear();
			bindImageWithAnimation();
		} else {
			bindImageWithGlide();
		}
	}

	/**
	 * Glide first shows a 0.1-scale thumbnail, then the full image fitted within getMaxLength() on
	 * each side, with disk caching off.
	 */
	private void bindImageWithGlide() {
		final HandyProfiler profiler = new HandyProfiler(LOG);
		
		if (item.usingLINEImageLoader()) {
			loadGif();
		} else {
			DrawableRequestBuilder<String> builder = Glide.with(this).load(item.mContentUri);
			builder.override(GlideHelper.getMaxLength(), GlideHelper.getMaxLength());
			builder.thumbnail(0.1f);
			builder.fitCenter();
			builder.diskCacheStrategy(DiskCacheStrategy.NONE);
			builder.listener(new RequestListener<String, GlideDrawable>() {

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					loadingEnd(false);
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
						boolean isFromMemoryCache, boolean isFirstResource) {

					// A thumbnail-sized first result only hides the progress view and leaves zoom
					// off. Any other result counts as the full image: it switches to MATRIX
					// scaling and enables zoom. Both branches return false, so Glide still puts
					// the resource into the view.
					if (isFirstResource&&isThumbnailSize(resource)) {
						profiler.tockWithDebug("thumbnail " + item.mContentUri + " at " + PhotoEndFragment.this);
						progress.setVisibility(View.GONE);
						return false;
					}else{
						zoomImageView.setScaleType(ScaleType.MATRIX);
						profiler.tockWithDebug("original " + item.mContentUri + " at " + PhotoEndFragment.this);
						loadingEnd(true);
						return false;
					}
				}
			});
			builder.into(zoomImageView);
		}
	}

	/**
	 * Loads into a SimpleTarget rather than the view, so the cached preview stays on screen until
	 * the full drawable is ready. Animated drawables are started here because a SimpleTarget does
	 * not start them.
	 */
	private void bindImageWithAnimation() {
		new HandyProfiler(LOG);
		if (item.usingLINEImageLoader()) {
			loadGif();
		} else {
			DrawableTypeRequest<String> orignalImageBuilder = Glide.with(this).load(item.mContentUri);

			orignalImageBuilder.override(GlideHelper.getMaxLength(), GlideHelper.getMaxLength());
			orignalImageBuilder.fitCenter();
			orignalImageBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
			orignalImageBuilder.into(new SimpleTarget<GlideDrawable>() {

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
					zoomImageView.setScaleType(ScaleType.MATRIX);
					zoomImageView.setImageDrawable(resource);
					if(resource.isAnimated()){
						resource.start();
					}
					loadingEnd(true);
				}
			});
		}
	}

	/**
	 * Decodes the file on a worker thread into a BitmapHolderDrawable. A missing path, missing
	 * file or failed decode shows the error view.
	 */
	private void loadGif() {
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			// Carries the decoded drawable from the worker step to onResult; it is set only on the
			// path that returns true.
			BitmapHolderDrawable drawable;

			@Override
			public boolean executeExceptionSafely() throws Exception {
				if (item.mFilePath != null && new File(item.mFilePath).exists()) {
					BitmapWrapper wrapper = BitmapWrapper.wrap(NBitmapFactory.decodeFile(item.mFilePath));
					BitmapHolder holder = new BitmapHolder(wrapper);
					drawable = new BitmapHolderDrawable(holder, getActivity().getResources());
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onResult(boolean isSuccess, Exception exception) {
				if (!isSuccess) {
					loadingEnd(false);
				} else {
					zoomImageView.setScaleType(ScaleType.MATRIX);
					zoomImageView.setImageDrawable(drawable);
					drawable.aniStart(-1);
					loadingEnd(true);
				}
			}
		}).executeOnMultiThreaded();
	}

	/**
	 * Zoom stays off while loading, so gestures cannot act on a placeholder or thumbnail.
	 */
	private void loadingStart() {
		errorView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		zoomImageView.setEnableZoom(false);
	}

	/**
	 * On failure zoom stays disabled and the error view is shown.
	 */
	private void loadingEnd(boolean success) {
		progress.setVisibility(View.GONE);
		if (success) {
			zoomImageView.setEnableZoom(true);
		} else {
			errorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Bitmap getBitmapFromImageView() {
		Bitmap bitmap = null;

		Drawable drawable = zoomImageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable instanceof GlideBitmapDrawable) {
			bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
		}
		if (drawable instanceof BitmapHolderDrawable) {
			bitmap = ((BitmapHolderDrawable) drawable).getBitmapWithIndex(0).bitmap;
		}
		if (bitmap != null) {
			return bitmap.copy(bitmap.getConfig(), false);
		}
		return null;
	}

	@Override
	public Type getType() {
		return IFragmentSwipable.Type.PHOTO;
	}

	/**
	 * Falls back to the NULL container when the field is null, so callers can use the result
	 * without their own null check.
	 */
	private IFragmentSwipableContainer getFragmentSwipableContainer() {
		return fragmentContainer == null ? IFragmentSwipableContainer.NULL : fragmentContainer;
	}

	private void registerSelf() {
		getFragmentSwipableContainer().registerFragment(pos, this);
	}

	/**
	 * The keys must match those written by newInstance.
	 */
	private void initDataFromArguments(Bundle args) {
		if (args == null) {
			throw new IllegalArgumentException("no arguments!!");
		}

		pos = args.getInt("keyid");
		item = args.getParcelable("gallery.const.photoItem");
		galleryType = (GalleryType) args.getSerializable("gallaryType");
	}

	// ///////////////////////////////////////////////////////////////////////////
	// / IFragmentSwipable
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public int getPosition() {
		return pos;
	}

	@Override
	public void onHidden() {
		initImageZoom();
	}

	private void initImageZoom() {
		if (zoomImageView != null) {
			zoomImageView.zoomInit();
		}
	}

	/**
	 * Horizontal swipes go to the pager only once the image is scrolled to that edge, and never
	 * before the view exists.
	 */
	@Override
	public boolean canSwipeLeft() {
		return zoomImageView != null && zoomImageView.isScrollLeftEnd();
	}

	@Override
	public boolean canSwipeRight() {
		return zoomImageView != null && zoomImageView.isScrollRightEnd();
	}

	/**
	 * Allowed before the view exists; after that it follows ZoomImageView.isChangedScale().
	 */
	@Override
	public boolean canSwipeUp() {
		return zoomImageView != null ? zoomImageView.isChangedScale() : true;
	}
}
