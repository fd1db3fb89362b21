package com.welsatra.camera.open.shooting.controller;

/**
 * 로그 태그를 모아놓은 곳 - 실제로 모든 로그를 다 모을 수 없음
 */
public class CameraLogTag {
  public static final String TAG = "CameraCtrl";
}
