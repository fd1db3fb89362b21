/*
 * Fits a frame section into the zip download flow. The destination is the section's frame
 * directory, and the URL is built from the section id and version. checkResult requires the image
 * and the thumbnail of each frame to exist in the unpacked temp directory. updateDb hands the
 * section to FrameSectionOverallBo to mark the download complete. lock() does nothing.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.helper.ZipDownloaderHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.resource.model.frame.FrameSectionDetail;
import com.welsatra.common.android.image.HandyProfiler;

import java.io.File;
import java.io.FileNotFoundException;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class ZipFrameSectionDownloaderStrategy implements ZipDownloaderStrategy{

	final static LogObject LOG = new LogObject("njapp");

	private FrameSectionDetail sectionDetail;

	public ZipFrameSectionDownloaderStrategy(FrameSectionDetail sectionDetail){
		AssertException.assertNotNull(sectionDetail);
		this.sectionDetail = sectionDetail;
	}

	@Override
	public void lock(boolean lock) {
		// do nothing
	}

	@Override
	public void checkResult(File tempDir) throws FileNotFoundException {
		HandyProfiler profiler = new HandyProfiler(LOG);

		try {
			// Stops at the first frame whose image or thumbnail is missing, and the downloader
			// then reports FAILED.
			for (Frame frame : sectionDetail.frames) {
				ZipDownloaderHelper.raiseExceptionIfNotExists(ZipSectionHelper.exists(tempDir, frame.getImageSubUrl()), frame.getImageSubUrl());
				ZipDownloaderHelper.raiseExceptionIfNotExists(ZipSectionHelper.exists(tempDir, frame.getThumbImageSubUrl()), frame.getThumbImageUrl());
			}
		} finally {
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipSectionDownloader.checkResult");
			}
		}
	}

	@Override
	public void updateDb() {
		new FrameSectionOverallBo(FrameOverallContainer.instance()).completeDownload(sectionDetail);
	}

	@Override
	public File getDestinationDir() {
		return ZipSectionHelper.getSectionDir(sectionDetail.getId(), ResourceType.FRAME);
	}

	@Override
	public String getZipUrl() {
		// Example: section id 7 with version 2 gives CDN + "frame/7/7_2.zip".
		return new StringBuilder(128).append(ServerTypeHelper.getCDNServer())
				.append("frame/").append(sectionDetail.getId()).append("/").append(sectionDetail.getId())
				.append("_") .append(sectionDetail.version)
				.append(".zip").toString();
	}
}
