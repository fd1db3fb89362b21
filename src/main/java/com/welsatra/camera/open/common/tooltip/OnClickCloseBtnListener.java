/*
 * Callback invoked when a close button is clicked.
 */
package com.welsatra.camera.open.common.tooltip;

public interface OnClickCloseBtnListener {
    public abstract void onClickCloseBtn();
}
