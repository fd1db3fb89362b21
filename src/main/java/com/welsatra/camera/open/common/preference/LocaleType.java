/*
 * Enumerates the supported display languages, each carrying a java.util.Locale, a string resource,
 * codes for nation, click statistics and the API, a generic_section id, a numeric save id and an
 * oriental flag. Three static lookups scan values() in declaration order for a matching nation
 * code, save id or API code, and fall back to ENGLISH when nothing matches.
 */
package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.db.GenericSectionType;

import java.util.Locale;

/**
 * 각 국가별로 Locale을 정의합니다.
 */
public enum LocaleType{
	/**
	 * Declaration order decides lookup ties and differs from save-id order: MALAY (12) and
	 * VIETNAMESE (13) come before BRASILEIRO (8), and each id from 0 to 16 is used exactly once.
	 */
	ENGLISH     (Locale.US,    R.string.setting_basic_language_en, "EN", "English",                   GenericSectionType.TEXT_LOC_ALL.getSectionId(),"en","en", 0),
	/**
	 * Only JAPANESE, TAIWAN, CHINA and KOREAN pass true as the ninth argument; every other
	 * constant uses the eight-argument constructor, which sets oriental to false.
	 */
	JAPANESE    (Locale.JAPAN,  R.string.setting_basic_language_jp, "JA", "Japanese",                  GenericSectionType.TEXT_LOC_JP.getSectionId(),"ja","ja", 1, true),
	TAIWAN      (Locale.TAIWAN, R.string.setting_basic_language_tw, "ZH-Hant",                     "Chinese: Traditional",    GenericSectionType.TEXT_LOC_TW.getSectionId(),"zhhant","zh-hant", 2, true),
	CHINA       (Locale.CHINA,  R.string.setting_basic_language_cn, "ZH-Hans",                     "Chinese: Simplified",     GenericSectionType.TEXT_LOC_CN.getSectionId(),"zhhans","zh-hans", 3, true),
	KOREAN      (Locale.KOREA,  R.string.setting_basic_language_kr, "KO", "Korean",                    GenericSectionType.TEXT_LOC_KR.getSectionId(),"kr","ko", 4, true),

	SPANISH     (new Locale("es", "ES"),  R.string.setting_basic_language_es, "ES",    "Spanish",    GenericSectionType.TEXT_LOC_ES.getSectionId(),"es","es", 5),

	THAILAND            (new Locale("th", "TH"), R.string.setting_basic_language_th, "TH", "Thai",           GenericSectionType.TEXT_LOC_TH.getSectionId(),"th","th", 6),
	INDONESIAN     (new Locale("in", "IN"),   R.string.setting_basic_language_in, "IN",   "Indonesian",   GenericSectionType.TEXT_LOC_IN.getSectionId(),"in","in", 7),
	MALAY          (new Locale("ms", "MS"),   R.string.setting_basic_language_ms, "MS",   "Malay",        GenericSectionType.TEXT_LOC_MS.getSectionId(),"ms","ms", 12),
	VIETNAMESE     (new Locale("vi", "VI"),   R.string.setting_basic_language_vi, "VI",   "Vietnamese",   GenericSectionType.TEXT_LOC_VI.getSectionId(),"vi","vi", 13),
	BRASILEIRO(new Locale("pt", "BR"),   R.string.setting_basic_language_pt_br,"pt-BR", "Brasileiro", GenericSectionType.TEXT_LOC_PT_BR.getSectionId(),"pt-br","pt-br",8),
	PORTUGUESE     (new Locale("pt", "PT"),   R.string.setting_basic_language_pt_pt,"pt-PT", "Portuguese", GenericSectionType.TEXT_LOC_PT_PT.getSectionId(),"pt-pt","pt-pt",14),
	/**
	 * INDONESIAN and HINDI share the nation code IN, so getLocaleType("IN") always returns
	 * INDONESIAN, the one declared first.
	 */
	HINDI(new Locale("hi", "IN"),       R.string.setting_basic_language_hi,"IN", "Hindi",    GenericSectionType.TEXT_LOC_HI.getSectionId(),"hi","hi", 9),
	RUSSIAN(new Locale("ru", "RU"),       R.string.setting_basic_language_ru,"RU", "Russian",    GenericSectionType.TEXT_LOC_RU.getSectionId(),"ru","ru", 10),
	FRENCH(Locale.FRANCE,                                       R.string.setting_basic_language_fr,"FR", "French",     GenericSectionType.TEXT_LOC_FR.getSectionId(),"fr","fr", 11),
	ITALIANO       (new Locale("it", "IT"),   R.string.setting_basic_language_it,"it", "Italiano",   GenericSectionType.TEXT_LOC_IT.getSectionId(),"it","it", 15),
	DEUTSCH       (new Locale("de", "DE"),   R.string.setting_basic_language_de,"de", "Deutsch",   GenericSectionType.TEXT_LOC_DE.getSectionId(),"de","de", 16),
	;

