/*
 * Loads typefaces from font files through one eagerly created shared instance and caches them in
 * an LruCache keyed by file path.
 */
package com.welsatra.camera.open.edit.text;

import android.graphics.Typeface;
import android.util.LruCache;

public class TypeFaceHelper {

    private static TypeFaceHelper instance = new TypeFaceHelper();
    /**
     * With size 1 only the last loaded font stays cached, so alternating between two paths reloads
     * each file every time.
     */
    private static final int CACHE_SIZE = 1;

    public static TypeFaceHelper instance() {
        return instance;
    }

    private TypeFaceHelper() {
    }

    LruCache<String, Typeface> fontCache = new LruCache<String, Typeface>(CACHE_SIZE);

    public Typeface getTypeFace(String filePath) {
        Typeface typeface = fontCache.get(filePath);
        if (typeface == null) {
            typeface = Typeface.createFromFile(filePath);
            fontCache.put(filePath, typeface);
        }
        return typeface;
    }
}
