/*
 * Downloads a ZIP archive over HTTP into a randomly named temporary directory, extracts it there,
 * and then renames that directory onto the strategy's destination directory, reporting progress
 * and one result to the service's listeners. run drives a fixed sequence: beginTransaction, lock,
 * download, unzip, checkResult, endTransaction; a cancellation or any exception instead deletes
 * the temporary directory. Progress runs from 0 to 90 during download and from 90 to 100 during
 * extraction, and is never reported below the last value. The volatile canceled flag is polled
 * between steps and inside read loops, and two AtomicBooleans let the result and the finish
 * callback fire at most once, whether they come from run or from cancel.
 */
package com.welsatra.camera.open.resource.service;

import android.os.SystemClock;

import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.resource.model.attribute.ZipDownloadable;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Each instance handles one ZipDownloadable; per-run state such as tempZipDir and ableToRetry is
 * never reset, so run is meant to execute once per instance.
 */
public class ZipDownloader<T extends ZipDownloadable> implements Runnable, CancelledAware, DownloadListener, Cancelable {
    
    static final LogObject LOG = new LogObject("njapp");
    
    final ServiceAware<T> serviceAware;
    final ZipDownloadable zipDownloadable;
    /**
     * Copied at construction and passed as the streamId in every progress and result callback.
     */
    final long id;
    
    /**
     * checkDir creates this empty file in the temporary directory; on Android it keeps the media
     * scanner from indexing the folder.
     */
    static final String NO_MEDIA = ".nomedia";
    static final String TEMPORAL_ZIP_FILE = "temp.zip"; // may conflict with files in ZIP ?
    static final int BUF_SIZE = 8192;
    
    final ZipDownloaderStrategy strategy;

    File tempDir;
    /**
     * Set by beginTransaction as a sibling of the destination; rollback deletes it, and
     * endTransaction renames it onto the destination.
     */
    File tempZipDir;
    File tempZipFile;

    volatile boolean canceled = false;
    /**
     * Permits exactly one automatic retry of download after an IOException; it is cleared before
     * the retry, so a second failure propagates.
     */
    boolean ableToRetry = true;
    /**
     * Floor for reported progress; it starts from the value stored on the downloadable, which
     * onFinished sets to lastProgress after a failure and to 0 otherwise.
     */
    int lastProgress = 0;
    AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Besides guarding onResult, this also makes onProgress silent once any result has been sent.
     */
    AtomicBoolean resultReported = new AtomicBoolean(false);

    private static final int MAX_PROGRESS = 100;
    /**
     * Download covers 0..90 and extraction adds 10 more starting at 90, so extracting 3 of 10
     * entries reports 93.
     */
    private static final int MAX_PROGRESS_IN_DOWNLOAD = 90;
    private static final int MAX_PROGRESS_IN_ZIP = MAX_PROGRESS - MAX_PROGRESS_IN_DOWNLOAD;
    private static final int START_PROGRESS_IN_ZIP = MAX_PROGRESS_IN_DOWNLOAD;

    /**
     * The automatic retry waits 10 s but checks for cancellation every 100 ms.
     */
    static final int RETRY_CHECK_INTERVAL = 10000; // msec
    static final int PEEK_INTERVAL = 100; // msec
    
    public ZipDownloader(T zipDownloadable, ServiceAware<T> serviceAware, ZipDownloaderStrategy strategy) {
        AssertException.assertNotNull(zipDownloadable);
        this.zipDownloadable = zipDownloadable;
        this.serviceAware = serviceAware;
        this.id = zipDownloadable.getId();
        this.strategy = strategy;
        this.lastProgress = zipDownloadable.getLastProgress();
    }

