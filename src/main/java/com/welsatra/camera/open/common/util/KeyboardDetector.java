/*
 * Detects the soft keyboard by adding an invisible, zero-width, full-height window to the parent
 * view's window with SOFT_INPUT_ADJUST_RESIZE, so the window's bottom edge moves up when the
 * keyboard opens. A global layout listener on that window turns its bottom edge into a
 * shown/hidden decision and notifies every registered listener, but only when the result changes.
 * Adding a listener (re)starts the window, and removing the last one tears it down. If the parent
 * view has no window token yet, the window is added once the parent is attached.
 */
package com.welsatra.camera.open.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.welsatra.camera.open.CameraApplication;
import com.welsatra.common.android.utils.util.DeviceUtils;

import java.util.HashSet;
import java.util.Set;

public class KeyboardDetector {

    private View mParentView;
    private KeyboardDetectView mView;
    private final WindowManager mWindowManager;
    private final boolean mIgnoreY;
    /**
     * A HashSet, so a listener added twice is notified once, and the notification order is not
     * defined.
     */
    private Set<OnKeyboardDetectListener> mOnKeyboardDetectListeners = new HashSet<OnKeyboardDetectListener>();

    /**
     * Last reported state and bottom edge. The layout callback compares against these to suppress
     * repeated notifications.
     */
    private boolean isShownKeyboard = false;
    private int mLastKeyboardTop = 0;

    public KeyboardDetector(View parentView, boolean ignoreY) {
        mParentView = parentView;
        mWindowManager = (WindowManager) parentView.getContext().getSystemService(Context.WINDOW_SERVICE);
        mIgnoreY = ignoreY;
    }

