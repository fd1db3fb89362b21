/*
 * Stores ARGB_8888 bitmaps as raw pixel files and reads them back. A file holds an eight-byte
 * header with width and height, followed by width*height*4 bytes of pixels laid out as the
 * bitmap's buffer copy produces them. saveBitmap writes through a temporary file that is renamed
 * into place. loadBitmap reads the header first, then hands the same stream to decodeStream for
 * the pixel bytes.
 */
package com.welsatra.common.android.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jp.naver.android.common.exception.AssertException;

public class RawImageUtils {

    // ARGB_8888
    public static boolean saveBitmap(final String filepath, final Bitmap bitmap) {
        // The byte count below assumes four bytes per pixel, which only ARGB_8888 guarantees.
        AssertException.assertTrue(Bitmap.Config.ARGB_8888.equals(bitmap.getConfig()));

        StopWatch stopWatch = new StopWatch();

        FileOutputStream fos = null;
        // Writing to a .tmp sibling and renaming afterwards keeps a half-written file from
        // appearing under the real name.
        File tempFile = new File(filepath + ".tmp");
        try {
            fos = new FileOutputStream(tempFile);

            // For a 100x50 bitmap this is 20,000 bytes, so the file ends up at 20,008 bytes with
            // the header.
            int byteCount = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteBuffer buffer = ByteBuffer.allocate(byteCount);
            bitmap.copyPixelsToBuffer(buffer);

            // save image file width/height header
            byte[] header = new RawImageHeader(bitmap.getWidth(), bitmap.getHeight()).copyToBuffer().array();
            fos.write(header);
            fos.write(buffer.array());
            fos.flush();
        } catch (Exception e) {
            ImageLogger.warn("failed to save file cache", e);
            // An exception while writing returns false before the rename, so only the .tmp file is
            // left.
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ImageLogger.warn(e);
                }
            }
        }

        tempFile.renameTo(new File(filepath));

        if (ImageLogger.canInfo()) {
            ImageLogger.info(String.format("[%d ms], RawImageUtil.saveBitmap(%s)", stopWatch.stop().getElapsedTimeMillis(), filepath));
        }

        return true;
    }

    static Bitmap decodeStream(FileInputStream fis, int width, int height) {
        ByteBuffer buffer;
        FileChannel fc = null;
        try {
            fc = fis.getChannel();
            // The buffer is sized to the whole file, header included; the channel shares the
            // stream's position, so the read starts after the header the caller already consumed.
            buffer = ByteBuffer.allocate((int) fc.size());
            fc.read(buffer);
        } catch (Exception e) {
            ImageLogger.error(e);
            return null;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    ImageLogger.error(e);
                }
            }
        }

        // Rewinds so that copyPixelsFromBuffer reads from the first pixel byte.
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    static class RawImageHeader {
        public int width;
        public int height;

        /**
         * Two four-byte ints, width then height, in ByteBuffer's default big-endian order.
         */
        static final int HEADER_SIZE = 8;

        public RawImageHeader(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public static RawImageHeader getRawImageHeaderFromInputStream(FileInputStream fis) throws IOException {
            ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);

            // A single read that returns fewer than eight bytes, as on an empty or truncated file,
            // is treated as no header.
            if (fis.read(buffer.array()) != HEADER_SIZE) {
                return null;
            }

            int width = buffer.getInt();
            int height = buffer.getInt();

            RawImageHeader result = new RawImageHeader(width, height);
            ImageLogger.debug("getRawImageHeaderFromInputStream : " + result);
            return result;
        }

        public ByteBuffer copyToBuffer() {
            ImageLogger.debug("copyToBuffer : " + this);
            ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE);
            buffer.putInt(width);
            buffer.putInt(height);
            return buffer;
        }

        @Override
        public String toString() {
            return width + "x " + height;
        }
    }

    /**
     * Returns null instead of propagating on OutOfMemoryError or any exception, and also when
     * loadBitmap itself yields null.
     */
    public static Bitmap loadBitmapSafely(String filepath) {
        try {
            return loadBitmap(filepath);
        } catch (OutOfMemoryError e) {
            ImageLogger.warn("Got oom exception", e);
        } catch (Exception e) {
            ImageLogger.warn(e);
        }

        return null;
    }

    public static Bitmap loadBitmap(String filepath) throws Exception {
        StopWatch stopWatch = new StopWatch();

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            RawImageHeader header = RawImageHeader.getRawImageHeaderFromInputStream(fis);
            // A file shorter than the header yields null rather than an exception.
            if (header == null) {
                return null;
            }

            Bitmap bitmap = decodeStream(fis, header.width, header.height);

            if (ImageLogger.canInfo()) {
                ImageLogger.info(String.format("[%d ms], RawImageUtil.loadBitmap", stopWatch.stop().getElapsedTimeMillis()));
            }

            return bitmap;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }
}
