/*
 * Wraps a HandyAsyncCommandEx in an async task that shows a progress dialog for as long as the
 * command runs. onPreExecute shows the dialog, doInBackground runs the command through
 * HandyAsyncTaskHelper, and completion or cancellation dismisses the dialog and calls the
 * command's onResult once with the outcome. An exception recorded through setException, or thrown
 * when the task is started, is passed on to onResult.
 */
package com.welsatra.camera.open.common.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.welsatra.common.android.utils.attribute.ExceptionAware;
import com.welsatra.common.android.utils.exception.CancelledException;
import com.welsatra.common.android.utils.helper.CustomAsyncTask;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskHelper;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.lang.LogObject;

public class SimpleProgressAsyncTask extends CustomAsyncTask<Void, Void, Boolean> implements ExceptionAware{

	private static final LogObject LOG = new LogObject("common");
	protected SimpleProgressDialog pd;
	protected Context context;
	protected Exception exception = null;

	private HandyAsyncCommandEx handyAsyncCommand;

    private SimpleProgressDialog.DialogPositionUpdatable dialogUpdatable;

	/**
	 * Read in onPreExecute, so setCancelable must be called before the task starts.
	 */
	boolean cancelable = true;
	
	public SimpleProgressAsyncTask(Context context, HandyAsyncCommandEx handyAsyncCommand, SimpleProgressDialog.DialogPositionUpdatable dialogUpdatable) {
		AssertException.assertNotNull(context);
		AssertException.assertNotNull(handyAsyncCommand);
		this.context = context;
		this.handyAsyncCommand = handyAsyncCommand;
        this.dialogUpdatable = dialogUpdatable;
	}

    public SimpleProgressAsyncTask(Context context, HandyAsyncCommandEx handyAsyncCommand) {
        this(context, handyAsyncCommand, SimpleProgressDialog.DialogPositionUpdatable.NULL);
    }

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}
	
	@Override
	protected void onPreExecute() {
		pd = new SimpleProgressDialog(context, dialogUpdatable);
		pd.setCancelable(cancelable);
		
		if(cancelable) {
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// When the user dismisses the dialog by cancelling, the task is cancelled,
					// which leads to onCancelled instead of onPostExecute.
					cancel(true);
				}
			});
		}
		pd.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Passes itself as the ExceptionAware, so the helper can record a failure in the exception
		// field.
		return HandyAsyncTaskHelper.runCommand(handyAsyncCommand, this); 
	}
	
	@Override
	protected void onCancelled() {
		if(pd != null) {
			pd.dismiss();
		}
		// Cancellation is reported as a failure carrying a CancelledException.
		handyAsyncCommand.onResult(false, new CancelledException());
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if(pd != null) {
			pd.dismiss();
		}
		// A null result is treated as failure.
		result = result == null? false : result;
		handyAsyncCommand.onResult(result, exception);
		super.onPostExecute(result);
	}
	
	public void executeOnMultiThreaded() {
		try {
			super.executeOnMutiThreaded();
		} catch (Exception e) {
			LOG.warn(e);
			exception = e;
			// If starting the task throws, the failure is delivered through onPostExecute on the
			// calling thread, so the command still gets onResult. pd may be null here, which the
			// null check allows for.
			onPostExecute(false);
		}
	}
	
	@Override
	public void setException(Exception exception) {
		this.exception = exception;
	}
}
