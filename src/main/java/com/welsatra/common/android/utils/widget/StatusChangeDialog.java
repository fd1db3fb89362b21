/*
 * Builds and runs a small status dialog with an optional message, icon and progress bar, and can
 * hold it open for a set delay after dismiss is requested. The Builder inflates the layout, stores
 * view references and the delay on a dialog made through its private constructor. show() marks the
 * dialog as waiting, so the first dismiss() posts a delayed MSG_DISMISS instead of closing. When
 * that message fires, the flags are cleared and dismiss() runs again, this time posting the
 * dismiss notification and closing. cancel() and release() clear the waiting state; release also
 * drops every queued message, so no callback follows it.
 */
package com.welsatra.common.android.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.widget.AlphaAnimatableImageView;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

/**
 * ex.<br/>
 * 保存中<br/>
 * 完成<br/>
 * 写真を保存しました。
 */
public class StatusChangeDialog extends Dialog {
    private static final LogObject LOG = new LogObject("Status");

    /**
     * The Handler is created with the no-argument constructor, so these messages run on the looper
     * of the thread that constructed the dialog.
     */
    private static final int MSG_DISMISS_NOTIFY = 1;
    private static final int MSG_CANCEL_NOTIFY = 2;
    private static final int MSG_DISMISS = 3;

    private static final String MSG_DISMISS_REQUEST_CODE = "dismissRequestCode";

