/*
 * Runs an in-app browser screen and a static launcher for it. The launcher checks off the main
 * thread whether the in-app browser can run, then opens the URL there or in an external browser.
 * Once created, the activity loads the "url" extra into a WebView with JavaScript, zoom and
 * multi-window support, and wires back, forward, refresh and share buttons. It swaps the WebView
 * for an error layout when a load fails. The nested chrome client moves HTML5 video into a
 * separate fullscreen container, and the activity's lifecycle callbacks pause, resume and finally
 * release the WebView and that client in a fixed order.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.controller.SchemeDispatcher;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.common.util.FileDownloader;
import com.welsatra.common.android.utils.helper.CustomWebviewHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyExecutor;
import com.welsatra.common.android.utils.util.UrlHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
public class CustomWebviewActivity extends BaseActivity {
    private static final LogObject LOG = new LogObject("CustomWebview");
    /**
     * Request code used by the overloads that take none; it is handed on unchanged to the helper
     * open calls.
     */
    static final int INVALID_REQUEST_CODE = -1;
    /**
     * Result codes set just before the activity finishes through onBackPressed. FINISHED is used
     * once any page has completed loading, otherwise NOT_FINISHED.
     */
    public static final int RESULT_PAGE_LOAD_FINISHED = 16;
    public static final int RESULT_PAGE_LOAD_NOT_FINISHED = 17;
    /**
     * Shared by every instance so the icon database is opened at most once per process. It is set
     * from a background runnable, and volatile makes that write visible to later instances on
     * other threads.
     */
    static volatile boolean webIconDatabaseInited = false;
    /**
     * Loaded in releaseWebView before destroy so the current page is dropped first.
     */
    private static final String BLANK_URL = "about:blank";
    public static final String PARAM_URL = "url";

    /**
     * Item IDs for the image context menu, matched in the switch in menuClickListener.
     */
    private static final int ID_SAVE_IMAGE = 1;
    private static final int ID_OPEN_LINK = 2;
    private static final int ID_COPY_IMAGE = 3;

    public static void loadUrl(Activity a, String url) {
        loadUrl(a, url, INVALID_REQUEST_CODE, null);
    }

    public static void loadUrl(Activity a, String url, Runnable onFailed) {
        loadUrl(a, url, INVALID_REQUEST_CODE, onFailed);
    }

    public static void loadUrl(Activity a, String url, int requestCode) {
        loadUrl(a, url, requestCode, null);
    }

    /**
     * Runs ableToRunInAppBrowser inside a SimpleProgressAsyncTask and opens the URL in onResult.
     * onFailed runs only when the chosen open call returns false; a null onFailed makes such
     * failures silent.
     */
    public static void loadUrl(final Activity a, final String url, final int requestCode, final Runnable onFailed) {

        new SimpleProgressAsyncTask(a, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                return CustomWebviewHelper.ableToRunInAppBrowser(a);
            }

            @Override
            public void onResult(boolean ableToInAppBrowser, Exception exceptionOnExecute) {
                boolean success;
                if (ableToInAppBrowser) {
                    success = CustomWebviewHelper.openAtInAppBrowser(a, url, requestCode);
                } else {
                    success = CustomWebviewHelper.openAtExternalBrowser(a, url, requestCode);
                }
                if (!success && onFailed != null) {
                    onFailed.run();
                }

            }
        }).executeOnMultiThreaded();
    }

    /**
     * Read from the PARAM_URL extra in onCreate and loaded once by findWebView.
     */
    private String initUrl;
    private TextView titleTv;
    private WebView webView;
    private FullscreenableChromeClient webChromeClient;
    /**
     * Consulted in shouldOverrideUrlLoading; a true result means it has taken the URL, so the
     * WebView does not load it.
     */
    private UrlHandler urlHandler = new UrlHandler(this);
    private View errorView;
    private View forwardBtn;
    private View backwardBtn;

    /**
     * Hidden once page progress reaches its max and shown again for any lower value.
     */
    private ProgressBar progressBar;
    // The webview for our app
    private LinearLayout normalWebviewContainer;
    // The video view and video view container
    private LinearLayout fullScreenVideoviewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView and findWebView look up their views.
        setContentView(R.layout.campaign_webview);

        // Opens the favicon database off the main thread, and only on API 18 or lower. The flag is
        // still set on newer versions so later instances skip the check.
        HandyExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (webIconDatabaseInited == false) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
                    }
                    webIconDatabaseInited = true;
                }
            }
        });
        initUrl = this.getIntent().getStringExtra(PARAM_URL);
        // findView must run before findWebView, because the load started there triggers client
        // callbacks that use the buttons, title, progress bar and error layout.
        findView();
        findWebView();
        // Registered after the WebView is assigned so long presses reach onCreateContextMenu;
        // onDestroy unregisters it.
        registerForContextMenu(webView);
    }

    /**
     * Looks up the toolbar, error and progress views, starts with the error layout hidden, and
     * applies the skin styles to the buttons and error image.
     */
    private void findView() {
        titleTv = (TextView) findViewById(R.id.title_tv);

        errorView = findViewById(R.id.error_layout);
        errorView.setVisibility(View.GONE);
        forwardBtn = findViewById(R.id.forward_btn);
        backwardBtn = findViewById(R.id.backward_btn);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        SkinHelper.updateProgressBar(progressBar);

        ResType.IMAGE.apply(StyleGuide.WEB_VIEW_BTN, backwardBtn, forwardBtn, findViewById(R.id.reload_btn), findViewById(R.id.share_btn));
        Button refreshBtn = (Button) findViewById(R.id.refresh_btn);
        // The refresh button inside the error layout calls reload, which shows the WebView again
        // and hides the error layout.
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reload();
            }
        });
        ResType.BG.apply(StyleGuide.FG02_10, Option.DEFAULT, refreshBtn);
        ResType.IMAGE.apply(StyleGuide.FG05_01_40, (View) findViewById(R.id.error_image));
    }

    /**
     * Shows the normal container and hides the fullscreen one, so the chrome client starts outside
     * video mode. The client is built before the WebView is configured, and the URL is loaded
     * last, after the client and settings are in place.
     */
    private void findWebView() {
        normalWebviewContainer = (LinearLayout) findViewById(R.id.non_video_webview_container);
        normalWebviewContainer.setVisibility(View.VISIBLE);
        fullScreenVideoviewContainer = (LinearLayout) findViewById(R.id.fullscreen_videoview_container);
        fullScreenVideoviewContainer.setVisibility(View.GONE);
        webChromeClient = new FullscreenableChromeClient(this, normalWebviewContainer, fullScreenVideoviewContainer) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWindow = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWindow);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // With a max of 100, a progress of 40 shows the bar at 40. A progress of 100 hides
                // the bar until the next load reports less.
                if (newProgress >= CustomWebviewActivity.this.progressBar.getMax()) {
                    CustomWebviewActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    CustomWebviewActivity.this.progressBar.setVisibility(View.VISIBLE);
                    CustomWebviewActivity.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleTv.setText(title);
                super.onReceivedTitle(view, title);
            }
        };
        webView = (WebView) findViewById(R.id.webview);
        // Needed so a long press on an image opens the context menu.
        webView.setLongClickable(true);
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(webChromeClient);
        setWebViewSetting(webView.getSettings());
        webView.loadUrl(initUrl);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(WebSettings setting) {
        // The app's agent is appended after the WebView's default agent, separated by one space.
        // The assert requires HandyHttpClientImpl.userAgent to be set before this activity is
        // created.
        String defaultUa = setting.getUserAgentString();
        AssertException.assertNotNull(HandyHttpClientImpl.userAgent);
        setting.setUserAgentString(defaultUa + " " + HandyHttpClientImpl.userAgent);
        setting.setNeedInitialFocus(false);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(true);
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // Together with automatic window opening, this sends window.open calls to onCreateWindow
        // in the chrome client.
        setting.setSupportMultipleWindows(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        setting.setDisplayZoomControls(false);
    }

    /**
     * Makes pauseWebView and resumeWebView act only on a real state change; both check and update
     * it while holding sync. It starts false, so the first onResume after onCreate does not touch
     * the WebView.
     */
    private boolean isPaused = false;
    private Object sync = new Object();

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the WebView first, then the video, which may show the custom view again if its
        // callback is still held.
        resumeWebView();
        resumeVideoView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseWebView();
        // false only pauses playback and keeps the video view, so onResume can restart it.
        pauseVideoView(false);
    }

    @Override
    protected void onDestroy() {
        // Order matters: pauseVideoView runs before releaseWebView because the release nulls
        // webChromeClient, and pauseVideoView returns early once it is null.
        super.onDestroy();
        unregisterForContextMenu(webView);
        pauseWebView();
        pauseVideoView(true);
        releaseWebView();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or it would not
        // reach the caller.
        setFinishIntentResultValue();
        super.onBackPressed();
    }

    /**
     * No-op unless paused. On API 11 and up the public WebView.onResume is used; older versions go
     * through toggleWebViewState.
     */
    private void resumeWebView() {
        synchronized (sync) {
            if (isPaused == false) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                toggleWebViewState(true);
            }
            isPaused = false;
        }
    }

    /**
     * Returns true only when it moved the view into the paused state. If stopLoading or the pause
     * throws, isPaused stays false, so a later call tries again.
     */
    private boolean pauseWebView() {
        synchronized (sync) {
            if (isPaused == true) {
                return false;
            }
            try {
                webView.stopLoading();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    webView.onPause();
                } else {
                    toggleWebViewState(false);
                }
                isPaused = true;
            } catch (Exception e) {
                LOG.warn(e);
                return false;
            }
            return true;
        }
    }

    /**
     * Clears history, form data and cache, loads the blank page, detaches the view from its parent
     * and destroys it. Nulling both fields turns reload, refreshBtn, goBack and the video helpers
     * into no-ops afterwards. An exception part way is only logged, and the fields may remain set.
     */
    private void releaseWebView() {
        if (webView == null) {
            return;
        }
        try {
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache(true);
            webView.loadUrl(BLANK_URL);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webChromeClient.release();
            webChromeClient = null;
            webView.destroy();
            webView = null;
            LOG.debug("== releaseWebView");
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Pauses the video, optionally stops its playback, hides any custom view and closes the
     * window. Returns false when the client is already released or a step throws.
     */
    private boolean pauseVideoView(boolean forceRelease) {
        if (webChromeClient == null) {
            return false;
        }
        try {
            webChromeClient.pauseVideoView();
            if (forceRelease) {
                webChromeClient.releaseVideoView();
            }
            webChromeClient.onHideCustomView();
            webChromeClient.onCloseWindow(webView);
        } catch (Exception e) {
            LOG.warn(e);
            return false;
        }
        return true;
    }

    private void resumeVideoView() {
        if (webChromeClient == null) {
            return;
        }
        try {
            webChromeClient.resumeVideoView(webView);
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    private void setFinishIntentResultValue() {
        if (isPageLoadFinished) {
            this.setResult(RESULT_PAGE_LOAD_FINISHED);
        } else {
            this.setResult(RESULT_PAGE_LOAD_NOT_FINISHED);
        }
    }

    /**
     * Set only in onPageFinished and never reset, so it stays true once any page has finished
     * loading.
     */
    private boolean isPageLoadFinished;

    // Calls WebView.onResume()/onPause() reflectively on platforms where they are not public.
    private void toggleWebViewState(boolean isResume) {
        if (webView == null) {
            return;
        }
        // Logged as an error instead of thrown, so a missing method leaves the WebView state
        // unchanged.
        try {
            Class.forName("android.webkit.WebView").getMethod((isResume ? "onResume" : "onPause")).invoke(webView);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The WebView writes its state into the same bundle the activity saves.
            webView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate has already started loading initUrl. Clearing history right
            // after restoring keeps back navigation from returning into the restored entries.
            webView.restoreState(savedInstanceState);
            webView.clearHistory();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Only image hits get menu items; for other hit types no items are added here. The header
        // shows the URL from getExtra. The copy item is offered only on API 11 and up, where the
        // clipboard path in browserCopyImageUrlToClipboard works.
        WebView.HitTestResult wvResult = webView.getHitTestResult();
        if (wvResult.getType() == WebView.HitTestResult.IMAGE_TYPE || wvResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            menu.setHeaderTitle(wvResult.getExtra());
            menu.add(0, ID_SAVE_IMAGE, 0, R.string.browser_save_image).setOnMenuItemClickListener(menuClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                menu.add(0, ID_COPY_IMAGE, 0, R.string.browser_copy_image).setOnMenuItemClickListener(menuClickListener);
            }
            menu.add(0, ID_OPEN_LINK, 0, R.string.browser_open_link).setOnMenuItemClickListener(menuClickListener);
        }
        super.onCreateContextMenu(menu, view, info);
    }

    MenuItem.OnMenuItemClickListener menuClickListener = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The hit test result is read again when the item is clicked rather than kept from
            // menu creation, so it reflects the WebView's latest hit.
            String imgUrl = webView.getHitTestResult().getExtra();
            switch (item.getItemId()) {
                case ID_SAVE_IMAGE:
                    browserSaveImage(imgUrl);
                    break;
                case ID_OPEN_LINK:
                    browserOpenLink(imgUrl);
                    break;
                case ID_COPY_IMAGE:
                    browserCopyImageUrlToClipboard(imgUrl);
                    break;
            }

            return true;
        }
    };

    @SuppressWarnings("unused")
    protected void browserOpenLink(String imgUrl) {
        LOG.debug("browserOpenLink-" + imgUrl);
        // Loads the image URL in this WebView; it does not open a separate browser.
        webView.loadUrl(imgUrl);
    }

    @SuppressWarnings("unused")
    protected void browserCopyImageUrlToClipboard(String imgUrl) {
        LOG.debug("browserCopyImage-" + imgUrl);
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("text", imgUrl);
        // The clip is built on every API level but is set as the primary clip only on API 11 and
        // up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cm.setPrimaryClip(clip);
        }
    }

    @SuppressWarnings("unused")
    protected void browserSaveImage(final String imgUrl) {
        LOG.debug("browserSaveImage-" + imgUrl);
        // The name comes from the current time, not from the image URL, and the file goes into the
        // camera save directory.
        final String fileName = getDefaultName();
        final String localFilePath = CameraBitmapSaver.getSaveDirectory() + "/" + fileName;
        // A new single-thread executor per save. The download finishes before the album
        // registration, since both run in order on that one thread.
        ScheduledExecutorService sEx = Executors.newSingleThreadScheduledExecutor();
        sEx.execute(new Runnable() {
            @Override
            public void run() {
                FileDownloader.downloadFile(imgUrl, localFilePath);
                CameraBitmapSaver.registerAlbum(getApplicationContext(), fileName, localFilePath, 0);
            }
        });
    }

    private String getFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return getDefaultName();
        }
        int lastIndex = -1;
        int length = url.length();
        String name = null;
        for (int i = 0; i < length; i++) {
            if (url.charAt(i) == '/') {
                lastIndex = i;
            }
        }
        if (lastIndex > 0) {
            name = url.substring(lastIndex + 1);
        } else {
            name = getDefaultName();
        }
        return name;
    }

    private String getDefaultName() {
        Date d = new Date();
        // Locale.ENGLISH keeps the digits ASCII on any device. The format has one-second
        // resolution, so two saves in the same second get the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
        return formatter.format(d) + "_download.jpg";
    }

    /**
     * Public, with a single View parameter, which is the form Android needs for onClick handlers
     * declared in layout XML. Shares reload with the refresh button.
     */
    public void onClickRefreshBtn(View v) {
        reload();
    }

    private void reload() {
        if (webView == null) {
            return;
        }

        // The WebView is shown and the error layout hidden as the reload starts, undoing what
        // onReceivedError did.
        webView.reload();
        webView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public void onClickShareBtn(View v) {
        // Shares the current URL as text and the page title as subject through a chooser. A launch
        // failure is only logged.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    public void onClickBackwardBtn(View v) {
        if (webView.canGoBack() == false) {
            return;
        }

        goBack();
    }

    /**
     * Fullscreen video is exited first; otherwise history is used, else the activity finishes. The
     * duplicate counter escapes pages that redirect back to themselves. At redirecting page X,
     * each press records X, goes back, and onPageFinished sees X again, so the count goes 1, 2, 3.
     * The fourth press finds 3 and falls through to onBackPressed.
     */
    private void goBack() {
        if (webView == null) {
            return;
        }
        if (webChromeClient.isFullScreenMode()) {
            LOG.debug("goBack - pause to play");
            pauseVideoView(false);
        } else if (webView.canGoBack() && urlGoBackDuplicateCount < 3) {
            String newUrlGoBack = webView.getUrl();
            // The counter is reset only when the page being left differs from the last recorded
            // one, so repeated presses on the same URL keep counting.
            if (urlGoBack != null && !urlGoBack.equals(newUrlGoBack)) {
                urlGoBackDuplicateCount = 0;
            }
            urlGoBack = newUrlGoBack;
            LOG.debug("goBack - on web history - url:" + urlGoBack);

            webView.goBack();
            refreshBtn();
        } else {
            LOG.debug("goBack - onBackPressed");
            onBackPressed();
        }
    }

    public void onClickForwardBtn(View v) {
        if (webView.canGoForward() == false) {
            return;
        }
        // Moving forward is a deliberate navigation, so any loop count is dropped.
        urlGoBackDuplicateCount = 0;
        webView.goForward();

        refreshBtn();
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.debug("== shouldOverrideUrlLoading :" + url);

                if (SchemeDispatcher.getInstance().isLineCameraScheme(url)) {
                    SchemeDispatcher.getInstance().process(CustomWebviewActivity.this, url);
                } else if (urlHandler.startActivityForUrl(url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                CustomWebviewActivity.this.finish();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LOG.debug("== onPageStarted :" + url);
                refreshBtn();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LOG.debug("== onReceivedError / desc:" + description + " at " + failingUrl);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }

                CustomToastHelper.showWarn(CustomWebviewActivity.this, R.string.exception_network);
                refreshBtn();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.debug("== onPageFinished :" + url + "/urlGoBack:" + urlGoBack + "/count:" + urlGoBackDuplicateCount);
                // Marks the result for setFinishIntentResultValue, then counts whether this page
                // is the one goBack just left.
                isPageLoadFinished = true;
                checkUrlGoBackDuplicate(url);
                refreshBtn();
            }

            private void checkUrlGoBackDuplicate(String newUrl) {
                // Increments when the finished URL equals the one goBack left and resets to zero
                // otherwise, so one different page ends a loop count.
                if (urlGoBack != null && urlGoBack.equals(newUrl)) {
                    urlGoBackDuplicateCount++;
                } else {
                    urlGoBackDuplicateCount = 0;
                }
            }
        };
    }

    private String urlGoBack;
    private int urlGoBackDuplicateCount;

    /**
     * Enables the toolbar arrows from the WebView's history. It is called on page start, finish,
     * error and each navigation, and is a no-op after release.
     */
    protected void refreshBtn() {
        if (webView == null) {
            return;
        }
        forwardBtn.setEnabled(webView.canGoForward());
        backwardBtn.setEnabled(webView.canGoBack());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed while a WebView exists. It goes through goBack, so
        // onBackPressed runs only from goBack's last branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {

            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves a page's fullscreen custom view (such as HTML5 video) from the web container into the
     * video container. It forces landscape and fullscreen window flags, then reverses all of that
     * in onHideCustomView. The activity drives it through the pause, resume and release methods.
     */
    @SuppressLint({ "SdCardPath", "InlinedApi" })
    public static class FullscreenableChromeClient extends WebChromeClient
            implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

        // Set to null by release, which releaseWebView calls after the video teardown in
        // onDestroy.
        protected Activity activity = null;
        private LinearLayout videoContentView, webContentView;
        private VideoView videoView;
        // Held together with customView while a custom view is shown; onHideCustomView clears
        // both.
        private CustomViewCallback customViewCallback;
        // Makes the custom view fill the video container.
        private final static FrameLayout.LayoutParams COVER_SCREEN_FRAME_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        private View customView;
        // Set in onPrepared and cleared in onHideCustomView; isFullScreenMode treats a playing
        // player as fullscreen.
        private MediaPlayer mediaPlay;

        public FullscreenableChromeClient(Activity activity, LinearLayout webContentView, LinearLayout videoContentView) {
            this.activity = activity;
            this.webContentView = webContentView;
            this.videoContentView = videoContentView;
        }

        public void release() {
            this.activity = null;
        }

        public void pauseVideoView() {
            if (videoView == null) {
                return;
            }
            // Pauses only a video that can pause and is playing, so repeated calls do nothing.
            if (videoView.canPause() && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        public void releaseVideoView() {
            if (videoView == null) {
                return;
            }
            videoView.stopPlayback();
        }

        public void resumeVideoView(WebView webView) {
            // A callback that is still held means a custom view was showing. This passes the given
            // WebView and that callback to the two-argument onShowCustomView before restarting
            // playback.
            if (customViewCallback != null) {
                onShowCustomView(webView, customViewCallback);
            }
            if (videoView == null) {
                return;
            }

            try {
                // If start throws IllegalStateException, resume is tried instead.
                videoView.start();
            } catch (IllegalStateException e) {
                videoView.resume();
            }
        }

        public boolean isFullScreenMode() {
            // True when the video container is visible and holds a custom view with its callback,
            // or, failing that, when the prepared media player is playing.
            if (videoContentView != null && videoContentView.getVisibility() == View.VISIBLE && customView != null && customViewCallback != null) {
                return true;
            }
            if (mediaPlay == null) {
                return false;
            }
            if (mediaPlay.isPlaying()) {
                return true;
            }
            return false;
        }

        // interface MedisPlayer
        @Override
        public void onPrepared(MediaPlayer mp) {
            LOG.debug("onPrepared - MediaPlayer:" + mp);
            mediaPlay = mp;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            LOG.debug("onBufferingUpdate - MediaPlayer:" + mp + "/progress:" + percent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Only logs; the player is left to handle the error itself.
            LOG.debug("onError - MediaPlayer:" + mp + "/what:" + what + "/extra:" + extra);
            // 返回false代表由系统处理，再次均会回调CompletionListener()
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            LOG.debug("onCompletion - MediaPlayer:" + mp);
            // When playback ends, the video is paused and the web layout restored.
            pauseVideoView();
            onHideCustomView();
        }
        // interface MedisPlayer (end)

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            LOG.debug("onShowCustomView - called > customview:" + view + "/requestedOrientation:" + requestedOrientation);
            // if a view already exists then immediately terminate the new one
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                } else {
                    this.customView = view;
                    customViewCallback = callback;
                    webContentView.setVisibility(View.GONE);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    view.setLayoutParams(COVER_SCREEN_FRAME_PARAMS);
                    videoContentView.addView(view, COVER_SCREEN_FRAME_PARAMS);
                    videoContentView.setVisibility(View.VISIBLE);
                    videoContentView.bringToFront();
                    toggledFullscreen(true);
                }
            }
            super.onShowCustomView(view, requestedOrientation, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Unlike the three-argument form, this replaces any stored custom view without
            // checking for one. Below API 11 it looks for a focused VideoView inside a
            // FrameLayout, registers this client as its listeners and starts it.
            super.onShowCustomView(view, callback);
            LOG.debug("onShowCustomView - called > customview:" + view);

            this.customView = view;
            this.customViewCallback = callback;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && view instanceof FrameLayout) {
                FrameLayout videoFrameLayout = (FrameLayout) view;
                View frameSubView = videoFrameLayout.getFocusedChild();
                if (frameSubView instanceof VideoView) {
                    VideoView vView = (VideoView) frameSubView;
                    vView.setOnPreparedListener(this);
                    vView.setOnCompletionListener(this);
                    vView.setOnErrorListener(this);
                    videoView = vView;
                }
            }

            webContentView.setVisibility(View.GONE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            videoContentView.addView(view, COVER_SCREEN_FRAME_PARAMS);
            videoContentView.setVisibility(View.VISIBLE);
            videoContentView.bringToFront();
            toggledFullscreen(true);
            if (videoView != null) {
                videoView.start();
            }
        }

        @Override
        public void onHideCustomView() {
            LOG.debug("onHideCustomView");
            // nothing to hide unless a custom view is being shown
            if (customView == null) {
                return;
            }

            // Undoes onShowCustomView: leaves fullscreen, removes the view, clears the stored
            // state, forces portrait and shows the web container again.
            toggledFullscreen(false);
            videoContentView.setVisibility(View.GONE);
            videoContentView.removeView(customView);
            // The callback is told about the hide only when its class name does not contain
            // ".chromium."; in every case it is dropped on the next line.
            if (customViewCallback != null && customViewCallback.getClass().getName().contains(".chromium.") == false) {
                customViewCallback.onCustomViewHidden();
            }
            customViewCallback = null;
            customView = null;
            mediaPlay = null;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webContentView.setVisibility(View.VISIBLE);
        }

        @SuppressLint("InlinedApi")
        public void toggledFullscreen(boolean fullscreen) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }
    }
}