	/**
	 * 현재 로케일에 대한 Locale 객체
	 */
	public final Locale locale;
	/**
	 * 텍스트에 대한 resource id
	 */
	public final int resId;
	/**
	 * CID
	 */
	public final String nationCode;
	/** 해당 지역의 영문이름 */
	public final String sectionName;
	/** Section ID (generic_section 테이블)*/
	public final long sectionId;
	/** 클릭 통계 코드 */
	public final String nClickCode;
	/** API용 언어 코드 */
	public final String languageCodeForApi;
	/** 저장용 언어 ID */
	public final int languageIdForSave;
	/** 방향이 반대인가? */
	private boolean oriental;
	LocaleType(Locale locale, int resId, String nationCode, String sectionName, long sectionId, String nClickCode, String languageCodeForApi, int languageIdForSave){
		this(locale, resId, nationCode, sectionName, sectionId, nClickCode, languageCodeForApi, languageIdForSave, false);
	}
	LocaleType(Locale locale, int resId, String nationCode, String sectionName, long sectionId, String nClickCode, String languageCodeForApi, int languageIdForSave, boolean oriental){
		this.locale = locale;
		this.resId = resId;
		this.nationCode = nationCode;
		this.sectionName = sectionName;
		this.sectionId = sectionId;
		this.nClickCode = nClickCode;
		this.languageCodeForApi = languageCodeForApi;
		this.languageIdForSave = languageIdForSave;
		this.oriental = oriental;
	}
	public static LocaleType getLocaleType(String nationCode){
		for (LocaleType type : LocaleType.values()) {
			// Exact, case-sensitive match: "EN" finds ENGLISH, while "en" matches nothing and
			// yields ENGLISH only as the fallback; a null argument never matches and also yields
			// ENGLISH.
			if (type.nationCode.equals(nationCode)) {
				return type;
			}
		}
		return ENGLISH;
	}
	public static LocaleType getLocaleTypeByLanguageSaveId(int languageSaveId){
		for (LocaleType type : LocaleType.values()) {
			// Save ids are unique, so each id from 0 to 16 resolves to one constant; any other id,
			// such as -1 or 17, gives ENGLISH.
			if (type.languageIdForSave == languageSaveId) {
				return type;
			}
		}
		return ENGLISH;
	}
	public static LocaleType getLocaleTypeFromApi(String languageCode){
		for (LocaleType type : LocaleType.values()) {
			// API codes can differ from click codes, as with "ko" and "kr" for KOREAN; a null or
			// unknown code yields ENGLISH.
			if (type.languageCodeForApi.equals(languageCode)) {
				return type;
			}
		}
		return ENGLISH;
	}
	/** 방향이 오른쪽에서 왼쪽으로 나와야 하는가? */
	public boolean isOriental(){
		// Returns the flag fixed at construction; there is no setter, so it never changes at
		// runtime.
		return oriental;
	}
}
