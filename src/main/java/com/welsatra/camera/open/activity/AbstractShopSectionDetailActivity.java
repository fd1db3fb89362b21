/*
 * An abstract shop screen that fetches one section's detail from the server and shows it in a
 * RecyclerView, with a full-screen sample preview, must-buy handling, a market price and optional
 * event promotion. onCreate binds views, restores the SectionDetailParam and builds the helpers,
 * then load() hands a PublishSubject to the resource type's business object. Results come back on
 * the main thread: onNext stores the detail and shows either the list or an expiry error, and
 * onCompleted reads purchase data on a worker before posting must-buy, price and subclass work.
 * The fields detail, adapter and param are shared by these callbacks and stay null until a load
 * succeeds. Subclasses supply the resource type, sample URLs, column count, purchase-result and
 * series handling.
 */
package com.welsatra.camera.open.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.AbuseCheckHelper;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.common.billing.PurchaseHelper;
import com.welsatra.camera.open.common.controller.MustItemController;
import com.welsatra.camera.open.common.controller.ShopDetailControllable;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.common.util.MainHandler;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.camera.open.resource.exception.ServerErrorException;
import com.welsatra.camera.open.resource.helper.AppServerLogHelper;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.AppAdvertiseMeta;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.ProductEvent;
import com.welsatra.camera.open.resource.model.PromotionModel;
import com.welsatra.camera.open.resource.model.PurchaseMetaAndSectionSummaryPair;
import com.welsatra.camera.open.resource.model.ResultContainer;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.stamp.StampSeries;
import com.welsatra.camera.open.shop.detail.AppInstallViewHelper;
import com.welsatra.camera.open.shop.detail.DownloadPurchaseHelper;
import com.welsatra.camera.open.shop.detail.OnItemClickListener;
import com.welsatra.camera.open.shop.detail.SectionDetailAdapter;
import com.welsatra.camera.open.shop.detail.SectionDetailHolderParam;
import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.commons.StringUtils;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;
import com.welsatra.common.android.billing.google.GoogleConfig;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.helper.WebBrowserHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.toybox.drawablefactory.BitmapHolderDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.parceler.Parcels;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Rows built by SectionDetailAdapter call back into onHomepageClick and onDownloadClick through
 * OnItemClickListener.
 */
public abstract class AbstractShopSectionDetailActivity extends BaseActivity implements OnItemClickListener {
	/** 再ダウンロードのリクエストコード */
	public static final int REQ_CODE_SECTION_DOWNLOAD = 7000;

	/** 起動パラメータKEY */
	private static final String PARAM_SECTION_DETAIL_PARAM = "sectionDetailParam";

	@Bind(R.id.title_line)
	View titleLine;
	@Bind(R.id.deco_title_text)
	AutoFitTextView decoTitleText;

	@Bind(R.id.section_detail_list)
	RecyclerView listView;
	@Bind(R.id.contents_layout)
	ViewGroup contentsLayout;
	@Bind(R.id.camera_mustbuy_stub)
	ViewStub cameraMustbuyStub;

	@Bind(R.id.section_detail_preview)
	ViewGroup preview;

	@Bind(R.id.section_detail_loading_view)
	LinearLayout loadingView;
	@Bind(R.id.section_detail_error_layout)
	ViewGroup errorLayout;
	@Bind(R.id.download_error_image)
	ImageView errorImage;
	@Bind(R.id.download_error_text)
	TextView errorText;
	@Bind(R.id.download_refresh_btn)
	Button refreshBtn;

	@Bind(R.id.app_install_description)
	TextView appInstallDescription;
	@Bind(R.id.app_install_btn)
	Button appInstallBtn;

	/** リクエストパラメータ */
	private SectionDetailParam sectionDetailParam;

	/** ダウンロード＆支払い済み判定 */
	private DownloadPurchaseHelper downloadPurchaseHelper;

	/** パラメータ */
	SectionDetailHolderParam param;


	// Must-Item
	private MustItemController mustbuyController;

