/*
 * Picks a campaign for the home menu, shows its thumbnail and handles taps on it. onResume clears
 * the display flags, draws a campaign from the current pool and starts a network load. When data
 * arrives with a changed etag, each page's pool is rebuilt on the UI thread and a fresh campaign
 * is drawn. Pool and flags live in the Page enum, so every instance shares them. A view log is
 * sent once the load result and the thumbnail display have both been seen for the selected page.
 */
package com.welsatra.camera.open.common.controller;

import android.view.View;

import com.welsatra.camera.open.activity.CustomWebviewActivity;
import com.welsatra.camera.open.activity.HomeActivity;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.RandomCollection;
import com.welsatra.camera.open.home.HomeAdapter;
import com.welsatra.camera.open.home.model.MenuType;
import com.welsatra.camera.open.resource.api.CampaignServerApi;
import com.welsatra.camera.open.resource.api.CampaignServerApiImpl;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.helper.AppServerLogHelper;
import com.welsatra.camera.open.resource.model.Campaign;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.UrlHandler;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

/**
 * キャンペーン更新
 */
@SuppressWarnings("unused")
public class CampaignCtrl {
	private static final LogObject LOG = new LogObject("CampaignCtrl");

	/**
	 * Set from the owner, so HomeActivity must implement onCampaignChangedListener; the interface
	 * declares no methods.
	 */
	private onCampaignChangedListener listener;

	/**
	 * Starts as HandyAsyncTaskEx.NULL so load and release can call cancel before any load has
	 * begun.
	 */
	private HandyAsyncTaskEx task = HandyAsyncTaskEx.NULL;
	private final HomeActivity owner;
	private Page currentPage = Page.FIRST;
	/**
	 * Set by release; a load result that reaches the UI thread after that is dropped in
	 * onResultOnUiThread.
	 */
	private boolean released;

	public interface onCampaignChangedListener {
	}

	/**
	 * Per-page pool of weighted entries, plus the flags checkCampaignDisplayedLog reads: loaded
	 * means a load finished, and displayed means the thumbnail was shown.
	 */
	public static class CampaignCache {
		public boolean loaded;
		boolean displayed;
		Campaign campaign;
		private RandomCollection<Campaign> randomCollection = new RandomCollection<>();
		private String etag = "";
		boolean onlyFacebook;

		public void next() {
			campaign = randomCollection.next();
		}

		public int size() {
			return randomCollection.size();
		}

		/**
		 * Clears only the flags; the pool, the pick and the etag are kept, so the last campaign
		 * stays available until new data arrives.
		 */
		public void reset() {
			displayed = false;
			loaded = false;
		}

		/**
		 * Returns false and leaves the pool untouched when etag equals the last one built.
		 * Otherwise it refills the pool with every campaign, weighted by rate on FIRST and by
		 * secondRate on other pages. onlyFacebook turns false once any non-Facebook link has a
		 * positive weight.
		 */
		boolean buildRandomCollection(String etag, List<Campaign> list, Page page) {
			if (this.etag.equals(etag))
				return false;

			randomCollection.clear();
			onlyFacebook = true;
			for (Campaign campaign : list) {
				int weight = page == Page.FIRST ? campaign.rate : campaign.secondRate;
				// Only entries with a positive weight enter the pool.
				if (campaign.linkType != Campaign.LinkType.FACEBOOK && weight > 0)
					onlyFacebook = false;
				randomCollection.put(weight, campaign);
			}

			// Stored only after the rebuild, so a later call with the same etag is skipped.
			this.etag = etag;
			return true;
		}
	}

	public CampaignCtrl(HomeActivity owner) {
		this.owner = owner;
		this.listener = owner;
	}

	public void onPause() {
		reset();
	}

	/**
	 * Clearing the flags before loading lets the view log fire again for this resume.
	 */
	public void onResume() {
		reset();
		load();
	}

	/**
	 * cancel(true) may interrupt a running load, and released also stops a result already queued
	 * for the UI thread.
	 */
	public void release() {
		task.cancel(true);
		released = true;
	}

	private void reset() {
		for (Page p : Page.values()) {
			p.reset();
		}
	}

	/**
	 * index must be a Page ordinal; with only FIRST defined, any index but 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Campaign getCampaign(int index) {
		return Page.values()[index].getCampaign();
	}

	private void update() {
		Page.FIRST.cache.next();
	}

	public void updateWithoutFacebookAd() {
		// Draws again while the pick is a Facebook link; stops once the pool has one entry or
		// fewer, or holds only Facebook links, since redrawing could never change the pick.
		while (Page.FIRST.getCampaign().linkType == Campaign.LinkType.FACEBOOK) {
			if (Page.FIRST.cache.size() <= 1 || Page.FIRST.cache.onlyFacebook)
				break;
			Page.FIRST.cache.next();
		}
	}

	/**
	 * Draws from the existing pool first, so a pick exists before the network answers. It then
	 * cancels any earlier load and starts a new one.
	 */
	private void load() {
		update();

		task.cancel();
		task = new HandyAsyncTaskEx(new LoadCommand());
		task.executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
	}

	private final class LoadCommand implements HandyAsyncCommandEx {
		final CampaignServerApi serverApi = new CampaignServerApiImpl();
		private boolean exceptionRaised;

		/**
		 * Marks every page loaded whether the load succeeded or not, then tries the view log,
		 * which fires if the thumbnail is already displayed.
		 */
		@Override
		public void onResult(boolean succeeded, Exception exception) {
			for (Page p : Page.values()) {
				p.cache.loaded = true;
				checkCampaignDisplayedLog(p);
			}
		}

