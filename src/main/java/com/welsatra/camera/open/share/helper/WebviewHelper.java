/*
 * Turns an activity into a web page screen: the constructor sets the layout, title bar, progress
 * bar, error view and web view, then loads the URL at once. Links open either in the same view or
 * in an external browser, depending on useInAppBrowser. A load error swaps the web view for an
 * error view whose refresh button reloads the stored url. The owner should pass key presses to
 * onKeyDown, so the back key walks the page history first.
 */
package com.welsatra.camera.open.share.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.share.util.IntentStarter;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class WebviewHelper {
    protected static final LogObject LOG = new LogObject("njapp");

    private Activity owner;
    private int titleResId;
    /**
     * Package-visible and read by the refresh button each time, so changing it before a refresh
     * changes what is reloaded.
     */
    String url;

    private WebView webView;
    private View errorView;
    private final boolean useInAppBrowser;

    public WebviewHelper(Activity owner, int titleResId, String url, boolean useInAppBrowser) {
        this.owner = owner;
        this.titleResId = titleResId;
        this.url = url;
        this.useInAppBrowser = useInAppBrowser;
        init();
    }

    private void init() {
        // The content view must be set first, since every lookup below searches it.
        owner.setContentView(R.layout.linecam_webview);
        // Passing -1 for both button ids hides both title buttons.
        TitleHelper.setTitleBar(owner, titleResId, -1, -1);

        errorView = owner.findViewById(R.id.error_layout);
        errorView.setVisibility(View.GONE);

        Button refreshBtn = (Button) owner.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the stored url, not the page that failed, and shows the web view again.
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        });

        final ProgressBar progressBar = (ProgressBar) owner.findViewById(R.id.progress_bar);
        SkinHelper.updateProgressBar(progressBar);

        this.webView = (WebView) owner.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);

        String userAgentString = webSettings.getUserAgentString();
        // The app's own user agent must already be set when this helper is built; it is appended
        // after the WebView default, separated by a space.
        AssertException.assertNotNull(HandyHttpClientImpl.userAgent);
        webSettings.setUserAgentString(userAgentString + " " + HandyHttpClientImpl.userAgent);

        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, with a max of 100, progress 40 shows the bar at 40 and progress 100
                // hides it.
                if (newProgress >= progressBar.getMax()) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In-app mode loads the link in this view. Otherwise the link goes to an external
                // browser, and returning true keeps the WebView from loading it.
                if (useInAppBrowser) {
                    view.loadUrl(url);
                    return false;
                }
                IntentStarter.startBorwserWithUrl(owner, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (AppConfig.isDebug()) {
                    LOG.debug("== onPageStarted " + url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (AppConfig.isDebug()) {
                    LOG.debug("== onReceivedError");
                }
                // The web view stays hidden and the error view shown until the refresh button
                // swaps them back.
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                CustomToastHelper.showWarn(owner, R.string.exception_network);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (AppConfig.isDebug()) {
                    LOG.debug("== onPageFinished " + url);
                }
            }
        };

    }

    public boolean onKeyDown(int keyCode) {
        // Consumes the back key only while the page history can go back; otherwise it returns
        // false so the caller handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }
}