    public KeyboardDetector(final View parentView) {
        this(parentView, false);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int[] loc = new int[2];
            mView.getLocationOnScreen(loc);

            // With ignoreY the window is treated as starting at screen top, so the bottom edge
            // equals the window height.
            int top = (mIgnoreY ? 0 : loc[1]);
            int keyboardHeight = mView.getHeight();
            if (keyboardHeight < 0)
                return;

            // Bottom edge of the resized window in screen pixels, which is where the keyboard
            // begins.
            int keyboardTop = top + keyboardHeight;
            int spaceY = getDisplayY();
            // 5% of the display height as tolerance
            int threshold = (int) (spaceY*0.05f);
            // With a non-negative nav bar height, the second condition is never true unless the
            // first is. Shown therefore means the edge sits at least 5% of the display above its
            // bottom. Example: display 2000 gives threshold 100; an edge of 1950 gives 2050 >
            // 2000, so hidden; an edge of 1200 gives 1300 <= 2000, so shown.
            boolean isShown = !(spaceY < keyboardTop + threshold ||
                        spaceY < keyboardTop + threshold - getNavBarHeight());
            // Skips notification when neither visibility nor edge moved. This also means an edge
            // change alone, with the same visibility, still notifies.
            if (isShownKeyboard == isShown && keyboardTop == mLastKeyboardTop)
                return;

            isShownKeyboard = isShown;
            mLastKeyboardTop = keyboardTop;
            for (OnKeyboardDetectListener lis : mOnKeyboardDetectListeners)
                lis.onKeyboardDetected(isShown, keyboardTop);
        }
    };

    private int getDisplayY() {
        return DeviceUtils.getExtendableDisplayHeight();
    }

    public void addOnKeyboardDetectListener(OnKeyboardDetectListener lis) {
        if (mOnKeyboardDetectListeners.contains(lis))
            return;

        mOnKeyboardDetectListeners.add(lis);
        // Each newly added listener restarts detection, which recreates the overlay window.
        start();
    }

    public void removeOnKeyboardDetectListener(OnKeyboardDetectListener lis) {
        if (!mOnKeyboardDetectListeners.contains(lis))
            return;

        mOnKeyboardDetectListeners.remove(lis);
        // Detection keeps running while at least one listener remains.
        if (mOnKeyboardDetectListeners.size() == 0)
            stop();
    }

    /**
     * Width 0 keeps the window invisible and out of the way, and MATCH_PARENT height lets it
     * stretch to the space above the keyboard. The window is non-touchable and non-focusable.
     * FLAG_ALT_FOCUSABLE_IM together with FLAG_NOT_FOCUSABLE still makes it lay out against the
     * input method, so ADJUST_RESIZE shrinks it.
     */
    private WindowManager.LayoutParams createLayoutParams(IBinder windowToken) {
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                0, //width
                WindowManager.LayoutParams.MATCH_PARENT, //height
                1000,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                PixelFormat.TRANSPARENT);
        localLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        // Attaches the window to the parent's window via its token. A null token cannot be used
        // here, which is why start defers.
        localLayoutParams.token = windowToken;
        localLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        return localLayoutParams;
    }

    /**
     * Calls stop first so the layout listener is never registered twice and a fresh view is used.
     * Synchronized with stop, since both are reached from listener changes and from the attach
     * callback.
     */
    private synchronized void start() {
        stop();
        if (mView == null)
            mView = new KeyboardDetectView(mParentView.getContext());

        if (mView.getParent() == null) {
            if (mParentView.getWindowToken() != null)
                mWindowManager.addView(mView, createLayoutParams(mParentView.getWindowToken()));
            else {
                // Removing before adding keeps at most one pending attach listener.
                mParentView.removeOnAttachStateChangeListener(mOnAttachStateChangeListener);
                mParentView.addOnAttachStateChangeListener(mOnAttachStateChangeListener);
            }
        }

        // Registered even when adding the window was deferred. The attach callback calls start
        // again, which replaces this view and registration.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        mView.setOnWindowVisibilityChangedListener(new KeyboardDetectView.OnWindowVisibilityChangedListener() {
            @Override
            public void onWindowVisibilityChanged(int visibility) {
                // Re-applies the same layout params so the window manager lays the window out
                // again after a visibility change.
                mWindowManager.updateViewLayout(mView, mView.getLayoutParams());
            }
        });
    }

    private synchronized void stop() {
        if (mView == null)
            return;

        // The overlay is removed immediately and dropped, so the next start builds a new view.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        if (mView.getParent() != null)
            mWindowManager.removeViewImmediate(mView);

        mView = null;
    }

    /**
     * One-shot: after the parent attaches it starts detection, and on either event it unregisters
     * itself.
     */
    private View.OnAttachStateChangeListener mOnAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            start();
            v.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
        }
    };

    /**
     * Last computed state. It stays false until the first layout pass has run.
     */
    public boolean isShownKeyboard() {
        return isShownKeyboard;
    }

    private static int getNavBarHeight() {
        Context context = CameraApplication.getContext();
        Resources resources = context.getResources();
        // Looks up the platform's nav bar dimension by name. The result is 0 when the resource
        // does not exist.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * keyboardTop is the overlay's bottom in screen coordinates, or just its height when ignoreY
     * is set.
     */
    public interface OnKeyboardDetectListener {
        void onKeyboardDetected(boolean visible, int keyboardTop);
    }

    /**
     * Plain view that only forwards window visibility changes to one optional listener.
     */
    private static class KeyboardDetectView extends View {
        public KeyboardDetectView(Context context) {
            super(context);
        }

        public KeyboardDetectView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public KeyboardDetectView(Context context, @Nullable AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public KeyboardDetectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        private OnWindowVisibilityChangedListener onWindowVisibilityChangedListener;

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            if (onWindowVisibilityChangedListener != null)
                onWindowVisibilityChangedListener.onWindowVisibilityChanged(visibility);
        }

        public void setOnWindowVisibilityChangedListener(OnWindowVisibilityChangedListener listener) {
            onWindowVisibilityChangedListener = listener;
        }

        public interface OnWindowVisibilityChangedListener {
            void onWindowVisibilityChanged(int visibility);
        }
    }
}