		/**
		 * Stops at the first page whose etag is unchanged and keeps the current pick; a new
		 * campaign is drawn only when every page was rebuilt.
		 */
		private void onResultOnUiThread() {
			if (exceptionRaised || released)
				return;

			for (Page p : Page.values()) {
				if (p.cache.buildRandomCollection(serverApi.getEtag(), serverApi.getList(), p) == false)
					return;
			}

			update();
		}

		/**
		 * Returns true once the listener is handed to serverApi. An error only sets
		 * exceptionRaised, which makes the UI-thread step skip the rebuild.
		 */
		@Override
		public boolean executeExceptionSafely() throws Exception {
			serverApi.load(new OnLoadListener() {
				@Override
				public void onException(Exception e) {
					exceptionRaised = true;
				}

				@Override
				public void onDataLoaded() {
					owner.runOnUiThread(() -> {
						onResultOnUiThread();
					});
				}
			});
			return true;
		}
	}

	/**
	 * Hides the item first; only onResourceReady shows it again. So a Facebook link without a
	 * loaded ad, or a failed image load, leaves the item hidden.
	 */
	@SuppressWarnings("ConstantConditions")
	public void update(final HomeAdapter.HomeViewHolder holder, final MenuType menuType) {
		holder.itemView.setVisibility(View.GONE);

		final Campaign campaign = getCampaign(holder.page);
		if (campaign == null)
			return;

		if (campaign.linkType == Campaign.LinkType.FACEBOOK && owner.isFacebookAdLoaded() == false)
			return;

		if (AppConfig.isDebug())
			LOG.info("=== update " + campaign.getThumbnailUrl());

		DrawableRequestBuilder b = Glide.with(owner).load(campaign.getThumbnailUrl());
		b.listener(new RequestListener<String, GlideDrawable>() {
			// Returning false leaves failure handling to Glide, and the item stays hidden.
			@Override
			public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
				return false;
			}

			// Fills the item by hand and returns true, so Glide does not also set the drawable on
			// the target. The title is read through getCampaign again, so it follows the latest
			// pick.
			@Override
			public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target,
										   boolean b, boolean b2) {
				holder.itemView.setVisibility(View.VISIBLE);
				LocaleType locale = BasicPreferenceAsyncImpl.instance().getLocale();
				holder.title.setText(getCampaign(holder.page).getName(locale));
				holder.icon.setImageDrawable(glideDrawable);
				ResType.IMAGE.apply(holder.icon, Option.DEEPCOPY, StyleGuide.SIMPLE_ALPHA);
				holder.alphaMask.setVisibility((menuType.isIcon() ? View.VISIBLE : View.GONE));
				LOG.info("=== onResourceReady " + campaign.getThumbnailUrl());

				// Marks this page displayed and then tries the view log, which fires here if the
				// load has already finished.
				Page p = Page.values()[holder.page];
				p.cache.displayed = true;
				checkCampaignDisplayedLog(p);
				return true;
			}
		});
		b.dontAnimate();

		b.into(holder.icon);
	}

	/**
	 * Handles a tap. It logs the click, then tries in turn the campaign's own link handling, the
	 * scheme dispatcher, an external app for the URL and finally an in-app web view, stopping at
	 * the first that succeeds. finishedTask runs directly only when there is no campaign;
	 * otherwise it goes to the web view.
	 */
	public void process(Runnable finishedTask, int page) {
		Campaign c = getCampaign(page);
		if (c == null) {
			finishedTask.run();
			return;
		}

		// Page 0 logs as "campaign" and any other page as "campaign2".
		NStatHelper.sendEvent("hom_mem", page == 0 ? "campaign" : "campaign2", Integer.toString(c.id));
		AppServerLogHelper.getInstance().sendLog(AppServerLogHelper.LogType.CAMPAIGN_CLICK, c.id);

		// 静的なプロセシング
		if (c.processLink(owner) == true) {
			return;
		}

		// Schemeの処理
		if (SchemeDispatcher.getInstance().isLineCameraScheme(c.link)) {
			SchemeDispatcher.getInstance().process(owner, c.link);
			return;
		}

		// 外部アプリを起動できるか
		UrlHandler urlHandler = new UrlHandler(owner);
		if (urlHandler.startActivityForUrl(c.link) == true) {
			return;
		}

		CustomWebviewActivity.loadUrl(owner, c.link, finishedTask);
	}

	/**
	 * position maps to a Page ordinal, so it must be 0 while FIRST is the only page.
	 */
	public void onPageSelected(int position) {
		currentPage = Page.values()[position];
		checkCampaignDisplayedLog(currentPage);
	}

	/**
	 * Sends at most one view log per load. It needs the selected page, both flags set and a real
	 * campaign. Clearing loaded afterwards blocks repeats until the next load result.
	 */
	private void checkCampaignDisplayedLog(Page p) {
		// キャンペーンがNULLの場合はスキップ
		if (p.getCampaign() == null)
			return;
		// 選択中のページでない場合はスキップ
		if (currentPage != p)
			return;

		CampaignCache c = p.cache;
		if (c.displayed == false || c.loaded == false)
			return;

		// キャンペーンがNULLのオブジェクトの場合はスキップ
		if (Campaign.NULL.equals(p.getCampaign()))
			return;

		AppServerLogHelper.getInstance().sendLog(AppServerLogHelper.LogType.CAMPAIGN_VIEW, p.getCampaign().id);
		p.cache.loaded = false;
	}

	/**
	 * Each constant owns one CampaignCache; enum constants exist once, so the cache outlives any
	 * CampaignCtrl.
	 */
	public enum Page {
		FIRST;

		CampaignCache cache = new CampaignCache();

		/**
		 * Returns Campaign.NULL instead of null before any pick exists.
		 */
		Campaign getCampaign() {
			Campaign c = cache.campaign;
			return c == null ? Campaign.NULL : c;
		}

		public void reset() {
			cache.reset();
		}
	}
}
