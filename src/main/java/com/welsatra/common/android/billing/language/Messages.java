/*
 * Defines one language's user-visible strings: error texts keyed by numeric code, plus status
 * texts for purchase and restore. ErrorMsgHandler reads the numbered getters by code, and
 * RestoreHandler reads getRestoreProgress for its dialog.
 */
package com.welsatra.common.android.billing.language;

/**
 * <h2>Messages</h2>
 * ユーザーに表示されるメッセージのインターフェース
 * 
 */
public interface Messages {
	/** 意図しないアイテムが購入されているかも問い合わせへ */
	public String getCheckOrderList();

	/**
	 * Each getErrorNNN matches the error code NNN used in ErrorMsgHandler's switch.
	 */
	public String getError101();

	/** 一度に購入できる商品は1つだけです */
	public String getError102();
	
	/** Android Market アプリが正常に実行されませんでした。アプリを確認してください。 */
	public String getError121();
	
	public String getError122();

	/** 接続できませんでした。通信環境を確認してください。 */
	public String getError191();

	public String getError199();

	/** もう一度お試しください。 */
	public String getError201();

	public String getError202();

	/** 接続できませんでした。通信環境を確認してください。 */
	public String getError291();
	
	/** サーバーエラーが発生しました。しばらくしてからもう一度お試しください */
	public String getError292();
	public String getError293();
	public String getError299();
	public String getError301();
	public String getError302();
	public String getError399();
	public String getError401();
	public String getError402();
	public String getError442();
	public String getError443();
	public String getError491();
	public String getError492();
	public String getError493();
	public String getError499();
	public String getError599();
	/**
	 * These shared texts are what several numbered getters return in the implementations shown.
	 */
	public String getErrorNetwork();
	public String getErrorTryAgain();

	public String getPurchaseCanceled();
	public String getPurchaseFailed();
	public String getPurchaseSuccess();
	public String getPurchasing();
	public String getRestoreFail();
	/**
	 * RestoreHandler shows this text while a restore runs, when the request asks for progress.
	 */
	public String getRestoreProgress();
	public String getRestoreSuccess();
}
