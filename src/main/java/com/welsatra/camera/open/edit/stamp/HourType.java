/*
 * Marks a time as AM, PM or neither, each keeping its label in typeStr.
 */
package com.welsatra.camera.open.edit.stamp;

public enum HourType {
  NONE(""),
  AM("AM"),
  PM("PM");

  String typeStr;

  HourType(String typeStr) {
    this.typeStr = typeStr;
  }
}
