/*
 * Shows a dialog built with cancelable(false), whose text is the expired-error string of the
 * detail's resource type and whose one confirm button has an empty listener.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

public class DialogHelper {

    /**
     * detail and its resource type must be non-null, as both are dereferenced directly.
     */
    public static void showNotAccessibleErrorDialog(Context context, AbstractSectionDetail detail) {
        new CustomAlertDialog.Builder(context)
                            .contentText(detail.getResourceType().string.expiredError)
                            .positiveText(R.string.button_confirm)
                            .positiveListener((dialog, which) -> {
                            })
                            .cancelable(false)
                            .show();
    }

}
