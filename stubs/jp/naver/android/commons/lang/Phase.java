// Stand-in for the maker's shared library (not served): the server phase an app build talks to.
package jp.naver.android.commons.lang;

public enum Phase {
    ALPHA, BETA, RELEASE
}
