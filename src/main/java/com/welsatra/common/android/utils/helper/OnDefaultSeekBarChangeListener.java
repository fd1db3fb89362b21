/*
 * Supplies empty tracking callbacks, so subclasses need only implement onProgressChanged.
 */
package com.welsatra.common.android.utils.helper;

import android.widget.SeekBar;

abstract public class OnDefaultSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

}
