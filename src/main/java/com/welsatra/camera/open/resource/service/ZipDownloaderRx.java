/*
 * Downloads a zip over HTTP into a randomly named temp directory beside the strategy's
 * destination, unpacks it there, lets the strategy check the result, then renames the temp
 * directory onto the destination and lets the strategy update the database. run() drives these
 * steps in order on the calling thread, and any exception deletes the temp directory. Progress
 * goes to the PublishSubject as 0–90 while downloading, 90–100 while unzipping and 100 at commit.
 * Only the first final result reaches the service and the subject, whether it comes from run() or
 * from cancel() on another thread. Each step polls the volatile cancel flag and throws
 * CancelledException.
 */
package com.welsatra.camera.open.resource.service;

import android.os.SystemClock;

import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.common.android.image.AndroidHttpClient;
import com.welsatra.common.android.image.CancelableFlushedInputStream;
import com.welsatra.common.android.image.CancelledAware;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.attribute.Cancelable;
import com.welsatra.common.android.utils.exception.CancelledException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import rx.subjects.PublishSubject;

public class ZipDownloaderRx implements Runnable, CancelledAware, Cancelable {
	/**
	 * Progress is split so the download fills 0–90 and the unzip adds up to 10 more on top of 90.
	 */
	private static final int MAX_PROGRESS = 100;
	private static final int MAX_PROGRESS_IN_DOWNLOAD = 90;
	private static final int MAX_PROGRESS_IN_ZIP = 10;
	private static final int START_PROGRESS_IN_ZIP = 90;


	static final String TEMPORAL_ZIP_FILE = "temp.zip";
	static final String NO_MEDIA = ".nomedia";
	static final int BUF_SIZE = 1024 * 8;
	static final int RETRY_CHECK_INTERVAL = 10 * 1000;
	static final int PEEK_INTERVAL = 100;

	final static LogObject LOG = new LogObject("njapp");

	private final DownloadServiceAware serviceAware;

	File tempDir;

	File tempZipDir;
	File tempZipFile;


	private final long id;

	/**
	 * Written by cancel() and read by the worker thread through checkCancelled(), so it is
	 * volatile.
	 */
	volatile boolean canceled = false;

	private final ZipDownloaderStrategy strategy;

	private AtomicInteger progress = new AtomicInteger(0);

	/**
	 * Allows only one automatic retry per instance, because it is never set back to true.
	 */
	boolean ableToRetry = true;
	/**
	 * Floor for reported progress; it only moves when the value jumps by more than 5, so small
	 * steps are still sent but do not raise the floor.
	 */
	int lastProgress = 0;


	private PublishSubject<SectionDownloadService.DownloadProgress> progressSubject;
	/**
	 * Set by the first onResult call; after that, further results and all progress events are
	 * dropped.
	 */
	AtomicBoolean resultReported = new AtomicBoolean(false);

	public ZipDownloaderRx(DownloadServiceAware serviceAware, long id, PublishSubject<SectionDownloadService.DownloadProgress> progressSubject, ZipDownloaderStrategy strategy) {
		this.serviceAware = serviceAware;
		this.id = id;
		this.progressSubject = progressSubject;
		this.strategy = strategy;
	}

