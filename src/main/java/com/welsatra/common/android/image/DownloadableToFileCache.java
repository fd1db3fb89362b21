/*
 * Runs one download into the file cache and reports success.
 */
package com.welsatra.common.android.image;

import java.io.FileNotFoundException;

public interface DownloadableToFileCache {
    boolean execute() throws FileNotFoundException;
}
