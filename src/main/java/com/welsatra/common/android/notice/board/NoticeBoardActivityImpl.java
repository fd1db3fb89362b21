/*
 * Hosts a notice-board web page inside an Activity that it is handed. The static starters pack an
 * open type, a category and a timestamp or document id into an Intent, and onCreate reads them
 * back. onCreate then builds a vertical layout with a header bar above a frame that holds a
 * WebView and a hidden error view. It loads a URL whose query string is assembled from config,
 * device and board values. Lifecycle hooks forward to the cookie manager, the webView* methods
 * route links and show the error view, and the chrome client relays JS alerts and file-chooser
 * requests back through onActivityResult.
 */
package com.welsatra.common.android.notice.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.board.model.BoardInfo;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.model.LanSchmePair;
import com.welsatra.common.android.notice.notification.view.WebViewErrorView;
import com.welsatra.common.android.notice.res.NoticeImages;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.LanLinkUtil;
import com.welsatra.common.android.notice.util.NoticeCookieManager;
import com.welsatra.common.android.notice.util.UiUtils;
import com.welsatra.common.android.notice.util.VersionUtil;

import java.util.Iterator;
import java.util.Map;

public class NoticeBoardActivityImpl {
	private LogObject log = new LogObject("LAN-Board");
	/**
	 * Request code for the file chooser; onActivityResult matches against it and ignores every
	 * other code.
	 */
	private static final int FILECHOOSER_REQUEST_CODE = 1;

	/**
	 * onCreate falls back to OPEN_TYPE_BOARD when the open-type extra is absent.
	 */
	public static final int OPEN_TYPE_BOARD = 0;
	public static final int OPEN_TYPE_CONTENT = 1;

	public static final String EXTRA_OPEN_TYPE = "openType";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_TIMESTAMP = "timestamp";
	public static final String EXTRA_DOCUMENT_ID = "documentId";

	protected WebViewClient webViewClient;
	protected Activity activity;
	protected LinearLayout rootView;
	protected WebView webView;
	protected WebViewErrorView errorLayout;
	/**
	 * Pending upload callback: openFileChooser sets it and onActivityResult clears it once a value
	 * is delivered, so a newer chooser request replaces an older pending one.
	 */
	private ValueCallback<Uri> mUploadMessage;

	protected BoardInfo boardInfo;

