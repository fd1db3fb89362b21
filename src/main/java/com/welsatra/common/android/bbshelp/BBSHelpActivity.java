/*
 * Shows a help web page under a coloured title bar. A caller uses startActivity, which applies the
 * requested locale, puts the URL and header styling into the intent and stores the loading
 * listener in a static field. onCreate then reads the extras, builds the whole layout in code and
 * loads the URL. WebView callbacks for page start, progress, finish and error are passed to that
 * shared listener. The Back key steps through the web history before leaving the screen.
 */
package com.welsatra.common.android.bbshelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.common.android.bbshelp.limited.DefaultPageLoading;
import com.welsatra.common.android.bbshelp.limited.HelpUtils;

import jp.naver.android.commons.lang.LogObject;

/**
 * The type Bbs help activity.
 */
public class BBSHelpActivity extends Activity {

  /**
   * The constant PARAM_URL.
   */
  final static String PARAM_URL = "url";
  /**
   * The constant PARAM_HEADER_BG.
   */
  final static String PARAM_HEADER_BG = "headerbg";
  /**
   * The constant PARAM_HEADER_TEXT_COLOR.
   */
  final static String PARAM_HEADER_TEXT_COLOR = "headertextcolor";
  /**
   * The constant PARAM_NAVIGATE.
   */
  final static String PARAM_NAVIGATE = "navigate";
  private static final int HEADER_HEIGHT = 50;
  private static final String TAG = "BBSHelpActivity";
  private static final LogObject LOG = new LogObject(TAG);
  /**
   * Static so that the listener given to startActivity can be reached from the new instance. A
   * later launch replaces it for every open instance.
   */
  private static OnPageLoadingListener pageLoadingListener;
  private boolean enableNavigate;
  private WebView webView;

  /**
   * Start activity.
   *
   * @param context the context
   * @param info the info
   */
  public static void startActivity(Context context, BBSHelpSettingInfo info) {
    // Launches this class with a DefaultPageLoading listener, so initUI also adds that listener's
    // loading view.
    startActivity(context, BBSHelpActivity.class, info, new DefaultPageLoading());
  }

  /**
   * Start activity.
   *
   * @param context the context
   * @param targetActivity target activity
   * @param info       the info
   * @param builder the builder
   */
  public static void startActivity(Context context,
                                   Class<? extends BBSHelpActivity> targetActivity,
                                   BBSHelpSettingInfo info,
                                   OnPageLoadingListener builder) {

    // Without settings nothing is launched, and only an error is logged.
    if (info == null) {
      LOG.error("Need Set BBSHelpSettingInfo");
      return;
    }

    Intent intent = new Intent(context, targetActivity);

    // Changing the locale here rewrites LanguageConfig.helpStr before the new activity reads it
    // for the title.
    if (info.getLocale() != null) {
      LanguageConfig.setLocale(info.getLocale());
    }

    intent.putExtra(PARAM_URL, HelpUtils.makeAccessUrl(info));
    intent.putExtra(PARAM_HEADER_BG, info.getHeaderBg());
    intent.putExtra(PARAM_HEADER_TEXT_COLOR, info.getHeaderTextColor());
    pageLoadingListener = builder;
    // Always true from this path, which matches the default used in onCreate.
    intent.putExtra(PARAM_NAVIGATE, true);

    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String url = getIntent().getStringExtra(PARAM_URL);
    enableNavigate = getIntent().getBooleanExtra(PARAM_NAVIGATE, true);
    // initUI creates webView, so it must run before loadUrl.
    initUI();
    webView.loadUrl(url);
  }

  private void initUI() {
    // Defaults to 0 when the extra is absent, and setBackgroundResource(0) then leaves the header
    // without a background resource.
    int headerBg = getIntent().getIntExtra(PARAM_HEADER_BG, 0);
    String headerTextColor = getIntent().getStringExtra(PARAM_HEADER_TEXT_COLOR);

    LinearLayout ll = new LinearLayout(this);
    ll.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT, 0f));
    ll.setOrientation(LinearLayout.VERTICAL);
    {

      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);


      FrameLayout flTitle = new FrameLayout(this);
      flTitle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams
          .MATCH_PARENT, (int) (HEADER_HEIGHT * metrics.density)));
      flTitle.setBackgroundResource(headerBg);
      {
        TextView tvTitle = new TextView(this);
        tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(LanguageConfig.helpStr);
        // The stored colour is given without a leading '#', so "FF8800" becomes "#FF8800". A null
        // value gives white, and a malformed one makes parseColor throw.
        tvTitle.setTextColor(headerTextColor == null ? Color.WHITE : Color.parseColor("#" +
            headerTextColor));

        flTitle.addView(tvTitle);
      }
      ll.addView(flTitle);
    }

    // Only the default listener adds a view, placed between the header and the web view. Other
    // listeners receive the callbacks only.
    if (pageLoadingListener instanceof DefaultPageLoading) {
      View view = ((DefaultPageLoading) pageLoadingListener).initUI(this);
      ll.addView(view);
    }

    LinearLayout.LayoutParams wmLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
        .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    webView = new WebView(this);
    webView.setLayoutParams(wmLP);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(getWebViewClient());
    webView.setWebChromeClient(getWebChromeClient());
    ll.addView(webView);

    setContentView(ll);

  }

  private WebViewClient getWebViewClient() {

    return new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each callback checks for null because the static listener may never have been set, for
        // example when the activity is started by other means than startActivity.
        if (pageLoadingListener != null) pageLoadingListener.startLoadingPage(BBSHelpActivity.this);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageLoadingListener != null) pageLoadingListener.completeLoadingPage
            (BBSHelpActivity.this);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String
          failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (pageLoadingListener != null) pageLoadingListener.onError(BBSHelpActivity.this);
      }
    };
  }

  private WebChromeClient getWebChromeClient() {
    return new WebChromeClient() {


      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // newProgress is the WebView's 0 to 100 percentage, passed on before the default handling
        // runs.
        if (pageLoadingListener != null) {
          pageLoadingListener.updateLoadingStatus(BBSHelpActivity.this, newProgress);
        }

        super.onProgressChanged(view, newProgress);
      }
    };
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first moves one page back in the WebView history. Only when there is no history, or
    // navigation is off, does the default handling run, which closes the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (enableNavigate && webView.canGoBack()) {
        webView.goBack();
        return true;
      }

    }
    return super.onKeyDown(keyCode, event);
  }


}
