/*
 * Maps sticker ids to folders and files on the device, normalises image names after unzipping, and
 * reads a sticker's JSON as text. getStickerDir is the single root for both getResourcePath and
 * getJsonFromSticker. The lower-casing in renameImageRecursively and the lower-casing in
 * getResourcePath must therefore stay in step, or image lookups will miss.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

import com.elbenix.kale.android.config.KaleConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Files of downloaded stickers: each sticker is unzipped into its own folder of the app's files
 * (stickers/{id}), with its data in sticker.json. Image file names are kept in lower case, so
 * resource names of the data find them whatever case the zip used.
 */
public class StickerHelper {
    static final String STICKER_DIR = "stickers";
    static final String JSON_FILE = "sticker.json";

    public static File getStickerDir(long stickerId) {
        return new File(new File(KaleConfig.INSTANCE.context.getFilesDir(), STICKER_DIR), String.valueOf(stickerId));
    }

    static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".webp");
    }

    /**
     * Renames every image below dir to its lower-case name.
     */
    public static void renameImageRecursively(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder or a plain file, which ends the recursion
        // quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                renameImageRecursively(file);
            } else if (isImage(file.getName())) {
                String lower = file.getName().toLowerCase(Locale.US);
                if (!lower.equals(file.getName())) {
                    file.renameTo(new File(file.getParentFile(), lower));
                }
            }
        }
    }

    public static String getResourcePath(Sticker sticker, String resourceName) {
        // Only image names are lower-cased. For example, "Hat.PNG" becomes stickers/{id}/hat.png,
        // while "Song.MP3" stays exactly as given.
        String name = isImage(resourceName) ? resourceName.toLowerCase(Locale.US) : resourceName;
        return new File(getStickerDir(sticker.stickerId), name).getAbsolutePath();
    }

    /**
     * The sticker's sticker.json as text.
     */
    public static String getJsonFromSticker(Sticker sticker) {
        File file = new File(getStickerDir(sticker.stickerId), JSON_FILE);
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decodes as UTF-8 whatever the device's default charset. A missing or unreadable file
            // surfaces as an unchecked RuntimeException.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("can not read " + file, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