	/**
	 * These are looked up in initUI rather than bound, so they are null until initUI runs, which
	 * isPlaySampleVideo guards against.
	 */
	private ImageView sampleImage;
	private View sampleLayout;
	private VideoView sampleVideo;

	/**
	 * Runs the database work in populatePurchaseMeta after a load completes, off the main thread.
	 */
	protected Executor executor = ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR;
	/**
	 * Null until the first onNext; onActivityResult checks it to decide whether a must-buy result
	 * can be handled at once.
	 */
	protected AbstractSectionDetail detail;
	/**
	 * Created only in showLoadedData, so updateDownloadButton, refresh and loadPrice assume a
	 * detail has been shown; on the expired path it is never created and onCompleted stops before
	 * loadPrice.
	 */
	protected SectionDetailAdapter adapter;
	/** サンプル画像タップ時のコールバックキャッシュ */
	protected Map<Integer, ImageView> sampleImageViews = new HashMap<>();
	protected PublishSubject<List<StampSeries>> seriesSubject = PublishSubject.create();

	/**
	 * createIntent alone does not log, so callers that build the intent themselves must call
	 * sendLog if the view should be recorded.
	 */
	public static void startActivity(Context context, SectionDetailParam param, Class<? extends AbstractShopSectionDetailActivity> activityClass) {
		sendLog(param);
		context.startActivity(createIntent(context, param, activityClass));
	}

	/**
	 * Records the section id, as a string, together with its resource type.
	 */
	public static void sendLog(SectionDetailParam param) {
		AppServerLogHelper.getInstance().sendLog(AppServerLogHelper.LogType.SECTION_DOWNLOAD_VIEW, String.valueOf(param.sectionId), param.resourceType);
	}

	public static Intent createIntent(Context context, SectionDetailParam param, Class<? extends AbstractShopSectionDetailActivity> activity) {
		Intent intent = new Intent(context, activity);
		// initData unwraps the parameter under the same key, from here or from the saved state.
		intent.putExtra(PARAM_SECTION_DETAIL_PARAM, Parcels.wrap(param));
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_section_detail_layout);
		ButterKnife.bind(this);

		// initData must follow ButterKnife.bind because MustItemController receives
		// contentsLayout, and initUI must precede load because the load callbacks touch listView
		// and the sample views.
		initData(savedInstanceState);

		initUI();

		load(sectionDetailParam.sectionId);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Bus events are received only between onResume and onPause, since the matching unregister
		// is in onPause.
		BusHolder.gBus.register(this);

