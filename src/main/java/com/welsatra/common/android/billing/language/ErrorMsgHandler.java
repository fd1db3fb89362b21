/*
 * Turns numeric billing error codes into user-facing text in one language. The Locale overload
 * picks a Messages set through LocaleFlag and MessagesFactory, then passes it to the Messages
 * overload, which holds the code switch.
 */
package com.welsatra.common.android.billing.language;

import com.welsatra.common.android.billing.commons.LocaleFlag;

import java.util.Locale;

/**
 * <h2>ErrorMsgHandler</h2>
 * 言語別エラーメッセージハンドラ
 * 
 */
public class ErrorMsgHandler {

	/**
	 * エラーコードからメッセージを取得
	 */
	public static String getMessage(Locale locale, int errorCode) {
		Messages msgs = MessagesFactory.getMessages(LocaleFlag.getInstance(locale));
		return getMessage(msgs, errorCode);
	}

	public static String getMessage(Messages msgs, int errorCode) {
		// With a null Messages, the device's default locale is used instead, so callers may pass
		// null.
		if (msgs == null) {
			msgs = MessagesFactory.getMessages(LocaleFlag.getInstance(Locale.getDefault()));
		}
		String message;
		// Each case calls the matching getter. For example, code 302 returns that language's
		// purchase-canceled text.
		switch (errorCode) {
		case 101:
			message = msgs.getError101();
			break;
		case 102:
			message = msgs.getError102();
			break;
		case 121:
			message = msgs.getError121();
			break;
		case 122:
			message = msgs.getError122();
			break;
		case 199:
			message = msgs.getError199();
			break;
		case 299:
			message = msgs.getError299();
			break;
		case 399:
			message = msgs.getError399();
			break;
		case 499:
			message = msgs.getError499();
			break;
		case 599:
			message = msgs.getError599();
			break;
		case 201:
			message = msgs.getError201();
			break;
		case 202:
			message = msgs.getError202();
			break;
		case 301:
			message = msgs.getError301();
			break;
		case 302:
			message = msgs.getError302();
			break;
		case 401:
			message = msgs.getError401();
			break;
		case 402:
			message = msgs.getError402();
			break;
		case 442:
			message = msgs.getError442();
			break;
		case 443:
			message = msgs.getError443();
			break;
		case 291:
			message = msgs.getError291();
			break;
		case 292:
			message = msgs.getError292();
			break;
		case 293:
			message = msgs.getError293();
			break;
		case 491:
			message = msgs.getError491();
			break;
		case 492:
			message = msgs.getError492();
			break;
		case 493:
			message = msgs.getError493();
			break;
		// Codes without a case, such as 0 or 191, give an empty string rather than null.
		default:
			message = "";
			break;
		}
		return message;
	}

}
