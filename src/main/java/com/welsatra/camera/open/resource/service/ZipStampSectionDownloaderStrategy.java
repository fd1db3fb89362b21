/*
 * Describes one stamp section to a zip downloader: the CDN address of its archive, the directory
 * it unpacks into, how to verify the unpacked files and how to record completion in the section
 * store. checkResult visits each stamp's big image and thumbnail, then each date-time font, and
 * hands every lookup to ZipDownloaderHelper, which can raise FileNotFoundException. The lock hook
 * is a no-op for stamp sections.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.StampSectionOverallBo;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipDownloaderHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.font.DateTimeFont;
import com.welsatra.camera.open.resource.model.stamp.Stamp;
import com.welsatra.camera.open.resource.model.stamp.StampOverallContainer;
import com.welsatra.camera.open.resource.model.stamp.StampSectionDetail;
import com.welsatra.common.android.image.HandyProfiler;

import java.io.File;
import java.io.FileNotFoundException;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ZipStampSectionDownloaderStrategy implements ZipDownloaderStrategy {
	private StampSectionDetail sectionDetail;
	static final LogObject LOG = new LogObject("njapp");

	public ZipStampSectionDownloaderStrategy(StampSectionDetail section) {
		// A null section is rejected here, so every later method can use sectionDetail without
		// null checks.
		AssertException.assertNotNull(section);
		this.sectionDetail  = section;
	}

	@Override
	public void lock(boolean lock) {
	}

	/**
	 * Check sub files exist or not.
	 */
	@Override
	public void checkResult(File sectionDir) throws FileNotFoundException {
		HandyProfiler profiler = new HandyProfiler(LOG);
		
		try {
			// Check all stamp file exist
			for (Stamp stamp : sectionDetail.stamps) {
				File stampFile = null;

				// Check big image exists
				stampFile = ZipSectionHelper.exists(sectionDir, stamp.getImageSubUrl());
				ZipDownloaderHelper.raiseExceptionIfNotExists(stampFile,
						stamp.getImageSubUrl());

				// Check thumb image exists
				stampFile = ZipSectionHelper.exists(sectionDir, stamp.getThumbImageSubUrl());
				ZipDownloaderHelper.raiseExceptionIfNotExists(stampFile, stamp.getThumbImageUrl());
			}

			for(DateTimeFont font : sectionDetail.getDateTimeFonts()) {
				File fontFile = ZipSectionHelper.exists(sectionDir, font.getSubPath());
				ZipDownloaderHelper.raiseExceptionIfNotExists(fontFile, font.getSubPath());
			}
		} finally {
			// Inside finally so the timing is logged even when a missing file aborts the check,
			// but only in debug builds.
			if(AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipSectionDownloader.checkResult");
			}
		}
	}

	@Override
	public void updateDb() {
		// Marks the section as fully downloaded through a new business object bound to the shared
		// overall container.
		new StampSectionOverallBo(StampOverallContainer.instance()).completeDownload(sectionDetail);
	}

	@Override
	public File getDestinationDir() {
		return ZipSectionHelper.getSectionDir(sectionDetail.id, ResourceType.STAMP);
	}

	@Override
	public String getZipUrl() {
		// Example: section id 12 and version 3 give the CDN server prefix followed by
		// "stamp/12/android_3.zip".
		return ServerTypeHelper.getCDNServer() + "stamp/" + sectionDetail.id + "/android_" + sectionDetail.version + ".zip";
	}
}