		// Resumes the preview only if it is still showing; hideSample sets it GONE so a dismissed
		// video is not restarted.
		if (this.isPlaySampleVideo()) {
			this.sampleVideo.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		BusHolder.gBus.unregister(this);
		if (this.isPlaySampleVideo()) {
			this.sampleVideo.pause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets initData take its savedInstanceState branch and reload the same section after
		// recreation.
		outState.putParcelable(PARAM_SECTION_DETAIL_PARAM, Parcels.wrap(sectionDetailParam));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LOG.info(String.format("onActivityResult (%d, %d)", requestCode, resultCode));
		// A non-OK result for the re-download code is not caught here and falls through to the
		// must-buy branch below.
		if (requestCode == REQ_CODE_SECTION_DOWNLOAD && resultCode == Activity.RESULT_OK) {
			finish();
		} else if (requestCode == GoogleConfig.requestCodePurchase){
			LOG.debug("onActivityResult - PURCHASE - resultCode:" + resultCode);

			// The cast assumes the GOOGLE plugin is a BillingManagerGooglePlugin; the plugin
			// finishes the purchase flow from this result.
			BillingManagerGooglePlugin gp = (BillingManagerGooglePlugin) PG.GOOGLE.getPlugin();
			gp.handleActivityResult(requestCode, resultCode, data);
		} else {
			// Kept so it can run again once the detail has been loaded.
			mustBuyHandleTask = () -> {
				// Acts only when the controller accepts this request and result code, then
				// switches the button to free download and hides the must-buy view.
				if (mustbuyController.isMustActionValidOnActivityResult(requestCode, resultCode)) {
					LOG.debug("onActivityResult - REQ_CODE_MUST_? - resultCode:" + resultCode);

					mustbuyController.handleMustActionConfirmed();
					this.updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
					mustbuyController.hide();
				}
			};

			// The task stays stored after it runs, so processMustbuy replays it after this and any
			// later completed load.
			if(detail != null) {
				mustBuyHandleTask.run();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// param exists only after showLoadedData, so after a failed or expired load there is
		// nothing to release.
		if (param != null) {
			BitmapHolderDrawable drawable = param.animatedThumb;
			if (drawable != null) {
				drawable.release();
				param.animatedThumb = null;
			}
		}
		param = null;
		super.onDestroy();
	}

	/**
	 * サンプル画像取得
	 */
	protected abstract List<String> buildImageUrlList(AbstractSectionDetail detail);

	/**
	 * Called on the main thread once must-buy processing and the price query have been started.
	 */
	protected abstract void onLoadCompleted();

	/**
	 * Context より必要のある画像列数を取得する。
	 * @param context Context
	 * @return 画像列数
	 */
	protected abstract int getImageColCount(Context context);

	protected abstract ResourceType getResourceType();

	/**
	 * 購入結果
	 * @param resultEvent result
	 */
	public abstract void onPurchaseResult(PurchaseHelper.PurchaseResultEvent resultEvent);

	@Override
	public void onHomepageClick() {
		// A blank link makes the tap a no-op rather than opening an empty browser page.
		if (StringUtils.isBlank(detail.link)) {
			return;
		}
		WebBrowserHelper.startWebBrowser(this, detail.link);
	}

	/**
	 * ダウンロード処理
	 */
	@Override
	public void onDownloadClick() {
		// The device-time check runs through executeOnMultiThreaded; when it reports success the
		// download starts, otherwise an invalid-time alert is shown and nothing is downloaded.
		new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				return AbuseCheckHelper.vaildDeviceTime();
			}

			@Override
			public void onResult(boolean success, Exception e) {
				if (success) {
					downloadPurchaseHelper.download(detail);
				} else {
					CustomAlertDialog.show(AbstractShopSectionDetailActivity.this, R.string.billing_failed_invalid_time, R.string.button_confirm, null);
				}
			}
		}).executeOnMultiThreaded();
	}

	/**
	 * After the helper records the purchase, refresh rereads the section meta so the rows show the
	 * new state.
	 */
	protected void processPurchaseResult(PurchaseHelper.PurchaseResultEvent resultEvent) {
		downloadPurchaseHelper.processPurchaseResult(resultEvent, detail);
		// ローカル状態更新
		refresh();
	}

	private void refresh() {
		// Takes the latest SectionMeta for this section from the resource type's overall
		// container.
		SectionMeta meta = this.getResourceType().getOverallContainer().getMeta(detail.id);
		adapter.setMeta(meta);
		adapter.notifyDataSetChanged();
	}

	private void initData(Bundle saveInstanceState) {
		// A first launch reads the intent extra, while recreation reads the copy stored by
		// onSaveInstanceState.
		if (saveInstanceState == null) {
			sectionDetailParam = Parcels.unwrap(getIntent().getParcelableExtra(PARAM_SECTION_DETAIL_PARAM));
		} else {
			sectionDetailParam = Parcels.unwrap(saveInstanceState.getParcelable(PARAM_SECTION_DETAIL_PARAM));
		}

		// The controller gets the content layout, a bridge that reports the resource type and
		// forwards button changes, a supplier for editMode, and the virtual-purchase flag as read
		// once at this point.
		mustbuyController = new MustItemController(this, contentsLayout, new ShopDetailControllable() {
			@Override
			public ResourceType getResourceType() {
				return sectionDetailParam.resourceType;
			}

			@Override
			public void updateDownloadButton(final DownloadButtonType downloadType) {
				AbstractShopSectionDetailActivity.this.updateDownloadButton(downloadType);
			}
		}, () -> sectionDetailParam.editMode, BillingFacade.instance().isVirtualPurchase());

		downloadPurchaseHelper = new DownloadPurchaseHelper(this, sectionDetailParam);
	}

