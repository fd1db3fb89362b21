/*
 * Wraps a command object in an AsyncTask. doInBackground passes the command and this task, as the
 * ExceptionAware sink, to HandyAsyncTaskHelper.runCommand. onPostExecute then passes the boolean
 * outcome and any exception stored through setException back to the command. The exception field
 * is written on the worker thread and read on the main thread only after doInBackground has
 * returned.
 */
package com.welsatra.common.android.utils.helper;

import com.welsatra.common.android.utils.attribute.ExceptionAware;

/**
 * Runs a HandyAsyncCommandEx off the main thread and hands its result and exception to
 * onResult on the main thread. A cancelled task does not call onResult. The type argument is only
 * a label for callers; the task always reports a boolean.
 */
public class HandyAsyncTaskEx<T> extends CustomAsyncTask<Object, Void, Boolean> implements ExceptionAware {

    /**
     * A task that was never started, to use instead of null; cancelling it does nothing.
     */
    public static final HandyAsyncTaskEx NULL = new HandyAsyncTaskEx(HandyAsyncCommandEx.NULL);

    /**
     * Fixed at construction; the same command does the work and receives the result.
     */
    private final HandyAsyncCommandEx command;
    private Exception exception;

    public HandyAsyncTaskEx(HandyAsyncCommandEx command) {
        this.command = command;
    }

    /**
     * Runs the runnable in the background with no result to report.
     */
    public HandyAsyncTaskEx(final Runnable runnable) {
        // The wrapped command reports true once run returns, and its onResult ignores both
        // arguments, so the caller learns nothing about the outcome.
        this(new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                runnable.run();
                return true;
            }

            @Override
            public void onResult(boolean success, Exception ex) {
            }
        });
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        return HandyAsyncTaskHelper.runCommand(command, this);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The null check keeps a null Boolean from being unboxed and counts it as failure.
        command.onResult(result != null && result, exception);
    }

    @Override
    public void setException(Exception e) {
        this.exception = e;
    }

    public void executeOnMultiThreaded() {
        // Starts on the shared pool with no params, discarding the task that executeOnMutiThreaded
        // returns.
        executeOnMutiThreaded();
    }

    /**
     * Cancels without interrupting a running command.
     */
    public void cancel() {
        // Passing false lets a command that is already running finish its work; only its result is
        // dropped.
        cancel(false);
    }
}
