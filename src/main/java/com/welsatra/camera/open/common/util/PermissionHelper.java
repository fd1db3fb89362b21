/*
 * Groups runtime permissions by app feature, each with its own request code and rationale text.
 * checkPermission requests only the missing ones and returns false, leaving the decision to the
 * permission result callback. In that callback, PermissionResultHandler inspects the grant results
 * for the entry. On success it runs the success action, refreshing storage paths for storage
 * entries. Otherwise it shows a non-cancelable rationale dialog, optionally with a button to the
 * app's system settings.
 */
package com.welsatra.camera.open.common.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * Request codes 100–108 are distinct, so a result callback can be matched back to its entry.
     */
    public enum Entry {
        CAMERA(100, R.string.alert_permission_camera, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
        ),
        /**
         * The gallery permission list is computed once, when the enum is initialized.
         */
        GALLERY(101, R.string.alert_permission_storage, getGalleryPermissions()),
        EDIT(102, R.string.alert_permission_storage, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
        ),
        EDIT_SAVE(103, R.string.alert_permission_edit_save, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
        ),
        DRAW(104, R.string.alert_permission_storage, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
        ),
        VIDEO_RECORD(105, R.string.alert_permission_audio, new String[]{
                Manifest.permission.RECORD_AUDIO,
        }),
        CAMERA_GPS(106, R.string.alert_permission_gps, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        }),
        EDIT_GPS(107, R.string.alert_permission_gps, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        }),
        PHONE_STATUS(108, R.string.alert_permission_phone_rationale, new String[]{
                Manifest.permission.READ_PHONE_STATE,
        }),
        ;

        private final String[] permissions;
        private final int requestCode;
        private final int messageResId;

        Entry(int requestCode, int messageResId, String[] permissions) {
            this.permissions = permissions;

            this.requestCode = requestCode;
            this.messageResId = messageResId;
        }

        public String[] getPermissions() {
            return permissions;
        }

        public int getRequestCode() {
            return requestCode;
        }

        /**
         * True only for EDIT. After the settings button is pressed, the activity is finished.
         */
        public boolean isExit () {
            if (this == EDIT)
                return true;
            else
                return false;
        }

        /**
         * Storage-related entries trigger StoragePathUtil.refresh after permission is granted.
         */
        public boolean hasStorage() {
            switch (this) {
                case CAMERA:
                case GALLERY:
                case EDIT:
                case EDIT_SAVE:
                case DRAW:
                    return true;
                default:
                    return false;
            }
        }

        private static String[] getGalleryPermissions() {
            // From Android Q, gallery access also needs ACCESS_MEDIA_LOCATION.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_MEDIA_LOCATION,
                };
            else
                return new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }
            ;
        }
    }

    /**
     * Pure check with no request and no version shortcut. It is true only when every permission in
     * the entry is granted.
     */
    public static boolean checkOnlyPermission(Context context, Entry permissionEntry) {
        final String[] permissions = permissionEntry.getPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks against the fragment's activity but requests through the fragment, so the result
     * arrives in the fragment's callback.
     */
    public static boolean checkPermission(Entry permissionEntry, final Fragment fragment) {
        return checkPermission(permissionEntry, fragment.getActivity(), fragment);
    }

    public static boolean checkPermission(Entry permissionEntry, final Activity activity) {
        return checkPermission(permissionEntry, activity, null);
    }

    private static boolean checkPermission(final Entry entry, final Activity activity, @Nullable final Fragment fragment) {
        // Below Android M, permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Collects only permissions not yet granted. For example, CAMERA with storage already
        // granted requests just the camera permission.
        final ArrayList<String> requestList = new ArrayList<>();
        final String[] permissions = entry.getPermissions();

        for (String permission : permissions) {
            if (!(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)) {
                requestList.add(permission);
            }
        }

        if (requestList.isEmpty())
            return true;

        // The request is posted to the main handler and runs after this method has returned false.
        // The caller must wait for the result callback instead of retrying immediately.
        MainHandler.handler.post(new Runnable() {
            @TargetApi(23)
            @Override
            public void run() {
                if (fragment != null) {
                    fragment.requestPermissions(requestList.toArray(new String[0]), entry.requestCode);
                } else {
                    activity.requestPermissions(requestList.toArray(new String[0]), entry.requestCode);
                }
            }
        });

        return false;
    }

    /**
     * False for an empty result array, which happens when a request is cancelled.
     */
    public static boolean onRequestPermissionsResult(int[] grantResults) {
        if (grantResults.length == 0)
            return false;
        // Any single denial makes the whole result false.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static void startAppDetailSettings(Activity activity) {
        // Opens this app's page in system settings so the user can grant permissions manually.
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(i);
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Uses the read/write storage pair from EDIT.
        return checkOnlyPermission(context, Entry.EDIT);
    }

    /**
     * Built from one permission result. Set actions with the chained setters, then call run.
     * successAction must be set whenever the results may be all granted, because it is invoked
     * directly.
     */
    public static class PermissionResultHandler {
        final Activity activity;
        final Entry entry;
        final int[] grantResults;
        Runnable failedAction;
        Runnable successAction;
        Runnable settingAction;

        public PermissionResultHandler(Activity activity, Entry entry, int[] grantResults) {
            this.activity = activity;
            this.grantResults = grantResults;
            this.entry = entry;
        }

        public PermissionResultHandler failedAction(Runnable failedAction) {
            this.failedAction = failedAction;
            return this;
        }

        public PermissionResultHandler successAction(Runnable successAction) {
            this.successAction = successAction;
            return this;
        }

        public PermissionResultHandler settingAction(Runnable settingAction) {
            this.settingAction = settingAction;
            return this;
        }

        /**
         * @return if success then true, else then false
         */
        public boolean run() { return run(true); }

        /**
         * When showSettings is true, the dialog also gets a settings button. That button opens app
         * settings, runs settingAction if set, and finishes the activity for EDIT.
         */
        public boolean run(boolean showSettings) {
            if (onRequestPermissionsResult(grantResults)) {
                if (entry.hasStorage())
                    StoragePathUtil.refresh(activity);
                successAction.run();
                return true;
            } else {
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity)
                    .contentText(entry.messageResId)
                    .positiveText(R.string.ok)
                    .positiveStyle(StyleGuide.RED)
                    .positiveListener(failedAction == null ? null : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            failedAction.run();
                        }
                    })
                    .cancelable(false);

                if (showSettings) {
                    builder.negativeText(R.string.linecam_share_setting).negativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startAppDetailSettings(activity);
                            if (settingAction != null)
                                settingAction.run();
                            if (entry.isExit()) {
                                activity.finish();
                            }
                        }
                    });
                }

                // Returns false at once; the dialog's button actions run later on user input.
                builder.show();
                return false;
            }
        }
    }
}