	/**
	 * タイプを更新する。UI スレッドでの呼び出し前提。
	 * @param downloadButtonType type
	 */
	public void updateDownloadButton(DownloadButtonType downloadButtonType) {
		// Only the stored type changes here; the rows pick it up when notifyDataSetChanged rebinds
		// them.
		adapter.setDownloadBtnType(downloadButtonType);
		adapter.notifyDataSetChanged();
	}

	public void showSampleImage(String imageUrl) {
		// Glide fills the image asynchronously while the overlay is shown at once; tapping the
		// overlay calls hideSample.
		Glide.with(this).load(imageUrl).into(sampleImage);
		sampleImage.setVisibility(View.VISIBLE);
		sampleLayout.setVisibility(View.VISIBLE);
	}

	public void showSampleVideo(String videoUrl) {
		// downloadOnly fetches the video to a local file first, and the VideoView then plays from
		// that path.
		Glide.with(this).load(videoUrl).downloadOnly(new SimpleTarget<File>() {
			@Override
			public void onResourceReady(File localFile, GlideAnimation<? super File> glideAnimation) {
				final String localPath = localFile.getAbsolutePath();
				// The completion may run off the main thread, so the view calls are posted with
				// runOnUiThread.
				runOnUiThread(() -> {
					sampleVideo.setVideoPath(localPath);
					// Looping is turned on at prepare time, so the preview repeats until
					// hideSample stops it.
					sampleVideo.setOnPreparedListener(mp -> mp.setLooping(true));
					sampleVideo.setVisibility(View.VISIBLE);
					sampleVideo.start();
					sampleLayout.setVisibility(View.VISIBLE);
				});
			}
		});
	}

	private boolean isPlaySampleVideo() {
		// True only once initUI has run and while the video is shown.
		return sampleVideo != null && sampleVideo.getVisibility() == View.VISIBLE;
	}

	private void initUI() {
		this.initTitle();

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		listView.setLayoutManager(layoutManager);

		// サンプル画像の表示エリア
		sampleLayout = findViewById(R.id.section_sample_layout);
		sampleImage = (ImageView) sampleLayout.findViewById(R.id.sample_image);
		sampleVideo = (VideoView) sampleLayout.findViewById(R.id.sample_video);
		// The video area is 3/4 of the display width, so a 1080 px wide display gives an 810 px
		// tall video.
		int previewHeight = (int) (0.75f * DeviceUtils.getDisplayWidth());
		ViewGroup.LayoutParams layoutParams = sampleVideo.getLayoutParams();
		layoutParams.height = previewHeight;
		sampleLayout.setOnClickListener(
				view -> {
					hideSample();
				}
		);
	}

	/**
	 * Clears the bitmap, hides every sample view and stops playback, which also keeps onResume
	 * from restarting the video.
	 */
	private void hideSample() {
		sampleImage.setImageBitmap(null);
		sampleImage.setVisibility(View.GONE);
		sampleLayout.setVisibility(View.GONE);
		sampleVideo.setVisibility(View.GONE);
		sampleVideo.stopPlayback();
	}

	private boolean isVisibleSample() {
		return sampleLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sample preview and only leaves the screen when none is
		// showing.
		if (this.isVisibleSample()) {
			this.hideSample();
		} else {
			super.onBackPressed();
		}
	}

	private void initTitle() {
		ResourceType resourceType = this.getResourceType();
		decoTitleText.setText(resourceType.string.downloadDetail);
	}

