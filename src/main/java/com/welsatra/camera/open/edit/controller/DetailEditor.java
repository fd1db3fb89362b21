/*
 * Drives the detail panel where four seek bars tune brightness, hue, saturation and transparency,
 * delegating where the values live and how results are shown to the DetailEditStrategy passed to
 * show. show snapshots the current properties; each user drag writes all four bar values into the
 * strategy's properties and queues a filter job; a single background thread runs the newest job
 * and posts the bitmap back through a Handler to the strategy. OK keeps the edit, cancel or back
 * restores the snapshot, and reset returns to the strategy's defaults. runBHSTImmediately offers
 * the same filter synchronously for the Glide transformations.
 */
package com.welsatra.camera.open.edit.controller;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.helper.PopupSeekBarHelper;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.widget.PopupSeekBar;
import com.welsatra.camera.open.edit.filter.HandyFilter;
import com.welsatra.camera.open.edit.filter.HandyFilterImpl;
import com.welsatra.camera.open.edit.model.BHSTProperties;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.model.EditType;
import com.welsatra.camera.open.gallery.widget.AutoFitButton;
import com.welsatra.common.android.image.ImageLogger;
import com.welsatra.common.android.utils.helper.EndAnimatorListener;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

import java.util.EnumMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Detail Edit 기능을 담당한다.
 *
 */
public class DetailEditor {

    public static final String AREA_CODE_FRD = "cmr_frd";
    public static final String AREA_CODE_STD = "cmr_std";
    public static final String AREA_CODE_BSD = "cmr_bsd";


    /**
     * Each constant ties a seek bar view id to the event code sent when the user stops dragging
     * that bar.
     */
    public enum BHST {
        BRI(R.id.detail_brightness_seekbar, "brightness"),
        HUE(R.id.detail_hue_seekbar, "hue"),
        SAT(R.id.detail_saturation_seekbar, "saturation"),
        TRA(R.id.detail_transparency_seekbar, "transparency");

        public int resId;
        public String nClickCode;
        /**
         * One transparent drawable per constant hides the bar's progress track.
         */
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);

        BHST(int resId, String aClickCode) {
            this.resId = resId;
            this.nClickCode = aClickCode;
        }

