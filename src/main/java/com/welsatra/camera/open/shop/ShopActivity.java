/*
 * Hosts the shop's web pages in a WebView and connects them to native screens. The launch helpers
 * put a custom-scheme action string in the intent, and onCreate reads it back, or the saved one
 * after recreation. onCreate then sets up the WebView's clients, user agent and cookies, and
 * doAction either loads a page under the shop server or, through processScheme, opens a native
 * order or detail screen. Pages call WebAppInterface methods, which move to the UI thread and
 * answer by loading a javascript: URL that invokes the page's named callback. Callback names for
 * back presses and title-bar taps are kept in backClickCb and updateTitleBarCb.
 */
package com.welsatra.camera.open.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.AbstractShopSectionOrderActivity;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.activity.FrameShopSectionDetailActivity;
import com.welsatra.camera.open.activity.FrameShopSectionOrderActivity;
import com.welsatra.camera.open.activity.StampShopSectionDetailActivity;
import com.welsatra.camera.open.activity.StampShopSectionOrderActivity;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.billing.BillingFacade;
import com.welsatra.camera.open.common.billing.MarketPriceGetter;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.common.util.RepeatedTapPreventor;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.camera.open.resource.helper.ServerType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import jp.naver.android.common.http.HandyHttpClientImpl;

public class ShopActivity extends BaseActivity {

