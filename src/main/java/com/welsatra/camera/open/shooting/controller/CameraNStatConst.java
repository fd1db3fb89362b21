package com.welsatra.camera.open.shooting.controller;

/**
 * Event names for tap statistics; changing a value breaks their tracking.
 */
public class CameraNStatConst {
  public static final String SPLIT_TAP = "clg_tap"; // 분할카메라 유형 선택
  public static final String CMR_TAP = "cmr_tap"; // 전면/후면 카메라 버튼
  public static final String CMR_DOWN = "cmr_dn"; // 카메라 화면 누름
  public static final String VDO_TAP = "vdo_tap"; // 동영상버튼을 눌렀을때
}
