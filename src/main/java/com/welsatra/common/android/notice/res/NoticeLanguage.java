/*
 * Returns UI text by key from an XML strings file chosen by the configured language, falling back
 * to the configured default language, then the base file, then built-in English text from
 * NoticeStrings. The parsed map is cached in static fields along with the language pair it was
 * built for. Each getString call compares the current config with that pair and reparses only when
 * either value changed or no map exists.
 */
package com.welsatra.common.android.notice.res;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class NoticeLanguage {
    public static final String KEY_BOARD_TITLE_NOTICE = "board_title_notice";
    public static final String KEY_BOARD_TITLE_HELP = "board_title_help";
    public static final String KEY_BOARD_TITLE_TERMS = "board_title_terms_service";
    public static final String KEY_BOARD_TITLE_LEGAL_NOTICE = "board_title_legal_notice";

    public static final String KEY_CONFIRM = "ok";
    public static final String KEY_CLOSE = "close";
    public static final String KEY_UPDATE_LINK = "update";
    public static final String KEY_TERMINATE = "terminate";
    public static final String KEY_DO_NOT_SHOW = "do_not_show";
    public static final String KEY_LATER = "later";
    public static final String KEY_VIEW = "go_link";

    public static final String KEY_SHOW_CONTENTS = "show_contents";

    /**
     * Shared static cache: currentMap holds the parsed strings, and the two language fields record
     * which configuration produced it.
     */
    final static LogObject log = new LogObject("LAN-NoticeLanguage");
    static String currentLanguage = "";
    static String defaultLanguage = "";
    static HashMap<String, String> currentMap;

    /**
     * For example "ko" gives "languages/values-ko/strings.xml", relative to the config resource
     * root.
     */
    private static String getLanguageResPath(String language) {
        return "languages/values-" + language + "/strings.xml";
    }

    /**
     * Logs and returns null when the config lookup throws.
     */
    private static InputStream getLanguageResourceAsStream(String languageResPath) {
        String resCompletePath = LineNoticeConfig.getResPath() + languageResPath;
        InputStream is = null;
        try {
            is = LineNoticeConfig.getResourceAsStream(resCompletePath);
        }catch (Exception e) {
            log.error("getNoticeResourceAsStream " + resCompletePath, e);
        }
        return is;
    }

    /**
     * Both configured values must be non-null, since equals is called on them. A missing file
     * leaves currentMap null, so the next call reparses; an IO or XML error keeps the previous map
     * and language pair, so the load is retried on the next call.
     */
    private static void setCurrentLanguageMap() {
        String newDL = LineNoticeConfig.getDefaultLanguage();
        String newL = LineNoticeConfig.getLanguage();

        if (currentMap == null || !newL.equals(currentLanguage) || !newDL.equals(defaultLanguage)) {
            try {
                String languageInfoPath = getPathFromConfig();

                currentMap = getStringMapFromAsset(languageInfoPath);
                currentLanguage = newL;
                defaultLanguage = newDL;
            } catch (IOException e) {
                log.error("setDefaultMap IOException " + newL, e);
            } catch (XmlPullParserException e) {
                log.error("setDefaultMap XmlPullParserException " + newL, e);
            }
        }
    }

    /**
     * Resolution order: configured language, then default language, then the base file; language
     * "fr" with default "ja" gives "languages/values-ja/strings.xml".
     */
    private static String getPathFromConfig() {
        String lang = LineNoticeConfig.getLanguage();
        String path = getPathFromLanguageCode(lang);

        if (StringUtils.isNotEmpty(path)) {
            return path;
        } else {
            String ld = LineNoticeConfig.getDefaultLanguage();
            path = getPathFromLanguageCode(ld);

            if (StringUtils.isNotEmpty(path)) {
                return path;
            } else {
                return getDefaultLanguageResPath();
            }
        }

    }

    /**
     * "en" maps to the base file, zh-Hans and zh-Hant to the zh-rCN and zh-rTW folders, and five
     * codes are used as given. Because the match ignores case but the code is copied, "KO" yields
     * values-KO. Any other code returns an empty string, which tells the caller to fall back.
     */
    private static String getPathFromLanguageCode(String languageCode) {
        log.debug("getPathFromLanguageCode " + languageCode);

        if (languageCode.equalsIgnoreCase("en")) {
            return getDefaultLanguageResPath();
        }

        String language = "";

        if (languageCode.equalsIgnoreCase("zh-Hans")) {
            language = "zh-rCN";
        } else if (languageCode.equalsIgnoreCase("zh-Hant")) {
            language = "zh-rTW";
        } else if (languageCode.equalsIgnoreCase("ko")||
                languageCode.equalsIgnoreCase("ja")||
                languageCode.equalsIgnoreCase("es")||
                languageCode.equalsIgnoreCase("in")||
                languageCode.equalsIgnoreCase("th")) {
            language = languageCode;
        }

        if (StringUtils.isNotEmpty(language)) {
            return getLanguageResPath(language);
        } else {
            return "";
        }
    }

    public NoticeLanguage() {
    }

    /**
     * Tries the cached map, then the English default, then a single space, so a non-null key never
     * yields null. An empty <string> element in the file is returned as "" rather than the English
     * text.
     */
    public static String getString(String key) {
        setCurrentLanguageMap();
        String value = "";

        if (currentMap != null) {
            value = currentMap.get(key);
            if (value != null) {
                return value;
            } else {
                return getDefaultEnString(key);
            }
        } else {
            return getDefaultEnString(key);
        }
    }

    private static String getDefaultEnString(String key) {
        if (key.equals(KEY_CONFIRM)) {
            return NoticeStrings.CONFIRM;
        } else if (key.equals(KEY_CLOSE)) {
            return NoticeStrings.CLOSE;
        } else if (key.equals(KEY_UPDATE_LINK)) {
            return NoticeStrings.UPDATE_LINK;
        } else if (key.equals(KEY_TERMINATE)) {
            return NoticeStrings.TERMINATE;
        } else if (key.equals(KEY_DO_NOT_SHOW)) {
            return NoticeStrings.DO_NOT_SHOW;
        } else if (key.equals(KEY_VIEW)) {
            return NoticeStrings.VIEW;
        } else if (key.equals(KEY_LATER)) {
            return NoticeStrings.LATER;
        } else if (key.equals(KEY_SHOW_CONTENTS)) {
            return NoticeStrings.SHOW_CONTENTS;
        } else if (key.equals(KEY_BOARD_TITLE_NOTICE)) {
            return NoticeStrings.BOARD_TITLE_NOTICE;
        } else if (key.equals(KEY_BOARD_TITLE_HELP)) {
            return NoticeStrings.BOARD_TITLE_HELP;
        } else if (key.equals(KEY_BOARD_TITLE_TERMS)) {
            return NoticeStrings.BOARD_TITLE_TERMS;
        } else if (key.equals(KEY_BOARD_TITLE_LEGAL_NOTICE)) {
            return NoticeStrings.BOARD_TITLE_LEGAL_NOTICE;
        } else {
            // Unknown keys get one space rather than an empty string.
            return " ";
        }
    }

    private static String getDefaultLanguageResPath() {
        return "languages/values/strings.xml";
    }

    /**
     * Records the element name and its name attribute at each start tag and keeps the last
     * non-empty text inside "string" elements. Each end tag stores the pair when the key is
     * non-empty and then resets all three. A nested child tag therefore clears the key, so a
     * string containing markup is dropped. A named element of another type is stored with an empty
     * value, and a repeated name keeps the later value.
     */
    private static HashMap<String, String> getStringMapFromAsset(final String languageFilePath) throws IOException,
            XmlPullParserException {
        log.debug("getStringMapFromAsset " + languageFilePath);
        InputStream is = getLanguageResourceAsStream(languageFilePath);

        if (is == null) {
            log.debug("resource stream null");
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(true);

        XmlPullParser xmlPP = xmlFactoryObject.newPullParser();
        xmlPP.setInput(is, "UTF-8");
        String current = "";
        String key = "";
        String value = "";

        while (xmlPP.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xmlPP.getEventType() == XmlPullParser.START_TAG) {
                current = xmlPP.getName();
                key = xmlPP.getAttributeValue(null, "name");
            } else if (xmlPP.getEventType() == XmlPullParser.TEXT) {
                if (current.equals("string")) {
                    String temp = xmlPP.getText();
                    if (temp != null && temp.length() > 0) {
                        value = temp;
                    }
                }
            } else if (xmlPP.getEventType() == XmlPullParser.END_TAG) {
                if (key != null && key.length() > 0) {
                    map.put(key, toNewLineProperty(value));
                }
                current = "";
                key = "";
                value = "";
            }
            xmlPP.next();
        }

        is.close();
        return map;
    }

    /**
     * Replaces the two characters backslash and n with the platform line separator, so "a\nb" as
     * typed in the XML becomes two lines.
     */
    private static String toNewLineProperty(String value) {
        return value.replace("\\n", System.getProperty("line.separator"));
    }
}