    /**
     * Prefix shared by intent actions and by links clicked inside the page. Everything after it is
     * split on "/" and routed by processScheme.
     */
    public static final String CUSTOM_SCHEME = "linecamera://";
    public static final String KEY_ACTION = "keyAction";
    private static final String STAMP_HOME = "stamp/shop/home";
    private static final String FRAME_HOME = "frame/shop/home";
    @Bind(R.id.progress) View progress;
    @Bind(R.id.shop_layout_error) View errorLayout;
    @Bind(R.id.webview) WebView webView;
    @Bind(R.id.left_image) ImageView leftImage;
    @Bind(R.id.left_text) TextView leftText;
    @Bind(R.id.center_tab) ViewGroup centerTab;
    @Bind(R.id.center_tab_stamp) TextView centerTabStamp;
    @Bind(R.id.center_tab_stamp_newmark) ImageView centerTabStampNewMark;
    @Bind(R.id.center_tab_frame) TextView centerTabFrame;
    @Bind(R.id.center_tab_frame_newmark) ImageView centerTabFrameNewMark;
    @Bind(R.id.center_text) AutoFitTextView centerText;
    @Bind(R.id.right_image) ImageView rightImage;
    @Bind(R.id.right_text) TextView rightText;
    private String action;
    /**
     * Initial value only: onCreate replaces it with ServerTypeHelper.getShopServer() before any
     * cookie is set or any page is loaded.
     */
    private String serverUrl = ServerType.RELEASE.shopServer;
    /**
     * The WebView's stock user agent, read before it is replaced. It is sent to the server as a
     * URL-encoded cookie.
     */
    private String userAgent;
    /**
     * Name of the JavaScript function the page registered through onBackClick. Until the page
     * registers one it is null, so onBackPressed would load "javascript:null()".
     */
    private String backClickCb;
    /**
     * Set by updateTitleBar. sendClickResp calls this function with the id of the tapped title-bar
     * item.
     */
    private String updateTitleBarCb;

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra(KEY_ACTION, action);
        context.startActivity(intent);
    }

    /**
     * STAMP opens the stamp home; every other type, including null, opens the frame home.
     */
    public static void startActivity(Context context, ResourceType resourceType) {
        Intent intent = new Intent(context, ShopActivity.class);
        if (resourceType == ResourceType.STAMP) {
            intent.putExtra(KEY_ACTION, CUSTOM_SCHEME + STAMP_HOME);
        } else {
            intent.putExtra(KEY_ACTION, CUSTOM_SCHEME + FRAME_HOME);
        }
        context.startActivity(intent);
    }

    /**
     * Makes the same choice as startActivity(Context, ResourceType), but returns the intent so the
     * caller can launch it.
     */
    public static Intent makeIntent(Context context, ResourceType resourceType) {
        Intent intent = new Intent(context, ShopActivity.class);
        if (resourceType == ResourceType.STAMP) {
            intent.putExtra(KEY_ACTION, CUSTOM_SCHEME + STAMP_HOME);
        } else {
            intent.putExtra(KEY_ACTION, CUSTOM_SCHEME + FRAME_HOME);
        }
        return intent;
    }

    public static String getStampHomeAction() {
        return CUSTOM_SCHEME + STAMP_HOME;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Starts filling the price cache early, so that later getPrice calls from the page can
        // read tier prices from it.
        BillingFacade.instance().fillMarketTierPriceAsync();
        serverUrl = ServerTypeHelper.getShopServer();
        // Binding must come after setContentView and before the init methods, because all of them
        // use the bound views.
        ButterKnife.bind(this);

        // Order matters here. The WebView needs its clients, user agent and cookies before
        // doAction loads the first page.
        initData(savedInstanceState);
        initErrorView();
        initWebView();

        resetNav();
        setDefaultClose();

        doAction();
    }

    private void initErrorView() {
        ImageView errorImage = (ImageView) errorLayout.findViewById(R.id.error_image);
        Button refreshBtn = (Button) errorLayout.findViewById(R.id.refresh_btn);

        ResType.BG.apply(StyleGuide.FG02_10, Option.DEFAULT, refreshBtn);
        ResType.IMAGE.apply(StyleGuide.FG05_01_40, errorImage);

        // Refresh reloads the current page; it does not run doAction again.
        refreshBtn.setOnClickListener(v -> refresh());

        // Progress starts out visible, so a back press during the first load closes the activity.
        // onPageFinished or onReceivedError hides it.
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Shows progress and hides the error layout while the page reloads. If the reload fails,
     * onReceivedError shows the error layout again.
     */
    public void refresh() {
        progress.setVisibility(View.VISIBLE);
        webView.reload();
        errorLayout.setVisibility(View.GONE);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Turn the current "#/..." fragment back into a custom scheme action
            outState.putString(KEY_ACTION, CUSTOM_SCHEME + webView.getUrl().split("#")[1].substring(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the error layout or the spinner is showing, back closes the activity as usual.
     * Otherwise the page handles it through its registered callback, and the activity stays open
     * unless the page calls closeWebView.
     */
    @Override public void onBackPressed() {
        if (errorLayout.getVisibility() == View.VISIBLE || progress.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            loadUrl(String.format("javascript:%s()", backClickCb), false);
        }
    }

    /**
     * A saved action wins over the launch intent, so a recreated activity returns to its last page
     * rather than the page it was opened with.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            action = savedInstanceState.getString(KEY_ACTION);
        } else {
            action = getIntent().getStringExtra(KEY_ACTION);
        }
    }

    private void initWebView() {
        // Pages reach WebAppInterface under this name. Its methods are called on a WebView
        // background thread, which is why most of them post their work to the UI thread.
        webView.addJavascriptInterface(new WebAppInterface(), "LCBridgeInterface");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Read before setUserAgentString replaces it, so the cookie below carries the WebView's
        // own value.
        userAgent = webSettings.getUserAgentString();
        ELog.w(userAgent + ", " + serverUrl);

        try {
            webSettings.setUserAgentString(buildUserAgent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Cookies are set for serverUrl before doAction loads anything, so the first request to
        // the shop server already sends them.
        CookieManager.getInstance()
                .setCookie(serverUrl, "sno=" + SNOHelper.getSNO());
        try {
            CookieManager.getInstance().setCookie(serverUrl,
                    "original-user-agent=" + URLEncoder.encode(userAgent, "utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Remote debugging is turned on only for debuggable builds on API 19 and up, where this
        // method exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Hides every title-bar slot. updateTitleBar calls this first, so only the slots present in
     * the new model end up visible.
     */
    private void resetNav() {
        leftImage.setVisibility(View.GONE);
        leftText.setVisibility(View.GONE);

        centerTab.setVisibility(View.GONE);
        centerText.setVisibility(View.GONE);

        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
    }

    private void setDefaultClose() {
        rightText.setVisibility(View.GONE);
    }

    /**
     * A null action loads the server root. An action with the custom prefix goes to processScheme.
     * Any other string is logged and also falls back to the root.
     */
    private void doAction() {
        if (action == null) {
            loadUrl(serverUrl, true);
        } else if (action.startsWith(CUSTOM_SCHEME)) {
            String path = action.substring(CUSTOM_SCHEME.length());
            // For example, "stamp/detail/123?event=5" becomes ["stamp", "detail", "123?event=5"].
            // The whole path is passed as well because loadShopUrl needs it unsplit.
            String[] paths = path.split("/");
            processScheme(path, paths);
        } else {
            ELog.e("Action is incorrect " + action);
            loadUrl(serverUrl, true);
        }
    }

    /**
     * If data has an icon, this shows the image, hides the text and reports taps through
     * sendClickResp. Otherwise it shows data.text. The center slot passes null for imageView
     * because it has no image view.
     */
    private void updateNavButton(@Nullable ImageView imageView, TextView textView, ShopTitleBarModel.Data data) {
        if (data.icon != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(data.icon.resId);

            ResType.IMAGE.apply(imageView, Option.DEEPCOPY, StyleGuide.FG02_01);
            imageView.setOnClickListener(v ->
                    RepeatedTapPreventor.apply(() ->
                                    sendClickResp(data.id)
                    )
            );
            textView.setVisibility(View.GONE);
        } else {
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(data.text);

            // The center text keeps its layout styling; only the left and right texts get the
            // SHOP_TEXT style.
            if (textView != centerText) {
                ResType.TEXT.apply(textView, Option.DEEPCOPY, StyleGuide.SHOP_TEXT);
            }
        }
    }

    /**
     * The item must have at least two data entries: index 0 fills the stamp tab and index 1 the
     * frame tab. Any further entries are ignored.
     */
    private void updateNavTab(ShopTitleBarModel.Item item) {
        centerTab.setVisibility(View.VISIBLE);
        updateNavTabButton(centerTabStamp, centerTabStampNewMark, item.data.get(0));
        updateNavTabButton(centerTabFrame, centerTabFrameNewMark, item.data.get(1));
    }

    private void updateNavTabButton(TextView textView, ImageView newMarkImage, ShopTitleBarModel.Data data) {
        // INVISIBLE, unlike GONE, keeps the mark's layout space whether or not it is shown.
        newMarkImage.setVisibility(data.newmark ? View.VISIBLE : View.INVISIBLE);
        textView.setText(data.text);

        ResType.TEXT.apply(textView, Option.DEEPCOPY, StyleGuide.SHOP_TEXT);

        textView.setSelected(data.active);

        textView.setOnClickListener(v ->
                RepeatedTapPreventor.apply(() ->
                                sendClickResp(data.id)
                )
        );

        // The active tab is drawn as selected and made unclickable, so only a tap on the other tab
        // reaches the page.
        textView.setClickable(!data.active);
    }

    /**
     * With updateTitleBarCb "cb" and id "back", this loads javascript:cb('{"result": "back"}').
     * The JSON arrives in the page as a string literal.
     */
    private void sendClickResp(String id) {
        loadUrl(String.format("javascript:%s('{\"result\": \"%s\"}')", updateTitleBarCb, id), false);
    }

    /**
     * Returns the user agent string held by HandyHttpClientImpl and logs it.
     */
    private String buildUserAgent() throws IOException {
        String ua = HandyHttpClientImpl.userAgent;
        ELog.i("UA=" + ua);
        return ua;
    }

    /**
     * The first segment picks the route: "my/stamp" and "my/frame" open the native order screens,
     * and "stamp/..." and "frame/..." go to their own handlers. Any other first segment does
     * nothing.
     */
    private void processScheme(String action, String[] paths) {
        switch (paths[0]) {
            case "my":
                switch (paths[1]) {
                    case "stamp":
                        AbstractShopSectionOrderActivity.startActivity(ShopActivity.this, ResourceType.STAMP, StampShopSectionOrderActivity.class);
                        break;
                    case "frame":
                        AbstractShopSectionOrderActivity.startActivity(ShopActivity.this, ResourceType.FRAME, FrameShopSectionOrderActivity.class);
                        break;
                }
                break;
            case "stamp":
                processStampScheme(action, paths);
                break;
            case "frame":
                processFrameScheme(action, paths);
                break;
        }
    }

    /**
     * "stamp/shop/<page>" loads one of the five listed pages in the WebView.
     * "stamp/detail/<id>[?key=value]" opens the native detail screen in edit mode. Other second
     * segments and unknown page names are ignored.
     */
    private void processStampScheme(String action, String[] paths) {
        switch (paths[1]) {
            case "shop":
                switch (paths[2]) {
                    case "home":
                    case "best":
                    case "premium":
                    case "free":
                    case "category":
                        loadShopUrl(action);
                        break;
                }
                break;
            case "detail":
                SectionDetailParam param = new SectionDetailParam(
                        ResourceType.STAMP, getSectionId(paths[2]), getEventId(paths[2]));
                param.editMode = EditMode.EDIT;
                AbstractShopSectionDetailActivity.startActivity(
                        ShopActivity.this, param, StampShopSectionDetailActivity.class);
                break;
        }
    }

    /**
     * Takes the part before "?": both "123?event=5" and "123" give 123. A non-numeric id throws
     * NumberFormatException.
     */
    private long getSectionId(String path) {
        return Long.parseLong(path.split("\\?")[0]);
    }

    /**
     * Reads only the value after the first "=" of the query and ignores the key. "123?event=5"
     * gives 5, while "123" gives -1, meaning no event.
     */
    private int getEventId(String path) {
        String[] splits = path.split("\\?");
        if (splits.length != 1) {
            return Integer.parseInt(splits[1].split("=")[1]);
        }
        return -1;
    }

    /**
     * Same routing as processStampScheme, but with FRAME and the frame detail screen.
     */
    private void processFrameScheme(String action, String[] paths) {
        switch (paths[1]) {
            case "shop":
                switch (paths[2]) {
                    case "home":
                    case "best":
                    case "free":
                    case "premium":
                    case "category":
                        loadShopUrl(action);
                        break;
                }
                break;
            case "detail":
                SectionDetailParam param = new SectionDetailParam(
                        ResourceType.FRAME, getSectionId(paths[2]), getEventId(paths[2]));
                param.editMode = EditMode.EDIT;
                AbstractShopSectionDetailActivity.startActivity(
                        ShopActivity.this, param, FrameShopSectionDetailActivity.class);
                break;
        }
    }

    /**
     * The action becomes the URL fragment: "frame/shop/free" loads serverUrl +
     * "#/frame/shop/free". onSaveInstanceState turns this fragment back into an action.
     */
    private void loadShopUrl(String action) {
        loadUrl(serverUrl + "#/" + action, true);
    }

    /**
     * True only when the current page has the same host and scheme as serverUrl, compared
     * case-insensitively; path and port are not compared. String.valueOf turns a null scheme into
     * "null", so two URIs without a scheme compare equal.
     */
    private boolean isShopServerPage() {
        String current = webView.getUrl();
        if (current == null || serverUrl == null) {
            return false;
        }
        Uri page = Uri.parse(current);
        Uri server = Uri.parse(serverUrl);
        return server.getHost() != null
                && server.getHost().equalsIgnoreCase(page.getHost())
                && String.valueOf(server.getScheme()).equalsIgnoreCase(String.valueOf(page.getScheme()));
    }

    /**
     * Callers pass showProgress false for javascript: callbacks, so the spinner appears only for
     * real page loads. onPageFinished or onReceivedError hides it again.
     */
    private void loadUrl(String url, boolean showProgress) {
        ELog.d("loadUrl() called with: url = [" + url + "], showProgress = [" + showProgress + "]");
        if (showProgress) {
            progress.setVisibility(View.VISIBLE);
        }

        webView.loadUrl(url);
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(ShopActivity.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                    .setOnCancelListener(dialog -> result.cancel())
                    .show();
            return true;
        }
    }

    /**
     * Each bridge call takes the name of the page's callback and replies by loading
     * "javascript:<callBack>('<json>')". The JSON is single-quoted, so the page receives a string
     * that it must parse. The data argument is never read.
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void getAppVersion(final String callBack, final Object data) {
            runOnUiThread(() -> {
                try {
                    // Looks up versionName for the fixed package name. If the lookup fails, the
                    // stack trace is printed and the callback is never called.
                    String appVersion = getPackageManager().getPackageInfo("com.welsatra.camera.open", PackageManager.GET_META_DATA).versionName;
                    String result = String.format("{ \"result\": \"%s\" }", appVersion);
                    loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            });
        }

        @JavascriptInterface
        public void getLocale(final String callBack, final Object data) {
            runOnUiThread(() -> {
                String locale = SuffixedUrlBuilder.getLocale();
                String result = String.format("{ \"result\": \"%s\" }", locale);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void getOcc(final String callBack, final Object data) {
            runOnUiThread(() -> {
                String occ = SuffixedUrlBuilder.getOcc();
                String result = String.format("{ \"result\": \"%s\" }", occ);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void getSno(final String callBack, final Object data) {
            runOnUiThread(() -> {
                // sno is returned only while the WebView shows a page with the shop server's host
                // and scheme. Otherwise the callback is skipped without any reply.
                if (!isShopServerPage()) {
                    return;
                }
                String sno = SNOHelper.getSNO();
                String result = String.format("{ \"result\": \"%s\" }", sno);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void getPrice(final String callBack, final Object data) {
            // Reads three tier prices from the cache that onCreate started filling and returns
            // them under the keys "1" to "3". A price that is still null becomes the
            // price_info_error string.
            runOnUiThread(() -> {
                MarketPriceGetter priceGetter = BillingFacade.instance().getMarketPriceGetter();
                String price1 = getPrice(priceGetter.getNonNullPriceFromCache("a_lc_st_tier1").getPrice());
                String price2 = getPrice(priceGetter.getNonNullPriceFromCache("a_lc_st_tier2").getPrice());
                String price3 = getPrice(priceGetter.getNonNullPriceFromCache("a_lc_st_tier3").getPrice());
                String result = String.format("{ \"result\": { \"1\": \"%s\", \"2\": \"%s\", \"3\": \"%s\" } }", price1, price2, price3);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void isStaged(final String callBack, final Object data) {
            runOnUiThread(() -> {
                ServerType serverType = ServerTypeHelper.getServerType();
                // The boolean goes in without quotes, giving JSON such as { "result": true },
                // whereas the other bridge methods send quoted strings.
                String staged = String.format("{ \"result\": %s }", serverType.isStaged());
                loadUrl(String.format("javascript:%s('%s')", callBack, staged), false);
            });
        }

        private String getPrice(String price) {
            if (price == null) {
                return getResources().getString(R.string.price_info_error);
            }
            return price;
        }

        @JavascriptInterface
        public void getDisplayWidth(final String callBack, final Object data) {
            runOnUiThread(() -> {
                int width = ShopActivity.this.getResources().getDisplayMetrics().widthPixels;
                // The width in pixels is sent as a quoted string, e.g. "1080".
                String result = String.format("{ \"result\": \"%d\" }", width);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void getDisplayScale(final String callBack, final Object data) {
            runOnUiThread(() -> {
                float density = ShopActivity.this.getResources().getDisplayMetrics().density;
                // Locale.US keeps a dot as the decimal separator. %f prints six decimals, so a
                // density of 2.625 becomes "2.625000".
                String result = String.format(Locale.US, "{ \"result\": \"%f\" }", density);
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void onBackground(final String callBack) {
            runOnUiThread(() -> {
                String result = String.format("{ \"result\": \"%s\" }", "Background");
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void onForeground(final String callBack) {
            runOnUiThread(() -> {
                String result = String.format("{ \"result\": \"%s\" }", "Foreground");
                loadUrl(String.format("javascript:%s('%s')", callBack, result), false);
            });
        }

        @JavascriptInterface
        public void updateTitleBar(final String callBack, final String param) {
            // Parses param with Gson and clears all slots. It then fills the center (tabs or
            // text), left and right slots from their first data entries, and keeps callBack for
            // later taps. It runs on the UI thread because it changes views.
            runOnUiThread(() -> {
                ShopTitleBarModel model = new Gson().fromJson(param, ShopTitleBarModel.class);
                resetNav();

                if (model.center != null) {
                    if (model.center.type == ShopTitleBarModel.Type.TAB) {
                        updateNavTab(model.center);
                    } else {
                        updateNavButton(null, centerText, model.center.data.get(0));
                    }
                }

                if (model.left != null) {
                    updateNavButton(leftImage, leftText, model.left.data.get(0));
                }

                if (model.right != null) {
                    updateNavButton(rightImage, rightText, model.right.data.get(0));
                }

                updateTitleBarCb = callBack;
            });
        }

        @JavascriptInterface
        public void closeWebView() {
            finish();
        }

        @JavascriptInterface
        public void onBackClick(String callBack) {
            backClickCb = callBack;
        }

        @JavascriptInterface
        public void sendNClickLog(String none, String param) {
            NClick nClick = new Gson().fromJson(param, NClick.class);
            NStatHelper.sendEvent(nClick.area, nClick.action, nClick.documentId);
        }
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the page's JSON.
     */
    private static class NClick {
        String area;
        String action;
        String documentId;
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Links with the custom prefix are routed like intent actions and never loaded, so this
         * returns true. All other URLs load in the WebView as normal.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ELog.d("WebView: " + url);
            if (url.startsWith(CUSTOM_SCHEME)) {
                url = url.substring(CUSTOM_SCHEME.length());
                String[] paths = url.split("/");
                processScheme(url, paths);
                return true;
            }
            return false;
        }

        /**
         * Hiding the spinner passes later back presses to the page's callback, unless the error
         * layout is showing.
         */
        @Override public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
        }

        /**
         * Replaces the spinner with the error layout, whose refresh button reloads the page.
         */
        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progress.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
