/*
 * Hosts the notice board screen and forwards its lifecycle, back key, activity results and WebView
 * events to a NoticeBoardActivityImpl that does the actual work. onCreate first builds the
 * delegate and has it load the board info and take the WebView client. It then builds the root
 * view, header and content view, and only after that calls the delegate's own onCreate. addHeader
 * and createWebViewClient are public and non-final, so a subclass can add its own header or supply
 * a different client.
 */
package com.welsatra.common.android.notice.board;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welsatra.common.android.notice.board.model.BoardInfo;

/**
 * 게시판 Activity Class
 */
public class NoticeBoardActivity extends Activity {

    protected BoardInfo boardInfo;
    protected NoticeBoardActivityImpl nbi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must exist before setActivityData and makeView, because both call it
        // directly.
        this.nbi = new NoticeBoardActivityImpl(this);
        // Runs before makeView so the WebView client is already set on the delegate when the
        // content view is made.
        setActivityData();
        makeView();

        if (nbi != null) {
            nbi.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nbi != null) {
            nbi.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nbi != null) {
            nbi.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nbi != null) {
            nbi.onStop();
        }
    }

    @Override
    public void onBackPressed() {
        // The delegate returns true when it has handled the back key itself; otherwise the
        // activity's default back behavior runs.
        if (nbi.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nbi != null) {
            nbi.onDestroy();
        }
    }

    private void setActivityData() {
        this.boardInfo = nbi.initBoardInfo();
        if (nbi != null) {
            nbi.setWebViewClient(createWebViewClient());
        }
    }

    private void makeView() {
        // The delegate's root panel is passed through addHeader, so an overriding subclass gets it
        // before the content view is added.
        addHeader(this.nbi.makeRootView());

        if (nbi != null) {
            nbi.makeContentView();
        }
    }

    /**
     * add custom header
     * 
     * @param rootPanel root panel
     */
    public void addHeader(LinearLayout rootPanel) {
        if (nbi != null) {
            nbi.addHeader(rootPanel);
        }
    }

    /**
     * Create custom Web View client
     * 
     * @return NoticeBoardWebViewClient
     */
    public NoticeBoardWebViewClient createWebViewClient() {
        return new NoticeBoardWebViewClient();
    }

    public class NoticeBoardWebViewClient extends WebViewClient {
        public NoticeBoardWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The delegate is notified before the default handler for page start and finish, but
            // after it for errors.
            if (nbi != null) {
                nbi.webViewOnPageStarted(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (nbi != null) {
                nbi.webViewOnPageFinished(view, url);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base call's result is discarded; the delegate alone decides whether the URL load
            // is overridden.
            super.shouldOverrideUrlLoading(view, url);
            return nbi.webViewShouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (nbi != null) {
                nbi.webViewOnReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (nbi != null) {
            nbi.onActivityResult(requestCode, resultCode, data);
        }
    }
}
