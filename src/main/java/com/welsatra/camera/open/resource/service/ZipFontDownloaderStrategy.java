/*
 * Fits a single localized font into the zip download flow. It builds a URL from the font's id,
 * file name and version, and uses the font's directory as the destination. After unpacking, it
 * moves the font file out of the temp directory into its final location, and it records the
 * download with the current date. lock() switches the font's locked flag in the database after
 * deleting either the font file or its whole directory.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipDownloaderHelper;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.camera.open.resource.model.font.DownloadedFont;
import com.welsatra.camera.open.resource.model.font.Font;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.common.android.image.HandyProfiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ZipFontDownloaderStrategy implements ZipDownloaderStrategy {

	final static LogObject LOG = new LogObject("njapp");

	private final LocaledFont localedFont;

	public ZipFontDownloaderStrategy(LocaledFont localedFont) {
		AssertException.assertNotNull(localedFont);

		this.localedFont = localedFont;

	}

	@Override
	public void lock(boolean lock) {
		// Locking deletes only the font file; unlocking deletes the whole font directory.
		if (lock) {
			ZipFontHelper.getFontFile(localedFont.getId(), localedFont.getFontFormat()).delete();
		} else {
			FileHelper.deleteFiles(ZipFontHelper.getFontDir(localedFont.getId()));
		}

		DBContainer dbContainer = new DBContainer();
		HandyProfiler profiler = new HandyProfiler(LOG);

		// The DBContainer is closed in finally, so it is released even when the update throws.
		try {
			dbContainer.fontMetaDao.updateLocked(localedFont.getId(), lock);
		} finally {
			dbContainer.close();
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipFontDownloaderStrategy.lock");
			}
		}
	}

	@Override
	public void checkResult(File tempDir) throws FileNotFoundException {
		HandyProfiler profiler = new HandyProfiler(LOG);

		try {
			File imageFile = ZipFontHelper.getDownlaodedFontFile(tempDir, localedFont.getId(), localedFont.font.fileName, localedFont.getFontFormat());
			// If the font file is missing, an exception is thrown, which the downloader reports as
			// FAILED before deleting the temp directory.
			ZipDownloaderHelper.raiseExceptionIfNotExists(imageFile.exists(), getZipUrl());

			// The file is moved out of the temp directory before the downloader renames that
			// directory onto the destination.
			if (!imageFile.renameTo(ZipFontHelper.getFontFile(localedFont.getId(), localedFont.getFontFormat()))) {
				throw new RuntimeException("failed to rename");
			}
		} finally {
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipFontDownloaderStrategy.checkResult");
			}
		}
	}

	@Override
	public void updateDb() {
		DBContainer dbContainer = new DBContainer();
		HandyProfiler profiler = new HandyProfiler(LOG);

		try {
			DownloadedFont downloadedFont = new DownloadedFont(localedFont.font, new Date());
			dbContainer.downloadedFontDao.update(downloadedFont);
		} finally {
			dbContainer.close();

			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipFontDownloaderStrategy.updateDb");
			}
		}
	}

	@Override
	public File getDestinationDir() {
		return ZipFontHelper.getFontDir(localedFont.getId());
	}

	@Override
	public String getZipUrl() {
		Font font = localedFont.font;
		// Example: font id 12, file name N and version 3 give CDN + "font/12/12_N_3.zip".
		return new StringBuilder(128).append(ServerTypeHelper.getCDNServer()).append("font/").
				append(font.id).append("/").append(font.id).append("_").append(font.fileName)
				.append("_").append(font.version).append(".zip").toString();
	}
}
