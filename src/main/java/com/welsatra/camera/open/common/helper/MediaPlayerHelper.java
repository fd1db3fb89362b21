/*
 * Creates, configures and synchronously prepares a MediaPlayer in one call. On any failure the
 * half-built player is released, so the caller either owns a ready player, which it must release,
 * or gets nothing.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import jp.naver.android.commons.lang.LogObject;

/**
 * Builds a prepared player for one of the app's raw sounds, on the system sound stream so it
 * follows the ringer's volume. Null when the sound cannot be prepared.
 */
public class MediaPlayerHelper {

    private static final LogObject LOG = new LogObject("njapp");

    private MediaPlayerHelper() {
    }

    public static MediaPlayer build(Context context, int rawResId) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // The raw resource is addressed by its numeric id in an android.resource URI.
            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId));
            player.prepare();
            return player;
        } catch (Exception e) {
            LOG.warn(e);
            // Frees the native player before returning null.
            player.release();
            return null;
        }
    }
}
