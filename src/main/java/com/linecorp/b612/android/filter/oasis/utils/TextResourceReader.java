/*
 * An enum singleton that loads asset text through KaleConfig.INSTANCE.context and caches it by
 * path. getTextResource is synchronized, so two threads asking for the same new path still open
 * the asset only once.
 */
package com.linecorp.b612.android.filter.oasis.utils;

import com.elbenix.kale.android.config.KaleConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads shader sources from the app's assets, caching each path's text after the first read.
 */
public enum TextResourceReader {
    INSTANCE;

    private final Map<String, String> cache = new HashMap<>();

    public synchronized String getTextResource(String assetPath) {
        String text = cache.get(assetPath);
        if (text != null) {
            return text;
        }
        try {
            text = read(KaleConfig.INSTANCE.context.getAssets().open(assetPath));
        } catch (IOException e) {
            // The IOException becomes an unchecked exception and nothing is cached, so a later
            // call tries again.
            throw new RuntimeException("can not read " + assetPath, e);
        }
        cache.put(assetPath, text);
        return text;
    }

    static String read(InputStream is) throws IOException {
        StringBuilder body = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so every line, including the last, ends with a
                // single '\n' and "\r\n" becomes "\n".
                body.append(line).append('\n');
            }
        } finally {
            // Closing the reader also closes the asset stream underneath it.
            reader.close();
        }
        return body.toString();
    }
}
