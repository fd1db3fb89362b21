/*
 * Shows or hides the soft keyboard for a given EditText through the activity's InputMethodManager,
 * and does nothing when the manager reports no active input. Each two-argument form forwards to
 * its three-argument form with a null receiver.
 */
package com.welsatra.common.android.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

abstract public class IMEHelper {

  public static void hideIME(Activity activity, EditText edittext) {
    hideIME(activity, edittext, null);
  }

  public static void hideIME(Activity activity, EditText edittext, ResultReceiver resultReceiver) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    // When isActive() is false the call is skipped, so the receiver gets no callback either.
    if (imm.isActive()) {
      // A null receiver selects the platform overload without one; 0 passes no hide flags.
      if (resultReceiver == null) {
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
      } else {
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0, resultReceiver);
      }
    }
  }

  public static void showIME(Activity activity, EditText edittext) {
    showIME(activity, edittext, null);
  }

  public static void showIME(Activity activity, EditText edittext, ResultReceiver resultReceiver) {
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

    if (imm.isActive()) {
      // As with hiding, a null receiver selects the overload without one, and 0 passes no show
      // flags.
      if (resultReceiver == null) {
        imm.showSoftInput(edittext, 0);
      } else {
        imm.showSoftInput(edittext, 0, resultReceiver);
      }
    }
  }
}
