/*
 * Turns a missing file from an unzipped download into a FileNotFoundException with the message
 * "<name> not found". The File overload treats a null file the same as a missing one and passes on
 * to the boolean overload.
 */
package com.welsatra.camera.open.resource.helper;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Checks of an unzipped download: a missing file fails the download.
 */
public class ZipDownloaderHelper {

    private ZipDownloaderHelper() {
    }

    public static void raiseExceptionIfNotExists(File file, String name) throws FileNotFoundException {
        raiseExceptionIfNotExists(file != null && file.exists(), name);
    }

    public static void raiseExceptionIfNotExists(boolean exists, String name) throws FileNotFoundException {
        if (!exists) {
            throw new FileNotFoundException(name + " not found");
        }
    }
}
