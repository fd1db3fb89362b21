/*
 * Builds the view tree once in the constructor and afterwards only swaps the icon and text before
 * showing the same Toast again, so repeated calls never stack separate toasts. The views and the
 * toast hang off the application context, so an instance may outlive the activity that created it.
 * Colours come from SkinHelper at construction and are not read again later.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.common.android.utils.util.GraphicUtils;

/**
 * A toast with an icon beside its message, in the colours of the skin that was current when it
 * was built. One toast is reused: a new message replaces the one on screen.
 */
class CustomToast {

    private final Toast toast;
    private final ImageView iconView;
    private final TextView textView;

    CustomToast(Context context) {
        // The application context keeps the toast and its views from holding an activity.
        Context appContext = context.getApplicationContext();
        // 12dp serves both as the layout padding and as the gap between icon and text.
        int padding = GraphicUtils.dipsToPixels(12);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(SkinHelper.getColorFromAttr(R.attr.color_bg01_01));
        bg.setCornerRadius(GraphicUtils.dipsToPixels(4));
        layout.setBackgroundDrawable(bg);

        iconView = new ImageView(appContext);
        layout.addView(iconView);

        textView = new TextView(appContext);
        textView.setTextColor(SkinHelper.getColorFromAttr(R.attr.color_fg01_01));
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);

        // A Toast created with new has no view of its own; setView supplies the layout built
        // above.
        toast = new Toast(appContext);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    void show(int res, int iconRes) {
        // Resources are taken from the text view, whose context is the application context.
        show(textView.getResources().getString(res), iconRes);
    }

    /**
     * The suffix is appended to the resolved string with no separator.
     */
    void show(int res, int iconRes, String suffix) {
        show(textView.getResources().getString(res) + suffix, iconRes);
    }

    void show(String message, int iconRes) {
        iconView.setImageResource(iconRes);
        textView.setText(message);
        toast.show();
    }

    void hide() {
        toast.cancel();
    }
}
