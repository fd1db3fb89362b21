/*
 * Builds the save-settings screen: where photos are stored, the resolution for original and
 * decorated photos, and whether GPS info is saved for taken and edited photos. Each value is read
 * from the shared SavePreference. The user changes it through a selection dialog or a toggle, and
 * the new value is written straight back to the preference, shown in the matching label or
 * checkbox, and reported through NStatHelper. GPS toggles pass a permission check first; if the
 * check fails, onRequestPermissionsResult replays the toggle. Turning GPS saving on while device
 * location is off offers a jump to the system location settings.
 */
package com.welsatra.camera.open.settings.activity;

import static com.welsatra.camera.open.common.preference.SavePreference.SaveLocationType.Internal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.preference.SavePreference;
import com.welsatra.camera.open.common.preference.SavePreference.PhotoType;
import com.welsatra.camera.open.common.preference.SavePreference.SaveLocationType;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.strategy.ResolutionType;
import com.welsatra.camera.open.common.util.ExternalStorageChecker;
import com.welsatra.camera.open.common.util.PermissionHelper;
import com.welsatra.camera.open.common.util.PermissionHelper.Entry;
import com.welsatra.camera.open.common.util.PermissionHelper.PermissionResultHandler;
import com.welsatra.camera.open.common.util.StoragePathUtil;
import com.welsatra.camera.open.settings.SettingsHelper;
import com.welsatra.camera.open.share.helper.TitleHelper;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;
import com.welsatra.common.android.utils.widget.CustomAlertDialog.Builder;

public class SettingsSavingActivity extends BaseActivity {

	/**
	 * AREA_CODE tags clicks on this screen; AREA_CODE_FLC and AREA_CODE_EPR tag the choices made
	 * in the location and resolution dialogs.
	 */
	private static final String AREA_CODE = "set_sve";
	private static final String AREA_CODE_FLC = "set_flc";
	private static final String AREA_CODE_TPR = "set_tpr";
	private static final String AREA_CODE_EPR = "set_epr";