        PopupSeekBar makeSeekBar(View root) {
            PopupSeekBar seekBar = (PopupSeekBar) root.findViewById(resId);
            seekBar.setProgressDrawable(colorDrawable);
            // Transparency uses 0..255 with no center tick and starts at 0; the others use 0..200
            // centered at 100, which becomes zero once 100 is subtracted before filtering.
            if (this == TRA) {
                seekBar.setTicks(PopupSeekBarHelper.NULL_TICKS, 255);
                seekBar.setEffectiveProgress(0);
            } else {
                seekBar.setTicks(PopupSeekBarHelper.CENTER_TICKS, 200);
                seekBar.setEffectiveProgress(100);
            }

            SkinStyleHelper.updateSeekBarThumb(seekBar);

            return seekBar;
        }
    }

    private final View root;
    private final EditModel editModel;
    private final ImageButton ok;
    private final AutoFitButton reset;

    private boolean isVisible;
    private DetailProperties prevDetailProperties;

    /**
     * Detail의 설정 변경 사항을 화면에 적용시키기 위해, 상세 작업을 current stategy 객체에게 위임한다.
     */
    private DetailEditStrategy currentStrategy;

    private HandyFilter handyFilter;

    EnumMap<BHST, PopupSeekBar> seekBars = new EnumMap<>(BHST.class);

    volatile CountDownLatch postCompletedLatch = new CountDownLatch(0); // 소진된 latch라서, lock이 걸리지 않는다.
    /**
     * applyBHST clears this before each put, so stale jobs are dropped and only the newest waits
     * for the worker.
     */
    LinkedBlockingQueue<BhstRunnable> queue = new LinkedBlockingQueue<>();
    private BhstThreadWithQueue threadWithQueue;
    private String nStatFrameAreaCode = AREA_CODE_FRD;
    private String nStatStampAreaCode = AREA_CODE_STD;

    /**
     * Bound to the looper of the thread that builds the editor; finished bitmaps are handed to the
     * strategy on that thread.
     */
    private final Handler handler = new Handler();

    public DetailEditor(final View detailRoot, FilterOasisRenderer renderer, EditModel editModel) {
        this.root = detailRoot;

        this.editModel = editModel;

        ok = (ImageButton) root.findViewById(R.id.detail_ok);
        reset = (AutoFitButton) root.findViewById(R.id.detail_reset);
        ImageButton cancel = (ImageButton) root.findViewById(R.id.detail_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restore
                cancel();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        ResType.BG.apply(reset, Option.DEEPCOPY,
                new StyleGuide[]{StyleGuide.BG01_01_95_AND_P1_01_90, StyleGuide.LINE01_01});
        ResType.TEXT.apply(reset, StyleGuide.SELECTABLE_TEXT);
        ResType.IMAGE.apply(ok, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.CONFIRM_BTN});
        ResType.IMAGE.apply(cancel, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SIMPLE_FG});

        // Bars are created in enum order and all share one listener, which tells them apart by
        // view id.
        for (BHST value : BHST.values()) {
            seekBars.put(value, value.makeSeekBar(root));
            seekBars.get(value).setOnSeekBarChangeListener(onSeekBarChangeListener);
        }

        // The worker blocks on the queue until a job arrives; one worker is started per editor.
        threadWithQueue = new BhstThreadWithQueue(queue);
        threadWithQueue.start();

        handyFilter = new HandyFilterImpl(renderer);
    }

    /**
     * 편집 이전의 설정으로 되돌리고 Detail 화면을 닫는다.
     */
    public void cancel() {
        // Copies the snapshot taken in show back into the live properties, then refreshes the bars
        // and re-filters so the preview matches before the panel slides away.
        currentStrategy.getNonNullDetailProperties().set(prevDetailProperties);

        updateSeekBars();
        applyBHST(currentStrategy);

        hide(false);
    }

    public DetailProperties getPrevDetailProperties() {
        return prevDetailProperties;
    }

    /**
     * Reset 버튼을 눌렀을 때 동작함.
     */
    public void reset() {
        // Returns early when the live properties already equal the strategy's defaults, so no
        // reset or UI work happens; otherwise the strategy restores its own properties and the
        // bars and buttons are then read from them.
        final DetailProperties orignalProperties = currentStrategy.getOriginalBHSTProperties();
        // properties가 완전히 동일한지 비교한다
        if (currentStrategy.getNonNullDetailProperties().equals(orignalProperties)) {
            return;
        }

        currentStrategy.reset();

        updateSeekBars();
        updateOverlayButtons();
    }

    /**
     * Detail 편집 화면을 보여준다.
     */
    public void show(DetailEditStrategy currentStrategy) {
        // Set first because every later step, the seek bar listener and cancel all read
        // currentStrategy.
        this.currentStrategy = currentStrategy;

        root.bringToFront();
        root.setVisibility(View.VISIBLE);
        isVisible = true;

        // Detail View를 띄우기 전에, strategy 마다 달리 값 정비하기
        this.currentStrategy.refreshDetailProperties();
        // Taken after refreshDetailProperties so cancel and the OK-button check compare against
        // the values shown on entry.
        prevDetailProperties = new DetailProperties(this.currentStrategy.getNonNullDetailProperties());

        updateSeekBars();
        updateOverlayButtons();

        DetailAnimaitonHelper.startShowAnimation(root);
        this.currentStrategy.onVisibilityAnimationBefore(true, false);
    }


    /**
     * Detail 편집 화면을 애니메이션으로 숨기고, 외부 Component들의 가시성을 변경한다.
     *
     * @param doRefresh ok인 경우 > true, cancel인 경우 > false
     */
    public void hide(boolean doRefresh) {
        // isVisible stays true until the slide-out ends, so back presses during it are consumed by
        // onBackPressed.
        DetailAnimaitonHelper.startHideAnimation(root, new EndAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                isVisible = false;
            }
        });
        currentStrategy.onVisibilityAnimationBefore(false, doRefresh);
        currentStrategy.onCloseManualEditMenu();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void bringToFront() {
        root.bringToFront();
    }

    /**
     * Returns false when the panel is hidden so the caller handles back; while animating it
     * consumes the press without acting; otherwise it behaves like cancel.
     */
    public boolean onBackPressed() {
        if (!isVisible) {
            return false;
        }

        if (DetailAnimaitonHelper.isAnimating()) {
            return true;
        }

        // Detail 편집하기 이전 상태로 설정을 복원하고, Animation을 시작한다.
        cancel();
        return true;
    }

    private void updateSeekBars() {
        final BHSTProperties bhstProperties = currentStrategy.getNonNullDetailProperties();
        for (BHST bhst : BHST.values()) {
            // If this fires onProgressChanged, the fromUser check there ignores it, so no filter
            // job is queued.
            seekBars.get(bhst).setEffectiveProgress(bhstProperties.getValue(bhst));
        }
    }

    private void updateOverlayButtons() {
        final DetailProperties newProperties = currentStrategy.getNonNullDetailProperties();
        // OK is enabled only when the BHST values differ from the snapshot, and reset shows only
        // when they differ from the strategy's defaults.
        ok.setEnabled(!prevDetailProperties.isEqualOnlyBhst(newProperties));
        reset.setVisibility(newProperties.isEqualOnlyBhst(currentStrategy.getOriginalBHSTProperties()) ? View.GONE : View.VISIBLE);

        currentStrategy.updateUI(newProperties);
    }

    private void resetSeekBars() {
        final DetailProperties properties = currentStrategy.getNonNullDetailProperties();
        properties.reset();

        for (BHST bhst : BHST.values()) {
            seekBars.get(bhst).setEffectiveProgress(properties.getValue(bhst));
        }
    }

    private void sendOnDetailNStatEvent(String aId) {
        // Only FRAME and STAMP edit types send an event; any other type sends nothing.
        if (editModel.getEditType() == EditType.FRAME) {
            NStatHelper.sendEvent(editModel.getEditMode(), nStatFrameAreaCode, aId);
        } else if (editModel.getEditType() == EditType.STAMP) {
            NStatHelper.sendEvent(editModel.getEditMode(), nStatStampAreaCode, aId);
        }
    }

    /**
     * 동기적으로 지정된 BHST Properties 값을 사용해서 BHST 이펙트를 지정된 Bitmap에 적용하고 결과 Bitmap을 반환한다.
     *
     * @param bitmap     BHST 이펙트를 적용할 비트맵.
     * @param properties BHST Properties를 가진 객체.
     * @return BHST 이펙트가 적용된 Bitmap 객체. bitmap이 null이면 null을 반환한다.
     */
    public Bitmap runBHSTImmediately(Bitmap bitmap, DetailProperties properties) {
        if (bitmap == null) {
            return null;
        }

        // Converted to a 32-bit bitmap before filtering, as the background job also does.
        Bitmap dstBitmap = BitmapEx.to32bitBitmap(bitmap, false);

        // Brightness, hue and saturation are shifted to center on zero and transparency is
        // inverted: brightness 150 passes 50, hue 100 passes 0, transparency 0 passes 255.
        return handyFilter.adjustBHST(dstBitmap,
                properties.getBrightness() - 100,
                properties.getHue() - 100,
                properties.getSaturation() - 100,
                255-properties.getTransparency());
    }

    private void applyBHST(DetailEditStrategy currentStrategy) {
        updateOverlayButtons();

        // Clearing before put drops any job not yet started, so fast dragging filters only the
        // newest settings; a job already running still finishes and posts its result.
        queue.clear();
        try {
            queue.put(new BhstRunnable(currentStrategy, handyFilter, handler));
        } catch (InterruptedException e) {
            ImageLogger.warn(e);
        }
    }

    private static class BhstRunnable implements Runnable {

        private final DetailEditStrategy editStrategy;
        private final HandyFilter handyFilter;
        private final Handler handler;

        BhstRunnable(DetailEditStrategy editStrategy, HandyFilter handyFilter, Handler handler) {
            this.editStrategy = editStrategy;
            this.handyFilter = handyFilter;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Properties are read when the job runs, not when it was queued, so it uses the
                // newest bar values.
                BHSTProperties properties = editStrategy.getNonNullDetailProperties();

                Bitmap original = BitmapEx.to32bitBitmap(editStrategy.getOriginalBitmap(), false);

                Bitmap result = handyFilter.adjustBHST(
                        original,
                        properties.getBrightness() - 100,
                        properties.getHue() - 100,
                        properties.getSaturation() - 100,
                        255-properties.getTransparency());

                postBhstResult(result);
            } catch (Exception ex) {
                // A failure is only printed; no bitmap is posted, so the strategy keeps its
                // previous image.
                ex.printStackTrace();
            }
        }

        private void postBhstResult(final Bitmap safeBitmap) {
            // setBitmap runs on the handler's thread, not on the worker.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    editStrategy.setBitmap(safeBitmap);
                }
            });
        }
    }

    static class BhstThreadWithQueue extends Thread {

        private LinkedBlockingQueue<BhstRunnable> queue;

        BhstThreadWithQueue(LinkedBlockingQueue<BhstRunnable> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            // Loops until interrupted; take blocks while the queue is empty, and an interrupt
            // during take ends the loop.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    queue.take().run();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener
            = new PopupSeekBar.OnPopupSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // BRI is the fallback when no constant's id matches the bar, so its code is sent in
            // that case.
            BHST bhst = BHST.BRI;
            for (BHST nb : BHST.values()) {
                if (nb.resId == seekBar.getId()) {
                    bhst = nb;
                }
            }

            sendOnDetailNStatEvent(bhst.nClickCode);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made in code rather than by the user do not rewrite properties or queue
            // work.
            if (!fromUser) {
                return;
            }

            BHSTProperties properties = currentStrategy.getNonNullDetailProperties();
            // All four bars are copied every time, not just the moved one, so the properties
            // mirror the whole panel.
            for (BHST bhst : BHST.values()) {
                properties.setValue(bhst, seekBars.get(bhst).getEffectiveProgress());
            }

            applyBHST(currentStrategy);
        }

        @Override
        public void onUpdateView(View textView, PopupSeekBar seekBar) {
            TextView tv = (TextView) textView;
            float result;
            // The transparency label maps 0..255 to a rounded percentage, e.g. 128 gives 50.2 and
            // shows 50; other bars show progress minus 100, so 40 shows -60.
            if (seekBar.getId() == R.id.detail_transparency_seekbar) {
                float val = (float) seekBar.getEffectiveProgress();
                result = val * 100f / 255f;
                result = Math.round(result);
            } else {
                int val = seekBar.getEffectiveProgress();
                result = val - 100;
            }
            tv.setText(Integer.toString((int) result));
        }

        @Override
        public View onCreateView(Context context) {
            return PopupSeekBarHelper.inflatePopupLayout(context);
        }
    };

}
