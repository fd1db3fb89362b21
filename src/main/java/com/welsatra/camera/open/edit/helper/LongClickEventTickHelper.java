/*
 * Turns a press on one view into repeated tick events. The constructor installs a touch listener
 * on the view. ACTION_DOWN reports onClickStart and posts a runnable that fires first after 500
 * ms. The runnable then reposts itself every interval while the view stays enabled. Release,
 * cancel, or a move past the touch slop removes the runnable, reports onClickEnd with whether any
 * tick fired, and resets the flags.
 */
package com.welsatra.camera.open.edit.helper;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * ロングクリックイベントを発信するヘルパー<br>
 * 
 */
public class LongClickEventTickHelper {
	/** 初回touchイベントで発生するActionDownを受け取るかのフラグ */
	private boolean isTouchActionDown = false;
	/** Tickイベントがmessageキューに登録されたか？（ロングクリック実行したか）を示す */
	private boolean isTouchActionSent = false;
	/** trueの場合、runnableにてロングタッチイベント(Tick)を実行しない。また、すでに送信されたメッセージも実行しない思想。 */
	private volatile boolean isStop = false;
	/** 初回touchイベントの位置(x) */
	private float firstTouchDownX = 0f;
	/** 初回touchイベントの位置(y) */ 
	private float firstTouchDownY = 0f;
	/** タッチされたView */
	private View view = null;

	/** ロングタッチ終了時のmsもqueueのメッセージに対して行う処理 */
	private Handler handler = new Handler();

	/**
	 * Scaled touch slop in pixels; a move of this many pixels or more on either axis ends the
	 * press.
	 */
	private int touchScopeLimit;
	/**
	 * Delay between ticks after the first one, which always comes 500 ms after the press.
	 */
	private int intervalTimeMilliSec;
	private OnLongClickEventTickListener listener;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Guards against a run that was already dequeued when stopEventChecker set the flag.
			if (LongClickEventTickHelper.this.isStop)
				return;

			// A view disabled during the press ends it as if the finger were lifted.
			if (view.isEnabled())
				notifyEvent(view);
			else
				stopEventChecker(view);
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			// While a press is active, only UP, CANCEL and MOVE matter; a new DOWN is ignored
			// until the press ends.
			if (isTouchActionDown) {
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopEventChecker(v);
					break;
				case MotionEvent.ACTION_MOVE:
					// The distance is truncated to int before comparing, e.g. with a slop of 8, a
					// move of 8.9 px counts as 8 and ends the press.
					final int checkScopeX = Math.abs((int) (firstTouchDownX - event.getX()));
					final int checkScopeY = Math.abs((int) (firstTouchDownY - event.getY()));
					// cancel once the finger moves beyond the touch slop
					if (checkScopeX >= touchScopeLimit || checkScopeY >= touchScopeLimit) {
						stopEventChecker(v);
					}
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				firstTouchDownX = event.getX();
				firstTouchDownY = event.getY();
				startEventChecker(v);
			}
			// Returning false leaves the event unconsumed, so the view still handles its normal
			// clicks.
			return false;
		}
	};

	public interface OnLongClickEventTickListener {
		/**
		 * ロングタッチ開始時に通知されるイベント
		 * 
		 * @param v タッチされたView
		 */
		void onClickStart(View v);

		/**
		 * ロングタッチ終了時に通知されるイベント
		 * 
		 * @param v タッチされていたView
		 * @param isLongClickEventFlashed 終了時の状態（ロングクリック実行した状態か）を示す
		 */
		void onClickEnd(View v, boolean isLongClickEventFlashed);

		/**
		 * ロングクリック状態の間定期的に通知されるイベント
		 * 
		 * @param v タッチされているView
		 */
		void onClickEventTick(View v);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param v ロングタッチイベントを適用するView
	 * @param intervalTime ロングタッチイベント間隔時間(ms)
	 * @param listener ロングタッチイベント受信リスナーを指定
	 */
	public LongClickEventTickHelper(View v, int intervalTime, OnLongClickEventTickListener listener) {
		// Intervals outside 50 to 10000 ms become 150, e.g. 20 gives 150 and 10000 is kept, so
		// ticks come at 500, 650, 800 ms for 150.
		if (intervalTime > 10000 || intervalTime < 50) {
			intervalTime = 150;
		}

		touchScopeLimit = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		this.intervalTimeMilliSec = intervalTime;
		this.listener = listener;
		this.view = v;
		// Replaces any touch listener already set on the view.
		view.setOnTouchListener(touchListener);
	}

	private void startEventChecker(View v) {
		isStop = false;
		isTouchActionDown = true;
		isTouchActionSent = false;
		handler.postDelayed(runnable, 500);

		if (listener != null) {
			listener.onClickStart(v);
		}
	}

	private void stopEventChecker(View v) {
		// Removing the pending runnable first stops further ticks before the end is reported.
		handler.removeCallbacks(runnable);

		if (listener != null) {
			// The flag is read before it is reset, so the listener sees whether at least one tick
			// fired.
			listener.onClickEnd(v, isTouchActionSent);
		}
		isStop = true;
		isTouchActionDown = false;
		isTouchActionSent = false;
	}

	private void notifyEvent(final View v) {
		if (listener != null) {
			// isTouchActionSent is set only when a listener exists, but the runnable is reposted
			// either way until the press ends.
			isTouchActionSent = true;
			listener.onClickEventTick(v);
		}
		handler.postDelayed(runnable, intervalTimeMilliSec);
	}

}
