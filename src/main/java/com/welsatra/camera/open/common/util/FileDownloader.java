/*
 * Fetches a URL over HTTP GET, either decoding the body into a Bitmap or copying it into a given
 * file. Each public entry point creates its own AndroidHttpClient and rejects any status other
 * than 200. It then hands the response to a private builder. Its finally block consumes the entity
 * and closes the client, so the connection is released on every path, including early returns.
 * Failures are logged rather than thrown.
 */
package com.welsatra.camera.open.common.util;

import android.graphics.Bitmap;

import com.welsatra.common.android.image.AndroidHttpClient;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

public class FileDownloader {

    public static final LogObject LOG = new LogObject("njapp");

    public static Bitmap downloadBitmap(String bitmapUrl) {
        if (AppConfig.isDebug())
            LOG.debug("downloadBitmap from " + bitmapUrl);

        HttpGet getRequest = null;
        // The HttpGet constructor rejects a malformed URI with IllegalArgumentException, so bad
        // input returns null before any client is created.
        try {
            getRequest = new HttpGet(bitmapUrl);
        } catch (IllegalArgumentException e) {
            LOG.warn("IllegalArgumentException from " + bitmapUrl, e);
            return null;
        }

        Bitmap bitmap = null;
        // This is a fresh client per call. The finally block below closes it, and that also runs
        // for the non-200 early return.
        AndroidHttpClient client = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
        HttpResponse response = null;
        try {
            response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success. A 404, a 204 or a redirect left unfollowed all yield
            // null.
            if (statusCode != HttpStatus.SC_OK) {
                LOG.warn("Error " + statusCode + " while retrieving bitmap from " + bitmapUrl + ", status=" + statusCode);
                return null;
            }

            bitmap = buildBitmap(response);

        } catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception in downloadBitmap", e);
        } catch (Exception e) {
            LOG.warn("Error while retrieving bitmap from " + bitmapUrl, e);
            // Aborting drops the connection instead of trying to read the rest of a failed
            // transfer.
            if (getRequest != null)
                getRequest.abort();
        } finally {
            cleanUpHttpResponse(response);
            if (client != null)
                client.close();
        }

        if (AppConfig.isDebug())
            LOG.debug("downloadBitmap result=" + bitmap);

        return bitmap;
    }

    public static String downloadFile(String bitmapUrl, String cache_file) {
        if (AppConfig.isDebug())
            LOG.debug("downloadFile from " + bitmapUrl);

        HttpGet getRequest = null;
        try {
            getRequest = new HttpGet(bitmapUrl);
        } catch (IllegalArgumentException e) {
            LOG.warn("IllegalArgumentException from " + bitmapUrl, e);
            return null;
        }

        AndroidHttpClient client = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
        HttpResponse response = null;

        File file = null;
        try {
            response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                LOG.warn("Error " + statusCode + " while retrieving bitmap from " + bitmapUrl + ", status=" + statusCode);
                return null;
            }

            // buildFile takes ownership of this stream and closes it in its own finally block.
            file = new File(cache_file);
            FileOutputStream os = new FileOutputStream(file);
            buildFile(response, os);

        } catch (OutOfMemoryError e) {
            LOG.warn("Got oom exception in downloadBitmap", e);
            // The partly written file is removed so a truncated download is not left at
            // cache_file.
            if (file != null)
                file.delete();
        } catch (Exception e) {
            LOG.warn("Error while retrieving bitmap from " + bitmapUrl, e);
            if (file != null)
                file.delete();
            if (getRequest != null)
                getRequest.abort();
        } finally {
            cleanUpHttpResponse(response);
            if (client != null)
                client.close();
        }

        if (AppConfig.isDebug())
            LOG.debug("downloadFile result=" + cache_file);

        return null;
    }

    /**
     * Copies the response body into out in 10 KB chunks. The first write sends zero bytes because
     * read starts at 0. After that, each read feeds the next write until read returns -1 at end of
     * stream. The finally block closes both streams, so the caller's stream is closed here even on
     * failure.
     */
    private static void buildFile(HttpResponse response, OutputStream out)
            throws IOException {
        final HttpEntity entity = response.getEntity();
        if (entity != null) {
            // BufferedHttpEntity reads a non-repeatable body fully into memory, which means the
            // whole download is held in memory before copying begins.
            HttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = null;
            try {
                inputStream = bufHttpEntity.getContent();
                byte[] b = new byte[1024 * 10];
                int read = 0;
                while (read != -1) {
                    out.write(b, 0, read);
                    read = inputStream.read(b, 0, b.length);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if(out != null) {
                    out.flush();
                    out.close();
                }
                bufHttpEntity.consumeContent();
            }
        }
    }

    /**
     * Returns null when the response carries no entity. Otherwise it returns whatever
     * BitmapFactoryEx decodes from the buffered body.
     */
    private static Bitmap buildBitmap(HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        Bitmap bitmap = null;
        if (entity != null) {
            HttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = null;
            try {
                inputStream = bufHttpEntity.getContent();
                bitmap = BitmapFactoryEx.decodeStream(inputStream, null, null);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                bufHttpEntity.consumeContent();
            }
        }
        return bitmap;
    }

    /**
     * Reads out any remaining content so the connection can be released. A null response or null
     * entity is a no-op, and an IOException is only printed.
     */
    public static void cleanUpHttpResponse(HttpResponse response) {
        if (response == null)
            return;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