    @Override
    public void run() {
        
        HandyProfiler p = new HandyProfiler(LOG);
        ResultType rt = ResultType.SUCCESS;
        try {
            LOG.debug("=== ZipDownloader.run begin ===");
            beginTransaction();
            // The lock is held through download, extraction and commit, and is released in the
            // finally block whatever the outcome; a failure to release is only logged.
            lock(true);
            download();
            unzip();
            checkResult();
            endTransaction();
            rt = ResultType.SUCCESS;
            // Success is reported only after the rename and the database update have completed.
            onResult(id, rt, null);
            
        } catch (CancelledException e) {
            rt = ResultType.CANCELLED;
            onResult(id, rt, null);
            rollback();
            
        } catch (Exception e) {
            rt = ResultType.FAILED;
            onResult(id, rt, e);
            rollback();
            
        } finally {
            try {
                lock(false);
            } catch (Exception e) {
                LOG.warn(e);
            }
            // Always runs; if cancel already called onFinished, this call does nothing.
            onFinished(rt);
            if (AppConfig.isDebug()) {
                p.tockWithDebug("=== ZipDownloader.run end ===");
            }
        }
    }

    /**
     * Deletes the current destination contents first, then builds the temporary path from the
     * destination path plus "." and a random number, for example /res/pack becomes
     * /res/pack.12345.
     */
    private void beginTransaction() {
        LOG.debug("=== beginTransaction ===");
        File destDir = strategy.getDestinationDir();
        FileHelper.deleteFiles(destDir);

        String tempPath = destDir.getAbsolutePath() + "." + Math.abs(new Random().nextInt());
        if (AppConfig.isDebug()) {
            LOG.info("=== make tempPath " + tempPath);
        }
        tempZipDir = new File(tempPath);
        tempZipFile = new File(tempZipDir, TEMPORAL_ZIP_FILE);
        checkDir(tempZipDir);
    }

    void lock(boolean isLock) {
        LOG.debug("=== lock " + isLock);
        strategy.lock(isLock);
    }

    /**
     * Validation of the extracted tree is left to the strategy; a thrown FileNotFoundException
     * sends run into the FAILED branch and a rollback.
     */
    void checkResult() throws FileNotFoundException {

        strategy.checkResult(tempZipDir);
    }

    /**
     * Removes only the temporary directory, including any partially extracted files.
     */
    private void rollback() {
        if (AppConfig.isDebug()) {
            LOG.warn("=== rollback " + " === " + tempZipDir.getAbsolutePath());
        }
        FileHelper.deleteFiles(tempZipDir);
    }

    /**
     * This is the last cancellation point; once the rename succeeds the new content is in place,
     * and a failed rename becomes a RuntimeException that run reports as FAILED.
     */
    private void endTransaction() {
        LOG.debug("=== endTransaction ===");
        checkCancelled();
        File destDir = strategy.getDestinationDir();
        boolean ret = this.tempZipDir.renameTo(destDir);
        if (!ret) {
            throw new RuntimeException("commit failed");
        }
        onProgress(id, MAX_PROGRESS);
        strategy.updateDb();
    }

