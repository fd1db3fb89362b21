/*
 * Runs a four-slider color adjustment for the beauty edit screen, covering tone, saturation,
 * contrast and brightness. Each slider runs from 0 to 60 with 30 as neutral, and the getters
 * subtract 30, so every effect value lies in -30..30. A user drag queues a
 * ColorEffectFilterRunnable on the FilterHandler. That runnable passes the stored source bitmap
 * through ColorMatrix.adjustBitmapColor into a reused result bitmap, hands the result on with the
 * edit model's filter holder, and flags the thumbnail for an update. The constructor fills
 * seekBars before any other method can run, and onDestory nulls the holder and the handler, so
 * methods that use them must not be called afterwards.
 */
package com.welsatra.camera.open.edit.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.BeautyCtrlHolder;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.common.widget.TolerantOnPopupSeekBarChangeListener;
import com.welsatra.camera.open.common.widget.TolerantOnSeekBarChangeListener;
import com.welsatra.camera.open.edit.bottom.EditUIChanger;
import com.welsatra.camera.open.edit.filter.FilterHandler;
import com.welsatra.camera.open.edit.filter.FilterHandlerImpl;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.gskinner.geom.ColorMatrix;

import jp.naver.android.commons.lang.LogObject;

public class ColorEffectController {
    public static final LogObject LOG = BeautyCtrlImpl.LOG;

    /**
     * Each constant holds a slider view id, the stat area code sent when a drag ends, and label
     * ids for negative, zero and positive offsets; its ordinal is the slider's slot in seekBars,
     * so constant order fixes array order.
     */
    public enum ColorEffectType
    {
        /**
         * Only TONE has separate labels for each side, and its zero label id is 0, which
         * onUpdateView treats as no label and shows the bare percentage.
         */
        TONE(R.id.beauty_color_hue_seekbar, "toneslider", R.string.beauty_tone_cool, 0, R.string.beauty_tone_warm),
        SATURATION(R.id.beauty_color_saturation_seekbar, "saturationslider", R.string.saturation),
        CONTRAST(R.id.beauty_color_contrast_seekbar, "contrastslider", R.string.contrast),
        BRIGHTNESS(R.id.beauty_color_brightness_seekbar, "brightnessslider", R.string.brightness);


        private final int seekBarId;

        private final int stringIdNegative;
        private final int stringIdZero;
        private final int stringIdPositive;

        private final String nStatAreaCode;

        ColorEffectType(int seekBarId, String nStatAreaCode,  int stringIdNegative, int stringIdZero, int stringIdPositive)
        {
            this.nStatAreaCode = nStatAreaCode;
            this.seekBarId = seekBarId;

            this.stringIdNegative = stringIdNegative;
            this.stringIdZero = stringIdZero;
            this.stringIdPositive = stringIdPositive;
        }

        /**
         * One label serves all three signs; because the negative and positive ids are equal,
         * onUpdateView keeps the minus sign for these types.
         */
        ColorEffectType(int seekBarId, String nStatAreaCode, int stringId)
        {
            this(seekBarId, nStatAreaCode, stringId, stringId, stringId);
        }
    }

    /**
     * These keys hold offsets in -30..30, not raw slider progress.
     */
    private static final String BUNDLE_KEY_SAVED_COLOR_TONE = "beauty_key_color_tone";
    private static final String BUNDLE_KEY_SAVED_COLOR_SATURATION = "beauty_key_color_saturation";
    private static final String BUNDLE_KEY_SAVED_COLOR_CONTRAST = "beauty_key_color_contrast";
    private static final String BUNDLE_KEY_SAVED_COLOR_BRIGHTNESS = "beauty_key_color_brightness";

    private BeautyCtrlHolder beautyCtrlHolder;
    private FilterHandler filterHandler;
    private final EditModel editModel;

    /**
     * Indexed by ColorEffectType ordinal and filled in initColorEffectType.
     */
    private PopupSeekBar[] seekBars;

    /**
     * Each queued runnable reads this unadjusted input, so repeated slider moves are not stacked
     * on earlier results.
     */
    private Bitmap sourceSafeBitmap;
    /**
     * Allocated once with the size and config of the first source filtered; it is not reallocated
     * when a later source has a different size.
     */
    private Bitmap resultSafeBitmap;

