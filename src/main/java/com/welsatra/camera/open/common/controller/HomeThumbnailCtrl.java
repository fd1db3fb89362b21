/*
 * Decorates the home menu's new-mark item. It starts the item's background animation, shows the
 * mark only if some entry has a positive rate, draws one entry by rate and loads its icon. Static
 * icons load straight through Glide. Animated ones are downloaded as a file, decoded in a
 * HandyAsyncTaskEx into a BitmapHolderDrawable and started. When the entry has a bgColor, a tinted
 * flat skin image becomes the second background. holder and menuType sit in fields because the
 * async callbacks read them when they finish.
 */
package com.welsatra.camera.open.common.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.home.HomeAdapter;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.Newmark;
import com.welsatra.camera.open.resource.model.NewmarkOverallContainer;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.util.BitmapUtil;
import com.welsatra.toybox.decoder.NBitmapFactory;
import com.welsatra.toybox.drawablefactory.BitmapHolder;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.welsatra.toybox.drawablefactory.BitmapWrapper;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

@SuppressWarnings("unused")
public class HomeThumbnailCtrl {
	private static final LogObject LOG = new LogObject("HomeThumbnailCtrl");

	/**
	 * Kept so the next showThumbnail or release can free the previous animated icon.
	 */
	private BitmapHolderDrawable lastAnimatedDrawable;
	private final Context owner;
	private HomeAdapter.HomeViewHolder holder;
	private MenuType menuType;

	/**
	 * RGB value compared against the low 24 bits of a background value in updateSecondBg.
	 */
	private static final int WITH_BG_COLOR = 0xBFBFBF;

	public HomeThumbnailCtrl(Context owner) {
		this.owner = owner;
	}

	/**
	 * The cast expects animLayer's background to be an AnimationDrawable and throws
	 * ClassCastException otherwise. The animation is started only if it is not already running.
	 */
	@SuppressWarnings("ConstantConditions")
	public void update(final HomeAdapter.HomeViewHolder holder, final MenuType menuType) {
		this.holder = holder;
		this.menuType = menuType;

		AnimationDrawable ad = (AnimationDrawable)holder.animLayer.getBackground();
		if (ad.isRunning() == false)
			ad.start();

		boolean visible = isNewMarkVisible();
		holder.newmark.setVisibility(visible ? View.VISIBLE : View.GONE);

		// The value 0 never matches WITH_BG_COLOR, so this always hides the second background, and
		// a bgColor from the entry may show it again later.
		updateSecondBg(0);
		if (!visible) return;

		// selectItem needs an item with a positive rate, which the visibility check above ensures.
		final Newmark current = this.selectItem();
		showThumbnail(current);
		LOG.verbose("Current Newmark=" + current);
		// Publishes the picked entry to the shared container.
		NewmarkOverallContainer.instance().current = current;
	}

	private boolean isNewMarkVisible() {
		for (Newmark newmark : NewmarkOverallContainer.instance().newmarkList) {
			if (newmark.rate > 0)
				return true;
		}

		return false;
	}

	/**
	 * Each item is repeated rate times, e.g. rates 3 and 1 give chances of 3/4 and 1/4. A rate of
	 * 0 or less excludes the item; isNewMarkVisible keeps this from running when every rate is.
	 */
	private Newmark selectItem() {
		List<Newmark> newmarkList = new ArrayList<>();
		for(Newmark newmark : NewmarkOverallContainer.instance().newmarkList) {
			for(int i=0; i < newmark.rate; i++) {
				newmarkList.add(newmark);
			}
		}
		Collections.shuffle(newmarkList);
		// The index is random in [0, size); for example, size 4 and Math.random() 0.8 give index
		// 3.
		return newmarkList.get((int) (Math.random() * newmarkList.size()));
	}

	public void release() {
		// The field is set to null after release, so a second call does nothing.
		if (lastAnimatedDrawable == null) return;
		lastAnimatedDrawable.release();
		lastAnimatedDrawable = null;
	}