	@Override
	public void run() {
		HandyProfiler profiler = new HandyProfiler(LOG);
		try {
			LOG.debug("=== ZipDownloaderRx.run begin " + id + "===");

			// The order matters: the temp directory must exist before download writes temp.zip
			// into it, and checkResult must see the unpacked files before the rename commits them.
			beginTransaction();
			download();
			unzip();
			checkResult();
			endTransaction();
			onResult(id, ResultType.SUCCESS, null);
		} catch (CancelledException e) {
			onResult(id, ResultType.CANCELLED, null);
			rollback();
		} catch (Exception e) {
			onResult(id, ResultType.FAILED, e);
			rollback();
		} finally {
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("=== ZipDownloader.run end ===");
			}

		}
	}

	private void beginTransaction() {
		LOG.debug("=== beginTransaction ===");

		File destinationDir = strategy.getDestinationDir();
		// The old destination is deleted before anything is downloaded, so a failed run leaves no
		// destination directory behind.
		FileHelper.deleteFiles(destinationDir);

		// The temp directory is a sibling of the destination, named by appending "." and a random
		// number, so the later renameTo stays on the same parent directory.
		String tempPath = destinationDir.getAbsolutePath() + "." + Math.abs(new Random().nextInt());
		if (AppConfig.isDebug()) {
			LOG.info("=== make tempPath " + tempPath);
		}

		tempZipDir = new File(tempPath);

		tempZipFile = new File(tempZipDir, TEMPORAL_ZIP_FILE);

		checkDir(tempZipDir);
	}

	void checkResult() throws FileNotFoundException {
		strategy.checkResult(tempZipDir);
	}

	private void rollback() {
		if (AppConfig.isDebug()) {
			LOG.warn("=== rollback  === " + tempZipDir.getAbsolutePath());
		}

		FileHelper.deleteFiles(tempZipDir);
	}

	private void endTransaction() {
		LOG.debug("=== endTransaction ===");

		checkCancelled();

		File destinationDir = strategy.getDestinationDir();
		// Commit step: a failed rename becomes a RuntimeException, which run() reports as FAILED
		// and follows with a rollback.
		if (!tempZipDir.renameTo(destinationDir)) {
			throw new RuntimeException("commit failed");
		}

		onProgress(id, MAX_PROGRESS);
		strategy.updateDb();

	}

	private void unzip() throws IOException {
		checkCancelled();

		HandyProfiler profiler = new HandyProfiler(LOG);

		File zipFile = tempZipFile;
		// Counts every entry, directories included; the floor of 1 keeps the divisions below from
		// dividing by zero on an empty zip.
		int total = Math.max(getZipEntrySize(zipFile), 1);
		long minInterval = Math.max(total / MAX_PROGRESS_IN_ZIP, 1);
		int previous = 0;
		int processed = 0;

		FileInputStream is = new FileInputStream(zipFile);
		ZipInputStream zipInput = new ZipInputStream(is);


		try {
			ZipEntry zipEntry;
			while ((zipEntry = zipInput.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					continue;
				}

				FileOutputStream unzipOutput = null;
				try {
					File individualFile = new File(tempZipDir, zipEntry.getName());
					// reject entries that would be written outside the temp directory
					if (!individualFile.getCanonicalPath().startsWith(tempZipDir.getCanonicalPath() + File.separator)) {
						throw new IOException("invalid zip entry: " + zipEntry.getName());
					}

					individualFile.getParentFile().mkdirs();
					unzipOutput = new FileOutputStream(individualFile);
					byte[] buffer = new byte[BUF_SIZE];
					int read;
					while ((read = zipInput.read(buffer, 0, buffer.length)) != -1) {
						checkCancelled();
						unzipOutput.write(buffer, 0, read);
					}
				} finally {
					if (unzipOutput != null) {
						try {
							unzipOutput.close();
						} catch (Exception e) {
							LOG.warn(e);
						}
					}
					zipInput.closeEntry();
				}

				// Example: 50 entries give minInterval 5; when processed reaches 6, previous =
				// 6*10/50 = 1 and 91 is reported, and the next report waits until processed passes
				// 10.
				if (processed > (previous + 1) * minInterval) {
					previous = Math.min(processed * MAX_PROGRESS_IN_ZIP / total, MAX_PROGRESS_IN_ZIP);
					onProgress(id, previous + START_PROGRESS_IN_ZIP);
				}
				processed++;
			}
		} finally {

			try {
				zipInput.close();
			} catch (Exception e) {
				LOG.warn(e);
			}

			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipDownloader.unzip");
			}

			// temp.zip is deleted whether the unzip succeeds or fails, so only the unpacked files
			// remain in the temp directory.
			zipFile.delete();
		}


	}

	private int getZipEntrySize(File zipFile) throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
		int total = 0;
		try {
			while (zipInputStream.getNextEntry() != null) {
				total++;
			}
		} finally {
			zipInputStream.close();
		}
		return total;
	}

	/**
	 * Creates the directory and an empty .nomedia marker in it; a failure to create the marker is
	 * turned into a RuntimeException.
	 */
	static void checkDir(File dir) {
		dir.mkdirs();
		try {
			new File(dir, NO_MEDIA).createNewFile();
		} catch (IOException e) {
			LOG.warn(e);
			throw new RuntimeException(e);
		}
	}

	private void download() throws Exception {
		checkCancelled();

		String zipUrl = strategy.getZipUrl();
		if (AppConfig.isDebug()) {
			LOG.debug("ZipDownloader.download " + zipUrl);
		}

		HttpGet get = new HttpGet(zipUrl);
		// An empty Accept-Encoding asks the server for no content coding, so the bytes written can
		// be compared with the Content-Length afterwards.
		get.addHeader("Accept-Encoding", "");
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
		HandyProfiler profiler = new HandyProfiler(LOG);


		try {
			HttpResponse res = httpClient.execute(get);
			checkCancelled();
			StatusLine status = res.getStatusLine();
			int statusCode = status.getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new InvalidStatusCodeException("failed to download", statusCode);
			}
			HttpEntity entity = res.getEntity();
			downloadToFile(tempZipFile, entity);
		} catch (Exception e) {
			LOG.warn(e);
			get.abort();
			// A cancel during the request replaces the original error with CancelledException, so
			// it is reported as CANCELLED.
			checkCancelled();

			// Only an IOException is retried, once, after a cancellable 10-second wait; the
			// recursive call opens its own client, and this client is closed after it returns.
			if (e instanceof IOException && ableToRetry) {
				ableToRetry = false;
				LOG.warn("=== retry automatically ===");
				doCancelableSleep(RETRY_CHECK_INTERVAL);
				download();
			} else {
				throw e;
			}
		} finally {
			httpClient.close();
			if (AppConfig.isDebug()) {
				profiler.tockWithDebug("ZipDownloader.download");
			}
		}
	}

	/**
	 * Polls the cancel flag every 100 ms; it always sleeps at least once, and the total wait can
	 * exceed the requested wait by up to one interval.
	 */
	void doCancelableSleep(long wait) {
		long start = System.currentTimeMillis();
		do {
			checkCancelled();
			SystemClock.sleep(PEEK_INTERVAL);
		} while (System.currentTimeMillis() - start <= wait);
	}

	private void downloadToFile(File tempZipFile, HttpEntity entity) throws IOException {
		int previous = 0;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		try {
			long contentLength = entity.getContentLength();
			LOG.debug("contentLength : " + contentLength);
			// Example: a 9000-byte body gives minInterval 100; after 150 bytes, previous =
			// 150*90/9000 = 1, and the next report needs more than 200 bytes.
			long minInterval = Math.max(contentLength / MAX_PROGRESS_IN_DOWNLOAD, 1);
			is = entity.getContent();
			// The wrapper receives this object as a CancelledAware, so reads can observe the same
			// cancel flag.
			bis = new BufferedInputStream(new CancelableFlushedInputStream(is, this));

			fos = new FileOutputStream(tempZipFile);
			byte[] buffer = new byte[BUF_SIZE];
			int read;
			long processed = 0;


			while ((read = bis.read(buffer, 0, buffer.length)) != -1) {
				checkCancelled();

				processed += read;
				fos.write(buffer, 0, read);

				if (processed > (previous + 1) * minInterval) {
					previous = Math.min((int) (processed * MAX_PROGRESS_IN_DOWNLOAD / contentLength), MAX_PROGRESS_IN_DOWNLOAD);
					onProgress(id, previous);
				}
			}
			checkCancelled();

			// A short or overlong file throws IOException, which download() may retry once.
			if (tempZipFile.length() != contentLength) {
				throw new IOException(String.format("File size: expected %d, actual, %d", contentLength, tempZipFile.length()));
			}

		} finally {
			cleanUp(entity, is, bis, fos);
			progress.set(MAX_PROGRESS);

		}
	}

	/**
	 * Errors while closing the file and the buffered stream are only logged, but errors from
	 * closing the raw stream or consuming the entity propagate out of the finally block.
	 */
	private void cleanUp(HttpEntity entity, InputStream is, BufferedInputStream bis, FileOutputStream fos) throws IOException {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				LOG.warn(e);
			}
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				LOG.warn(e);
			}
		}
		if (is != null) {
			is.close();
		}
		entity.consumeContent();
	}

	@Override
	public void cancel() {
		canceled = true;
		LOG.debug("ZipDownloader.cancel");

		onResult(id, ResultType.CANCELLED, null);
	}

	void checkCancelled() {
		if (cancelled()) {
			throw new CancelledException();
		}
	}

	@Override
	public boolean cancelled() {
		return canceled;
	}


	private void onProgress(long id, int percentage) {
		if (resultReported.get()) {
			return;
		}

		// Clamps to at most 100 and never below lastProgress. Example: with lastProgress 0, input
		// 3 sends 3 and leaves the floor at 0; input 7 sends 7 and raises the floor to 7; a later
		// 5 is sent as 7.
		int value = Math.max(Math.min(MAX_PROGRESS, percentage), lastProgress);
		if (value - lastProgress > 5) {
			LOG.debug(String.format("ZipDownloaderRx.onProgress (%d, %d)", id, value));
			lastProgress = value;
		}


		progress.set(value);

		progressSubject.onNext(SectionDownloadService.DownloadProgress.of(id, value));
	}


	public int getProgress() {
		return progress.get();
	}

	private void onResult(long id, ResultType resultType, Exception e) {
		if (e != null) {
			LOG.error(e);
		}

		// getAndSet makes the report atomic, so only one of run() or cancel() reaches the service
		// and the subject.
		if (resultReported.getAndSet(true)) {
			LOG.debug("=== result already reported ===");
			return;
		} else {
			if (AppConfig.isDebug()) {
				LOG.debug(String.format("ZipDownloaderRx.onResult (%d, %s, %s)", id, resultType, e));
			}
		}

		serviceAware.onFinished(id, resultType);

		if (resultType == ResultType.SUCCESS) {
			progressSubject.onCompleted();
		} else {

			// A cancel carries no exception, so subscribers get a DownloadException holding the id
			// and result type instead.
			if (e == null) {
				progressSubject.onError(new DownloadException(id, resultType));
			} else {
				progressSubject.onError(e);
			}
		}
	}

	public static class DownloadException extends RuntimeException {
		public long sectionId;

		public ResultType resultType;

		public DownloadException(long sectionId, ResultType resultType) {
			this.sectionId = sectionId;
			this.resultType = resultType;
		}
	}
}
