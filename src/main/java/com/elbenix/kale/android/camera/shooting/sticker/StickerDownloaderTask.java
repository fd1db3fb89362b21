/*
 * Installs a sticker's zip archive like a transaction. beginTransaction deletes the existing
 * sticker dir and creates a temp dir beside it. download streams the HTTP body into temp.zip, and
 * unzip extracts it into the temp dir, using a password when needed, then deletes the archive.
 * endTransaction renames images and moves the temp dir to the final location. On success the
 * status becomes READY; a cancellation only deletes the temp dir, while any other failure deletes
 * it and marks the status FAILED_OR_UPDATED.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.welsatra.camera.open.common.util.SecureUtil;
import com.welsatra.camera.open.resource.helper.FileHelper;
import com.welsatra.camera.open.shooting.helper.CancelableRunnable;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.elbenix.kale.android.config.KaleConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import jp.naver.android.common.exception.InvalidStatusCodeException;
import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.io.IOUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class StickerDownloaderTask extends CancelableRunnable {

    StickerStatus status;
    Sticker sticker;
    /**
     * Set by beginTransaction; download, unzip and rollback all need it to have run first.
     */
    File tempZipFile;
    File tempZipDir;

    public StickerDownloaderTask(Sticker sticker, StickerStatus status) {
        this.sticker = sticker;
        this.status = status;
    }

    @Override
    protected void runSafely() throws Exception {
        downloadCurrentSticker();
    }

    private void downloadCurrentSticker() {
        final HandyProfiler profiler = new HandyProfiler(StickerOverviewBo.LOG);
        try {
            beginTransaction();
            download();
            unzip();
            endTransaction();
            this.status.setReadyStatus(StickerStatus.ReadyStatus.READY);
        } catch (CancelledException e) {
            // Cancellation leaves the status as it was. The previous sticker dir is already gone,
            // since beginTransaction deleted it.
            FileHelper.deleteFiles(tempZipDir);
        } catch (Exception e) {
            StickerOverviewBo.LOG.warn(e);
            // Includes the RuntimeException from a failed final rename.
            rollback();
        } finally {
            if (KaleConfig.logging()) {
                profiler.tockWithDebug("=== ZipDownloader.run end ===");
            }
        }
    }

    private void rollback() {
        FileHelper.deleteFiles(tempZipDir);
        this.status.setReadyStatus(StickerStatus.ReadyStatus.FAILED_OR_UPDATED);
    }

    private void endTransaction() {
        StickerOverviewBo.LOG.debug("=== endTransaction ===");
        File dest = StickerHelper.getStickerDir(this.sticker.stickerId);
        StickerHelper.renameImageRecursively(tempZipDir);
        // The temp dir shares dest's parent, and dest was deleted in beginTransaction, so one
        // rename moves the whole extracted tree into place. A failure throws, which leads to
        // rollback.
        if (!tempZipDir.renameTo(dest)) {
            throw new RuntimeException("commit failed");
        }
    }

    private void unzip() throws Exception {

        checkCancelled();
        final HandyProfiler profiler = new HandyProfiler(StickerOverviewBo.LOG);
        ZipInputStream is = null;
        OutputStream os = null;
        try {
            ZipFile zipFile = new ZipFile(tempZipFile);
            // A password is set only when the archive is encrypted and the sticker type asks for
            // one. It is a server-dependent prefix followed by modifiedDate, "_" and stickerId;
            // for modifiedDate 1234 and id 56 the suffix is "1234_56".
            if (zipFile.isEncrypted() && this.sticker.stickerType.isZipPassword()) {
                StringBuilder password = new StringBuilder();
                password.append(
                        KaleConfig.INSTANCE.server.isLC() ?
                                SecureUtil.decode("c34263f1b4670cdea23d89919325ddb3") :
                                "b612_!@#_").append(this.sticker.modifiedDate)
                        .append("_")
                        .append(this.sticker.stickerId);
                zipFile.setPassword(password.toString());
            }

            @SuppressWarnings("unchecked")
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            for (int i = 0; i < fileHeaders.size(); i++) {
                checkCancelled();
                FileHeader fileHeader = fileHeaders.get(i);
                if (fileHeader != null) {
                    File des = new File(tempZipDir, fileHeader.getFileName());
                    // Canonical paths reject entries such as "../x" that would resolve outside the
                    // temp dir.
                    if (!isInsideDir(tempZipDir, des)) {
                        throw new IOException("invalid zip entry: " + fileHeader.getFileName());
                    }
                    if (fileHeader.isDirectory()) {
                        des.mkdirs();
                    } else {
                        // Parents are created because a file entry may arrive without a separate
                        // directory entry.
                        File parent = des.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        is = zipFile.getInputStream(fileHeader);
                        os = new FileOutputStream(des);

                        // Copies in 8 KB chunks and checks for cancellation before each write, so
                        // a long entry can be stopped midway.
                        byte[] readBuff = new byte[8192];
                        int readLen = -1;
                        while ((readLen = is.read(readBuff)) != -1) {
                            checkCancelled();
                            os.write(readBuff, 0, readLen);
                        }
                        // Handles are closed per entry so they do not pile up; the finally block
                        // closes the last ones if the copy throws.
                        closeFileHandlers(is, os);
                        UnzipUtil.applyFileAttributes(fileHeader, des);
                    }
                }
            }
        } finally {
            try {
                closeFileHandlers(is, os);
            } catch (IOException e) {
                StickerOverviewBo.LOG.warn(e);
            }
            if (KaleConfig.logging()) {
                profiler.tockWithDebug("ZipDownloader.unzip");
            }
            // The archive is deleted on success and on failure, so only extracted files remain in
            // the temp dir.
            tempZipFile.delete();
        }
    }

    /**
     * Appending the separator stops a sibling prefix from matching. For example, with dir /a/b,
     * the file /a/bc/x is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    private void closeFileHandlers(ZipInputStream is, OutputStream os) throws IOException {

        if (os != null) {
            os.close();
        }
        if (is != null) {
            is.close();
        }
    }

    private void beginTransaction() {
        StickerOverviewBo.LOG.debug("=== beginTransaction ===");
        File dest = StickerHelper.getStickerDir(this.sticker.stickerId);
        FileHelper.deleteFiles(dest);

        // The random suffix gives the temp dir a name distinct from dest, in the same parent
        // directory.
        String tempPath = dest.getAbsolutePath() + "." + Math.abs(new Random().nextInt());
        if (KaleConfig.logging()) {
            StickerOverviewBo.LOG.info("=== make tempPath " + tempPath);
        }
        tempZipDir = new File(tempPath);
        tempZipFile = new File(tempZipDir, "temp.zip");
        tempZipDir.mkdirs();
    }


    private void download() throws IOException {

        Request.Builder builder = new Request.Builder().url(this.sticker.getDownloadUrl());
        builder.header("User-Agent", HandyHttpClientImpl.userAgent);
        Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        final HandyProfiler profiler = new HandyProfiler(StickerOverviewBo.LOG);
        BufferedSink sink = null;
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // Any status other than 200 throws, which downloadCurrentSticker turns into a
            // rollback.
            if (response.code() != 200) {
                throw new InvalidStatusCodeException("failed to download", response.code());
            }
            sink = Okio.buffer(Okio.sink(tempZipFile));
            // The whole body goes to temp.zip. Sink and response are closed in finally even when
            // the write fails.
            sink.writeAll(response.body().source());
        } finally {
            IOUtils.close(sink);
            IOUtils.close(response);
            if (KaleConfig.logging()) {
                profiler.tockWithDebug("ZipDownloader.download");
            }
        }
    }

}