	/**
	 * Frees any previous animated icon first. A null iconImage shows the default icon; otherwise
	 * the path is appended to the CDN server address.
	 */
	private void showThumbnail(final Newmark current) {
		release();
		if (current.iconImage == null) {
			holder.icon.setImageResource(R.drawable.home_default_btn_icon05);
			return;
		}

		String iconFullPath = ServerTypeHelper.getCDNServer() + current.iconImage;

		if (current.animated == false) {

			DrawableRequestBuilder b = Glide.with(owner).load(iconFullPath);
			b.placeholder(R.drawable.home_default_btn_icon05);
			b.fitCenter();
			b.dontAnimate();
			b.listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
					return false;
				}

				// Returns false so Glide still puts the drawable into the icon, and the listener
				// only adds the tinted background. Color.parseColor throws
				// IllegalArgumentException on a string it cannot parse.
				@Override
				public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target,
											   boolean b, boolean b2) {
					if (current.bgColor != null) {
						int bgColor = Color.parseColor(current.bgColor);
						updateBg(bgColor);
					}
					return false;
				}
			});
			b.into(holder.icon);

			return;
		}

		// Animated icons are fetched as a raw file, because the drawable is built by decoding that
		// file rather than by Glide.
		Glide.with(owner).load(iconFullPath).downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(final File resource, GlideAnimation<? super File> glideAnimation) {
				HandyAsyncTaskEx handyAsyncTaskEx = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

					BitmapHolderDrawable drawable;

					// Does nothing when decoding failed. Otherwise it stores the drawable in
					// lastAnimatedDrawable so release can free it, shows it and starts its
					// animation.
					@Override
					public void onResult(boolean succeeded, Exception exception) {
						if (succeeded == false) return;

						if (current.bgColor != null) {
							int bgColor = Color.parseColor(current.bgColor);
							updateBg(bgColor);
						}

						lastAnimatedDrawable = drawable;
						holder.icon.setImageDrawable(drawable);

						drawable.aniStart(-1);
					}

					@Override
					public boolean executeExceptionSafely() throws Exception {
						com.welsatra.toybox.decoder.NBitmap bitmap = NBitmapFactory.decodeFile(resource.toString());
						BitmapWrapper bitmapWrapper = BitmapWrapper.wrap(bitmap);
						BitmapHolder bitmapHolder = new BitmapHolder(bitmapWrapper);

						drawable = new BitmapHolderDrawable(bitmapHolder, owner.getResources());
						return true;
					}

				});
				handyAsyncTaskEx.executeOnMultiThreaded();
			}
		});
	}

	/**
	 * Decodes the flat skin bitmap, recolors it with makeColorBitmap and shows it as the second
	 * background.
	 */
	private void updateBg(int bgColor) {
		Bitmap b = BitmapFactory.decodeResource(owner.getResources(), R.drawable.home_skin_btn_bg_skin_flat);
		b = BitmapUtil.makeColorBitmap(b, bgColor);

		holder.secondBackground.setBackground(new BitmapDrawable(b));
		holder.secondBackground.setVisibility(View.VISIBLE);
	}

	/**
	 * Masks off alpha before comparing, so 0xFFBFBFBF matches WITH_BG_COLOR. The second background
	 * shows only on a match for an icon menu type, using the flat skin restyled with
	 * HOME_SHOP_BG_WITH_COLOR.
	 */
	@SuppressWarnings("deprecation")
	private void updateSecondBg(int backgroundValue) {
		boolean containsWithBg = ((backgroundValue & 0xFFFFFF) == WITH_BG_COLOR) && menuType.isIcon();
		holder.secondBackground.setVisibility(containsWithBg ? View.VISIBLE : View.GONE);

		// 2ndをFLATと同じ色に変更
		if (containsWithBg) {
			holder.secondBackground.setBackgroundResource(R.drawable.home_skin_btn_bg_skin_flat);
			ResType.BG.apply(holder.secondBackground, Option.DEEPCOPY, StyleGuide.HOME_SHOP_BG_WITH_COLOR);
		}
	}

}
