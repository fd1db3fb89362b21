/*
 * Japanese version of Messages, with the same delegation layout as the English set. Numbered
 * errors reuse shared getters, and 202, 402 and 599 return empty strings. It is package-private,
 * so callers reach it through MessagesFactory, which returns it for LocaleFlag ja.
 */
package com.welsatra.common.android.billing.language;

/**
 * <h2>MessagesJa</h2>
 * 日本語メッセージ
 * 
 */
class MessagesJa implements Messages {
	@Override
	public String getError101() {
		// Codes 101, 122, 199, 201 and 299 all resolve to getErrorTryAgain.
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "一度に購入できる商品は1つだけです。";
	}

	@Override
	public String getError121() {
		return "Androidマーケットアプリが正常に実行されませんでした。アプリを確認してください。";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	@Override
	public String getError191() {
		// Codes 191 and 291 share getErrorNetwork.
		return getErrorNetwork();
	}

	@Override
	public String getError199() {
		return getErrorTryAgain();
	}

	@Override
	public String getError201() {
		return getErrorTryAgain();
	}

	@Override
	public String getError202() {
		// An empty string, so ErrorMsgHandler gives no text for code 202.
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "サーバーエラーが発生しました。しばらくしてからもう一度お試しください。";
	}

	@Override
	public String getError293() {
		return "購入するためにはログインが必要です。";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	@Override
	public String getError301() {
		// Codes 301 and 442 return getPurchaseFailed; 302 and 443 return getPurchaseCanceled.
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

	@Override
	public String getError399() {
		return getCheckOrderList();
	}

	@Override
	public String getError401() {
		return getCheckOrderList();
	}

	@Override
	public String getError402() {
		return "";
	}

	@Override
	public String getError442() {
		return getPurchaseFailed();
	}

	@Override
	public String getError443() {
		return getPurchaseCanceled();
	}

	@Override
	public String getError491() {
		// Code 491 has its own two-line text split with \r\n and does not reuse getCheckOrderList.
		return "インターネット接続を確認してください。\r\n購入履歴に覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getError492() {
		return getCheckOrderList();
	}

	@Override
	public String getError493() {
		return getCheckOrderList();
	}

	@Override
	public String getError499() {
		return getCheckOrderList();
	}

	@Override
	public String getError599() {
		return "";
	}

	@Override
	public String getCheckOrderList() {
		// Codes 399, 401, 492, 493 and 499 all return this text, so editing it changes all five.
		return "購入が正常に完了しませんでした。購入履歴をご確認ください。\r\n覚えのない商品がある場合、ヘルプよりお問い合わせ下さい。";
	}

	@Override
	public String getErrorNetwork() {
		return "サーバーへ接続が出来ません。インターネット接続を確認してください。";
	}

	@Override
	public String getErrorTryAgain() {
		return "エラーが発生しました。もう一度お試しください。";
	}

	@Override
	public String getPurchaseCanceled() {
		return "購入がキャンセルされました。";
	}

	@Override
	public String getPurchaseFailed() {
		return "決済ができませんでした。もう一度お試しください。";
	}

	@Override
	public String getPurchaseSuccess() {
		return "購入しました。";
	}

	@Override
	public String getPurchasing() {
		return "購入中…";
	}

	@Override
	public String getRestoreFail() {
		return "購入履歴の復元に失敗しました。\r\nしばらく経ってからもう一度お試しください。";
	}

	@Override
	public String getRestoreProgress() {
		// The text RestoreHandler shows in its progress dialog for Japanese requests.
		return "購入履歴を復元中…";
	}

	@Override
	public String getRestoreSuccess() {
		return "購入履歴が復元されました。";
	}
}