	/**
	 * Each call creates a new subject and subscriber, so the expired flag belongs to one load and
	 * a retry starts fresh.
	 */
	protected void load(final long sectionId) {
		PublishSubject<AbstractSectionDetail> subject = PublishSubject.create();
		// observeOn moves every callback to the main thread, so onNext and onError can touch views
		// directly.
		subject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AbstractSectionDetail>() {
			// Set in onNext and read in onCompleted, so an expired section skips the purchase,
			// must-buy and price work.
			private boolean expired = false;
			@Override
			public void onCompleted() {
				// The purchase lookup reads the database off the main thread, then the UI steps
				// are posted back so detail already has its purchase meta and purchasedCount when
				// they run.
				executor.execute(() -> {
					if(expired) return;
					populatePurchaseMeta();
					MainHandler.post(() -> {
						processMustbuy();
						loadPrice();
						onLoadCompleted();
					});
				});
			}

			@Override
			public void onError(Throwable e) {
				LOG.error(e.getMessage(), e);
				// A ServerErrorException gets the server message and any other error the network
				// message; the button retries the same section.
				final int message = (e instanceof ServerErrorException) ?
						R.string.alert_error_server_default : R.string.exception_network;
				showErrorView(R.drawable.zero_image2_skin_flat, message,
						R.string.refresh, v -> load(sectionDetailParam.sectionId));
			}

			@Override
			public void onNext(AbstractSectionDetail thiz) {
				// populate runs before detail is published so the other callbacks see a prepared
				// object.
				thiz.populate();
				detail = thiz;
				SectionMeta meta = getResourceType().getOverallContainer().getMeta(detail.id);
				detail.setSectionMeta(meta);
				// Expired only when the section is not held locally (no meta or DELETED) and its
				// downloadable date has passed; with meta in any other status it stays viewable
				// even after that date.
				expired = (meta == null || meta.getDownloadStatus() == DownloadStatus.DELETED)
						&& DateHelper.isDownloadableExpired(detail.getDownloadableDate());

				if(expired) {
					showErrorView(R.drawable.zero_image_skin_flat,
							getResourceType().string.expiredError,
							R.string.button_confirm, v -> finish());
				} else
					showLoadedData();
			}
		});

