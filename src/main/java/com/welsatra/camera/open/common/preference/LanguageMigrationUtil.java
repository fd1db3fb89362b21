/*
 * Remaps a LocaleType through a fixed permutation of nine constants; any other constant, or null,
 * comes back unchanged.
 */
package com.welsatra.camera.open.common.preference;

public class LanguageMigrationUtil {

	/**
	 * Migration에 필요한 버전 코드
	 */
	public static final int LANGUAGE_ID_MIGRATION_VERSION_CODE = 63;

	/** 이전 버전의 언어 ID로 저장된 값을 현재 LocaleType으로 변환한다. */
	public static LocaleType convertLanguageIdFromOldVersion(LocaleType oldLanguagePrefId){
		// The else-if chain lets only one branch fire: TAIWAN and KOREAN swap, and SPANISH,
		// THAILAND, FRENCH, RUSSIAN, HINDI, BRASILEIRO, INDONESIAN form a cycle back to SPANISH,
		// so separate ifs would remap a value twice.
		if(LocaleType.TAIWAN == oldLanguagePrefId) oldLanguagePrefId = LocaleType.KOREAN;
		else if(LocaleType.KOREAN == oldLanguagePrefId) oldLanguagePrefId = LocaleType.TAIWAN;
		else if(LocaleType.SPANISH == oldLanguagePrefId) oldLanguagePrefId = LocaleType.THAILAND;
		else if(LocaleType.THAILAND == oldLanguagePrefId) oldLanguagePrefId = LocaleType.FRENCH;
		else if(LocaleType.INDONESIAN == oldLanguagePrefId) oldLanguagePrefId = LocaleType.SPANISH;
		else if(LocaleType.BRASILEIRO == oldLanguagePrefId) oldLanguagePrefId = LocaleType.INDONESIAN;
		else if(LocaleType.HINDI == oldLanguagePrefId) oldLanguagePrefId = LocaleType.BRASILEIRO;
		else if(LocaleType.RUSSIAN == oldLanguagePrefId) oldLanguagePrefId = LocaleType.HINDI;
		else if(LocaleType.FRENCH == oldLanguagePrefId) oldLanguagePrefId = LocaleType.RUSSIAN;
		// FRENCH, for example, returns RUSSIAN.
		return oldLanguagePrefId;
	}
}