    /**
     * With zero, MSG_DISMISS is still posted through the handler queue, just without delay.
     */
    private long delayMillisBeforeDismiss;
    private boolean isWaitingForDismiss;
    /**
     * Only positive codes trigger a dismiss notification. The code is reset to -1 after it is
     * sent, so each code notifies once.
     */
    private int dismissRequestCode = -1;
    private OnDialogDismissListener dismissListener;
    private OnDialogCancelListener cancelListener;
    private TextView messageView;
    private AlphaAnimatableImageView iconView;
    private View progressBar;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_NOTIFY: {
                    // Posted only by notifyDialogDismissListener, which checks the listener and a
                    // positive request code first.
                    dismissListener.onDialogDimissed(msg.getData().getInt(MSG_DISMISS_REQUEST_CODE));
                    break;
                }
                case MSG_CANCEL_NOTIFY: {
                    if (cancelListener != null) {
                        cancelListener.onDialogCanceled();
                    }
                    break;
                }
                case MSG_DISMISS: {
                    // Clearing both flags before calling dismiss() makes it take the closing
                    // branch instead of restarting the timer.
                    isWaitingForDismiss = false;
                    isWaitingForTimerEnd = false;
                    dismiss();
                    break;
                }
            }
        }
    };

    private StatusChangeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
            // Set only after super.show() succeeds; if showing throws, the flag stays false and a
            // later dismiss() closes at once.
            isWaitingForDismiss = true;
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    @Override
    public void cancel() {
        // Cancelling skips the delay, and with isWaitingForDismiss false, any dismiss() that
        // follows goes straight to the closing branch.
        delayMillisBeforeDismiss = 0;
        isWaitingForDismiss = false;
        isWaitingForTimerEnd = false;
        try {
            handler.sendEmptyMessage(MSG_CANCEL_NOTIFY);
            super.cancel();
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Example: dismiss(5) after show stores 5 and starts the timer. When it ends, the listener
     * receives 5 and the code returns to -1.
     */
    public void dismiss(int dismissRequestCode) {
        this.dismissRequestCode = dismissRequestCode;
        dismiss();
    }

    @Override
    public void dismiss() {
        try {
            if (isWaitingForDismiss) {
                // Further dismiss calls while the timer is pending do nothing, so the wait is not
                // restarted.
                if (isWaitingForTimerEnd == false) {
                    isWaitingForTimerEnd = true;
                    startDismissTimer();
                }
            } else {
                notifyDialogDismissListener();
                LOG.debug("dialog dismissed");
                super.dismiss();
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    /**
     * Closes the dialog without notifying listeners, and only if it is still showing.
     */
    public void release() {
        if (AppConfig.isDebug()) {
            LOG.info("release dialog safely");
        }
        try {
            isWaitingForDismiss = false;
            handler.removeMessages(MSG_CANCEL_NOTIFY);
            handler.removeMessages(MSG_DISMISS_NOTIFY);
            handler.removeMessages(MSG_DISMISS);
            if (super.isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            LOG.warn(e);
        }
    }

    private boolean isWaitingForTimerEnd = false;

    private void startDismissTimer() {
        // Removing first keeps at most one MSG_DISMISS pending.
        handler.removeMessages(MSG_DISMISS);
        handler.sendEmptyMessageDelayed(MSG_DISMISS, delayMillisBeforeDismiss);
    }

    private void notifyDialogDismissListener() {
        // The callback goes through the handler, so it runs on a later loop turn, after
        // super.dismiss() below has returned.
        if (dismissListener != null && dismissRequestCode > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt(MSG_DISMISS_REQUEST_CODE, dismissRequestCode);
            Message msg = Message.obtain();
            msg.what = MSG_DISMISS_NOTIFY;
            msg.setData(bundle);
            handler.sendMessage(msg);
            dismissRequestCode = -1;
        }
    }

    public void setDelayMillsBeforeDismiss(long delayMills) {
        this.delayMillisBeforeDismiss = delayMills;
    }

    public void setMessage(String message) {
        // A null, empty or blank message hides the text view instead of showing empty text.
        if (StringUtils.isNotBlank(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    public void setMessage(int messageId) {
        // Non-positive ids hide the message, matching the Builder's -1 default for the icon.
        if (messageId > 0) {
            setMessage(getContext().getString(messageId));
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    public void setIcon(int resId) {
        if (resId > 0) {
            updateIconView(iconView, resId);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    private static void updateIconView(AlphaAnimatableImageView iconView, int resId) {
        iconView.setImageResource(resId);
        // Only the check icon is made animatable; any other drawable turns animation off.
        iconView.setAnimatable(resId == R.drawable.alert_icon_check);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setProgress(boolean toShow) {
        progressBar.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    public void setOnDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnCancelListener(OnDialogCancelListener listener) {
        cancelListener = listener;
    }

    public interface OnDialogDismissListener {
        void onDialogDimissed(int dismissRequestCode);
    }

    public interface OnDialogCancelListener {
        void onDialogCanceled();
    }

    /**
     * Collects content and delay, then create() or show() builds the dialog. By default there is
     * no delay, an empty message (hidden), icon -1 (hidden) and no progress bar.
     */
    public static class Builder {

        private boolean isNeedProgressBar;
        private Context context;
        private int iconResId;
        private String message;
        private long delayMillisBeforeDismiss;

        /**
         * コンストラクタ.
         */
        public Builder(Context context) {
            this.context = context;
            delayMillisBeforeDismiss = 0; // default未指定
            message = "";
            iconResId = -1;
            isNeedProgressBar = false;
        }

        public Builder setMessage(int messageId) {
            message = context.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDelayMillsBeforeDismiss(long delayMills) {
            this.delayMillisBeforeDismiss = delayMills;
            return this;
        }

        public Builder setProgressBar(boolean isNeedProgressBar) {
            this.isNeedProgressBar = isNeedProgressBar;
            return this;
        }

        public Builder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        /**
         * Returns the dialog even when showing it threw, so the caller can still release it.
         */
        public StatusChangeDialog show() {
            StatusChangeDialog dialog = create();
            try {
                dialog.show();
            } catch (Exception e) {
                LOG.warn(e);
            }
            return dialog;
        }

        /**
         * カスタムダイアログのオブジェクトを生成する.
         */
        public StatusChangeDialog create() {
            // カスタムレイアウトからViewを作成
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the changeableMessageDialog theme; the dialog's own constructor is private, so
            // this is how instances are made.
            StatusChangeDialog dialog = new StatusChangeDialog(context, R.style.changeableMessageDialog);

            // カスタムViewを作成
            View layout = inflater.inflate(R.layout.status_change_dialog, null);

            // 各Viewに表示するコンテンツを設定
            setContents(dialog, layout);

            dialog.setContentView(layout);
            // Passing the flag as both value and mask turns on only the alt-focusable input-method
            // flag and leaves the other window flags unchanged.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            return dialog;
        }

        /**
         * Besides applying content, this stores the message, icon and progress views on the
         * dialog; its own setMessage, setIcon and setProgress work through those references.
         */
        private void setContents(StatusChangeDialog dialog, View layout) {
            // The Builder is nested, so it can write the private delay field directly.
            dialog.delayMillisBeforeDismiss = delayMillisBeforeDismiss;
            setMessage(dialog, layout);
            setIcon(dialog, layout);
            setProgrssBar(dialog, layout);
        }

        private void setProgrssBar(StatusChangeDialog dialog, View layout) {
            View progressBar = layout.findViewById(R.id.linecam_status_change_dialog_progress);
            progressBar.setVisibility(isNeedProgressBar ? View.VISIBLE : View.GONE);
            dialog.progressBar = progressBar;
        }

        private ImageView setIcon(StatusChangeDialog dialog, View layout) {
            AlphaAnimatableImageView iconView =
                    (AlphaAnimatableImageView) layout.findViewById(R.id.linecam_status_change_dialog_icon);
            // Same rule as the dialog's setIcon: a non-positive id hides the icon.
            if (iconResId > 0) {
                updateIconView(iconView, iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
            dialog.iconView = iconView;
            return iconView;
        }

        private void setMessage(StatusChangeDialog dialog, View layout) {
            TextView messageView = (TextView) layout.findViewById(R.id.linecam_status_change_dialog_message);
            if (StringUtils.isNotBlank(message)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            dialog.messageView = messageView;
        }
    }
}
