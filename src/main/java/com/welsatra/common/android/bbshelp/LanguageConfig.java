/*
 * Holds the help screen's language as static state: a fixed set of supported locales, the chosen
 * language and the localized helpStr. Loading the class makes a first choice from the device's
 * default locale. setLocale or execute later make a new choice and rewrite helpStr, so readers see
 * the strings of the most recent choice.
 */
package com.welsatra.common.android.bbshelp;

import java.util.Locale;

import jp.naver.android.commons.util.LocaleFlag;
import jp.naver.android.commons.util.LocaleSelectSet;
import jp.naver.android.commons.util.LocaleSelectSetImpl;
import jp.naver.android.commons.util.LocaleSelector;

public class LanguageConfig {

  /**
   * Template set that is cleared, then given five supported languages with English as the default.
   * localeSelectSet below is built from it after this block has run.
   */
  private static final LocaleSelectSetImpl DEFAULT_LOCALE_SELECT_SET = new LocaleSelectSetImpl();

  static {
    DEFAULT_LOCALE_SELECT_SET.unsetSupportedAll();

    DEFAULT_LOCALE_SELECT_SET.setSupported(LocaleFlag.en);
    DEFAULT_LOCALE_SELECT_SET.setSupported(LocaleFlag.ja);
    DEFAULT_LOCALE_SELECT_SET.setSupported(LocaleFlag.ko);
    DEFAULT_LOCALE_SELECT_SET.setSupported(LocaleFlag.zh_CN);
    DEFAULT_LOCALE_SELECT_SET.setSupported(LocaleFlag.zh_TW);

    DEFAULT_LOCALE_SELECT_SET.setAll();
    DEFAULT_LOCALE_SELECT_SET.setDefault(LocaleFlag.en);
  }

  /**
   * Static initializers run in the order they appear, so this null assignment happens before the
   * execute call below and does not wipe out its result. helpStr has no initializer, so it keeps
   * the value set there.
   */
  public static LocaleFlag localeLanguage = null;

  public static LocaleSelectSet localeSelectSet = new LocaleSelectSetImpl(
      DEFAULT_LOCALE_SELECT_SET);

  static {
    // Depends on localeSelectSet, which is initialized just above it.
    execute(Locale.getDefault());
  }

  public static LocaleSelector getLocaleSelector() {
    return localeSelectSet;
  }

  public static void execute(final Locale locale) {
    // The locale is passed through localeSelectSet's choice before it is turned into a LocaleFlag,
    // so the language stored here is the one that choice returns.
    localeLanguage = LocaleFlag.getInstance(localeSelectSet.select(locale));
    setResString(localeLanguage);
  }

  public static void setLocale(Locale locale) {
    execute(locale);
  }

  private static void setResString(LocaleFlag language) {

    switch (language) {
      case ja :
        initJp();
        break;
      case en :
        initEn();
        break;
      case ko :
        initKr();
        break;
      case zh_CN :
        initZh();
        break;
      case zh_TW :
        initTw();
        break;

      // Any language outside the five cases falls back to the English strings.
      default :
        initEn();
    }
  }

  public static LocaleFlag getLanguage() {
    return localeLanguage;
  }

  /**
   * Get language string.
   *
   * @return the String
   */
  public static String getLanguageString() {
    return localeLanguage.languageTag;
  }


  //===============================================================================================
  // Resource String 초기화
  //===============================================================================================
  //---------------------------------
  // 공통 String
  //---------------------------------
  public static String helpStr;

  public static void initEn() {
    helpStr = "Help";
  }

  public static void initKr() {
    helpStr = "도움말";
  }

  public static void initJp() {
    helpStr = "ヘルプ";
  }

  public static void initZh() {
    helpStr = "帮助";
  }

  public static void initTw() {
    helpStr = "幫助";
  }


}
