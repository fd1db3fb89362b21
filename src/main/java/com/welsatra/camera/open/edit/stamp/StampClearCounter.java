/*
 * Counts deletions between resets and returns true on exactly the fifth one, provided more than
 * one stamp is still visible. Later deletions return false until resetDeleteCount is called.
 */
package com.welsatra.camera.open.edit.stamp;

import java.util.ArrayList;

/**
 * スタンプ削除回数のカウンター.
 */
public class StampClearCounter {

  private static final int MAX_DELETE_COUNT = 5;
  private int deleteCount = 0;

  public void resetDeleteCount() {
    deleteCount = 0;
  }

  public boolean incrementAndGetClearAllState(ArrayList<StampObject> stampList) {

    deleteCount++;

    if (deleteCount == MAX_DELETE_COUNT
        && getDeletableCount(stampList) > 1) {
      // 表示中のスタンプが複数あり、削除が続いていた
      return true;
    }

    return false;
  }

  private int getDeletableCount(ArrayList<StampObject> stampList) {
    int count = 0;
    for (StampObject stamp : stampList) {
      if (!stamp.isVisible) {
        continue;
      }
      count++;
    }

    return count;
  }
}
