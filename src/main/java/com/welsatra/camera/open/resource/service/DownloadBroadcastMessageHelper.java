/*
 * Listens, while registered, for download failure broadcasts of every resource type and of fonts,
 * and shows a retry/cancel dialog over the Activity it was built with. Retry sends the failed item
 * back on the matching retry action, which a download service's receiver takes up to start again.
 * The failed item is kept in a field until a dialog button is pressed, and a later failure
 * replaces it. register and unregister should follow the host's lifecycle.
 */
package com.welsatra.camera.open.resource.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.font.LocaledFont;
import com.welsatra.common.android.utils.helper.BroadcastReceiverHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import jp.naver.android.commons.lang.LogObject;

import org.parceler.Parcels;

public class DownloadBroadcastMessageHelper {
	static final LogObject LOG = new LogObject("njapp");

	private IntentFilter intentFilter;
	private Context context;
	private AbstractSectionDetail sectionDetail;
	private LocaledFont localedFont;

	/**
	 * context must be an Activity, because both dialogs cast it when built.
	 */
	public DownloadBroadcastMessageHelper(Context context) {
		this.context = context;

		intentFilter = new IntentFilter();

		// One failure action per ResourceType, plus the font action, so one receiver covers them
		// all.
		for (ResourceType resourceType : ResourceType.values()) {
			intentFilter.addAction(SectionDownloadServiceHelper.getFailBroadcastMsg(resourceType));
		}
		intentFilter.addAction(FontDownloadServiceHelper.getFailBroadcastMsg());
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both blocks run for every intent, each for one intent shape; an exception in one is
			// logged and does not stop the other, and each show method returns early when its
			// field is null.
			try {
				sectionDetail = Parcels.unwrap(intent.getParcelableExtra("SectionDetail"));
				showSectionDownloadFailDialog();
			} catch (Exception e) {
				LOG.warn(e);
			}
			try {
				// A missing extra gives null, which skips the font dialog.
				localedFont = (LocaledFont) intent.getSerializableExtra(FontDownloadServiceHelper.EXTRA_NAME);
				showTextFontDownloadFailDialog();
			} catch (Exception e) {
				LOG.warn(e);
			}
		}
	};

	public void register() {
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

	public void unregister() {
		BroadcastReceiverHelper.unregisterReceiverSafely(context, broadcastReceiver);
	}

	/**
	 * Returns the first ResourceType, in enum order, whose section detail class matches the
	 * runtime class of the pending detail, or null when none match.
	 */
	private ResourceType determineResourceType() {
		if (sectionDetail == null) {
			return null;
		}
		for (ResourceType resourceType : ResourceType.values()) {
			if (resourceType.clazz.sectionDetail.isInstance(sectionDetail)) {
				return resourceType;
			}
		}
		return null;
	}

	private void showSectionDownloadFailDialog() {
		final ResourceType resourceType = determineResourceType();
		if (resourceType == null) {
			return;
		}
		new CustomAlertDialog.Builder((Activity) context).titleText(context.getString(resourceType.string.downloadFail))
				.positiveText(R.string.download_retry).positiveListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NStatHelper.sendEvent(resourceType.nstat.sectionDownloadError, "okbutton");
						// Sends the retry action for the same resource type, with the detail under
						// the "SectionDetail" key.
						Intent intent = new Intent(SectionDownloadServiceHelper.getRetryBroadcastMsg(resourceType));
						intent.putExtra("SectionDetail", (Parcelable) sectionDetail);
						context.sendBroadcast(intent);
						// Cleared after sending, so a later intent without a section extra does
						// not show the dialog again.
						sectionDetail = null;
					}
				}).negativeText(R.string.download_cancel_btn).negativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NStatHelper.sendEvent(resourceType.nstat.sectionDownloadError, "backbutton");
				sectionDetail = null;
			}
		}).show();
	}

	private void showTextFontDownloadFailDialog() {
		if (localedFont == null) {
			return;
		}
		// The title inserts the font's name into the localised failure string.
		new CustomAlertDialog.Builder((Activity) context).titleText(String.format(context.getString(R.string.text_font_download_fail), localedFont.getName()))
				.positiveText(R.string.download_retry).positiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NStatHelper.sendEvent("cmr_fde", "okbutton");
				Intent intent = new Intent(FontDownloadServiceHelper.getRetryBroadcastMsg());
				// The font goes back under the same extra key that FontDownloadServiceImpl's
				// receiver reads.
				intent.putExtra(FontDownloadServiceHelper.EXTRA_NAME, localedFont);
				context.sendBroadcast(intent);
				localedFont = null;
			}
		}).negativeText(R.string.download_cancel_btn).negativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NStatHelper.sendEvent("cmr_fde", "backbutton");
				localedFont = null;
			}
		}).show();
	}
}
