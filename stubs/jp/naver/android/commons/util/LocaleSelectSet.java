// Stand-in for the maker's shared library (not served): a locale selector over a set of languages.
package jp.naver.android.commons.util;

public interface LocaleSelectSet extends LocaleSelector {
}
