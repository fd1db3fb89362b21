/*
 * Supplies the per-resource parts of a zip download: source URL, destination, result check and
 * database update.
 */
package com.welsatra.camera.open.resource.service;

import java.io.File;
import java.io.FileNotFoundException;

public interface ZipDownloaderStrategy {
	void lock(boolean lock);

	void checkResult(File tempDir) throws FileNotFoundException;

	void updateDb();

	String getZipUrl();

	File getDestinationDir();
}
