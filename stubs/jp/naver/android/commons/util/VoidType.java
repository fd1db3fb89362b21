// Stand-in for the maker's shared library (not served): a single value for streams that carry no data.
package jp.naver.android.commons.util;

/**
 * Enum with one constant, I.
 */
public enum VoidType {
    I
}
