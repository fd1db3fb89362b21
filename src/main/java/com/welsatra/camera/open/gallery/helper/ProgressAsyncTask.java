/*
 * Runs a command's executeExceptionSafely while an optional cancelable progress dialog is shown.
 * onPreExecute shows the dialog and ties its cancellation to cancel(true). doInBackground records
 * any thrown Exception and returns false. onPostExecute and onCancelled dismiss the dialog and
 * report success, exception or failure to the AsyncCommand. The same command object is stored in
 * simpleCommand for running and in asyncCommand for the callbacks.
 */
package com.welsatra.camera.open.gallery.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.WindowManager;

import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.common.android.utils.helper.CustomAsyncTask;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.NetworkException;
import jp.naver.android.common.helper.AsyncCommand;
import jp.naver.android.common.helper.HandyAsyncCommand;
import jp.naver.android.common.helper.SimpleCommand;
import jp.naver.android.commons.lang.LogObject;

/**
 * @deprecated 에러, exception 발생시 안전하게 onFailed()가 보장하지 않는 비동기 클래스 이므로 사용하지 않습니다.
 * ProgressAsyncTask() 대신 CancellableSafeAsyncTask() 클래스를 사용해 주세요.
 */
@Deprecated
public class ProgressAsyncTask extends CustomAsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject("common");
    protected SimpleProgressDialog pd;
    Context context;
    SimpleCommand simpleCommand;
    /**
     * When true, no dialog is created and pd stays null.
     */
    protected boolean isHideProgressBar;

    String errorMessage = "";
    Exception exception = null;

    private AsyncCommand asyncCommand = null;
    private HandyAsyncCommand handyAsyncCommand = null;

    public ProgressAsyncTask(Context context, AsyncCommand simpleCommand) {
        AssertException.assertNotNull(context);
        AssertException.assertNotNull(simpleCommand);

        this.context = context;
        this.simpleCommand = simpleCommand;

        this.asyncCommand = simpleCommand;
    }

    public ProgressAsyncTask(Context context, AsyncCommand simpleCommand, boolean isHideProgressBar) {
        this(context, simpleCommand);
        this.isHideProgressBar = isHideProgressBar;
    }

    @Override
    protected void onPreExecute() {
        if (!isHideProgressBar) {
            pd = new SimpleProgressDialog(context);
            // Cancelable, so a back press fires the listener below, which cancels the task with
            // interruption.
            pd.setCancelable(true);

            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LOG.debug("execution cancelled");
                    ProgressAsyncTask.this.cancel(true);
                }
            });

            try {
                // show throws BadTokenException when the context's window can no longer host a
                // dialog, and the task is then cancelled instead of running without its dialog.
                pd.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                ProgressAsyncTask.this.cancel(true);
            }
        }
    }


    @Override
    protected void onCancelled() {
        // pd is null when isHideProgressBar was set, hence the null check.
        if (pd != null && pd.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException once the dialog's window is detached.
                // Catching it keeps the command callbacks below running.
                pd.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (asyncCommand != null) {
            if (exception != null) {
                asyncCommand.onException(exception, errorMessage);
            } else {
                asyncCommand.onFailed();
            }
        }
        super.onCancelled();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // currentThreadTimeMillis measures this thread's CPU time, not wall-clock time.
        long ts = SystemClock.currentThreadTimeMillis();
        try {
            // Any Exception thrown here is caught below, stored by setError with an empty message,
            // and turned into a false result.
            boolean result = simpleCommand.executeExceptionSafely();
            LOG.debug(String.format("elapsed time in : %d", SystemClock.currentThreadTimeMillis() - ts));
            return result;
        } catch (InvalidResponseException e) {
            setError(e, "");
        } catch (NetworkException e) {
            setError(e, "");
        } catch (IllegalArgumentException e) {
            setError(e, "");
        } catch (Exception e) {
            setError(e, "");
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismissing first removes the dialog before the command's callbacks run.
        if (!isHideProgressBar && pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            // A null result counts as failure.
            result = false;
        }

        if (asyncCommand != null) {
            if (result == true) {
                asyncCommand.onSucceeded();
                LOG.debug("asyncJob succeeded");
            } else {
                if (exception != null) {
                    asyncCommand.onException(exception, errorMessage);
                } else {
                    asyncCommand.onFailed();
                }
                LOG.debug("asyncJob failed : " + errorMessage);
            }
        } else if (handyAsyncCommand != null) {
            // Receives the raw result and any recorded exception in one call instead of separate
            // callbacks.
            handyAsyncCommand.onResult(result, exception);
        }
        super.onPostExecute(result);
    }

    private void setError(Exception e, String message) {
        exception = e;
        errorMessage = message;
        LOG.error("errorMeesage : " + errorMessage, e);
    }

}
