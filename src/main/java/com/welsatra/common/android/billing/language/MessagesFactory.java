/*
 * Returns a Messages set for each LocaleFlag. Each language's instance is built on its first
 * request, kept in a static volatile field and reused after that. A null flag, or any flag other
 * than ja, ko, zh_CN and zh_TW, gets English.
 */
package com.welsatra.common.android.billing.language;

import com.welsatra.common.android.billing.commons.LocaleFlag;

/**
 * <h2>MessagesFactory</h2>
 * メッセージクラスのファクトリー
 * 
 */
public final class MessagesFactory {

	/** 英語メッセージ */
	private static volatile Messages messagesEn;
	/** 日本語メッセージ */
	private static volatile Messages messagesJa;
	/** 韓国メッセージ */
	private static volatile Messages messagesKo;
	/** 中国メッセージ(簡体字) */
	private static volatile Messages messagesZhCn;
	/** 中国メッセージ(繁体字) */
	private static volatile Messages messagesZhTw;

	/** External initialization is not possible. */
	private MessagesFactory() {
	}

	/**
	 * メッセージのインスタンスを取得する
	 * 
	 */
	public static Messages getMessages(LocaleFlag localeFlag) {
		// Null is handled before the switch, because switching on a null enum throws
		// NullPointerException.
		if (localeFlag == null) {
			return messagesEn();
		}
		switch (localeFlag) {
		case ja:
			return messagesJa();
		case ko:
			return messagesKo();
		case zh_CN:
			return messagesZhCn();
		case zh_TW:
			return messagesZhTw();
		default:
			// Any other enum value falls back to the English set.
			return messagesEn();
		}
	}

	private static Messages messagesEn() {
		// The object is created only while the field is null; later calls return that same object.
		if (messagesEn == null) {
			messagesEn = new MessagesEn();
		}
		return messagesEn;
	}

	private static Messages messagesJa() {
		if (messagesJa == null) {
			messagesJa = new MessagesJa();
		}
		return messagesJa;
	}

	private static Messages messagesKo() {
		if (messagesKo == null) {
			messagesKo = new MessagesKo();
		}
		return messagesKo;
	}

	private static Messages messagesZhCn() {
		if (messagesZhCn == null) {
			messagesZhCn = new MessagesZhCn();
		}
		return messagesZhCn;
	}

	private static Messages messagesZhTw() {
		if (messagesZhTw == null) {
			messagesZhTw = new MessagesZhTw();
		}
		return messagesZhTw;
	}
}
