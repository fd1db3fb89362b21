/*
 * Owns one PopupWindow for subclasses to fill. setContentView must be called first, then preShow
 * before the window is shown, which applies the size, a transparent background, focus and the
 * outside-touch settings. The interceptor installed in the constructor closes the popup when the
 * user touches outside it.
 */
package com.welsatra.camera.open.gallery.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the gallery's popups: one focusable PopupWindow that closes on an outside touch.
 */
public class PopupWindows {
    protected Context mContext;
    protected PopupWindow mWindow;
    protected View mContentView;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE only arrives for an outside-touchable window, which preShow sets
                // up; the event is consumed after the dismiss.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /** Called before showing: sets the window's size, background and content. */
    protected void preShow() {
        if (mContentView == null) {
            // Calling preShow before setContentView fails at once instead of showing an empty
            // window.
            throw new IllegalStateException("setContentView was not called first");
        }
        // The transparent background leaves only the content view visible.
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mContentView);
    }

    public void setContentView(View root) {
        mContentView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