    /**
     * Offsets captured by saveState; isEditChanged compares against them, and before the first
     * saveState they are 0, the neutral offset.
     */
    private int savedTone;
    private int savedSaturation;
    private int savedContrast;
    private int savedBrightness;

    // Seek bar midpoint; progress values are stored relative to it.
    private static final int DEFAULT_PROGRESS = 30;

    private View resetButton;

    public ColorEffectController(BeautyCtrlHolder beautyCtrlHolder, FilterHandler filterHandler, EditModel editModel) {
        this.beautyCtrlHolder = beautyCtrlHolder;
        this.filterHandler = filterHandler;
        this.editModel = editModel;

        initViews();
    }

    public void onActivated() {
        resetButton.setVisibility(View.VISIBLE);
    }

    public void onDeactivated() {
        resetButton.setVisibility(View.GONE);
    }

    private View findViewById(int resId) {
        return this.beautyCtrlHolder.findViewById(resId);
    }

    /**
     * For a SeekBar, a programmatic setProgress reports fromUser as false, so the listener queues
     * no filter; reset queues one itself.
     */
    public void resetProgress()  {
        for (PopupSeekBar seekBar : this.seekBars) {
            seekBar.setProgress(DEFAULT_PROGRESS);
        }
    }

    private void initViews() {
        ColorEffectType[] types = ColorEffectType.values();

        // The bottom UI must be inflated before the seek bars and reset button can be found.
        EditUIChanger.inflateBottomUI(beautyCtrlHolder, EditType.BEAUTY_COLOR);

        this.seekBars = new PopupSeekBar[types.length];

        for (ColorEffectType colorEffectType : types) {
            initColorEffectType(colorEffectType);
        }

        resetButton = findViewById(R.id.beauty_color_reset);
        ResType.BG.apply(resetButton, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.BG01_01_95, StyleGuide.LINE01_01});
        ResType.TEXT.apply(resetButton, StyleGuide.FG02_01);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stat event is sent even when the click then does nothing.
                sendNStat("resetbutton");

                // When every slider is already neutral, no reset or refilter happens.
                if(ColorEffectController.this.isOriginal()) {
                    return;
                }