		// The business object loads asynchronously and emits into subject, which drives the
		// callbacks above.
		getResourceType().createSectionDetailBo().loadServerAsync(sectionId, subject);
	}

	/**
	 * A no-op by default so processMustbuy can always run it, even when no activity result
	 * arrived.
	 */
	private Runnable mustBuyHandleTask = () -> {};

	private void populatePurchaseMeta() {
		// Purchase meta is set only when a record exists for this product id.
		PurchaseMetaAndSectionSummaryPair pm = DBContainer.instance().purchaseDao.getByProductId(detail.getProductId());
		if(pm != null)
			detail.setPurchaseMeta(pm.purchaseMeta);

		// compute purchased items
		if (!SaleType.MUSTBUY_CONTENTS.equals(detail.saleType))
			return;

		// Counts effectively purchased products of this resource type, skipping any id in the free
		// list; with three such purchases, one of them free, purchasedCount becomes 2.
		String[] freeProductList = DBContainer.instance().promotionDao.getFreeProductList();
		int purchaseCount = 0;
		Collection<PurchaseMetaAndSectionSummaryPair> purchases = DBContainer.instance().purchaseDao.getProductIdKeyMap().values();
		for (PurchaseMetaAndSectionSummaryPair pair : purchases) {
			if (pair.sectionSummary.resourceType.equals(getResourceType()) &&
					pair.purchaseMeta.status.isEffectivlyPurchased()) {
				boolean allowFree = false;
				// A linear scan of the free list for each purchase that stops at the first match.
				for (String freeProductId : freeProductList)
					if (pair.purchaseMeta.productId.equals(freeProductId)) {
						allowFree = true;
						break;
					}
				if(!allowFree)
					purchaseCount++;
			}
		}
		detail.purchasedCount = purchaseCount;
	}

	private void processMustbuy() {
		// The controller is updated before the stored activity-result task runs, so that task sees
		// the controller state for this detail.
		mustbuyController.update(listView, detail);

		mustBuyHandleTask.run();
	}
	/**
	 * Hides loading and list and shows the error area; the button's text and listener are replaced
	 * on every call, so one layout serves both retry and finish.
	 */
	protected void showErrorView(int resId, int textId, int buttonTextId, View.OnClickListener listener) {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		errorLayout.setVisibility(View.VISIBLE);
		errorImage.setImageResource(resId);
		errorText.setText(textId);
		ResType.IMAGE.apply(StyleGuide.FG05_01_40, errorImage);

		ResType.BG.apply(StyleGuide.FG02_10, Option.DEFAULT, refreshBtn);
		refreshBtn.setText(buttonTextId);
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(listener);
	}

	/**
	 * データ読み込み完了時当画面の表示制御を実行する。
	 */
	private void showLoadedData() {
		// param is built before the adapter that binds it and is released in onDestroy.
		param = createParam(detail);

		adapter = SectionDetailAdapter.create(this.getResourceType(), this, param);
		listView.setAdapter(adapter);

		listView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * パラメータ作成
	 */
	protected SectionDetailHolderParam createParam(AbstractSectionDetail detail) {
		SectionDetailHolderParam param = new SectionDetailHolderParam();
		// Replaces the meta set in onNext with the one from the section meta DAO.
		detail.setSectionMeta(this.getResourceType().getSectionMetaDao().get(detail.id));
		param.detail = detail;
		param.imageColCount = getImageColCount(this);
		param.imageUrlList = buildImageUrlList(detail);
		// Two sample images per row, rounding down: 5 images give 2 rows.
		param.sampleRowCount = detail.getSampleImageListSize() / 2;
		// Ceiling division by column count: 7 URLs in 3 columns give 2.33 + 0.999999, floored to 3
		// rows, while 6 URLs give exactly 2.
		param.imageRowCount = (int) Math.floor(param.imageUrlList.size() * 1.0f / param.imageColCount + 0.999999f);
		return param;
	}

	protected void loadPrice() {
		// The market price query runs on the shop executor and the adapter update is posted to the
		// main thread.
		ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(() -> {

			final MarketPrice marketPrice = BillingFacade.instance().queryMarketPrice(detail);
			MainHandler.post(() -> {
				adapter.setMarketPrice(marketPrice);
				adapter.notifyDataSetChanged();
			});
		});
	}

	protected abstract void loadSeries(long seriesId, String displayName);

	protected void loadEvent() {
		// An eventId of -1 means no event, so the install view is updated straight from the
		// detail.
		if(sectionDetailParam.eventId == -1) {
			final AppInstallViewHelper helper = new AppInstallViewHelper(this, detail, contentsLayout, sectionDetailParam);
			helper.update();
		} else {
			ThreadingPolicy.SHOP_SUB_EXECUTOR.execute(() -> {
				final ResultContainer container = this.getResourceType().createEventBo().load(sectionDetailParam.eventId);
				// On failure the error is logged and the screen is left without promotion data.
				if (container == null || container.error != null) {
					LOG.error("StampEventBo.load() failed");
					return;
				}

				ProductEvent event = (ProductEvent) container.result;
				detail.promotionModel = new PromotionModel(event, sectionDetailParam.eventId);
				// NONE only rebinds the rows to show the promotion, APP_ADVERTISEMENT also builds
				// the advertised app before updating the install view on the main thread, and any
				// other mission type sets promotionModel without posting an update.
				switch (event.missionType) {
					case NONE:
						MainHandler.post(() -> adapter.notifyDataSetChanged());
						break;
					case APP_ADVERTISEMENT:
						detail.advertisedApp = new AppAdvertiseMeta(detail.promotionModel);
						MainHandler.post(() -> {
							final AppInstallViewHelper helper = new AppInstallViewHelper(this, detail, contentsLayout, sectionDetailParam);
							helper.update();
						});
						break;
				}
			});
		}
	}
}
