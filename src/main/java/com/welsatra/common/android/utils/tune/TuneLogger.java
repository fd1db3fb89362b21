// Stand-in for the Tune analytics sender (outside service, not rebuilt): it only records what would be sent.
package com.welsatra.common.android.utils.tune;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports app launches to the install-attribution service. Nothing leaves the device: each report
 * is kept in a local record.
 */
public enum TuneLogger {
    /**
     * An enum with one constant gives a single instance, created once by the JVM.
     */
    INSTACE;

    /**
     * The list is synchronized, so init may be called from several threads at once. Entries are
     * never removed, so the list grows by one per call.
     */
    private final List<String> recorded = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Records one launch of the app whose context is given.
     */
    public void init(Context context) {
        // Each entry is "launch " followed by the package name, e.g. "launch com.example.app".
        recorded.add("launch " + context.getPackageName());
    }
}
