/*
 * Builds a simple alert dialog entirely in code, with no layout file. The constructor creates a
 * white vertical panel holding a hidden title, a message and a button row aligned to the end. The
 * nested Builder collects text, listeners and options and writes them into those views in create.
 * Buttons start hidden and appear only when given a text, so a dialog without button text has no
 * buttons. The static show methods are shortcuts that go through the Builder and display the
 * dialog at once.
 */
package com.welsatra.common.android.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;

/**
 * The app's alert: an optional title, a message and one or two buttons (negative on the left,
 * positive on the right). A button click calls its listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE and then dismisses the dialog.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * Package-level so Builder.create can fill them after construction; all four views exist on
     * every dialog, whether shown or not.
     */
    final TextView titleView;
    final TextView contentView;
    final Button positiveButton;
    final Button negativeButton;

    CustomAlertDialog(Context context) {
        super(context);
        // Must come before setContentView; dropping the system title bar leaves the dialog's own
        // TextView as the only title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp in pixels: on a density 3.0 screen that is 60 px, so the bottom padding below is
        // 30 px.
        int padding = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding / 2);

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(17);
        // Hidden until create finds a non-empty title, so an untitled dialog has no blank line
        // above the message.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(15);
        // Half the padding above the message and the full padding below it, e.g. 30 px and 60 px
        // at density 3.0.
        contentView.setPadding(0, padding / 2, 0, padding);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes the buttons to the trailing edge, which is the right side in a
        // left-to-right layout.
        buttons.setGravity(Gravity.END);
        // Added first, so it sits left of the positive button in the row; swapping these two lines
        // swaps their places.
        negativeButton = newButton(context, buttons);
        positiveButton = newButton(context, buttons);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the white panel's own edges show in place of
            // the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static Button newButton(Context context, LinearLayout parent) {
        Button button = new Button(context);
        // A transparent background draws the button as text only, without the platform button
        // shape.
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setVisibility(View.GONE);
        parent.addView(button);
        return button;
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // plus 0.5 gives 23.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copied from the Builder in create and read at click time, after the button's listener has
     * run.
     */
    private boolean autoDismiss = true;

    private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        // A null text leaves the button hidden with no click handler, which is how a one-button
        // dialog is made; an empty string is not null and still shows a blank button.
        if (text == null) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before the dismiss, so it can still read the dialog's
                    // views; which is the constant passed to setButton, not a view id.
                    listener.onClick(CustomAlertDialog.this, which);
                }
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    public static CustomAlertDialog show(Context context, int contentResId, int positiveResId,
            DialogInterface.OnClickListener listener) {
        // One-button form: no negative text is given, so only the positive button appears.
        return show(context, contentResId, positiveResId, listener, null);
    }

    public static CustomAlertDialog show(Context context, int contentResId, int positiveResId,
            DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // A null dismissListener reaches setOnDismissListener(null), which simply leaves no
        // listener set.
        return new Builder(context).contentText(contentResId).positiveText(positiveResId)
                .positiveListener(listener).onDismissListener(dismissListener).show();
    }

    /**
     * Both buttons report to listener; which tells them apart.
     */
    public static CustomAlertDialog show(Context context, int contentResId, int positiveResId, int negativeResId,
            DialogInterface.OnClickListener listener) {
        return show(context, contentResId, positiveResId, negativeResId, listener, null);
    }

    public static CustomAlertDialog show(Context context, int contentResId, int positiveResId, int negativeResId,
            DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        // The same listener goes to both buttons; with a null listener, both buttons just close
        // the dialog.
        return new Builder(context).contentText(contentResId).positiveText(positiveResId).negativeText(negativeResId)
                .positiveListener(listener).negativeListener(listener).onDismissListener(dismissListener).show();
    }

    public static class Builder {
        /**
         * The plain button style (no skin colour).
         */
        public static final StyleGuide NORMAL = StyleGuide.NULL;

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * Null by default, unlike positiveStyle, which starts as NORMAL; create treats both null
         * and NORMAL as no style.
         */
        private StyleGuide titleStyle;
        /**
         * These defaults match the dialog's own: a click dismisses it, and it can be cancelled.
         */
        private boolean autoDismiss = true;
        private StyleGuide positiveStyle = NORMAL;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleText(int resId) {
            // The string is resolved at once through the Builder's context; the other int
            // overloads work the same way.
            return titleText(context.getString(resId));
        }

        public Builder titleText(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder contentText(int resId) {
            return contentText(context.getString(resId));
        }

        public Builder contentText(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int resId) {
            return positiveText(context.getString(resId));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int resId) {
            return negativeText(context.getString(resId));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder negativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** The skin style of the title text. */
        public Builder titleStyle(StyleGuide style) {
            this.titleStyle = style;
            return this;
        }

        /** With false, a button click leaves the dialog open; its listener dismisses it. */
        public Builder autoDismissOnClicked(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder positiveStyle(StyleGuide style) {
            this.positiveStyle = style;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder onDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder onCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CustomAlertDialog create() {
            CustomAlertDialog dialog = new CustomAlertDialog(context);
            // TextUtils.isEmpty treats null and "" alike, so either keeps the title hidden.
            if (!TextUtils.isEmpty(title)) {
                dialog.titleView.setText(title);
                dialog.titleView.setVisibility(View.VISIBLE);
            }
            // Compared by identity with NORMAL, so only a style other than the plain one is
            // applied to the view.
            if (titleStyle != null && titleStyle != NORMAL) {
                ResType.TEXT.apply(dialog.titleView, titleStyle);
            }
            // The click handler reads this field on the dialog, so this copy decides whether a
            // click closes it.
            dialog.autoDismiss = autoDismiss;
            // Set even when null, which leaves the message view empty but still taking up its
            // padding.
            dialog.contentView.setText(content);
            // setButton shows a button only when its text is non-null, so a listener given without
            // a text is dropped.
            dialog.setButton(dialog.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setButton(dialog.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Only the positive button can be styled; the negative one keeps the plain look.
            if (positiveStyle != null && positiveStyle != NORMAL) {
                ResType.TEXT.apply(dialog.positiveButton, positiveStyle);
            }
            // With cancelable false, neither the back key nor a touch outside closes the dialog,
            // leaving the buttons as the only way out.
            dialog.setCancelable(cancelable);
            // A cancel also ends in a dismiss, so this listener runs after button clicks and
            // cancels alike, while the cancel listener runs only for cancels.
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public CustomAlertDialog show() {
            // create builds a new dialog on every call, so calling show twice on one Builder opens
            // two dialogs.
            CustomAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
