/*
 * English version of Messages. It is package-private, so callers get it only through
 * MessagesFactory. Many numbered error getters have no text of their own and return a shared
 * getter instead. Editing getErrorTryAgain, getErrorNetwork, getPurchaseFailed,
 * getPurchaseCanceled or getCheckOrderList therefore changes every code that points to it.
 */
package com.welsatra.common.android.billing.language;

/**
 * <h2>MessagesEn</h2>
 * 英語メッセージ
 * 
 */
class MessagesEn implements Messages {

	@Override
	public String getError101() {
		// Codes 101, 122, 199, 201 and 299 all return the getErrorTryAgain text.
		return getErrorTryAgain();
	}

	@Override
	public String getError102() {
		return "You can only purchase one item at a time.";
	}

	@Override
	public String getError121() {
		return "An error occurred with the Android Market app. Please check the app and try again.";
	}

	@Override
	public String getError122() {
		return getErrorTryAgain();
	}

	@Override
	public String getError191() {
		// Codes 191 and 291 share the getErrorNetwork text.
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
		// This is an empty string, and ErrorMsgHandler returns it unchanged, so code 202 shows no
		// text.
		return "";
	}

	@Override
	public String getError291() {
		return getErrorNetwork();
	}

	@Override
	public String getError292() {
		return "Server Error. Please wait a moment and try again.";
	}

	@Override
	public String getError293() {
		return "Please login to make a purchase.";
	}

	@Override
	public String getError299() {
		return getErrorTryAgain();
	}

	@Override
	public String getError301() {
		// Codes 301 and 442 share getPurchaseFailed, and 302 and 443 share getPurchaseCanceled.
		return getPurchaseFailed();
	}

	@Override
	public String getError302() {
		return getPurchaseCanceled();
	}

	@Override
	public String getError399() {
		// Codes 399, 401, 492, 493 and 499 all return getCheckOrderList.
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
		// Code 491 has its own two-line text, split with \r\n like the other multi-line strings.
		return "Please check your internet connection.\r\nIf you see an item you don't remember purchasing, please contact us through the help page.";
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
		// Empty, like 202 and 402.
		return "";
	}

	@Override
	public String getCheckOrderList() {
		// Changing this text changes five error codes at once.
		return "Your purchase wasn't completed successfully. Please check your purchase history.\r\nIf you see an item you don't recognize, please contact the help page.";
	}

	@Override
	public String getErrorNetwork() {
		return "Connection Error. Please make sure that you have network connectivity and try again.";
	}

	@Override
	public String getErrorTryAgain() {
		return "An error has occurred. Please wait a moment and try again.";
	}

	@Override
	public String getPurchaseCanceled() {
		return "Your purchase has been cancelled.";
	}

	@Override
	public String getPurchaseFailed() {
		return "Sorry, the payment couldn't be processed. Please try again.";
	}

	@Override
	public String getPurchaseSuccess() {
		return "Purchase Successful!";
	}

	@Override
	public String getPurchasing() {
		// Ends with a single ellipsis character, not three dots.
		return "Purchasing…";
	}

	@Override
	public String getRestoreFail() {
		return "Sorry. Failed to restore purchases.\r\nPlease wait a while before trying again.";
	}

	@Override
	public String getRestoreProgress() {
		return "Restoring Purchases…";
	}

	@Override
	public String getRestoreSuccess() {
		return "Your purchases have been restored.";
	}
}
