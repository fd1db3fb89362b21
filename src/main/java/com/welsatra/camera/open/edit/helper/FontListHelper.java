/*
 * Builds the font choices for the text editor from three sources: a bundled CSV of font entries,
 * font files in /system/fonts/, and font files in the user font directory. init reads these into
 * fontListFromAsset and two sorted file-name arrays, and it must succeed before the other instance
 * methods are used. categorizeFont then matches system file names against the CSV entries by
 * locale and fills the four lists that the getters return. The lookup methods search the same
 * three sources in turn, and the static methods send a chosen font to statistics with its
 * extension stripped and the name URL-encoded.
 */
package com.welsatra.camera.open.edit.helper;

import android.content.Context;
import android.graphics.Typeface;

import au.com.bytecode.opencsv.CSVReader;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.edit.util.FontFilter;
import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.camera.open.resource.model.font.FontType;
import com.welsatra.camera.open.resource.model.font.GenericFont;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class FontListHelper {
	protected static final LogObject LOG = new LogObject("FontListHelper");
	
	public static final String AREA_CODE_TFS = "cmr_tfs";
	final static String ITEM_CODE_FONT_SELECT = "select";
	
	private Context context;
	/**
	 * Filled once from the CSV and searched with indexOf, which relies on FontInfo.equals;
	 * findByGenericFont and getSameFontNameList hold the list's lock while iterating, as a
	 * synchronized list requires.
	 */
	private List<FontInfo> fontListFromAsset = Collections.synchronizedList(new ArrayList<FontInfo>());
	/**
	 * File names accepted by fontFilter, sorted case-insensitively; stays null if init fails while
	 * reading the CSV, and categorizeFont then returns false.
	 */
	private String[] fontArrayFromDevice;
	/**
	 * User-directory counterpart of fontArrayFromDevice; replaced by an empty array when the
	 * directory cannot be listed, so loops over it never see null after init.
	 */
	private String[] myFontArrayFromDevice;

	private ArrayList<FontInfo> userLocaleFontList = new ArrayList<FontInfo>();
	private ArrayList<FontInfo> deviceLocaleFontList = new ArrayList<FontInfo>();
	private ArrayList<FontInfo> myFontList = new ArrayList<FontInfo>();
	private ArrayList<FontInfo> allFontList = new ArrayList<FontInfo>();

	/**
	 * A file passes only if its name is not blank, ends with a FontFormat extension, and is not in
	 * FontFilter.FONT_FILTER_LIST, compared without case.
	 */
	private FilenameFilter fontFilter = new FilenameFilter() {
		public boolean accept(File dir, String filename) {
			if (StringUtils.isBlank(filename))
				return false;

			// Locale.US keeps the lowercase result the same on every device locale, so the
			// extension check ignores case the same way everywhere.
			String lowerFileName = filename.toLowerCase(Locale.US);
			boolean isSupportedFormat = false;
			for (FontFormat format : FontFormat.values()) {
				if (lowerFileName.endsWith(format.extension)) {
					isSupportedFormat = true;
					break;
				}
			}
			if (!isSupportedFormat)
				return false;

			for (String font : FontFilter.FONT_FILTER_LIST) {
				if (filename.equalsIgnoreCase(font)) {
					return false;
				}
			}
			
			// user fonts are only accepted if they can actually be loaded
			String path = dir.getAbsolutePath()+"/";
			// Exact string comparison: dir path plus '/' must equal userFontBasePath character for
			// character, otherwise the load test is skipped and the file is accepted.
			if (path.equals(FontType.userFontBasePath)) {
				try {
					Typeface.createFromFile(path+filename);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
			
			return true;
		}
	};

	public FontListHelper(Context context) {
		this.context = context;
	}

	public static void sendOnFontSelectedNStatEvent(EditMode mode, String fontId) {
		sendOnNStatEvent(mode, AREA_CODE_TFS, ITEM_CODE_FONT_SELECT, fontId);
	}
	
	/**
	 * Null or blank logString sends nothing; otherwise one extension is removed, the OTF extension
	 * if the name contains it and else the TTF extension, before encoding and sending.
	 */
	public static void sendOnNStatEvent(EditMode mode, String areaCode, String itemCode, String logString) {
		if (logString == null)
			return;

		if (StringUtils.isBlank(logString))
			return;

		String encodedString = null;
		if (logString.contains(FontFormat.OTF.extension)) {
			encodedString = logString.replace(FontFormat.OTF.extension, "");
		} else {
			encodedString = logString.replace(FontFormat.TTF.extension, "");
		}

		encodedString = URLEncoder.encode(encodedString);
		NStatHelper.sendEvent(areaCode, itemCode, encodedString);
	}
	
	/**
	 * Returns false only when the CSV cannot be read; in that case the device arrays are left
	 * unset.
	 */
	public boolean init() {
		try {
			initFontListFromAsset();
		} catch (IOException e) {
			return false;
		}

		initFontArrayFromDevice();
		initMyFontArrayFromDevice();

		return true;
	}

	private Reader getReaderFromRawResource(int resId) throws IOException {
		return new InputStreamReader(context.getResources().openRawResource(resId));
	}

	private void initFontListFromAsset() throws IOException {
		CSVReader csvReader = null;
		try {
			csvReader = new CSVReader(getReaderFromRawResource(R.raw.unicode_font_list_android));
			// The first row is read and discarded as a header.
			csvReader.readNext();

			for (String[] nextLine = csvReader.readNext();; nextLine = csvReader.readNext()) {
				if (nextLine == null)
					break;

				// Each data row needs at least three columns, read as code, locale and name; rows
				// with an empty first column are skipped.
				if (StringUtils.isNotEmpty(nextLine[0])) {
					fontListFromAsset.add(new FontInfo(nextLine[0], nextLine[2], LocaleType.getLocaleType(nextLine[1])));
				}
			}
		} finally {
			if (csvReader != null) {
				csvReader.close();
			}
		}
	}

	private void initFontArrayFromDevice() {
		File fontDirectory = new File("/system/fonts/");

		if (!fontDirectory.exists() || !fontDirectory.isDirectory()) {
			fontArrayFromDevice = new String[0];
			return;
		}

		fontArrayFromDevice = fontDirectory.list(fontFilter);
		Arrays.sort(fontArrayFromDevice, String.CASE_INSENSITIVE_ORDER);
	}

	private void initMyFontArrayFromDevice() {
		File fontDirectory = new File(FontType.userFontBasePath);

		if (!fontDirectory.exists() || !fontDirectory.isDirectory()) {
			myFontArrayFromDevice = new String[0];
		}

		// File.list returns null when the directory cannot be read; that case becomes an empty
		// array and only a real result is sorted.
		myFontArrayFromDevice = fontDirectory.list(fontFilter);
		if (myFontArrayFromDevice == null) {
			myFontArrayFromDevice = new String[0];
		} else {
			Arrays.sort(myFontArrayFromDevice, String.CASE_INSENSITIVE_ORDER);
		}
	}

	/**
	 * Returns false without touching the lists when no system fonts were found; each call adds to
	 * the lists rather than replacing them.
	 */
	public boolean categorizeFont() {
		if (fontArrayFromDevice == null || fontArrayFromDevice.length == 0)
			return false;

		BasicPreference pref = BasicPreferenceAsyncImpl.instance();
		LocaleType userLanguage = pref.getLocale();

		makeUserLocaleFontList(userLanguage);
		makeDeviceLocaleFontList(pref, userLanguage);
		makeMyFontList();
		makeAllFontList();
		return true;
	}

	private void makeUserLocaleFontList(LocaleType userLanguage) {
		// English users get no locale list; for others, each system file is probed against the CSV
		// using the user's locale.
		if (userLanguage != LocaleType.ENGLISH) {// local font
			for (String fontName : fontArrayFromDevice) {
				FontFormat fontFormat = getFontFormat(fontName);
				String tempFontName = fontName.replace(fontFormat.extension, "");
				// The probe only needs the file name and locale that equals compares; on a hit the
				// CSV entry is added, carrying its own code and display name.
				int index = fontListFromAsset.indexOf(new FontInfo(tempFontName, tempFontName, userLanguage, FontType.SYSTEM, fontFormat));
				if (index > -1) {
					userLocaleFontList.add(fontListFromAsset.get(index));
				}
			}
		}
	}

	private void makeDeviceLocaleFontList(BasicPreference pref, LocaleType userLanguage) {
		LocaleType deviceLanguage = pref.getDefaultLocale();
		// Skipped when the device language is English or equals the user language, so the same
		// entries are not listed a second time.
		if (deviceLanguage != LocaleType.ENGLISH && deviceLanguage != userLanguage) {// local font
			for (String fontName : fontArrayFromDevice) {
				FontFormat fontFormat = getFontFormat(fontName);
				String tempFontName = fontName.replace(fontFormat.extension, "");
				int index = fontListFromAsset.indexOf(new FontInfo(tempFontName, tempFontName, deviceLanguage, FontType.SYSTEM, fontFormat));
				if (index > -1) {
					deviceLocaleFontList.add(fontListFromAsset.get(index));
				}
			}
		}
	}

	private void makeMyFontList() {
		for (String fontFile : myFontArrayFromDevice) {
			FontFormat fontFormat = getFontFormat(fontFile);
			// Cuts exactly the extension's length off the end, e.g. a 9-character name with a
			// 4-character extension keeps its first 5 characters.
			String tempFontName = fontFile.substring(0, fontFile.length() - fontFormat.extension.length());
			myFontList.add(new FontInfo(tempFontName, tempFontName, LocaleType.ENGLISH, FontType.USER, fontFormat));
		}
	}

	/**
	 * Picks the first format, in enum order, whose extension appears anywhere in the name
	 * (case-sensitive); TTF when none matches.
	 */
	private FontFormat getFontFormat(String fontFileName) {
		FontFormat[] formats = FontFormat.values();
		FontFormat fontFormat = FontFormat.TTF;

		for (FontFormat format : formats) {
			if (fontFileName.contains(format.extension)) {
				fontFormat = format;
				break;
			}
		}

		return fontFormat;
	}

	/**
	 * Lists every system file with only the TTF extension removed, each as an English system entry
	 * in TTF format.
	 */
	private void makeAllFontList() {
		String tempFontName;
		for (String fontName : fontArrayFromDevice) {
			tempFontName = fontName.replace(FontFormat.TTF.extension, "");
			allFontList.add(new FontInfo(tempFontName, tempFontName, LocaleType.ENGLISH));
		}
	}

	public ArrayList<FontInfo> getUserLocaleFontList() {
		return userLocaleFontList;
	}

	public ArrayList<FontInfo> getDeviceLocaleFontList() {
		return deviceLocaleFontList;
	}

	public ArrayList<FontInfo> getMyFontList() {
		return myFontList;
	}
	
	public ArrayList<FontInfo> getAllFontList() {
		return allFontList;
	}

	/**
	 * Search order is the CSV entries (same fontId and font name ignoring case), then system
	 * files, then user files by file name ignoring case; null when nothing matches.
	 */
	public FontInfo findByGenericFont(GenericFont genericFont) {
		GenericFont currentFont;

		synchronized (fontListFromAsset) {
			for (FontInfo fontInfo : fontListFromAsset) {
				currentFont = fontInfo.genericFont;
				if (currentFont.fontId.equals(genericFont.fontId)) {
					if (currentFont.fontName.equalsIgnoreCase(genericFont.fontName))
						return fontInfo;
				}
			}
		}

		String fontFileName = genericFont.getFontFileName();

		for (String fontName : fontArrayFromDevice) {
			if (fontName.equalsIgnoreCase(fontFileName))
				return new FontInfo(genericFont.fontId, genericFont.fontName, LocaleType.ENGLISH);
		}

		for (String myFontName : myFontArrayFromDevice) {
			if (myFontName.equalsIgnoreCase(fontFileName))
				return new FontInfo(genericFont.fontId, genericFont.fontName, LocaleType.ENGLISH, FontType.USER, genericFont.fontFormat);
		}

		return null;
	}

	/**
	 * Appends the given format's extension and compares with each user file name ignoring case.
	 */
	public boolean isMyFontContains(String fontName, FontFormat fontFormat) {
		fontName = fontName + fontFormat.extension;
		for (String myFontName : myFontArrayFromDevice) {
			if (myFontName.equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isSystemFontContains(String fontName) {
		// Only the TTF extension is added, so a system file matches only when its name ends with
		// that extension.
		fontName = fontName + FontFormat.TTF.extension;
		for (String systemFontName : fontArrayFromDevice) {
			if (systemFontName.equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds an English entry straight from the stored font without checking that the font still
	 * exists.
	 */
	public FontInfo makeHistoryFontInfo(GenericFont genericFont) {
		return new FontInfo(genericFont.fontId, genericFont.fontName, LocaleType.ENGLISH, genericFont.fontType, genericFont.fontFormat);
	}

	/**
	 * Gathers the ids of CSV entries whose file name equals fileName exactly, then adds fileName
	 * without its last four characters once if a system or user file has that name ignoring case.
	 */
	public ArrayList<String> getSameFontNameList(String fileName) {
		ArrayList<String> fontIdList = new ArrayList<String>();

		synchronized (fontListFromAsset) {
			for (FontInfo fontInfo : fontListFromAsset) {
				if (fontInfo.genericFont.getFontFileName().equals(fileName)) {
					fontIdList.add(fontInfo.genericFont.fontId);
				}
			}
		}

		String fontName = fileName.substring(0, fileName.length() - 4);

		for (String fontFromDevice : fontArrayFromDevice) {
			if (fontFromDevice.equalsIgnoreCase(fileName)) {
				if (!fontIdList.contains(fontName)) {
					fontIdList.add(fontName);
				}
			}
		}

		for (String fontFromDevice : myFontArrayFromDevice) {
			if (fontFromDevice.equalsIgnoreCase(fileName)) {
				if (!fontIdList.contains(fontName)) {
					fontIdList.add(fontName);
				}
			}
		}

		return fontIdList;
	}

	/**
	 * One font choice: the font description plus the locale it is listed under.
	 */
	public class FontInfo {
		public GenericFont genericFont;
		public LocaleType localeType;

		public FontInfo(GenericFont genericFont, LocaleType localeType) {
			this.genericFont = genericFont;
			this.localeType = localeType;
		}

		public FontInfo(String fontCode, String fontName, LocaleType localeType) {
			this(fontCode, fontName, localeType, FontType.SYSTEM, FontFormat.TTF);
		}

		/**
		 * fontCode is kept as given; only fontName has the format's extension removed before the
		 * GenericFont is built.
		 */
		public FontInfo(String fontCode, String fontName, LocaleType localeType, FontType fontType, FontFormat fontFormat) {
			this(new GenericFont(fontType, fontFormat, fontCode, fontName.replace(fontFormat.extension, "")), localeType);
		}

		/**
		 * Two entries are equal when their font file names and locale types match; indexOf in the
		 * category builders depends on this.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof FontInfo)) {
				return false;
			}

			FontInfo another = (FontInfo) o;
			return this.genericFont.getFontFileName().equals(another.genericFont.getFontFileName()) && this.localeType == another.localeType;
		}
	}
}