	/**
	 * The Intent is built against the context from LineNoticeConfig, not the given one.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	public static void startActivityWithBoard(Context context, String category, long timestamp) {
		Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_BOARD);
		intent.putExtra(EXTRA_CATEGORY, category);
		intent.putExtra(EXTRA_TIMESTAMP, timestamp);
		context.startActivity(intent);
	}

	/**
	 * Content mode carries a document id and no timestamp, so onCreate reads the timestamp as 0
	 * and sends none.
	 */
	public static void startActivityWithContent(Context context, String category, String documentId) {
		Intent intent = new Intent(LineNoticeConfig.getContext(), BoardConfig.getBoardActivity());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_OPEN_TYPE, OPEN_TYPE_CONTENT);
		intent.putExtra(EXTRA_CATEGORY, category);
		intent.putExtra(EXTRA_DOCUMENT_ID, documentId);
		context.startActivity(intent);
	}

	public NoticeBoardActivityImpl(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The caller may run this before onCreate, which then skips its own lookup because boardInfo
	 * is already set.
	 */
	public BoardInfo initBoardInfo() {
		this.boardInfo = BoardManager.getBoardInfo(activity.getIntent().getExtras().getString(EXTRA_CATEGORY));
		return boardInfo;
	}

	public void setWebViewClient(WebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	/**
	 * Steps run in this order: orientation, then extras, board info, the cookie sync manager and
	 * the view tree, and last the URL. For the category "notice" in board mode with timestamp 0,
	 * the URL is getBoardWebUrl("notice") followed by ?lang=…&userHash=…&size=…&newTerm=…, then
	 * any config extras.
	 */
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();

		int openType = activity.getIntent().getExtras().getInt(EXTRA_OPEN_TYPE, OPEN_TYPE_BOARD);
		String category = activity.getIntent().getExtras().getString(EXTRA_CATEGORY);
		String documentId = activity.getIntent().getExtras().getString(EXTRA_DOCUMENT_ID);
		long timestamp = activity.getIntent().getExtras().getLong(EXTRA_TIMESTAMP, 0);

		if(this.boardInfo == null) {
			this.boardInfo = BoardManager.getBoardInfo(category);
		}

		NoticeCookieManager.createCookieSyncManager(activity);
        initView();

		String url = null;

		// The category extra must be present, because a null category throws on equals here.
		if(category.equals("help")) {
			url = ApiHelper.getBoardWebHelpUrl(boardInfo.pcView);
		} else if(category.equals("terms")) {
			url = ApiHelper.getBoardWebTermsUrl(documentId);
		} else {
			url = ApiHelper.getBoardWebUrl(category);
		}
		// The query string starts with "?", so every base URL above is expected to carry no query
		// of its own.
		StringBuilder queryParam = getCommonQueryString();

		if(openType == OPEN_TYPE_BOARD) {
			setBoardQueryString(queryParam, timestamp);
		} else {
			// Help content is addressed by contentId, and every other category by documentId.
			if(category.equals("help")) {
				setHelpContentQueryString(queryParam, documentId);
			} else {
				setBoardContentQueryString(queryParam, documentId);
			}
		}

		// Config extras are appended after the type-specific parameters.
		setExtraQueryString(queryParam);

		url += queryParam.toString();
		webView.loadUrl(url);
	}

	public void onResume() {
		// resumeTimers is global across all WebViews in the process, not just this one.
		NoticeCookieManager.startCookieSync();
		webView.resumeTimers();
	}

	public void onPause() {
		NoticeCookieManager.stopCookieSync();
	}

	public void onStop() {
		// Cookies are cleared on every stop, so the next onCreate or resume starts from the
		// cookies the page sets again.
		NoticeCookieManager.clearNoticeCookie();
	}

	/**
	 * After this, onBackPressed, onResume and onReload would dereference a null webView.
	 */
	public void onDestroy() {
		webView = null;
		rootView = null;
		log.debug("onDestroy");
	}

	/**
	 * Returns true when the press was used to step back in web history, and false to let the host
	 * finish normally. The error view is hidden first so it does not cover the previous page.
	 */
	public boolean onBackPressed() {
		if (webView.canGoBack()) {
			errorLayout.setVisibility(View.GONE);
			webView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * It must run before addHeader and makeContentView, which attach children to the rootView
	 * field; initView keeps that order.
	 */
	public LinearLayout makeRootView() {
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		return rootView;
	}

	public void makeContentView() {
		addContentview(rootView);
	}

	/**
	 * The header height is fixed at 42.67dp and the title is centered. The background comes from
	 * boardInfo.headerResId, and the bundled asset is used when the id is 0 or the resource is
	 * missing.
	 */
	public void addHeader(LinearLayout rootView) {
		String title = boardInfo.headerTitle;
		int headerResId = boardInfo.headerResId;

		Drawable headerBackground = null;
		if (headerResId != 0) {
			try {
				headerBackground = activity.getResources().getDrawable(headerResId);
			} catch (Resources.NotFoundException e) {
				headerBackground = null;
			}
		}

		if (null == headerBackground) {
			headerBackground = NoticeImages.getDrawable(activity, "images/img_topbar_bg.9.png");
		}

		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				UiUtils.dp2Px(activity, 42.67));
		RelativeLayout headerBar = new RelativeLayout(activity);
		headerBar.setBackgroundDrawable(headerBackground);

		RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		headerParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView headerTitle = new TextView(activity);

		headerTitle.setText(title);
		headerTitle.setTextSize(18.67F);
		headerTitle.setTextColor(Color.parseColor("#ffffff"));
		headerTitle.setTypeface(null, Typeface.BOLD);
		headerTitle.setShadowLayer(1, 0, 1, Color.parseColor("#181E2A"));

		headerBar.addView(headerTitle, headerParam);
		rootView.addView(headerBar, rootParam);
	}

	public void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		log.debug("onPageStarted : " + url);
	}

	public void webViewOnPageFinished(WebView view, String url) {
		log.debug("onPageFinished : " + url);
	}

	/**
	 * Returning false lets the WebView load the URL itself, while true means it was handled here.
	 * Only https stays in the page. Plain http goes to an external browser, market links go to the
	 * browser in the current task, lan-scheme links are dispatched by host, and anything else goes
	 * to the app.
	 */
	public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		log.debug("shouldOverrideUrlLoading : " + url);
		if(LanLinkUtil.isHttpsWebLink(Uri.parse(url))) {
			return false;
		} else if(LanLinkUtil.isHttpWebLink(Uri.parse(url))) {
			LanLinkUtil.sendToBrowser(view.getContext(), url);
			return true;
		} else if(LanLinkUtil.isMarketLink(Uri.parse(url))) {
			LanLinkUtil.sendToBrowserInCurrentTask(view.getContext(), url);
			return true;
		} else if (LanLinkUtil.isLanLink(Uri.parse(url))) {
			LanSchmePair pair = LanLinkUtil.getLanSchemePair(url);
			// An unparsable lan link is swallowed by returning true, so the WebView does not try
			// to load it.
			if(pair == null) {
				log.debug("LanSchmePair null url:" + url);
				return true;
			}

            // For lan links, the browser host opens the query in a browser, the user-info host
            // sets a cookie and loads the query in this view, and the close host finishes the
            // activity. Any other host sends the full scheme to the app.
            if(LanLinkUtil.isLanHostBrowser(pair.host)) {
                LanLinkUtil.sendToBrowser(view.getContext(), pair.query);
            } else if(LanLinkUtil.isLanHostLanUserInfo(pair.host)) {
                LanLinkUtil.setCookieNLoadUrl(view, pair.query);
            } else if(LanLinkUtil.isLanHostClose(pair.host)) {
                activity.finish();
            } else {
                LanLinkUtil.sendLinkToApp(pair.getFullScheme());
            }
            return true;
        } else {
            LanLinkUtil.sendLinkToApp(url);
            return true;
        }
    }

    /**
     * The error view stays over the page until the user reloads from it or goBack succeeds in
     * onBackPressed.
     */
    public void webViewOnReceivedError(WebView view, int errorCode, String description,
                                       String failingUrl) {
        log.debug("onReceivedError : " + errorCode + " " + description + " url:" + failingUrl);
        errorLayout.setVisibility(View.VISIBLE);
    }

    //======================================[PRIVATE METHOD]==================================================

    private StringBuilder getCommonQueryString() {
        // The two version fields pass 2 and 3 as the second argument to getNormalizedVersion.
        // isNewly is added only when true, never as false.
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        sb.append(getParamString("lang", LineNoticeConfig.getLanguage()));
        sb.append("&");
        sb.append(getParamString("country", LineNoticeConfig.getCountry()));
        sb.append("&");
        sb.append(getParamString("platformVer", VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 2)));
        sb.append("&");
        sb.append(getParamString("appVer", VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3)));
        sb.append("&");
        sb.append(getParamString("device", DeviceUtil.getDevice()));
        sb.append("&");
        sb.append(getParamString("userHash", ApiHelper.makeUserHash()));

        if(LineNoticeConfig.isNewly()) {
            sb.append("&");
            sb.append(getParamString("isNewly", "true"));
        }
        return sb;
    }

    /**
     * size and newTerm are always sent, but timestamp only when it is nonzero. For example,
     * listSize 20, newMarkTerm 7 and timestamp 0 give &size=20&newTerm=7.
     */
    private void setBoardQueryString(StringBuilder sb, long timestamp) {
        sb.append("&");
        sb.append(getParamString("size", boardInfo.listSize + ""));
        sb.append("&");
        sb.append(getParamString("newTerm", boardInfo.newMarkTerm + ""));

        if(timestamp != 0) {
            sb.append("&");
            sb.append(getParamString("timestamp", timestamp + ""));
        }
    }

    private void setBoardContentQueryString(StringBuilder sb, String documentId) {
        sb.append("&");
        // documentId + "" turns a null id into the text "null".
        sb.append(getParamString("documentId", documentId + ""));
    }

    private void setHelpContentQueryString(StringBuilder sb, String contentId) {
        sb.append("&");
        sb.append(getParamString("contentId", contentId + ""));
    }

    /**
     * Keys come in the map's iteration order. A key that repeats a common parameter is appended
     * again, not replaced.
     */
    private void setExtraQueryString(StringBuilder sb) {
        Map<String, String> extras = LineNoticeConfig.getExtras();
        if(extras != null) {
            Iterator<String> iter = extras.keySet().iterator();
            while(iter.hasNext()) {
                String key = iter.next();
                sb.append("&");
                sb.append(getParamString(key, extras.get(key)));
            }
        }
    }

    /**
     * Key and value are joined exactly as given, with no encoding applied.
     */
    private String getParamString(String key, String value) {
        return key + "=" + value;
    }

    /**
     * When rootView is already set, the tree is reused as is, and no header, WebView or error view
     * is built here.
     */
    private void initView() {
        if (rootView == null) {
            makeRootView();
            addHeader(rootView);
            makeContentView();
        }

        activity.setContentView(rootView);
    }

    private void addContentview(LinearLayout rootView) {
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout contentLayout = new FrameLayout(activity);

        // The error view is added after the WebView, so when visible it draws on top of it in the
        // FrameLayout.
        addWebView(contentLayout);
        addErrorView(contentLayout);
        rootView.addView(contentLayout, rootParam);
    }

    private void addWebView(FrameLayout rootView) {
        webView = new WebView(activity);
        setWebview();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.addView(webView, param);
    }

    private void addErrorView(FrameLayout layout) {
        errorLayout = new WebViewErrorView(activity);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(errorLayout, param);
        errorLayout.setReloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        });
        // The error view starts hidden; only webViewOnReceivedError shows it.
        errorLayout.setVisibility(View.GONE);
    }

	private void onReload() {
		webView.reload();
		errorLayout.setVisibility(View.GONE);
	}

    /**
     * The WebViewClient is whatever the field holds at this point, so setWebViewClient must run
     * before onCreate to take effect.
     */
    private void setWebview() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AlertWebChromeClient());
        webView.setWebViewClient(webViewClient);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Only portrait and landscape are applied; any other configured value leaves the activity's
	 * orientation as it was.
	 */
	private void setOrientation() {
		int orientation = BoardConfig.getOrientation();
		switch (orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				activity.setRequestedOrientation(orientation);
				break;
			default:
				break;
		}
	}

    /**
     * This is an inner class so that it can reach the outer activity and the pending upload
     * callback.
     */
    public class AlertWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // The dialog is built on the parent activity. With no parent, or one that is finishing
            // or restricted, it returns false so the WebView falls back to its default alert
            // handling.
            final Activity containerActivity = activity.getParent();
            if(containerActivity == null || containerActivity.isFinishing() || containerActivity.isRestricted())
                return false;

            try {
                new AlertDialog.Builder(containerActivity).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).create().show();
            } catch (Exception e) {}

            // Returning true means this client owns the alert; the JsResult is confirmed when OK
            // is tapped and cancelled when the dialog is cancelled, and the exception from a failed
            // show is swallowed, so the script's alert call does not complete then.
            return true;
        }

        /**
         * The shorter overloads pass null for the missing arguments to the three-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                i.setType("*/*");
            } else {
                i.setType(acceptType);
            }
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(i, null), FILECHOOSER_REQUEST_CODE);
            }
        }
    }

    /**
     * The host must forward its own onActivityResult here. A cancelled chooser or a null Intent
     * delivers null, so the page's upload request still completes. The callback is then cleared so
     * a repeated result is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_REQUEST_CODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
