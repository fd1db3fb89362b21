/*
 * Builds and shows modal single-choice settings dialogs in the app's Default_Dialog theme. One
 * overload turns string resource ids into labels and reports the Cancel button and back-button
 * cancellation as stats events under an area code. The other takes ready-made labels and a title
 * string and sends no stats.
 */
package com.welsatra.camera.open.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import jp.naver.android.commons.lang.StringUtils;

public class SettingsHelper {
    /**
     * Labels are resolved in array order, so index i of the list passed to selectionListener
     * matches itemStrResIds[i]; checkedItem is the index preselected.
     */
    public static void showSelectionDialog(final Context context, int titleResId, int[] itemStrResIds, int checkedItem, OnClickListener selectionListener, final String areaCode) {
        final Resources res = context.getResources();
        final CharSequence [] itemList = new CharSequence [itemStrResIds.length];
        for (int i = 0 ; i < itemStrResIds.length ; i++) {
            itemList[i] = res.getString(itemStrResIds[i]);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Default_Dialog))
            .setSingleChoiceItems(itemList, checkedItem, selectionListener)
            .setCancelable(true)
            .setNegativeButton(R.string.linecam_cancel, new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A blank or null areaCode turns off stats, so the dialog can be reused
                    // without tracking.
                    if(StringUtils.isNotBlank(areaCode)) {
                        NStatHelper.sendEvent(areaCode, "cancel");
                    }
                }
            })
            .create();

        // The fullscreen flag goes on the window before showing so the dialog does not bring the
        // status bar back over a fullscreen screen.
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        alertDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Back button and outside taps reach this cancel listener rather than the negative
                // button, so they are logged as "backbutton", not "cancel".
                if(StringUtils.isNotBlank(areaCode)) {
                    NStatHelper.sendEvent(areaCode, "backbutton");
                }
        
            }
        });

        String title = res.getString(titleResId);
        // An empty title resource leaves the dialog untitled instead of showing a blank title bar.
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        AlertDialogHelper.showDialogSafely(alertDialog);
    }

    public static void showSelectionDialog(Context context, String title, CharSequence [] items, int checkedItem, OnClickListener selectionListener) {
        AlertDialog alertDialog  = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Default_Dialog))
        .setSingleChoiceItems(items, checkedItem, selectionListener)
        .setCancelable(true)
        .setNegativeButton(R.string.linecam_cancel, null)
        .setOnCancelListener(null)
        .create();

        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }

       AlertDialogHelper.showDialogSafely(alertDialog);
    }
}