    private void unzip() throws IOException {

        checkCancelled();

        HandyProfiler p = new HandyProfiler(LOG);
        File zip = tempZipFile;

        // A separate pass counts entries, with a minimum of 1 so the divisions below never divide
        // by zero; baseP is how many entries make one percent step.
        int total = Math.max(getZipEntrySize(zip), 1);
        long baseP = Math.max(total / MAX_PROGRESS_IN_ZIP, 1);

        FileInputStream fis = new FileInputStream(zip);
        ZipInputStream zis = new ZipInputStream(fis);

        try {
            int p1c = 0;
            int current = 0;

            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    break;
                }
                // Directory entries are counted in total but do not advance current, so archives
                // with many directories may stop short of 100 here; endTransaction reports 100
                // anyway.
                if (entry.isDirectory()) {
                    continue;
                }

                FileOutputStream fos = null;
                try {
                    File outFile = new File(tempZipDir, entry.getName());
                    // reject entries that would be written outside the target directory
                    if (!outFile.getCanonicalPath().startsWith(tempZipDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("invalid zip entry: " + entry.getName());
                    }
                    // Parents are created per file because directory entries are skipped.
                    outFile.getParentFile().mkdirs();
                    fos = new FileOutputStream(outFile);

                    byte[] buffer = new byte[BUF_SIZE];
                    int length = 0;
                    while ((length = zis.read(buffer, 0, buffer.length)) != -1) {
                        checkCancelled();
                        fos.write(buffer, 0, length);
                    }
                    
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        LOG.warn(e);
                    }
                    zis.closeEntry();
                }

                // With 50 entries baseP is 5; at current 6, p1c becomes 60/50 = 1 and 91 is
                // reported, and the next threshold is current > 10.
                if (current > baseP * (p1c + 1)) {
                    p1c = Math.min((current * MAX_PROGRESS_IN_ZIP) / total, MAX_PROGRESS_IN_ZIP);
                    onProgress(id, START_PROGRESS_IN_ZIP + p1c);
                }
                current++;
            }
        } finally {

            try {
                zis.close();
            } catch (Exception e) {
                LOG.warn(e);
            }

            if (AppConfig.isDebug()) {
                p.tockWithDebug("ZipDownloader.unzip");
            }

            // The archive is deleted whether or not extraction succeeded, so it is never inside
            // the directory that gets renamed onto the destination.
            zip.delete();
        }
    }

    /**
     * Reads the whole archive once and counts every entry, directories included.
     */
    private int getZipEntrySize(File zip) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            int count = 0;
            while (zis.getNextEntry() != null) {
                count++;
            }
            return count;
        } finally {
            zis.close();
        }
    }

    /**
     * The mkdirs result is ignored; failing to create the marker file becomes a RuntimeException,
     * which run reports as FAILED.
     */
    static void checkDir(File theFolder) {
        
        theFolder.mkdirs();
        try {
            File nomedia = new File(theFolder, NO_MEDIA);
            nomedia.createNewFile();
        } catch (IOException e) {
            LOG.warn(e);
            throw new RuntimeException(e);
        }
    }

    private void download() throws Exception {
        
        checkCancelled();

        String url = strategy.getZipUrl();
        if (AppConfig.isDebug()) {
            LOG.debug("ZipDownloader.download " + url);
        }

        HttpGet request = new HttpGet(url);
        // An empty Accept-Encoding asks the server for the identity encoding, so the saved bytes
        // are the archive itself.
        request.addHeader("Accept-Encoding", "");

        AndroidHttpClient client = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
        HandyProfiler p = new HandyProfiler(LOG);
        try {
            HttpResponse response = client.execute(request);
            checkCancelled();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                throw new InvalidStatusCodeException("failed to download", statusCode);
            }

            HttpEntity entity = response.getEntity();
            downloadToFile(tempZipFile, entity);

        } catch (Exception e) {
            LOG.warn(e);
            // Aborting releases the connection; the cancel check then turns a failure caused by
            // cancelling into CANCELLED instead of a retry.
            request.abort();
            checkCancelled();
            // Only IOExceptions are retried, and only once; other exceptions, and any exception on
            // the retry, are rethrown to run.
            if (!(e instanceof IOException) || !ableToRetry) {
                throw e;
            }
            ableToRetry = false;
            LOG.warn("=== retry automatically ===");
            doCancelableSleep(RETRY_CHECK_INTERVAL);
            // The retry opens its own client, while this call's finally block still closes the
            // first one after the retry returns.
            download(); // recursive download call
            return;

        } finally {
            client.close();
            if (AppConfig.isDebug()) {
                p.tockWithDebug("ZipDownloader.download");
            }
        }
    }
    
    /**
     * Sleeps in 100 ms steps, checking for cancellation before each step, so the total wait is at
     * least ms and cancellation ends it within about one step.
     */
    void doCancelableSleep(long ms) {
        long start = System.currentTimeMillis();
        do {
            checkCancelled();
            SystemClock.sleep(PEEK_INTERVAL);
        } while (System.currentTimeMillis() - start <= ms);
    }

    /**
     * baseP is the number of bytes per percent step; for a length of 9,000,000 it is 100,000, so
     * after 8 KB reads reach 106,496 bytes, p1c becomes 1 and the next threshold is 200,000.
     */
    private void downloadToFile(File tempZipFile, HttpEntity entity) throws IOException {
        InputStream input = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream output = null;

        try {
            long total = entity.getContentLength();
            LOG.debug("contentLength : " + total);
            // When the length is unknown (-1), baseP becomes 1 and p1c comes out negative, so
            // onProgress just repeats lastProgress.
            long baseP = Math.max(total / MAX_PROGRESS_IN_DOWNLOAD, 1);
            
            input = entity.getContent();
            bufferedInputStream = new BufferedInputStream(new CancelableFlushedInputStream(input, this));
            output = new FileOutputStream(tempZipFile);

            byte data[] = new byte[BUF_SIZE];
            long count = 0;
            int p1c = 0;

            while (true) {
                int readBytes = bufferedInputStream.read(data, 0, data.length);
                if (readBytes != -1) {
                    count += readBytes;
                } else {
                    checkCancelled(); // stop here if cancelled so the downloaded file is not used
                    return;
                }

                output.write(data, 0, readBytes);

                if (count > baseP * (p1c + 1)) {
                    p1c = Math.min((int) ((count * MAX_PROGRESS_IN_DOWNLOAD) / total), MAX_PROGRESS_IN_DOWNLOAD);
                    onProgress(id, p1c);
                }
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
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
            if (input != null) {
                input.close();
            }
            // Releases any unread body after the streams are closed.
            entity.consumeContent();
        }
    }
    
    /**
     * Reports CANCELLED and finishes immediately, without waiting for run; when run later reaches
     * a check it rolls back, and its own result and finish calls are ignored by the guards.
     */
    @Override
    public void cancel() {
        this.canceled = true;
        LOG.debug("ZipDownloader.cancel");
        onResult(id, ResultType.CANCELLED, null);
        onFinished(ResultType.CANCELLED);
    }

    /**
     * The unchecked exception unwinds to run's CancelledException branch from any step or loop.
     */
    void checkCancelled() {
        if (cancelled()) {
            throw new CancelledException();
        }
    }

    @Override
    public boolean cancelled() {
        return canceled;
    }

    @Override
    public void onProgress(long streamId, int progress) {
        if (resultReported.get()) {
            return;
        }
        
        // Clamps to at most 100 and never below lastProgress; with lastProgress 40 a reported 5 is
        // sent as 40.
        int p = Math.max(Math.min(MAX_PROGRESS, progress), lastProgress);
        LOG.debug(String.format("ZipDownloader.onProgress (%d, %d)", streamId, p));
        for (DownloadListener listener : serviceAware.getListeners()) {
            listener.onProgress(streamId, p);
        }
        lastProgress = p;
    }

    private void onFinished(ResultType resultType) {
        if (finished.getAndSet(true)) {
            LOG.debug("=== already onFinished ===");
            return;
        }
        if (AppConfig.isDebug()) {
            LOG.debug(String.format("ZipDownloader.onFinished (%s)", resultType));
        }
        
        // Only a failure keeps its progress on the downloadable, as the floor for a later attempt;
        // success and cancellation reset it to 0.
        if (ResultType.FAILED.equals(resultType)) {
            this.zipDownloadable.setLastProgress(this.lastProgress);
        } else {
            this.zipDownloadable.setLastProgress(0);
        }
        
        ((ServiceAware) this.serviceAware).onFinished(zipDownloadable, resultType);
    }

    @Override
    public void onResult(long streamId, ResultType resultType, Exception e) {
        // Errors are logged even when a result was already reported, but only the first result
        // reaches the listeners.
        if (e != null) {
            LOG.error(e);
        }
        if (resultReported.getAndSet(true)) {
            LOG.debug("=== result already reported ===");
            return;
        }
        if (AppConfig.isDebug()) {
            LOG.debug(String.format("ZipDownloader.onResult (%d, %s, %s)", streamId, resultType, e));
        }
        for (DownloadListener listener : serviceAware.getListeners()) {
            listener.onResult(streamId, resultType, e);
        }
    }
}
