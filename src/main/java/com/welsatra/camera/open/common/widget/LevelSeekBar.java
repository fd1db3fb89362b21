/*
 * A seek bar that works in discrete levels: level n maps to progress 4n, and a progress the user
 * drags to is snapped to the level it falls in. The level is also passed to the thumb drawable, so
 * a level-aware thumb can change its look. The seek bar registers its own change listener, which
 * forwards to the listener given through setOnLevelChangeListener and reports getLevel() in place
 * of the raw progress.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class LevelSeekBar extends SeekBarCompat {
    /** 起始位置 */
    static final int BASE_PROGRESS = 3;
    /** 每个档级对应的progress步长 */
    static final int PROGRESS_STEP = 4;

    private Drawable thumb;
    private SeekBar.OnSeekBarChangeListener levelChangedListener;


    public LevelSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        SeekBarCompat.setSeekBarTouchProgressOffset(this, 0.5f);

        this.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (levelChangedListener != null) {
                    levelChangedListener.onStopTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                if(levelChangedListener != null){
                    levelChangedListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final int currentLevel;
                // Progress up to 3 gives level 0, 4 to 6 gives level 1, 7 to 10 gives level 2, and
                // so on; for example, 10 - 3 = 7, and 7/4 + 1 = 2.
                final int progressWithoutBase = progress - BASE_PROGRESS;
                if (progressWithoutBase > 0) {
                    currentLevel = progressWithoutBase / PROGRESS_STEP + 1;
                } else {
                    currentLevel = 0;
                }

                if (fromUser) {
                    // Snapping calls setProgress, which calls this method again with fromUser
                    // false, so the listener hears both the raw and the snapped progress.
                    setLevel(currentLevel);
                }

                if(levelChangedListener != null){
                    // After snapping, getLevel() equals currentLevel; for example, progress 8
                    // gives 8/4 = 2.
                    levelChangedListener.onProgressChanged(seekBar, getLevel(), fromUser);
                }

                thumb.setLevel(currentLevel);
            }
        });
    }

    /**
     * 设置档级改变监听事件
     */
    public void setOnLevelChangeListener(final SeekBar.OnSeekBarChangeListener onLevelChangedListener) {
        this.levelChangedListener = onLevelChangedListener;
    }

    /**
     * 设置档级
     */
    public void setLevel(final int level) {
        // For example, level 3 gives progress 12. A level beyond the seek bar's maximum is clamped
        // by setProgress.
        this.setProgress(PROGRESS_STEP * level);
    }

    /**
     * 获得档级
     */
    public int getLevel() {
        // Integer division rounds down, so progress 11 reads as level 2 even though the listener's
        // own formula gives level 3 for that progress.
        return this.getProgress() / PROGRESS_STEP;
    }

    @Override
    public void setThumb(final Drawable thumb) {
        super.setThumb(thumb);

        this.thumb = thumb;
    }
}
