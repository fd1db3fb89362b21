/*
 * Downloads images over HTTP into a file cache and decodes cached files into bitmaps. execute()
 * walks the builder's URL list, or the single URL without a builder; each download skips URLs
 * already cached, streams the body through a cancellation-aware stream into a random .tmp file,
 * then renames it to the cacher's path and registers it. A missing cache directory or full disk is
 * thrown as FileNotFoundException; other failures return false.
 */
package com.welsatra.common.android.image;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.helper.AdditionalOption;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class ImageDownloaderHelper implements DownloadableToFileCache{
	/**
	 * Not final: execute() overwrites it with each list entry, and commit() reads it to name the
	 * file being committed.
	 */
	private String url;
	final private CancelledAware owner;
	final private DirectDownloadSupportFileCacher fileCacher;
	final private OnDownloadExceptionListener onExceptionListener;
	final private AdditionalOption additionalOption;
	final private ImageBuilder imageBuilder;
	
	private final static String LOG_TAG = "ImageDownloader";
	final static LogObject LOG = new LogObject(LOG_TAG);
	public ImageDownloaderHelper(String url, DirectDownloadSupportFileCacher cacher, CancelledAware owner, final OnDownloadExceptionListener exceptionListener, AdditionalOption additionalOption, ImageBuilder imageBuilder) {
		this.url = url;
		this.fileCacher = cacher;
		this.owner = owner;
		this.onExceptionListener = exceptionListener;
		this.additionalOption = additionalOption;
		this.imageBuilder = imageBuilder;
	}

	/**
	 * Decodes the cacher's file for url through the cancellation-aware stream and returns null
	 * when the file is missing, fails to decode, or decoding runs out of memory; a missing or
	 * undecodable file has its entry removed.
	 */
	public static Bitmap getBitmap(String url, DirectDownloadSupportFileCacher cacher, CancelledAware aware) {
		Bitmap bitmap = null;
		FileInputStream ins = null;
		try {
			File file = new File(cacher.getFilePathFromUrl(url));
			if (!file.exists()) {
				cacher.remove(url);
				return null;
			}
			try {
				ins = new FileInputStream(file);
				bitmap = BitmapEx.wrap(BitmapFactoryEx.decodeStream(new CancelableFlushedInputStream(ins, aware), null, null));
				if (bitmap == null) {
					if (cacher.existsAsFile(url)) {
						LOG.warn("=== invalid file cache found ===");
						cacher.remove(url);
					}
				}
			} finally {
				if (ins != null)
					ins.close();
			}
		} catch (OutOfMemoryError e) {
			LOG.warn("Got oom exception:url = " + url, e);
		} catch (java.io.FileNotFoundException e) {
			LOG.debug("url = " + url, e);
		} catch (Exception e) {
			LOG.warn("url = " + url, e);
		}
		return bitmap;
	}

	/**
	 * Stops at the first cancelled check or failed URL, leaving later URLs untried; an empty list
	 * returns true. With a builder, the constructor's url is ignored.
	 */
	public boolean execute() throws FileNotFoundException {
		if (owner.cancelled())
			return false;

		if (imageBuilder != null) {
			for (String url : imageBuilder.urlList) {
				if (owner.cancelled())
					return false;
				this.url = url;
				if (!download(url)) {
					return false;
				}
			}
		} else {
			return download(url);
		}
		
		return true;
	}
	
	/**
	 * A URL the cacher already holds counts as success without a request; a missing cache
	 * directory is thrown rather than returned as false.
	 */
	private boolean download(String url) throws FileNotFoundException {
		AssertException.assertNotNull(fileCacher);
		AssertException.assertNotNull(owner);

		if (fileCacher.existsAsFile(url)) 
			return true;

		if (!fileCacher.checkCacheDir())
			throw new FileNotFoundException();

		if (ImageLogger.canDebug())
			ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s) BEGIN", owner.toString()));
		boolean result = false;
		try {
			result = downloadToFileCache(url);
		} finally {
			if (ImageLogger.canDebug())
				ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s) = %s END", owner.toString(), result));
		}
		return result;
	}

	@SuppressWarnings("resource")
	private boolean downloadToFileCache(String url) throws FileNotFoundException {
		boolean result = false;
		HttpGet httpRequest = null;
		try {
			httpRequest = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			// 손상된 url을 요청했다면 이 익셉션이 발생한다.
			ImageLogger.warn("IllegalArgumentException from " + url, e);
			return false;
		}
		if (additionalOption != null)
			additionalOption.onPreRequest(httpRequest);
		final File cacheDir = new File(fileCacher.getCacheDir());
		// One client per download, closed in the finally below before commit() runs.
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance();
		File tempFile = null;
		try {
			HttpResponse response = httpClient.execute(httpRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return checkRedirection(url, response, statusCode);
			}
			final HttpEntity entity = response.getEntity();
			if (entity == null)
				return false;
			tempFile = downloadToTempFile(cacheDir, entity);
		} catch (FileNotFoundException e) {
			httpRequest.abort();
			ImageLogger.warn("file not found exception " + url, e);
			if (onExceptionListener != null)
				onExceptionListener.onException(e);
			throw e;
		} catch (Exception e) {
			processExceptionOnDownload(url, httpRequest, e);
			return false;
		} finally {
			httpClient.close();
		}
		result = commit(tempFile);
		return result;
	}

	private File downloadToTempFile(final File cacheDir, final HttpEntity entity) throws IOException {
		InputStream inputStream = null;
		File tempFile = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bufferedInputStream = null;

		try {
			inputStream = entity.getContent();
			bufferedInputStream = new BufferedInputStream(new CancelableFlushedInputStream(inputStream, owner));
			SecureRandom secureRandom = new SecureRandom();
			// Math.abs(Long.MIN_VALUE) stays negative, giving "-9223372036854775808.tmp", which is
			// still a valid name.
			tempFile = new File(cacheDir, Math.abs(secureRandom.nextLong()) + ".tmp");
			fileOutputStream = new FileOutputStream(tempFile);
			final int bufferLength = 1024 * 8;
			byte[] buffer = new byte[bufferLength];
			int readLength = -1;
			// Once the owner is cancelled the wrapped stream returns -1, so the loop ends normally
			// with a truncated file; commit() then deletes it because it checks cancellation
			// again.
			while ((readLength = bufferedInputStream.read(buffer, 0, bufferLength)) != -1) {
				fileOutputStream.write(buffer, 0, readLength);
			}
			return tempFile;
		} catch (IOException e) {
			if (tempFile != null) {
				tempFile.delete();
			}
			throw e;
		} finally {
			cleanUp(entity, inputStream, bufferedInputStream, fileOutputStream);
		}
	}

	/**
	 * Every failure aborts the request and reaches the listener, but only a no-space IOException
	 * is escalated to FileNotFoundException; for the rest the caller returns false.
	 */
	private void processExceptionOnDownload(String url, HttpGet httpRequest, Exception e) throws FileNotFoundException {
		httpRequest.abort();
		ImageLogger.warn("Error while retrieving bitmap from " + url, e);
		if (onExceptionListener != null)
			onExceptionListener.onException(e);
		if (isNoSapceException(e)) {
			throw new FileNotFoundException();
		}
	}
	/**
	 * True only for an IOException whose message contains "no space" in any case, such as "No
	 * space left on device"; a null message gives false.
	 */
	public static boolean isNoSapceException(final Exception e) {
		if (!(e instanceof IOException))
			return false;
		if (e.getMessage() == null)
			return false;
		if (!e.getMessage().matches("(?i).*no space.*"))
			return false;
		return true;
	}

	/**
	 * @return 리다이렉션 처리를 곧바로 수행한 경우, 리다이렉션 처리에 대한 결과. 그렇지 않다면 false
	 */
	private boolean checkRedirection(String url, HttpResponse response, int statusCode) throws IOException {
		try {
			// Only 301 and 302 with a Location header are followed, via download(), so an already
			// cached target returns true without a request.
			if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				final Header[] locations = response.getHeaders("Location");
				if (locations.length > 0) {
					final String redirect = locations[0].getValue();
					ImageLogger.debug("status SC_MOVED_PERMANENTLY. retry download:" + redirect);
					return download(redirect);
				}
			}
		} finally {
			// Runs after any recursive download returns, draining the redirect response whether or
			// not it was followed.
			response.getEntity().consumeContent();
		}
		ImageLogger.warn("Error " + statusCode + " while retrieving bitmap from " + url);
		return false;
	}

	private boolean commit(final File tempFile) {
		if (tempFile == null)
			return false;
		if (owner.cancelled()) {
			if (ImageLogger.canDebug())
				ImageLogger.debug(String.format("ImageDownloaderHelper.download(%s, %s, %s) cancelled", owner.toString(), fileCacher.getCacheDir(),
						url));
			tempFile.delete();
			return false;
		}
		// Uses this.url, not the download's argument, so a redirected body is stored under the
		// original URL's path.
		tempFile.renameTo(new File(fileCacher.getFilePathFromUrl(url)));
		fileCacher.addCachedFileSet(url);
		return true;
	}

	/**
	 * Output and buffered stream close failures are only logged; raw stream or entity failures are
	 * thrown and, from a finally block, replace any exception in flight.
	 */
	private void cleanUp(final HttpEntity entity, InputStream inputStream, BufferedInputStream bufferedInputStream, FileOutputStream fileOutputStream) throws IOException {
		if (fileOutputStream != null) {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				LOG.warn(e);
			}
		}
		if (bufferedInputStream != null) {
			try {
				bufferedInputStream.close();
			} catch (IOException e) {
				LOG.warn(e);
			}
		}
		if (inputStream != null) {
			inputStream.close();
		}

		entity.consumeContent();
	}
}
