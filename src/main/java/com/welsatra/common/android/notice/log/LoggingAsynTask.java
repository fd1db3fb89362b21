/*
 * Sends one error log on an AsyncTask background thread, so the blocking HTTP call in
 * ErrorLogAPIImpl stays off the UI thread.
 */
package com.welsatra.common.android.notice.log;

import android.os.AsyncTask;

import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.commons.LogObject;

public class LoggingAsynTask extends AsyncTask<Void, Void, Void> {
	private static LogObject log = new LogObject("LAN-LOG");
	
	String errorLog;
	public LoggingAsynTask(String errorLog){
		this.errorLog = errorLog;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		String url = ApiHelper.getErrorLogUrl();
		
		boolean result = new ErrorLogAPIImpl().sendFailLog(url, errorLog);
		
		// The send result is only logged; nothing is passed on to onPostExecute, which does no
		// extra work.
		log.debug("LoggingAsynTask result:" + result);
		return null;
	}
	
    @Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
    }
}
