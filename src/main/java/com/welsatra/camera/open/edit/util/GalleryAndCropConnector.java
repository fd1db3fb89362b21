/*
 * Connects a gallery pick to a crop step and returns the cropped bitmap through a listener. The
 * crop channel is created lazily, sized from listener.getCropTargetSize, and built on the fragment
 * when one was given, or on the activity otherwise. When the channel reports a result, the inner
 * listener builds an optional rounded thumbnail for getThumbBitmap, then passes the bitmap and its
 * path to onCropped. Activity results must be forwarded to onActivityResult.
 */
package com.welsatra.camera.open.edit.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.app.Fragment;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.CropRatioWrapper;
import com.welsatra.camera.open.common.helper.AlbumToCropChannel;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.GalleryStarter;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.crop.model.BorderResult;
import com.welsatra.camera.open.crop.model.CropRatio;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.common.android.image.SafeBitmap;
import com.welsatra.common.android.utils.util.BitmapEx;

public class GalleryAndCropConnector {
	private Activity owner;
	private Fragment fragment;
	private GalleryAndCropConnectorListener listener;
	private AlbumToCropChannel cropChannel;
	private AlbumToCropChannel.OnCropResultListener innerCropListener = new AlbumToCropChannel.OnCropResultListener() {
		@Override
		public void onResult(String path, Bitmap backgroundBitmap, BorderResult cropResult) {
			// The thumbnail is built before onCropped runs, so getThumbBitmap already returns it
			// inside that callback.
			thumbBitmap = makeThumb(backgroundBitmap);
			listener.onCropped(new SafeBitmap(backgroundBitmap, path));
		}
	};
	private boolean createThumb;
	private Bitmap thumbBitmap;

	public GalleryAndCropConnector(Activity owner, GalleryAndCropConnectorListener listener, boolean createThumb) {
		this.owner = owner;
		this.listener = listener;
		this.createThumb = createThumb;
	}

	public GalleryAndCropConnector(Fragment fragment, GalleryAndCropConnectorListener listener, boolean createThumb) {
		this.owner = fragment.getActivity();
		this.fragment = fragment;
		this.listener = listener;
		this.createThumb = createThumb;
	}

	public void startAlbumActivity() {
		initCropChannel();
		cropChannel.setDecoEditType(EditMode.EDIT);
		new GalleryStarter(owner, cropChannel, new GalleryStarter.GalleryStartFailListener() {
			@Override
			public void onFailed(Exception e) {
				CustomToastHelper.showErrorMessage(owner, R.string.failed_to_load_galley, e);
			}
		}, null).start(false);
	}

	private void initCropChannel() {
		if (cropChannel == null) {
			Size size = listener.getCropTargetSize();
			CropRatioWrapper cropRatioWrapper = new CropRatioWrapper(CropRatio.USER_DEFINE, size.width, size.height);
			if (fragment == null) {
				cropChannel = new AlbumToCropChannel(owner, AlbumToCropChannel.StrategyType.THEME_BACKGROUND, cropRatioWrapper,
						innerCropListener);
			} else {
				cropChannel = new AlbumToCropChannel(fragment, AlbumToCropChannel.StrategyType.THEME_BACKGROUND, cropRatioWrapper,
						innerCropListener);
			}
		}
	}

	/**
	 * Does nothing until the channel exists; after that, it re-reads the target size so later
	 * crops use the listener's current size.
	 */
	public void refreshCropRatio() {
		if (cropChannel == null) {
			return;
		}
		Size size = listener.getCropTargetSize();
		cropChannel.setCropRatio(new CropRatioWrapper(CropRatio.USER_DEFINE, size.width, size.height));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (cropChannel == null) {
			initCropChannel();
		}
		// The channel is created here if it is missing, so a result can be handled even when
		// startAlbumActivity was never called on this instance.
		cropChannel.onActivityResult(requestCode, resultCode, data);
	}

	public interface GalleryAndCropConnectorListener {
		void onCropped(SafeBitmap cropBitmap);

		Size getCropTargetSize();

		Size getThumbTargetSize();
	}

	/**
	 * Returns null when thumbnails are disabled, and a blank target-size bitmap when source is
	 * null. Otherwise it scales the source to cover the target, crops the centre and draws it with
	 * corner radius 7.
	 */
	private Bitmap makeThumb(Bitmap source) {
		if (!createThumb) {
			return null;
		}
		Matrix m = new Matrix();
		Size thumbTargetSize = listener.getThumbTargetSize();
		Bitmap thumb = BitmapEx.createBitmap(thumbTargetSize.width, thumbTargetSize.height, Bitmap.Config.ARGB_8888);
		if (source == null) {
			return thumb;
		}
		float sourceWidth = source.getWidth();
		float sourceHeight = source.getHeight();

		float wRatio = thumbTargetSize.width / sourceWidth;
		float hRatio = thumbTargetSize.height / sourceHeight;
		// Chooses the scale that makes both sides cover the target. For a 100x100 target and a
		// 400x200 source, wRatio 0.25 gives a height of 50, which is below 100, so hRatio 0.5 is
		// used and the source scales to 200x100.
		if (wRatio * sourceHeight < thumbTargetSize.height) {
			wRatio = hRatio;
		}
		m.postScale(wRatio, wRatio);
		Bitmap scaledBitmap = BitmapEx.createBitmap(source, 0, 0, (int) sourceWidth, (int) sourceHeight, m, true);
		// The offsets centre the crop; in the example above, x = (200-100)/2 = 50 and y = 0.
		Bitmap croppedThumb = BitmapEx.createBitmap(scaledBitmap,
				(int) ((sourceWidth * wRatio - thumbTargetSize.width) / 2),
				(int) ((sourceHeight * wRatio - thumbTargetSize.height) / 2), thumbTargetSize.width,
				thumbTargetSize.height);

		Canvas tempCanvas = new Canvas();
		tempCanvas.setBitmap(thumb);
		// The CLAMP shader fills the rounded rect with the cropped image, and the corners outside
		// it stay unpainted.
		Shader shader = new BitmapShader(croppedThumb, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setShader(shader);
		RectF rectf = new RectF(0, 0, thumbTargetSize.width, thumbTargetSize.height);
		tempCanvas.drawRoundRect(rectf, 7, 7, p);

		croppedThumb.recycle();
		return thumb;
	}

	/**
	 * Returns the thumbnail from the latest crop result, or null before any result or when
	 * createThumb is false.
	 */
	public Bitmap getThumbBitmap() {
		return thumbBitmap;
	}
}
