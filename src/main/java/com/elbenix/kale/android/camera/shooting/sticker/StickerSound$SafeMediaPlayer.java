package com.elbenix.kale.android.camera.shooting.sticker;

import android.media.MediaPlayer;
import android.net.Uri;

import com.welsatra.camera.open.shooting.controller.TakeCtrl;
import com.elbenix.kale.android.config.KaleConfig;

import jp.naver.android.commons.lang.LogObject;

/**
 * MediaPlayer wrapper that swallows and logs errors; with no uri or on failure it holds no player
 * and every call is a no-op.
 */
class StickerSound$SafeMediaPlayer {
    public static StickerSound$SafeMediaPlayer NULL = new StickerSound$SafeMediaPlayer(null, false);
    public static LogObject LOG = TakeCtrl.LOG;
    MediaPlayer player;
    private boolean stopped;
    private Uri uri;

    public StickerSound$SafeMediaPlayer(Uri uri, boolean loop) {
        try {
            release();
            if (uri == null) {
                return;
            }
            this.uri = uri;
            this.player = MediaPlayer.create(KaleConfig.INSTANCE.context, uri);
            this.player.setLooping(loop);
        } catch (Exception e) {
            LOG.warn(e);
            this.player = null;
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        if (this.player != null) {
            this.player.setOnCompletionListener(listener);
        }
    }

    /**
     * A stopped player needs prepare before start can play again.
     */
    public void start() {
        if (this.player != null && !this.player.isPlaying()) {
            try {
                LOG.debug("start " + this.uri);
                if (this.stopped) {
                    this.player.prepare();
                    this.stopped = false;
                }
                this.player.start();
            } catch (Exception e) {
                LOG.warn(e);
            }
        }
    }

    public boolean isPlaying() {
        return this.player == null ? false : this.player.isPlaying();
    }

    private void stop() {
        LOG.debug("stop " + this.uri);
        this.player.stop();
        this.stopped = true;
    }

    /**
     * Clears the completion listener first so stopping does not fire callbacks; the player is
     * dropped even if release throws.
     */
    public void release() {
        if (this.player != null) {
            try {
                this.player.setOnCompletionListener(null);
                stop();
                this.player.release();
            } catch (Exception e) {
                LOG.warn(e);
            } finally {
                this.stopped = false;
                this.player = null;
            }
        }
    }
}