                reset();
            }
        });
    }

    /**
     * Drops bitmaps, listeners and collaborators; seekBars stays filled, but the listeners no
     * longer reach this controller.
     */
    public void onDestory() {
        this.sourceSafeBitmap = null;
        this.resultSafeBitmap = null;

        for (PopupSeekBar seekBar : this.seekBars) {
            seekBar.setOnSeekBarChangeListener(null);
        }

        this.resetButton.setOnClickListener(null);
        this.beautyCtrlHolder = null;
        this.filterHandler = null;
    }

    private void initColorEffectType(ColorEffectType colorEffectType) {
        PopupSeekBar seekBar = (PopupSeekBar)findViewById(colorEffectType.seekBarId);

        // A max of 60 centred on 30 gives offsets from -30 to +30.
        seekBar.setMax(DEFAULT_PROGRESS * 2);
        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setTag(colorEffectType);

        SkinStyleHelper.updateSeekBarThumb(seekBar);

        TolerantOnSeekBarChangeListener listener = new ColorEffectLevelSeekBarChangeListener();
        // Snapping is centred on the neutral progress 30, with 3 passed as the second snapping
        // argument.
        listener.setSnapping(DEFAULT_PROGRESS, 3);

        seekBar.setOnSeekBarChangeListener(listener);

        // Stored by ordinal so each getter can index its slider directly.
        this.seekBars[colorEffectType.ordinal()] = seekBar;
    }

    private void doColorEffectAndPassToNextFilter(Bitmap sourceSafeBitmap) {
        Bitmap tempBitmap = doFilter(sourceSafeBitmap);

        // The adjusted bitmap, or the untouched source when all sliders are neutral, goes to the
        // next stage together with the model's filter holder.
        this.filterHandler.changeBitmapSync(tempBitmap, this.editModel.getFilterHolder());

        this.editModel.setIsNeedToUpdateThumbnail(true);
    }

    /**
     * Returns the source itself when neutral, otherwise the shared resultSafeBitmap, so callers
     * get the same object each time and the next call overwrites its pixels.
     */
    private Bitmap doFilter(Bitmap sourceSafeBitmap) {
        if (this.isOriginal()) {
            LOG.debug("ColorEffect is none.");

            return sourceSafeBitmap;
        }
        LOG.debug("ColorEffect is " + getTone() + " " + getSaturation() + " " + getContrast());

        long time1 = SystemClock.elapsedRealtime();

        if (this.resultSafeBitmap == null) {
            this.resultSafeBitmap = BitmapEx.createBitmap(sourceSafeBitmap.getWidth(), sourceSafeBitmap.getHeight(), sourceSafeBitmap.getConfig());
        }

        Bitmap resultSafeBitmap = this.resultSafeBitmap;

        long time2 = SystemClock.elapsedRealtime();

        // Arguments run brightness, contrast, saturation, tone, each an offset in -30..30.
        ColorMatrix.adjustBitmapColor(sourceSafeBitmap, resultSafeBitmap, getBrightness(), getContrast(), getSaturation(), getTone());

        long time3 = SystemClock.elapsedRealtime();

        LOG.debug("ColorEffect resultSafeBitmap=" + this.resultSafeBitmap + ", time=" + (time3 - time1) + ", " + (time3 - time2));

        return this.resultSafeBitmap;
    }

    /**
     * Only stores the input; filtering waits for changeBitmapSync or a queued runnable.
     */
    public void setSourceBitmap(Bitmap sourceSafeBitmap) {
        LOG.debug("ColorEffect setSourceBitmap " + sourceSafeBitmap + ", " + this.sourceSafeBitmap);

        this.sourceSafeBitmap = sourceSafeBitmap;
    }

    /**
     * Filters on the calling thread right away, unlike slider moves, which go through
     * reserveFilter.
     */
    public void changeBitmapSync(Bitmap sourceSafeBitmap) {

        setSourceBitmap(sourceSafeBitmap);
        doColorEffectAndPassToNextFilter(sourceSafeBitmap);
    }

    /**
     * Draws onto the canvas instead of the result bitmap; when neutral nothing is drawn, so the
     * canvas keeps whatever it already held.
     */
    public void applyFilter(Canvas canvas, Bitmap sourceSafeBitmap) {
        if (this.isOriginal()) {
            return;
        }

        ColorMatrix.adjustBitmapColor(sourceSafeBitmap, canvas, getBrightness(), getContrast(), getSaturation(), getTone());
    }

	/**
	 * Example: progress 45 gives 15 and progress 10 gives -20; the other three getters follow the
	 * same rule.
	 */
	private int getTone() {
		return this.seekBars[ColorEffectType.TONE.ordinal()].getProgress() - DEFAULT_PROGRESS;
	}

	private int getContrast() {
		return this.seekBars[ColorEffectType.CONTRAST.ordinal()].getProgress() - DEFAULT_PROGRESS;
	}

	private int getSaturation() {
		return this.seekBars[ColorEffectType.SATURATION.ordinal()].getProgress() - DEFAULT_PROGRESS;
	}

	private int getBrightness() {
		return this.seekBars[ColorEffectType.BRIGHTNESS.ordinal()].getProgress() - DEFAULT_PROGRESS;
	}

    /**
     * True only when every slider sits exactly at 30.
     */
    public boolean isOriginal() {
        for (PopupSeekBar seekBar : this.seekBars) {
            if (seekBar.getProgress() != DEFAULT_PROGRESS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Setting the progress queues nothing by itself, so the runnable is queued here, and then the
     * save button state is refreshed.
     */
    public void reset() {
        resetProgress();

        this.filterHandler.reserveFilter(new ColorEffectFilterRunnable());

        this.beautyCtrlHolder.getBeautyController().updateSaveButton();
    }

    /**
     * True if any of the four offsets differs from the last saveState snapshot.
     */
    public boolean isEditChanged() {
        return this.getTone() != this.savedTone ||
                this.getSaturation() != this.savedSaturation ||
                this.getContrast() != this.savedContrast ||
                this.getBrightness() != this.savedBrightness;
    }

    public void saveState() {
        this.savedTone = getTone();
        this.savedSaturation = getSaturation();
        this.savedContrast = getContrast();
        this.savedBrightness = getBrightness();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(BUNDLE_KEY_SAVED_COLOR_TONE, this.getTone());
        outState.putInt(BUNDLE_KEY_SAVED_COLOR_SATURATION, this.getSaturation());
        outState.putInt(BUNDLE_KEY_SAVED_COLOR_CONTRAST, this.getContrast());
        outState.putInt(BUNDLE_KEY_SAVED_COLOR_BRIGHTNESS, this.getBrightness());
    }

    /**
     * A missing key reads as 0, which is neutral; adding 30 turns a stored offset back into
     * progress, so a stored -12 becomes 18. No filter is queued here, because these changes do not
     * come from the user.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int tone = savedInstanceState.getInt(BUNDLE_KEY_SAVED_COLOR_TONE);
        int saturation= savedInstanceState.getInt(BUNDLE_KEY_SAVED_COLOR_SATURATION);
        int contrast = savedInstanceState.getInt(BUNDLE_KEY_SAVED_COLOR_CONTRAST);
        int brightness = savedInstanceState.getInt(BUNDLE_KEY_SAVED_COLOR_BRIGHTNESS);

        this.seekBars[ColorEffectType.TONE.ordinal()].setProgress(tone + DEFAULT_PROGRESS);
        this.seekBars[ColorEffectType.SATURATION.ordinal()].setProgress(saturation + DEFAULT_PROGRESS);
        this.seekBars[ColorEffectType.CONTRAST.ordinal()].setProgress(contrast + DEFAULT_PROGRESS);
        this.seekBars[ColorEffectType.BRIGHTNESS.ordinal()].setProgress(brightness + DEFAULT_PROGRESS);
    }

    private void sendNStat(String area) {
        // The area code comes from EditType.BEAUTY_COLOR, and the area names the slider or the
        // reset button.
        NStatHelper.sendEvent(EditMode.BEAUTY, EditType.BEAUTY_COLOR.nStatAreaCode, area);
    }

    /**
     * Ignores the bitmap given to run and filters the stored source, so the effect always starts
     * from the unadjusted input.
     */
    private class ColorEffectFilterRunnable extends FilterHandlerImpl.FilterRunnable {

        @Override
        public void run(Bitmap safeBitmap) {
            doColorEffectAndPassToNextFilter(ColorEffectController.this.sourceSafeBitmap);
        }
    }

    /**
     * Wraps a plain seek bar listener and adds a popup label that shows the signed offset.
     */
    private class ColorEffectLevelSeekBarChangeListener extends TolerantOnPopupSeekBarChangeListener {
        public ColorEffectLevelSeekBarChangeListener() {
            super(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic changes from reset or restore are ignored, so they neither
                    // clear the auto flag nor queue work.
                    if (!fromUser) {
                        return;
                    }

                    beautyCtrlHolder.getBeautyController().setIsAutoModified(false);

                    // Each user step queues a fresh runnable; how queued runnables are merged is
                    // up to the FilterHandler.
                    filterHandler.reserveFilter(new ColorEffectFilterRunnable());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The tag set in initColorEffectType tells which effect this slider controls.
                    ColorEffectType colorEffectType = (ColorEffectType) seekBar.getTag();
                    // Stats and the save button refresh happen once per drag, on release, not on
                    // every progress step.
                    sendNStat(colorEffectType.nStatAreaCode);

                    ColorEffectController.this.beautyCtrlHolder.getBeautyController().updateSaveButton();
                }
            });
        }

        @Override
        public View onCreateView(Context context) {
            return PopupSeekBarHelper.inflatePopupLayout(context);
        }

        @Override
        public void onUpdateView(View convertView, PopupSeekBar seekBar) {
            ColorEffectType colorEffectType = (ColorEffectType) seekBar.getTag();

            TextView textView = (TextView) convertView;

            // Turns raw progress into the signed offset that the label shows.
            int progress = seekBar.getProgress() - DEFAULT_PROGRESS;

            int stringId;

            if(progress > 0) {
                stringId = colorEffectType.stringIdPositive;
            } else if (progress < 0) {
                // Only a type with distinct side labels drops the sign: TONE at progress 20 shows
                // its negative label with 10%, while CONTRAST at 20 shows its label with -10%.
                if(colorEffectType.stringIdPositive != colorEffectType.stringIdNegative) {
                    progress = -progress;
                }
                stringId = colorEffectType.stringIdNegative;
            } else {
                stringId = colorEffectType.stringIdZero;
            }

            // A zero label id, as TONE has at neutral, gives just the number, such as 0%.
            if(stringId == 0) {
                textView.setText(progress + "%");
            } else {
                textView.setText(convertView.getResources().getString(stringId) + " " + progress +"%");
            }
        }
    }
}
