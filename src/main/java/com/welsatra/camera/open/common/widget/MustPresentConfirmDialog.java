/*
 * Shows a translucent full-screen dialog with a heading, a body with the item name filled in, and
 * one confirm button. Both strings are chosen by resource type, stamp or frame, and are resolved
 * in the constructor. The views are bound and styled in onCreate. The confirm button and the back
 * key both call the OnConfirmListener. Only back also runs the default dialog back handling.
 */
package com.welsatra.camera.open.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;

import jp.naver.android.commons.lang.LogObject;

public class MustPresentConfirmDialog extends Dialog {
    public static final LogObject LOG = new LogObject("MustPresentConfirm");

    private OnConfirmListener confirmListener;
    private String strGreetHead;
    private String strGreetBody;
    private String itemName;

    public interface OnConfirmListener {
        public void OnConfirmed();
    }

    public MustPresentConfirmDialog(Context context, ResourceType resourceType, String itemName) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Only STAMP and FRAME map to strings. Any other type gives id 0, which getString cannot
        // resolve.
        this.strGreetHead = context.getResources().getString(getStrResIdForPresentConfirmGreetHead(resourceType));
        this.strGreetBody = context.getResources().getString(getStrResIdForPresentConfirmGreetBody(resourceType));
        this.itemName = itemName;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window attributes as a whole, leaving only the
        // dim-behind flag and an 80% dim.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowParams.dimAmount = 0.80f;
        getWindow().setAttributes(windowParams);

        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_must_present_confirm_dialog);
        // Binds the views only once the layout is set, since findViewById needs the inflated
        // content.
        findView();
    }

    private void findView() {
        Button confirmButton = (Button)findViewById(R.id.mustpresent_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener is called here, so the dialog stays open unless the listener
                // closes it.
                confirm();
            }
        });

        if (strGreetHead != null) {
            ((AutoFitTextView)findViewById(R.id.confirm_greet_head)).setText(strGreetHead);
        }
        if (strGreetBody != null) {
            ((TextView)findViewById(R.id.confirm_greet_body)).setText(String.format(strGreetBody, itemName));
        }

        // Applies the style guide's background and line colours to the popup frame, and a ripple
        // OK style to the button.
        ResType.BG.apply(findViewById(R.id.mustbuy_popup_window), Option.DEEPCOPY, StyleGuide.BG01_01_95, StyleGuide.LINE01_01);
        ResType.BG.apply(confirmButton, Option.RIPPLE_DEEPCOPY, StyleGuide.OK_BTN);
    }

    private int getStrResIdForPresentConfirmGreetHead(ResourceType resourceType) {
        int presentConfirmGreetHeadId = 0;
        if (ResourceType.STAMP.equals(resourceType)) {
            presentConfirmGreetHeadId = R.string.mustpresent_stamp_confirm_greet_head;
        } else if (ResourceType.FRAME.equals(resourceType)) {
            presentConfirmGreetHeadId = R.string.mustpresent_frame_confirm_greet_head;
        }
        return presentConfirmGreetHeadId;
    }

    private int getStrResIdForPresentConfirmGreetBody(ResourceType resourceType) {
        int presentConfirmGreetBodyId = 0;
        if (ResourceType.STAMP.equals(resourceType)) {
            presentConfirmGreetBodyId = R.string.mustpresent_stamp_confirm_greet_body;
        } else if (ResourceType.FRAME.equals(resourceType)) {
            presentConfirmGreetBodyId = R.string.mustpresent_frame_confirm_greet_body;
        }
        return presentConfirmGreetBodyId;
    }

    private void confirm() {
        if (confirmListener != null) {
            confirmListener.OnConfirmed();
        }
    }

    @Override
    public void onBackPressed() {
        // The listener runs first, and then the default back handling takes over.
        confirm();
        super.onBackPressed();
    }
}
