package com.welsatra.common.android.bbshelp;

import com.welsatra.common.android.bbshelp.limited.YesNo;

import java.util.Locale;

import jp.naver.android.commons.lang.Phase;

/**
 * The type Bbshelp setting info.
 */
public class BBSHelpSettingInfo {

  private String serviceId;
  private Locale locale;
  private YesNo test;
  private int headerBg;
  private String headerTextColor;
  private Phase phase;

  /**
   * Gets service id.
   *
   * @return the service id
   */
  public String getServiceId() {
    return serviceId;
  }

  /**
   * Sets service id.
   *
   * @param serviceId the service id
   */
  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  /**
   * Gets locale.
   *
   * @return the locale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Sets locale.
   *
   * @param locale the locale
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  /**
   * Gets test.
   *
   * @return the test
   */
  public YesNo getTest() {
    return test;
  }

  /**
   * Sets test.
   *
   * @param test the test
   */
  public void setTest(boolean test) {
    // Stored as Y or N; stays null until set.
    this.test = test ? YesNo.Y : YesNo.N;
  }

  /**
   * @return header bg.
   */
  public int getHeaderBg() {
    return headerBg;
  }

  /**
   * @param headerBg Header bg.
   */
  public void setHeaderBg(int headerBg) {
    this.headerBg = headerBg;
  }

  /**
   * Get header text color.
   *
   * @return header text color
   */
  public String getHeaderTextColor() {
    return headerTextColor;
  }

  /**
   * Set header text color.
   *
   * @param headerTextColor header text color
   */
  public void setHeaderTextColor(String headerTextColor) {
    this.headerTextColor = headerTextColor;
  }

  /**
   * Get phase.
   *
   * @return phase phase
   */
  public Phase getPhase() {
    // Unset phase reads as RELEASE.
    return phase == null ? Phase.RELEASE : phase;
  }

  /**
   * Set phase.
   *
   * @param phase Phase
   */
  public void setPhase(Phase phase) {
    this.phase = phase;
  }
}
