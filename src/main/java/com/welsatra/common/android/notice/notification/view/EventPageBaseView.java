/*
 * Base for article pages. Subclasses show a URL through showView, report touches and close
 * requests through the single EventPageListener, and pass in-page links to onWebViewLink.
 */
package com.welsatra.common.android.notice.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welsatra.common.android.notice.util.LanLinkUtil;

public abstract class EventPageBaseView extends RelativeLayout{

	/**
	 * イベントリスナ
	 */
	public EventPageListener listener = null;

	/**
	 * イベントリスナ
	 */
	public interface EventPageListener {
		/**
		 * 記事がタッチされた。
		 */
		void onReadEvent();
		/**
		 * 記事を閉じるボタンが押された。
		 */
		void onClickClose();
	}

	public EventPageBaseView(Context context) {
		super(context, null);
	}
	public EventPageBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	//記事URLを表示する
	public abstract void showView(String url);

	/**
	 * リスナ設定。
	 *
	 * @param listener リスナ
	 */	
	public void setEventListener(EventPageListener listener){
		this.listener = listener;
	}

	// WebView内リンク処理。
	public void onWebViewLink(WebView view, String url){
		// Routes a link to the first handler that accepts it: LanLinkUtil's web-link check, then
		// its LanLink check. If neither takes it, the URL goes to the app through sendLinkToApp.
		if (LanLinkUtil.checkAndExecuteWebLink(view.getContext(), url)) {
			return;
		}

		if (LanLinkUtil.checkAndExecuteLanLink(view.getContext(), url)) {
			return;
		}
		LanLinkUtil.sendLinkToApp(url);
	}
}
