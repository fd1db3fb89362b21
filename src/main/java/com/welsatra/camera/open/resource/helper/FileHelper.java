package com.welsatra.camera.open.resource.helper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.naver.android.commons.lang.LogObject;

/**
 * File chores of the resource code: deleting a tree, copying a file, closing quietly.
 */
public class FileHelper {

    private static final LogObject LOG = new LogObject("njapp");

    private FileHelper() {
    }

    /** Deletes the file, or the directory with everything under it; a missing path is a no-op. */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        if (!file.delete()) {
            LOG.warn("deleteFiles: cannot delete " + file);
        }
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOG.warn(e);
        }
    }

    /** Copies src to destPath; on failure the partial copy is removed and the error logged. */
    public static void copy(File src, String destPath) {
        File dest = new File(destPath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LOG.warn(e);
            closeSafely(out);
            out = null;
            dest.delete();
        } finally {
            closeSafely(in);
            closeSafely(out);
        }
    }
}
