/*
 * Shows a notice banner: a WebView inside a white rounded border over a drop shadow, with a
 * spinner while loading, an error panel on failure and a close button. showBanner stores the link
 * and loads the content URL, and the WebViewClient tracks loading. A tap on the frame layer is
 * accepted only after loading has finished; it sends the stored link through executeLink, either
 * to LanLinkUtil or to the registered BannerEventListener. Closing only hides the view and clears
 * the link.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.model.LanSchmePair;
import com.welsatra.common.android.notice.notification.model.NotificationData;
import com.welsatra.common.android.notice.res.NoticeImages;
import com.welsatra.common.android.notice.util.LanLinkUtil;
import com.welsatra.common.android.notice.util.UiUtils;

/**
 * Deprecated.
 * Notice用バナービュー
 */
@Deprecated
public class BannerView extends RelativeLayout{
	WebView bannerView;
	ProgressBar mProgress;
	Button closeView; 
	
	// バナーエラーView
	BannerErrorView errorView;
	
	// バナーリンクイベント
	BannerEventListener eventListener = null;
	
	//HTMLロード完
	boolean isLoadComplete = false;
	
	/**
	 * Holds the link for the current banner. showBanner sets it before loading, the close button
	 * clears it, and executeLink reads it.
	 */
	private String linkUrl;
	
	/**
	* バナーのリンクイベントを通知するリスナー
	*/
	@Deprecated
	public interface BannerEventListener {
		/**
		* バナーリンク。  
		*
		* @param url URL文字列。  
		*/
		void onBannerLink(String url);
	};	
	
	/**
	 * Margins are in dp and converted with UiUtils.dp2Px. The frame uses the four outer margins,
	 * the shadow layer uses the two SHADOW values, and the close button uses the CLOSE values and
	 * its square size.
	 */
	private final double LEFT_MARGIN = 8.5;
	private final double RIGHT_MARGIN = 8.5;
	private final double TOP_MARGIN = 13.5;
	private final double BOTTOM_MARGIN = 8.5;
	private final double RIGHT_MARGIN_SHADOW = 0;
	private final double TOP_MARGIN_SHADOW = 5;
	private final int RIGHT_MARGIN_CLOSE = 2;
	private final int TOP_MARGIN_CLOSE = 2;
	private final int CLOSE_BTN_SIZE = 32;
	
	private LogObject log = new LogObject("LAN BannerView");
		
