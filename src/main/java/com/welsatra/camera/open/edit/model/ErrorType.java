/*
 * Maps an exception to an error kind that carries the message, image and button-text string
 * resources for an error view. It also wraps the kind together with its exception so the message
 * can be built later. getErrorTypeWithException is the entry point: it classifies the exception
 * through getErrorType and returns the shared NO_ERROR holder when there is nothing to report.
 */
package com.welsatra.camera.open.edit.model;

import android.content.res.Resources;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.exception.InMaintenanceException;
import com.welsatra.camera.open.resource.exception.StoreNotFoundException;
import com.welsatra.common.android.image.ImageDownloaderHelper;

import jp.naver.android.common.exception.NetworkException;

public enum ErrorType {
    DEFAULT(R.string.exception_temporal_toast, R.drawable.zero_image2_skin_flat, R.string.refresh),
    NETWORK(R.string.exception_network, R.drawable.zero_image2_skin_flat, R.string.refresh),
    SERVER_MAINTENANCE(R.string.exception_server_maintenance, R.drawable.zero_image2_skin_flat, R.string.refresh),
    DATA_LOADING_FAILED_LACK_OF_STORAGE(R.string.exception_data_loading_failed_due_to_lack_of_storage, R.drawable.zero_image2_skin_flat, R.string.refresh),
    /**
     * Unlike the other kinds, this one passes the exception to String.format as the argument of
     * its message string, so a placeholder in that string receives the exception's text.
     */
    DATA_LOADING_FAILED(R.string.exception_data_loading_failed, R.drawable.zero_image2_skin_flat, R.string.refresh) {
        @Override
        public String buildMessage(Resources res, Exception e) {
            return String.format(res.getText(messageResId).toString(), e);
        }
    },
    /**
     * A button text id of 0 equals NO_BTN, so isEnableButton is false for this kind alone.
     */
    STORE_NOT_FOUND(R.string.store_not_found, R.drawable.zero_image2_skin_flat, 0),
    ;

    // 버튼이 없는 에러 타입의 btnTextResId
    private static final int NO_BTN = 0;

    /**
     * A single shared holder that pairs DEFAULT with a null exception; getErrorTypeWithException
     * returns this very instance, so it can be compared by reference.
     */
    public final static ErrorTypeWithException NO_ERROR = new ErrorTypeWithException(DEFAULT, null);

    public final int messageResId;
    public final int imageResId;
    public final int btnTextResId;

    private ErrorType(int messageResId, int imageResId, int btnTextResId) {
        this.messageResId = messageResId;
        this.imageResId = imageResId;
        this.btnTextResId = btnTextResId;
    }

    public String buildMessage(Resources res, Exception e) {
        return res.getText(messageResId).toString();
    }

    public boolean isEnableButton() {
        return btnTextResId != NO_BTN;
    }

    public static ErrorTypeWithException getErrorTypeWithException(Exception e) {
        ErrorType type = getErrorType(e);
        // getErrorType returns DEFAULT only for a null exception, so null input yields NO_ERROR
        // and every non-null input gets a new holder.
        if (type == DEFAULT) {
            return NO_ERROR;
        } else {
            return new ErrorTypeWithException(type, e);
        }
    }

    public static ErrorType getErrorType(Exception e) {
        if (e == null) {
            return DEFAULT;
        }

        // The checks run in this order and the first match wins. An exception that matches none of
        // them, including when the storage check returns false, becomes DATA_LOADING_FAILED.
        if (e instanceof StoreNotFoundException) {
            return STORE_NOT_FOUND;
        } else if (e instanceof NetworkException) {
            return NETWORK;
        } else if (e instanceof InMaintenanceException) {
            return SERVER_MAINTENANCE;
        } else if (ImageDownloaderHelper.isNoSapceException(e)) {
            return DATA_LOADING_FAILED_LACK_OF_STORAGE;
        } else {
            return DATA_LOADING_FAILED;
        }
    }

    public static class ErrorTypeWithException {
        public ErrorType errorType;
        public Exception e;

        public ErrorTypeWithException(ErrorType errorType, Exception e) {
            this.errorType = errorType;
            this.e = e;
        }

        /**
         * Leaves errorType null; buildMessage dereferences it, so errorType must be assigned
         * before that call.
         */
        public ErrorTypeWithException(Exception e) {
            this.e = e;
        }

        public String buildMessage(Resources res) {
            return errorType.buildMessage(res, e);
        }
    }
}
