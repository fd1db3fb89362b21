/*
 * Shows a thin horizontal progress bar while a help page loads. initUI must run first to build the
 * bar and return it for the caller to add to a layout. Until then each callback does nothing,
 * because each one checks for a null bar. Starting shows the bar at zero, updates set its
 * progress, and completion or error hide it again.
 */
package com.welsatra.common.android.bbshelp.limited;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welsatra.common.android.bbshelp.OnPageLoadingListener;

public class DefaultPageLoading implements OnPageLoadingListener {
	// default loading progress bar
	private ProgressBar progressBar;
	
	@Override
	public void startLoadingPage(Activity activity) {
		if (progressBar == null) return;
		this.progressBar.setVisibility(View.VISIBLE);
		this.progressBar.setProgress(0);
	}

	@Override
	public void completeLoadingPage(Activity activity) {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateLoadingStatus(Activity activity, int progress) {
		if (this.progressBar != null) {
			this.progressBar.setProgress(progress);
		}
	}
	
	@Override
	public void onError(Activity activity) {
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
		}
	}
	
	public View initUI(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// Full width and 5 density-independent pixels tall, so at density 2.0 it is 10 px high
		// with a 10 px top margin.
		LinearLayout.LayoutParams pblp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT
				, (int)(metrics.density * 5));
		pblp.topMargin = (int)(metrics.density * 5);
		progressBar.setLayoutParams(pblp);
		progressBar.setVisibility(View.GONE);
		
		return progressBar;
	}
}
