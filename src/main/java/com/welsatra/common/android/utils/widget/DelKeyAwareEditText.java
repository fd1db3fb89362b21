/*
 * Gives a listener the first say over each delete press from three routes: hardware key events
 * through onKeyDown, and the soft keyboard's input connection through sendKeyEvent or
 * deleteSurroundingText. All three call dispatchDelKey, which asks the listener set by
 * setOnDelKeyEventListener. When the listener returns true the press is consumed and the text is
 * left untouched; otherwise the base EditText edits as usual.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * An EditText that offers each delete key press to a listener first, whether it comes as a key
 * event or from the soft keyboard's input connection. A listener returning true consumes it.
 */
public class DelKeyAwareEditText extends EditText {

    public interface OnDelKeyEventListener {
        boolean onDelKeyEvent();
    }

    /**
     * Null until set, and can be set back to null; then every delete press falls through to normal
     * editing.
     */
    private OnDelKeyEventListener delKeyEventListener;

    public DelKeyAwareEditText(Context context) {
        super(context);
    }

    public DelKeyAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDelKeyEventListener(OnDelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    boolean dispatchDelKey() {
        return delKeyEventListener != null && delKeyEventListener.onDelKeyEvent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && dispatchDelKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // When the base class offers no connection there is nothing to wrap, so null is passed on.
        InputConnection target = super.onCreateInputConnection(outAttrs);
        if (target == null) {
            return null;
        }
        return new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only the down action is offered to the listener; the matching up event always
                // goes on to the target, so the key pair stays complete.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && dispatchDelKey()) {
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards often delete one character this way instead of sending a key.
                if (beforeLength == 1 && afterLength == 0 && dispatchDelKey()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
