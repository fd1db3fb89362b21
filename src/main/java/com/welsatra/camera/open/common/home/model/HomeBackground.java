/*
 * Serializable value of a home background choice: a selected item value plus blur and brightness
 * levels, copied as a whole by set and compared field by field in equals.
 */
package com.welsatra.camera.open.common.home.model;

import java.io.Serializable;

public class HomeBackground implements Serializable {

  private static final long          serialVersionUID = -11665299522930984L;

  /**
   * Defaults to -1, the same value the first entry of HomeBgProperties.BACKGROUD_ITEMS passes as
   * its first argument.
   */
  private int                        selectedValue = -1;      // homeBackgroundItem position#BgGridItem.id
  public int                         blur = 0;                // bg blur
  public int                         brightness = 0;          // bg brightness

  public HomeBackground() {
  }

  public HomeBackground(int selectedValue) {
    setSelectedValue(selectedValue);
  }

  /**
   * Copies all three fields from themeTmp, the selected value through its setter; a null argument
   * throws NullPointerException.
   */
  public void set(HomeBackground themeTmp) {
    setSelectedValue(themeTmp.getSelectedValue());
    blur = themeTmp.blur;
    brightness = themeTmp.brightness;
  }

  @Override
  public boolean equals(Object obj) {
    // Also rejects null, since instanceof is false for it.
    if (!(obj instanceof HomeBackground)) {
      return false;
    }

    HomeBackground o = (HomeBackground) obj;

    return (o.getSelectedValue() == getSelectedValue()
        && o.blur == blur
        && o.brightness == brightness);
  }

  @Override
  public String toString() {
    return "ThemeBackground{"
        + "selectedValue=" + getSelectedValue()
        + ", blur=" + blur
        + ", brightness=" + brightness
        + '}';
  }

  public int getSelectedValue() {
    return selectedValue;
  }

  public void setSelectedValue(int selectedValue) {
    this.selectedValue = selectedValue;
  }
}
