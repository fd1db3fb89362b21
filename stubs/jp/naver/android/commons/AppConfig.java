// Stand-in for the maker's shared library (not served): process-wide debug flag and server phases.
package jp.naver.android.commons;

import jp.naver.android.commons.lang.Phase;

public final class AppConfig {
    private static volatile boolean debug = false;
    private static volatile Phase phase = Phase.RELEASE;
    private static volatile Phase nstatPhase = Phase.RELEASE;

    private AppConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppConfig.debug = debug;
    }

    public static void setPhase(Phase phase) {
        AppConfig.phase = phase;
    }

    public static void setNstatPhase(Phase nstatPhase) {
        AppConfig.nstatPhase = nstatPhase;
    }

    /** The phase the statistics stand-in records with each event. */
    public static Phase getNstatPhase() {
        return nstatPhase;
    }
}
