/*
 * Wraps the listener given to setOnSeekBarChangeListener so that every progress change and every
 * drag start or end is passed on first, and then shows, moves or hides a non-touchable popup
 * placed above the thumb. The popup window exists only when the listener implements
 * OnPopupSeekBarChangeListener; its view is made once per listener and refilled by onUpdateView on
 * each show. Hiding goes through one Handler on the main looper, so a new show can cancel a
 * delayed dismiss, or an immediate dismiss can replace it. Ticks translate between the raw SeekBar
 * progress and the effective progress that callers work with.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import jp.naver.android.commons.lang.LogObject;

/**
 * A SeekBar that shows a popup over its thumb while it is dragged; the listener makes the popup
 * view and fills it. Ticks give sticky values: each tick owns a dead zone of 2 * TICK_OFFSET raw
 * steps, so the effective progress (0..max of setTicks) stays on the tick across the zone.
 */
public class PopupSeekBar extends SeekBarCompat {

    public interface OnPopupSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
        View onCreateView(Context context);

        void onUpdateView(View popupView, PopupSeekBar seekBar);
    }

    private static final LogObject LOG = new LogObject("PopupSeekBar");
    /**
     * Half the width of a tick's zone in raw steps; each tick adds 2 * TICK_OFFSET to the raw max.
     */
    static final int TICK_OFFSET = 3;
    static final long WAIT_BEFORE_HIDE_MILLIS = 1000;

    /**
     * Empty by default, so raw and effective progress are equal until setTicks is called.
     */
    private int[] ticks = new int[0];
    /** The max of the effective progress; -1 while no ticks were set (then it is getMax()). */
    private int effectiveMax = -1;
    private boolean waitingBeforeHide = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; only then does a progress change
     * move the popup, so setProgress calls from code do not pop it up.
     */
    private boolean tracking = false;

    private SeekBar.OnSeekBarChangeListener listener;
    private PopupWindow popup;
    /**
     * Runs the delayed dismiss on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused buffer for getLocationInWindow, so showPopup allocates no array on each move.
     */
    private final int[] viewXY = new int[2];

    public PopupSeekBar(Context context) {
        super(context);
    }

    public PopupSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        listener = l;
        // The old popup is dismissed while it is still referenced; after the next line it could no
        // longer be reached.
        hidePopupImmediately();
        popup = (l instanceof OnPopupSeekBarChangeListener)
                ? createPopupWindow(((OnPopupSeekBarChangeListener) l).onCreateView(getContext())) : null;
        // The wrapper reads the listener field, which equals l here, and forwards each event
        // before touching the popup, so onUpdateView sees a progress the listener has already
        // handled.
        super.setOnSeekBarChangeListener(l == null ? null : new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(seekBar, progress, fromUser);
                if (tracking) {
                    showPopup();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                listener.onStartTrackingTouch(seekBar);
                showPopup();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                listener.onStopTrackingTouch(seekBar);
                hidePopup();
            }
        });
    }

    /** Sets the ticks (ascending effective values) and the effective max. */
    public void setTicks(int[] ticks, int max) {
        this.ticks = ticks;
        this.effectiveMax = max;
        // Example: ticks {50} with max 100 give a raw max of 106, where raw 0..49 map to 0..49,
        // raw 50..56 all map to 50, and raw 57..106 map to 51..100.
        setMax(max + ticks.length * 2 * TICK_OFFSET);
    }

    public int getEffectiveMax() {
        return effectiveMax < 0 ? getMax() : effectiveMax;
    }

    public int getEffectiveProgress() {
        int raw = getProgress();
        // Walks the ticks in ascending order: before tick i the raw value is shifted back by the i
        // zones already passed, and inside zone i it is pinned to the tick.
        for (int i = 0; i < ticks.length; i++) {
            int zoneStart = ticks[i] + i * 2 * TICK_OFFSET;
            if (raw < zoneStart) {
                return raw - i * 2 * TICK_OFFSET;
            }
            if (raw <= zoneStart + 2 * TICK_OFFSET) {
                return ticks[i];
            }
        }
        // Past the last zone every zone's width is subtracted; with no ticks this returns raw
        // unchanged.
        return raw - ticks.length * 2 * TICK_OFFSET;
    }

    public void setEffectiveProgress(int progress) {
        // The value is clamped to 0..effective max; each smaller tick then adds a full zone and an
        // equal tick adds half a zone, which lands it in the middle of its zone. With tick 50,
        // effective 50 gives raw 53 and effective 51 gives raw 57.
        int value = Math.max(0, Math.min(progress, getEffectiveMax()));
        int raw = value;
        for (int tick : ticks) {
            if (value > tick) {
                raw += 2 * TICK_OFFSET;
            } else if (value == tick) {
                raw += TICK_OFFSET;
            }
        }
        setProgress(raw);
    }

    /** The effective progress in percent of the effective max, e.g. "40". */
    public String getPercent() {
        int max = getEffectiveMax();
        // Integer division truncates, so 2 of a max of 3 gives "66"; a zero max returns "0"
        // instead of dividing by zero.
        return Integer.toString(max == 0 ? 0 : getEffectiveProgress() * 100 / max);
    }

    /** With the flag the popup stays a while after the drag (or a manual show) ends. */
    public void setWatingBeforeHideFlag(boolean waiting) {
        this.waitingBeforeHide = waiting;
    }

    public void showPopupManually() {
        // With the waiting flag set the popup hides after WAIT_BEFORE_HIDE_MILLIS; without it the
        // popup is dismissed right after being shown.
        showPopup();
        hidePopup();
    }

    public void hidePopupImmediately() {
        // Cancels any pending delayed dismiss so it cannot fire later against a popup that was
        // shown again.
        handler.removeCallbacks(popupDismissRunnable);
        if (popup == null) {
            return;
        }
        // Failures while dismissing are logged and never rethrown.
        try {
            popup.dismiss();
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    private void hidePopup() {
        // Drops an older pending dismiss, so the wait always restarts from the latest stop.
        handler.removeCallbacks(popupDismissRunnable);
        if (waitingBeforeHide) {
            handler.postDelayed(popupDismissRunnable, WAIT_BEFORE_HIDE_MILLIS);
        } else {
            hidePopupImmediately();
        }
    }

    private final Runnable popupDismissRunnable = new Runnable() {
        @Override
        public void run() {
            hidePopupImmediately();
        }
    };

    private void showPopup() {
        // There is nothing to show without a popup (the listener lacks popup support or gave a
        // null view) or without a window to attach it to.
        if (popup == null || getWindowToken() == null) {
            return;
        }
        // A show during the wait keeps the popup up by cancelling the pending dismiss.
        handler.removeCallbacks(popupDismissRunnable);
        try {
            // The cast below holds because popup is non-null only when the listener set with it
            // implements OnPopupSeekBarChangeListener; the view is refilled and measured before it
            // is placed, since its size follows what onUpdateView put in.
            View view = popup.getContentView();
            ((OnPopupSeekBarChangeListener) listener).onUpdateView(view, this);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            getLocationInWindow(viewXY);
            int thumbX = getThumb() == null ? getWidth() / 2 : getThumb().getBounds().centerX();
            // Centres the popup on the thumb, whose bounds are relative to the padded track, hence
            // getPaddingLeft. Example: bar at window x 20, padding 16, thumb centre 100 and popup
            // width 60 give x 106.
            int x = viewXY[0] + getPaddingLeft() + thumbX - view.getMeasuredWidth() / 2;
            // Puts the popup's bottom on the bar's top.
            int y = viewXY[1] - view.getMeasuredHeight();
            if (popup.isShowing()) {
                // A width and height of -1 keep the current size, so only the position moves.
                popup.update(x, y, -1, -1);
            } else {
                popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, x, y);
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    private static PopupWindow createPopupWindow(View view) {
        if (view == null) {
            return null;
        }
        // With no background and no touch handling, the popup shows only the listener's view and
        // never takes the drag's touches.
        PopupWindow popup = new PopupWindow(view.getContext());
        popup.setBackgroundDrawable(null);
        popup.setContentView(view);
        popup.setWindowLayoutMode(ListPopupWindow.WRAP_CONTENT, ListPopupWindow.WRAP_CONTENT);
        popup.setTouchable(false);
        return popup;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing on detach keeps the popup window from outliving the view's window.
        hidePopupImmediately();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE hides the popup; INVISIBLE leaves it as it is.
        if (visibility == View.GONE) {
            hidePopupImmediately();
        }
    }
}