	private SavePreference preference;
	private TextView saveLocationView;
	private View saveLocationLayout;
	private TextView orgResolutionView;
	private TextView editedResolutionView;
	private View orgGPSInfoCheckBox;
	private View editedGPSInfoCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_save);
		// Must be assigned before initUI, which already reads the location and both resolutions
		// from it.
		preference = SavePreferenceAsyncImpl.instance();
		initUI();
	}

	/**
	 * saveLocationLayout must be found before initLocation runs, because initLocation may mark it
	 * selected. The checkbox selection state is set in onResume, not here.
	 */
	private void initUI() {
		SkinStyleHelper.updateSettings(findViewById(R.id.setting_root));
		TitleHelper.setTitleBar(this, R.string.setting_save_header, -1, -1);
		this.saveLocationView = (TextView) findViewById(R.id.save_location_text);
		this.saveLocationLayout = findViewById(R.id.save_location_layout);
		SkinStyleHelper.updateSettingsWithTraversal(saveLocationLayout,
				StyleGuide.SIMPLE_SELECTED_ALPHA);
		this.orgResolutionView = (TextView) findViewById(R.id.save_org_resolution_text);
		this.editedResolutionView = (TextView) findViewById(R.id.save_edited_resolution_text);
		initLocation();
		setResolutionText(PhotoType.ORIGINAL,
				preference.getPhotoResolution(PhotoType.ORIGINAL));
		setResolutionText(PhotoType.DECORATED,
				preference.getPhotoResolution(PhotoType.DECORATED));
		initCheckbox();
	}

	/**
	 * Re-reads both GPS flags on every resume, so the checkboxes match the stored values, for
	 * example after returning from the system location settings. initCheckbox has already set
	 * these fields during onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.orgGPSInfoCheckBox.setSelected(preference
				.isTakenPhotoGPSInfoSaving());
		this.editedGPSInfoCheckBox.setSelected(preference
				.isEditedPhotoGPSInfoSaving());
	}

	/**
	 * Each click first goes through PermissionHelper.checkPermission for that checkbox's entry. If
	 * it returns false, nothing is toggled here; onRequestPermissionsResult calls the same toggle
	 * method once the result handler runs its success action.
	 */
	private void initCheckbox() {
		this.orgGPSInfoCheckBox = findViewById(R.id.taken_photo_gps_info_save_checkbox);
		this.editedGPSInfoCheckBox = findViewById(R.id.edited_photo_gps_info_save_checkbox);
		this.orgGPSInfoCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PermissionHelper.checkPermission(Entry.CAMERA_GPS, SettingsSavingActivity.this)) {
					return;
				}
				checkCameraGps();
			}
		});
		this.editedGPSInfoCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PermissionHelper.checkPermission(Entry.EDIT_GPS, SettingsSavingActivity.this)) {
					return;
				}
				checkEditGps();
			}
		});
	}

	/**
	 * Flips the checkbox first, because the save, the event and the location check all read
	 * isSelected afterwards. Example: the box is off and is clicked, so it becomes selected, the
	 * preference is set to true and "photolocationon" is sent. If location is off, the dialog
	 * appears. Turning the box off never shows the dialog.
	 */
	private void checkCameraGps() {
		this.orgGPSInfoCheckBox
				.setSelected(!this.orgGPSInfoCheckBox.isSelected());
		preference.setTakePhotoGPSInfoSaving(this.orgGPSInfoCheckBox
				.isSelected());
		NStatHelper
				.sendEvent(
						AREA_CODE,
						this.orgGPSInfoCheckBox.isSelected() ? "photolocationon"
								: "photolocationoff");
		if (this.orgGPSInfoCheckBox.isSelected() && !isLocationEnabled(this)) {
			showGPSNoAvailableDialog();
		}
	}
	
	/**
	 * Same flow as checkCameraGps, using the edited-photo preference setter and event names.
	 */
	private void checkEditGps() {
		this.editedGPSInfoCheckBox.setSelected(!this.editedGPSInfoCheckBox
				.isSelected());
		preference.setEditedPhotoGPSInfoSaving(this.editedGPSInfoCheckBox
				.isSelected());
		NStatHelper.sendEvent(
				AREA_CODE,
				this.editedGPSInfoCheckBox.isSelected() ? "editedphotolocationon"
						: "editedphotolocationoff");
		if (this.editedGPSInfoCheckBox.isSelected() && !isLocationEnabled(this)) {
			showGPSNoAvailableDialog();
		}
	}

	/**
	 * Only the positive button has a listener, which opens the system location source settings.
	 * Cancel closes the dialog and leaves the preference on.
	 */
	private void showGPSNoAvailableDialog() {
		new Builder(this)
			.contentText(R.string.alert_android_gps)
			.positiveText(R.string.linecam_share_setting)
			.positiveStyle(StyleGuide.RED)
			.positiveListener((dialog, which) -> {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			})
			.negativeText(R.string.alert_common_cancel)
			.show();
	}
	
	/**
	 * On KitKat and later, any Secure.LOCATION_MODE other than off counts as enabled, and a
	 * missing setting returns false. Older versions check the allowed-providers string instead:
	 * "gps" gives true, while null or "" gives false.
	 */
	public static boolean isLocationEnabled(Context context) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        int locationMode = 0;
	        try {
	            locationMode = Secure.getInt(context.getContentResolver(), Secure.LOCATION_MODE);
	        } catch (SettingNotFoundException e) {
	            e.printStackTrace();
	            return false;
	        }
	        return locationMode != Secure.LOCATION_MODE_OFF;
	    } else {
	        String locationProviders = Secure.getString(context.getContentResolver(), Secure.LOCATION_PROVIDERS_ALLOWED);
	        return !TextUtils.isEmpty(locationProviders);
	    }
	}

	/**
	 * When external storage is unavailable, the stored choice is overwritten with Internal and
	 * saved, so the label and the preference agree. Otherwise the stored type is shown unchanged.
	 */
	private void initLocation() {
		SaveLocationType type = preference.getSaveLocationType();
		if (!StoragePathUtil.isExternalStorageAvailable()) {
			/* external storage not available now */
			preference.setSaveLocationType(Internal);
			setSaveLocationText(Internal);
			this.saveLocationLayout.setSelected(true);
			return;
		}
		setSaveLocationText(type);
	}

	private void setSaveLocationText(SaveLocationType type) {
		this.saveLocationView
				.setText(type == Internal ? R.string.setting_save_internal_memory
						: R.string.setting_save_external_memory);
	}

	/**
	 * Blocked storage is checked before availability, so a blocked card gets its own message. In
	 * either case an alert is shown and no selection dialog opens.
	 */
	public void onClickSaveFileLocation(View v) {
		NStatHelper.sendEvent(AREA_CODE, "location");
		if (ExternalStorageChecker.isExternalStorageBlocked()) {
			CustomAlertDialog.show(this, R.string.setting_save_block_external_memory, R.string.setting_save_cannot_find_confirm, null, null);
			return;
		}
		if (!StoragePathUtil.isExternalStorageAvailable()) {
			CustomAlertDialog.show(this, R.string.setting_save_cannot_find_external_memory, R.string.setting_save_cannot_find_confirm, null, null);
			return;
		}
		SettingsHelper.showSelectionDialog(this,
				R.string.setting_save_file_location_header, new int[] {
						R.string.setting_save_internal_memory,
						R.string.setting_save_external_memory },
				preference.getSaveLocationType().ordinal(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog index goes straight into values(), so the label order
						// (internal, then external) must match the declaration order of
						// SaveLocationType. The preselected item likewise comes from ordinal().
						SaveLocationType type = SaveLocationType.values()[which];
						preference.setSaveLocationType(type);
						setSaveLocationText(type);
						dialog.dismiss();
						NStatHelper
								.sendEvent(
										AREA_CODE_FLC,
										type == SaveLocationType.Internal ? "internal"
												: "external");
					}
				}, AREA_CODE_FLC);
	}

	/**
	 * ORIGINAL updates the original-photo label; every other type, including DECORATED, updates
	 * the edited-photo label.
	 */
	private void setResolutionText(PhotoType type, ResolutionType resolutionType) {
		if (type == PhotoType.ORIGINAL) {
			this.orgResolutionView.setText(resolutionType.getResId());
		} else {
			this.editedResolutionView.setText(resolutionType.getResId());
		}
	}

	public void onClickOriginalPhotoResolution(View v) {
		NStatHelper.sendEvent(AREA_CODE, "photoresolution");
		SettingsHelper.showSelectionDialog(this, R.string.setting_save_photo_resolution_header,
				new int[] {ResolutionType.HIGH.getResId(), ResolutionType.MEDIUM.getResId()},
				preference.getPhotoResolution(PhotoType.ORIGINAL).ordinal(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list offers HIGH then MEDIUM, and the chosen index is used directly
						// on ResolutionType.values(). Those two must therefore be the first two
						// constants, in that order.
						ResolutionType type = ResolutionType.values()[which];
						preference.setPhotoResolution(PhotoType.ORIGINAL, type);
						setResolutionText(PhotoType.ORIGINAL, type);
						dialog.dismiss();
						NStatHelper.sendEvent(AREA_CODE_EPR, type.getNstatName());
					}
				}, AREA_CODE_EPR);
	}

	public void onClickEditedPhotoResolution(View v) {
		NStatHelper.sendEvent(AREA_CODE, "editedphotoresolution");
		SettingsHelper.showSelectionDialog(this, R.string.setting_save_photo_resolution_header,
				new int[] {ResolutionType.HIGH.getResId(), ResolutionType.MEDIUM.getResId()},
				preference.getPhotoResolution(PhotoType.DECORATED).ordinal(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same index mapping as the original-photo dialog, applied to the
						// DECORATED resolution.
						ResolutionType type = ResolutionType.values()[which];
						preference.setPhotoResolution(PhotoType.DECORATED, type);
						setResolutionText(PhotoType.DECORATED, type);
						dialog.dismiss();
						NStatHelper.sendEvent(AREA_CODE_EPR, type.getNstatName());
					}
				}, AREA_CODE_EPR);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NStatHelper.sendEvent(AREA_CODE, "backbutton");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == Entry.CAMERA_GPS.getRequestCode()) {
			new PermissionResultHandler(this, Entry.CAMERA_GPS, grantResults)
				.successAction(new Runnable() {					
					@Override
					public void run() {
						checkCameraGps();
					}
				})
				.run();
		} else if (requestCode == Entry.EDIT_GPS.getRequestCode()) {
			new PermissionResultHandler(this, Entry.EDIT_GPS, grantResults)
				.successAction(new Runnable() {					
					@Override
					public void run() {
						checkEditGps();
					}
				})
				.run();
		}
	}
}
