/*
 * Runs an ExtAsyncCommand as a task and makes sure a failure still reaches the command as a
 * callback. doInBackground calls executeExceptionSafely, records any thrown Exception and returns
 * false. onPostExecute or onCancelled then picks onSucceeded, onException or onFailed from that
 * result and the recorded exception. The exception and errorMessage fields carry the error from
 * the work to the final callback.
 */
package com.welsatra.camera.open.gallery.helper;

import android.content.Context;
import android.os.SystemClock;

import com.welsatra.common.android.utils.helper.CustomAsyncTask;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.common.exception.InvalidResponseException;
import jp.naver.android.common.exception.NetworkException;
import jp.naver.android.commons.lang.LogObject;

/**
 * 에러, exception 발생시 안전하게 onFailed()가 보장하는 비동기 클래스
 */
public class CancellableSafeAsyncTask extends CustomAsyncTask<Void, Void, Boolean> {
    private static final LogObject LOG = new LogObject("common");
    Context context;
    ExtAsyncCommand asyncCommand;
    String errorMessage = "";
    /**
     * Set only by setError. When non-null, it selects onException over onFailed for a false result
     * or a cancellation.
     */
    Exception exception = null;

    public CancellableSafeAsyncTask(Context context, ExtAsyncCommand asyncCommand) {
        AssertException.assertNotNull(context);
        AssertException.assertNotNull(asyncCommand);
        this.context = context;
        this.asyncCommand = asyncCommand;
        // Gives the command its task so it can check cancellation while executeExceptionSafely
        // runs.
        this.asyncCommand.setTask(this);
    }

    @Override
    protected void onPreExecute() {

    }


    @Override
    protected void onCancelled() {
        if (asyncCommand != null) {
            if (exception != null)
                asyncCommand.onException(exception, errorMessage);
            else
                asyncCommand.onFailed();
        }
        super.onCancelled();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // currentThreadTimeMillis counts only this thread's CPU time, so the logged figure leaves
        // out time spent blocked or waiting.
        long ts = SystemClock.currentThreadTimeMillis();
        try {
            boolean result = asyncCommand.executeExceptionSafely();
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
        // Reached only after a catch. Every catch stores the exception with an empty message, so
        // errorMessage stays empty on these paths.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result == null) {
            result = false;
        }

        if (asyncCommand != null) {
            if (result == true) {
                asyncCommand.onSucceeded();
                LOG.debug("asyncJob succeeded");
            } else {
                if (exception != null)
                    asyncCommand.onException(exception, errorMessage);
                else
                    asyncCommand.onFailed();
                LOG.debug("asyncJob failed : " + errorMessage);
            }
        }
        super.onPostExecute(result);
    }

    private void setError(Exception e, String message) {
        exception = e;
        errorMessage = message;
        LOG.error("errorMeesage : " + errorMessage, e);
    }

    protected boolean cancelled() {
        return isCancelled();
    }
}
