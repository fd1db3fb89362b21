/*
 * Shows an article page as an overlay: a dimmed backdrop, a shadow, a WebView with a loading
 * spinner and a reload panel, a white rounded frame drawn over the page edges, and a close button.
 * The view starts hidden. showView makes it visible and loads a URL; closeView stops and clears
 * the WebView and hides it. Link clicks inside the page are routed through onWebViewLink. Touches
 * and the close button are reported to the inherited listener, which decides when to call
 * closeView.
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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.res.NoticeImages;
import com.welsatra.common.android.notice.util.UiUtils;

public class EventPageView extends EventPageBaseView {
	   private WebView mEventWebView;
	   private RelativeLayout eventWebViewLayout;  
	   private Button closeButton;
	   private ProgressBar mProgress;
	   
	   private static LogObject log = new LogObject("LAN-EventPage");
	   
	   private WebViewErrorView mErrorView;
	   
	   public EventPageView(Context context) {
		   super(context, null);
		   initView(context);
	   }
	   
	   public EventPageView(Context context, AttributeSet attrs) {
	      super(context, attrs);
	      initView(context);
	   }
	   /**
	    * Sets an ARGB background whose 0x88 alpha dims what lies behind to roughly half. Layers
	    * are then added in z-order: shadow, the content layout (WebView, spinner, error panel),
	    * the frame ring, and the close button last, so the ring covers the page corners and the
	    * button stays on top.
	    */
	   public void initView(final Context context){
	     
	     // 背景を半透明にする。
	     this.setBackgroundColor(Color.parseColor("#88000000"));
	     
	     // 記事本体のレイアウト。
	     this.eventWebViewLayout = new RelativeLayout(context);
	     LayoutParams eventWebViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT , 
	     LayoutParams.MATCH_PARENT);
	     //丸枠
	      ShapeDrawable drawable;
	      {
	        // Defines a ring with an 11 px outer radius, a 3 px inset and an 8 px inner radius.
	        // Only the border is painted, so the page shows through the middle and the rounded
	        // inner edge hides the page's square corners.
	        float[] outerRadii = new float[] { 11, 11, 11, 11, 11, 11, 11, 11 };
	        RectF insetRect = new RectF(3, 3, 3, 3);
	        float[] innerRadii = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
	        
	        RoundRectShape rr = new RoundRectShape(outerRadii, insetRect, innerRadii);
	        
	        drawable = new ShapeDrawable(rr);
	        
	        Paint paint = drawable.getPaint();
	        paint.setAntiAlias(true);
	        paint.setStrokeCap(Cap.ROUND);
	        paint.setColor(Color.WHITE);
	      }
	      //表示の余白
	      int top  = UiUtils.dp2Px(context, 20);
	      int right = UiUtils.dp2Px(context, 9);
	      int left  = UiUtils.dp2Px(context, 9);
	      int bottom  = UiUtils.dp2Px(context, 20);
	      
	      final RelativeLayout stencilLayout;
	      LayoutParams stencilLayoutParams;
	      {
	        stencilLayout = new RelativeLayout(context);
	        stencilLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT , 
	        LayoutParams.MATCH_PARENT);
	        
	        stencilLayoutParams.leftMargin = left;
	        stencilLayoutParams.rightMargin = right;
	        stencilLayoutParams.bottomMargin = bottom;
	        stencilLayoutParams.topMargin = top;
	        stencilLayout.setBackgroundDrawable(drawable);
	      }
	      
	      //WebPageのマージン
	      eventWebViewLayoutParams.leftMargin = left + 3;
	      // Page margins are the frame margins plus the ring's 3 px inset. For example, if dp2Px
	      // turns 9 dp into 18 px, the frame sits 18 px from the side and the page 21 px.
	      eventWebViewLayoutParams.rightMargin = right + 3;
	      eventWebViewLayoutParams.bottomMargin = bottom + 3;
	      eventWebViewLayoutParams.topMargin = top + 3;
	      
	      final int right_bottom = UiUtils.dp2Px(context, 11);
	      final int left_top = UiUtils.dp2Px(context, 11);

	      final RelativeLayout shadowLayout;
	      LayoutParams shadowLayoutParams;
	      {
	        shadowLayout = new RelativeLayout(context);
	        shadowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT , 
	        LayoutParams.MATCH_PARENT);
	        // The shadow is inset by 11 dp only at top and bottom, so it spans the full width
	        // behind the frame.
	        shadowLayoutParams.topMargin = left_top;
	        shadowLayoutParams.bottomMargin = right_bottom;
	        Drawable bannerShadowDrawable = NoticeImages.getDrawable(context, "images/popup_shadow.9.png");
	        shadowLayout.setBackgroundDrawable(bannerShadowDrawable);
	      }
	      
	      // ローディングプログレス。
	     mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
	     final RelativeLayout.LayoutParams progressLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	     progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	     mProgress.setIndeterminate(true);
	    
	     // 記事本体のWeb View。
	     mEventWebView = new WebView(context);
	     final RelativeLayout.LayoutParams mEventWebViewParams = new RelativeLayout.LayoutParams(
	    		  LayoutParams.MATCH_PARENT,
	    		  LayoutParams.MATCH_PARENT
	    		 );
	     this.eventWebViewLayout.addView(mEventWebView , mEventWebViewParams);
	     this.eventWebViewLayout.addView(mProgress, progressLayoutParams);
	     
	     // The error panel fills the content layout above the WebView and spinner, and stays
	     // hidden until a load error.
	     mErrorView = new WebViewErrorView(context);
	     FrameLayout.LayoutParams mErrorViewParams = new FrameLayout.LayoutParams(
	    		  LayoutParams.MATCH_PARENT,
	    		  LayoutParams.MATCH_PARENT
	    		 );
	     this.eventWebViewLayout.addView(mErrorView, mErrorViewParams);
	     
	    
	     mErrorView.setReloadOnClickListener(new View.OnClickListener() {
	    	 @Override
	    	 public void onClick(View v) {
	    		 onReload();
	    	 }
	     });
	     mErrorView.setVisibility(View.GONE);
	    
	     this.addView(shadowLayout, shadowLayoutParams);
	     this.addView(this.eventWebViewLayout , eventWebViewLayoutParams);
	     this.addView(stencilLayout , stencilLayoutParams);
	     
	     // クローズボタン
	     this.closeButton = new Button(context);
	     // The button only notifies the listener. Hiding the view is left to the listener calling
	     // closeView, and with no listener the tap does nothing.
	     this.closeButton.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	             // closeボタン押下。
	             if ( listener != null )
	                 listener.onClickClose();
	         }
	     });
	     ButtonSelector selector = new ButtonSelector(context, "images/btn_close_normal.png", "images/btn_close_pressed.png");
	     this.closeButton.setBackgroundDrawable(selector);
	     
	     final int topMargin = UiUtils.dp2Px(context, 5);
	     // A negative right margin of 2 dp lets the button overhang the right edge slightly.
	     final int rightMargin = UiUtils.dp2Px(context, -2);
	     RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(android.app.ActionBar.LayoutParams.WRAP_CONTENT, 
	     android.app.ActionBar.LayoutParams.WRAP_CONTENT);
	     closeButtonParams.rightMargin = rightMargin;
	     closeButtonParams.topMargin = topMargin;
	     closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	     this.addView(this.closeButton , closeButtonParams);
	     
	     // JS有効。
	     mEventWebView.getSettings().setJavaScriptEnabled(true);
	     mEventWebView.setWebChromeClient(new WebChromeClient());
	     // webViewクライアント
	     mEventWebView.setWebViewClient(new WebViewClient() {
	    	 
	    	 // ページ読み込み中でない場合のみリンクを処理する。
	    	 private boolean navigationStart = true;	

	         // navigationStart starts true, turns false when a page starts loading and becomes
	         // true again when it finishes.
	         @Override
	         public void onPageStarted(WebView view , String url , Bitmap favicon) {
	        	 log.debug("onPageStarted " + url);
	             super.onPageStarted(view, url, favicon);
	             navigationStart = false;
	             mProgress.setVisibility(View.VISIBLE);
	         }
	         
	         @Override
	         public void onPageFinished(WebView view , String url) {
	        	 log.debug("onPageFinished " + url);
	             super.onPageFinished(view , url);
	             navigationStart = true;		             
	             mProgress.setVisibility(View.GONE);
	         }
	         
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view , String url) {		        
	        	 log.debug("shouldOverrideUrlLoading " + url);
	        	 super.shouldOverrideUrlLoading(view , url);		        	
			     // When no page is loading, a navigation counts as a user link: it goes to
			     // onWebViewLink, and returning true stops the WebView from loading it. During a
			     // load, redirects and inner navigations return false and load normally.
			     if( navigationStart ) {	
			    	 onWebViewLink(view, url);
			    	 return true;
			     }
			    return false;
	         }
	         
	         @Override
	        public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only shows the reload panel; the spinner is still hidden by onPageFinished.
				mErrorView.setVisibility(View.VISIBLE);
	         }
	     });
	     //スクロールバーをコンテンツ上に重ねて表示する
	     mEventWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	     mEventWebView.requestFocus();
	     mEventWebView.setFocusable(true);
	     mEventWebView.setFocusableInTouchMode(true);
	     mEventWebView.setOnTouchListener(new OnTouchListener() {
					
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When the finger lifts, the WebView takes focus if it lacks it and the
					// listener gets a read event. Returning false leaves the touch to the WebView
					// for scrolling and links.
					switch( event.getAction() ) {
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus() ) {
							v.requestFocus();
						}
						if (listener != null) {
							listener.onReadEvent();
						}
					}
					return false;
				}
			});
	     // Starts hidden until showView is called.
	     this.setVisibility(View.GONE);
	   }
	   
	   /**
	    * Hides the error panel after starting the reload; a new error during the reload shows it
	    * again.
	    */
	   private void onReload(){
		   mEventWebView.reload();
		   mErrorView.setVisibility(View.GONE);
	    }
	   
	   public void showView(String url){
		   // The error panel is hidden before loading so a failure from an earlier URL does not
		   // stay on screen.
		   mErrorView.setVisibility(View.GONE);
		   this.setVisibility(View.VISIBLE);       
		   mEventWebView.loadUrl(url);      
	   }
	   
	   public void closeView(){
		  // Stops the current load, swaps in a blank page and clears the cache and history so the
		  // next showView starts fresh, then hides the view.
		  mEventWebView.stopLoading();   
		  mEventWebView.loadUrl("about:blank");
		  mEventWebView.clearView();
		  mEventWebView.clearCache(true);
		  mEventWebView.clearHistory();
		  this.setVisibility(View.GONE);
	   }

}