	/**
	 * Adds the layers in z-order: shadow, WebView, error panel, then the frame layer holding the
	 * spinner, with the close button last. This way the frame catches taps over the page and the
	 * close button sits above everything.
	 */
	private void initView(Context context){		
		
		//丸枠
		ShapeDrawable drawable;
		{
			// Defines a ring shape: 10 px outer corner radius, a 3 px inset on every side and a 7
			// px inner radius. Only the white border is painted, so the middle stays see-through
			// to the WebView beneath.
			float[] outerRadii = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
			RectF insetRect = new RectF(3, 3, 3, 3);
			float[] innerRadii = new float[] { 7, 7, 7, 7, 7, 7, 7, 7 };
			
			RoundRectShape rr = new RoundRectShape(outerRadii, insetRect, innerRadii);
			
			drawable = new ShapeDrawable(rr);
			
			Paint paint = drawable.getPaint();
			paint.setAntiAlias(true);
			paint.setStrokeCap(Cap.ROUND);
			paint.setColor(Color.WHITE);
		}
		
		//表示の余白
		int top  = UiUtils.dp2Px(context, TOP_MARGIN);
		int right = UiUtils.dp2Px(context, RIGHT_MARGIN);
		int left  = UiUtils.dp2Px(context, LEFT_MARGIN);
		int bottom  = UiUtils.dp2Px(context, BOTTOM_MARGIN);
		LayoutParams bgParams;
		RelativeLayout bgLayout;
		{
			bgLayout = new RelativeLayout(context);
			bgParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			
			bgParams.topMargin = top;
			bgParams.rightMargin = right;
			bgParams.leftMargin = left;
			bgParams.bottomMargin = bottom;
			
			bgLayout.setBackgroundDrawable(drawable);
		}
		
		//影
		LayoutParams shadowParams;
		RelativeLayout shadowLayout;
		{
			int mTop  = UiUtils.dp2Px(context, TOP_MARGIN_SHADOW);
			int mRight = UiUtils.dp2Px(context, RIGHT_MARGIN_SHADOW);
			
			shadowLayout = new RelativeLayout(context);
			shadowParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			shadowParams.rightMargin = mRight;
			shadowParams.topMargin = mTop;
			
			Drawable bannerShadowDrawable = NoticeImages.getDrawable(
					context, "images/popup_shadow.9.png");
			shadowLayout.setBackgroundDrawable(bannerShadowDrawable);
		}
			
		//WebView
		LayoutParams wvParams;
		{
			bannerView = new WebView(context);
			
			//表示の余白
			wvParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			// Adding 3 to each frame margin places the page inside the ring's 3 px inset. For
			// example, if dp2Px turns the 13.5 dp top margin into 27 px, the frame starts 27 px
			// down and the page 30 px down.
			wvParams.leftMargin = left + 3;
			wvParams.rightMargin = right + 3;
			wvParams.bottomMargin = bottom + 3;
			wvParams.topMargin = top + 3;

			bannerView.getSettings().setBuiltInZoomControls(false); // ZOOMコントローラを表示しない。
			bannerView.getSettings().setJavaScriptEnabled(true);
			bannerView.getSettings().setBlockNetworkImage(false); // 画像を非表示にしない。
			bannerView.setHorizontalScrollBarEnabled(false); // 横方向のスクロールバーを表示しない。
			bannerView.setVerticalScrollBarEnabled(false); // 縦方向のスクロールバーを表示しない。
			bannerView.getSettings().setLoadWithOverviewMode(true); // Webviewの表示倍率を画面の幅に合わせる
			bannerView.getSettings().setUseWideViewPort(true); // viewportを最大見えるように設定
			// webViewClient is a field initializer, so it already exists when the constructor body
			// calls initView.
			bannerView.setWebViewClient(webViewClient);
			
		}
		
		//ロード画像
		LayoutParams progressParams;
		{
			mProgress = new ProgressBar(
					context, null, android.R.attr.progressBarStyleSmall);
			progressParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mProgress.setIndeterminate(true);
		}
		
		errorView = new BannerErrorView(context);
		errorView.setVisibility(View.GONE);
	
		
		this.addView(shadowLayout, shadowParams);
		this.addView(bannerView, wvParams);
		// The error panel shares wvParams with the WebView, so it covers exactly the page area;
		// changing those params moves both views.
		this.addView(errorView, wvParams);
		// The spinner is centred inside the frame layer, so it is drawn above the page area.
		bgLayout.addView(mProgress, progressParams);
		this.addView(bgLayout, bgParams);
		
		//バナークリックを取得する。
		bgLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Taps that arrive before onPageFinished are only logged, so an unfinished load
				// never opens the link.
				if(isLoadComplete){
					executeLink();
				}else{
					log.debug("loading is not completed");
				}
			}
		});
		
		//閉じるボタン
		LayoutParams closeParams;
		{
			closeView = new Button(context);
			final int width = UiUtils.dp2Px(context, CLOSE_BTN_SIZE);
			final int topMargin = UiUtils.dp2Px(context, TOP_MARGIN_CLOSE);
			final int rightMargin = UiUtils.dp2Px(context,RIGHT_MARGIN_CLOSE);
			closeParams = new LayoutParams(width ,width);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.topMargin = topMargin;
			closeParams.rightMargin = rightMargin;
			closeView.setLayoutParams(closeParams);
			ButtonSelector selectorClose = new ButtonSelector(context,"images/btn_close_normal_s.png"
				, "images/btn_close_pressed_s.png");
			closeView.setBackgroundDrawable(selectorClose);
			this.addView(closeView);
			closeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickClose();		
				}
			});
		}
	}
	
	/**
	 * Tries the targets in order. A web link that LanLinkUtil executes itself ends the method.
	 * Otherwise a LanLink URL is split into host and query: the browser host opens the query in a
	 * browser, and any other host is rebuilt into its full scheme for the listener. Any other URL
	 * goes to the listener unchanged.
	 */
	public void executeLink(){
		if(LanLinkUtil.checkAndExecuteWebLink(getContext(), linkUrl)){
			return;
		};

		if(LanLinkUtil.isLanLink(Uri.parse(linkUrl))){
			LanSchmePair linkPair = LanLinkUtil.getLanSchemePair(linkUrl);
			// A LanLink that cannot be split into a pair is logged and dropped.
			if(linkPair == null){
				log.debug("LanSchmePair null url:" + linkUrl);
				return;
			}

			if(LanLinkUtil.isLanHostBrowser(linkPair.host)){
				LanLinkUtil.sendToBrowser(getContext(), linkPair.query);
			}else{
				String fullLink = linkPair.getFullScheme();
				sendBannerLink(fullLink);
			}
		}else{
			sendBannerLink(linkUrl);
		}
	}

	private void sendBannerLink(String url){
		log.debug("sendBannerLink " + url);
		// With no listener registered, the link is only logged.
		if(eventListener != null){
			eventListener.onBannerLink(url);
		}else{
			log.debug("eventListener null");
		}
	}

	//バナーを表示する。
	public void showBanner(NotificationData data){
		showBanner(data.getContentUrl(), data.getLinkUrl());
	}

	/**
	 * The link is stored before loadUrl so that a tap after this page finishes uses this banner's
	 * link.
	 */
	public void showBanner(String url, String link){
		log.debug("showBanner url:" + url + " linkUrl:" + link);
		linkUrl = link;
		bannerView.loadUrl(url);
		this.setVisibility(View.VISIBLE);
	}
	
	//バナーを閉じる
	private void onClickClose(){
		// Hides the banner without stopping or clearing the WebView.
		this.setVisibility(View.GONE);
		linkUrl = "";
	}
	
	public BannerView(Context context) {
		super(context, null);
		initView(context);
	}
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setOnBannerEventListener(BannerEventListener listener){
		eventListener = listener;
	}
	
	
	WebViewClient webViewClient = new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			super.onPageStarted(view, url, icon);
			// Resets the state for each page so an earlier error panel or completed flag does not
			// carry over to the new load.
			isLoadComplete = false;
			errorView.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoadComplete = true;
	        mProgress.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error panel over the page but leaves isLoadComplete to be set by
			// onPageFinished.
			super.onReceivedError(view, errorCode, description, failingUrl);
			log.debug("BannerView onReceivedError " + errorCode + " description:"+ description + " url:" + failingUrl);			
			errorView.setVisibility(View.VISIBLE);
		}
	};
	
}
