// Stand-in for the maker's shared library (not served): picks the locale to show for a wanted one.
package jp.naver.android.commons.util;

import java.util.Locale;

/**
 * Declares only a Locale-to-Locale mapping.
 */
public interface LocaleSelector {
    Locale select(Locale locale);
}
