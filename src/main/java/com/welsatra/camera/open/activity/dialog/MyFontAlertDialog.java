/*
 * Builds an alert titled with the adapter's My Fonts section name, showing the user font folder
 * and accepted extensions, with one OK button.
 */
package com.welsatra.camera.open.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welsatra.camera.open.edit.adapter.TextFontAdapter;
import com.welsatra.camera.open.resource.model.font.FontType;

/**
 * Tells how to add "My Fonts": font files (.ttf, .otf) put in the user font folder appear in the
 * font list.
 */
public class MyFontAlertDialog extends AlertDialog {

    public MyFontAlertDialog(Activity activity) {
        super(activity);
        setTitle(TextFontAdapter.SEPARATOR_SECTION_NAME_MY_FONTS);
        setMessage(FontType.userFontBasePath + " (.ttf, .otf)");
        // A null listener makes OK just close the dialog; the cast picks the setButton overload
        // that takes a listener.
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                (DialogInterface.OnClickListener) null);
    }
}
