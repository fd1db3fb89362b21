/*
 * One entry of a stamp series list, holding either a title or a section summary. The constructor
 * used decides which of the two is set, and the other stays null; type records which kind it is.
 */
package com.welsatra.camera.open.shop.detail;

import com.welsatra.camera.open.resource.model.stamp.StampSectionSummary;

import lombok.Getter;

public class StampSeriesItem  {

  public static final int TYPE_TITLE = 1;
  public static final int TYPE_SUMMARY = 2;

  @Getter
  private int type;
  @Getter
  private String stampTitle;
  @Getter
  private StampSectionSummary stampSectionSummary;

  public StampSeriesItem(int type, String stampTitle) {
    this.type = type;
    this.stampTitle = stampTitle;
  }

  public StampSeriesItem(int type, StampSectionSummary stampSectionSummary) {
    this.type = type;
    this.stampSectionSummary = stampSectionSummary;
  }
}
