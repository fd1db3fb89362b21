/*
 * Builds the lists a font screen shows, split into downloaded fonts and server fonts. Each is kept
 * in three language views: app language, system language and English. populate must run first. It
 * attaches stored FontMeta, sets each font's downloading flag and indexes the fonts by ID in
 * fontMap, which updateDownloadingStatus later uses to flip one font's flag. A list holds one
 * wrapper per font that has a name in that language, and fonts without that name are left out. The
 * app and system lists are also empty when their language is English, so English names appear only
 * in the English lists.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.model.LocaledName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontOverviewContainer {
    public List<LocaledDownloadedFont> downloadedListWithAppLang = new ArrayList<LocaledDownloadedFont>();
    public List<LocaledDownloadedFont> downloadedListWithSystemLang = new ArrayList<LocaledDownloadedFont>();
    public List<LocaledDownloadedFont> downloadedListWithEngLang = new ArrayList<LocaledDownloadedFont>();

    public List<LocaledFont> listWithAppLang = new ArrayList<LocaledFont>();
    public List<LocaledFont> listWithSystemLang = new ArrayList<LocaledFont>();
    public List<LocaledFont> listWithEngLang = new ArrayList<LocaledFont>();

    /**
     * Filled only by populate and keyed by font ID. A later font with the same ID replaces the
     * earlier one.
     */
    Map<Long, Font> fontMap = new HashMap<Long, Font>();

    @Override
    public String toString() {
        // Reports only list sizes, not contents.
        String downloadedListWithAppLangStr = "\tdownloadedListWithAppLang " + downloadedListWithAppLang.size();
        String downloadedListWithSystemLangStr = "\tdownloadedListWithSystemLang " + downloadedListWithSystemLang.size();
        String downloadedListWithEngLangStr = "\tdownloadedListWithEngLang " + downloadedListWithEngLang.size();
        String listWithAppLangStr = "\tlistWithAppLang " + listWithAppLang.size();
        String listWithSystemLangStr = "\tlistWithSystemLang " + listWithSystemLang.size();
        String listWithEngLangStr = "\tlistWithEngLang " + listWithEngLang.size();

        return "FontContainer"
                + "\n" + downloadedListWithAppLangStr
                + "\n" + downloadedListWithSystemLangStr
                + "\n" + downloadedListWithEngLangStr
                + "\n" + listWithAppLangStr
                + "\n" + listWithSystemLangStr
                + "\n" + listWithEngLangStr;
    }

    /**
     * Does nothing for IDs not in fontMap, for example before populate has run.
     */
    public void updateDownloadingStatus(long fontId, boolean added) {
        Font font = fontMap.get(fontId);
        if (font == null) return;

        font.setDownloading(added);
    }
    
    public boolean isEmpty() {
        // The result is true only if all six lists are empty.
        boolean isServerListEmpty = listWithAppLang.isEmpty() && listWithSystemLang.isEmpty()
                && listWithEngLang.isEmpty();

        boolean isDownloadedListEmpty = downloadedListWithAppLang.isEmpty() && downloadedListWithSystemLang.isEmpty()
                && downloadedListWithEngLang.isEmpty();

        return isServerListEmpty && isDownloadedListEmpty;
    }

    public void populate(List<Font> fonts, List<DownloadedFont> downloadedFonts, Map<Long, FontMeta> fontMetas, LocaleType jsonLang, LocaleType androidLang, Set<Long> downloadingIds) {
        // Cleared so fonts from an earlier populate no longer receive downloading updates.
        fontMap.clear();
        for (Font font : fonts) {
            // If no meta is stored for this ID, the font keeps its current FontMeta.
            FontMeta fontMeta = fontMetas.get(font.id);
            if (fontMeta != null) {
                font.setFontMeta(fontMeta);    
            }
            
            // Runs after setFontMeta so the attached meta gets this font's ID.
            font.populate();
            // The flag is true exactly when the ID is in downloadingIds.
            font.setDownloading(downloadingIds.contains(font.id));
            fontMap.put(font.id, font);
        }

        // Both helpers replace their three lists with new objects, so references to the old lists
        // stop updating.
        populateDownloadedFontList(downloadedFonts, jsonLang, androidLang);
        populateServerFontList(fonts, jsonLang, androidLang);
    }

    private void populateServerFontList(List<Font> fonts, LocaleType jsonLang, LocaleType androidLang) {
        listWithAppLang = populateServerFontList(fonts, jsonLang, true);
        // When both languages are the same, the system list is skipped so no duplicates appear. It
        // is then left empty.
        if (jsonLang != androidLang) {
            listWithSystemLang = populateServerFontList(fonts, androidLang, true);
        } else {
            listWithSystemLang = new ArrayList<LocaledFont>();
        }
        
        // ignoreEnglish is false here, so the English list is always built.
        listWithEngLang = populateServerFontList(fonts, LocaleType.ENGLISH, false);
    }

    private void populateDownloadedFontList(List<DownloadedFont> downloadedFonts, LocaleType jsonLang, LocaleType androidLang) {
        downloadedListWithAppLang = populateDownloaedFontList(downloadedFonts, jsonLang, true);
        if (jsonLang != androidLang) {
            downloadedListWithSystemLang = populateDownloaedFontList(downloadedFonts, androidLang, true);
        } else {
            downloadedListWithSystemLang = new ArrayList<LocaledDownloadedFont>();
        }
        downloadedListWithEngLang = populateDownloaedFontList(downloadedFonts, LocaleType.ENGLISH, false);
    }

    private List<LocaledDownloadedFont> populateDownloaedFontList(List<DownloadedFont> downloadedFonts, LocaleType localeType, boolean ignoreEnglish) {
        // For example, with jsonLang ENGLISH and a different androidLang, the app list is empty,
        // the system list holds the other language's names, and the English list holds the English
        // names.
        if (ignoreEnglish && localeType.equals(LocaleType.ENGLISH)) return new ArrayList<LocaledDownloadedFont>();

        List<LocaledDownloadedFont> downloadeds = new ArrayList<LocaledDownloadedFont>();
        for (DownloadedFont downloadedFont : downloadedFonts) {
            LocaledName fontLocale = downloadedFont.getFontLocale(localeType);
            if (fontLocale == null) continue;

            // The same DownloadedFont instance is shared by every list it appears in.
            LocaledDownloadedFont downloaded = new LocaledDownloadedFont(downloadedFont, fontLocale);
            downloadeds.add(downloaded);
        }

        return downloadeds;
    }

    private List<LocaledFont> populateServerFontList(List<Font> fonts, LocaleType localeType, boolean ignoreEnglish) {
        if (ignoreEnglish && localeType.equals(LocaleType.ENGLISH)) return new ArrayList<LocaledFont>();

        List<LocaledFont> locales = new ArrayList<LocaledFont>();
        for (Font font : fonts) {
            LocaledName fontLocale = font.getFontLocale(localeType);
            if (fontLocale == null) continue;

            // The Font objects are shared across lists, so a downloading flag set through fontMap
            // shows in every view.
            LocaledFont localedFont = new LocaledFont(font, fontLocale);
            locales.add(localedFont);
        }

        return locales;
    }
}
