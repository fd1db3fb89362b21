/*
 * Builds and launches ACTION_SEND share intents for images and videos, routing them by target
 * package to special flows. makeShareIntent picks the content URI per target (the media URI or a
 * FileProvider URI), then startShareIntent or startVideoShareActivity dispatch it. The package
 * jp.naver.line.android goes through an install check that sends a statistics event and offers a
 * store page if the app is absent. An image bound for com.instagram.android first offers a crop
 * screen, and other targets start directly with the hashtag text attached. Temp helpers supply a
 * cache folder and timestamped file names, clearing old files by their shared prefix.
 */
package com.welsatra.camera.open.share.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.share.activity.InstagramCropActivity;
import com.welsatra.camera.open.share.crop.ShareCropImageHelper;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.model.FixedShareableSNS;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.common.android.image.PlatformUtils;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;

import jp.naver.android.commons.lang.LogObject;

public class ShareUtils {
    private static final LogObject LOG = new LogObject(ShareUtils.class.getSimpleName());

    private static final String AILLIS_FILE_PROVIDER = "com.welsatra.camera.open.fileprovider";
    /**
     * Used with String.matches, which must match the whole package name, so a package id that
     * merely contains this text does not count.
     */
    private static final String CONTENT_URI_REG_EXP = "(com.qzone)";
    /**
     * Sent as EXTRA_TEXT on generic shares, on the crop-screen launch and on video shares.
     */
    public static final String HASH_TAG = "#linecamera ";
    public static final String CROP_CACHE_FOLDER_NAME = "/sharecrop/";
    /**
     * The shared prefix lets getTempFolder find and remove earlier temp files by name.
     */
    private static final String CROP_CACHE_FILE_NAME_PREFIX = "lcsc_temp_";
    private static final String CROP_CACHE_FILE_NAME_EXT = ".jpg";

    /**
     * Does nothing and returns false when the package is installed. Otherwise it opens the
     * package's store page with an encoded referrer and returns true even if that launch threw,
     * because the exception is only logged.
     */
    public static boolean moveMarketIfNotInstalled(final Activity activity) {

        if (!DeviceUtils.isAppInstalled("jp.naver.line.android")) {
            try {
                StringBuilder sb = new StringBuilder();

                sb.append("market://details?id=");
                sb.append("jp.naver.line.android");
                sb.append("&referrer=");
                // Doubled %% emits literal percent signs, so the referrer is already URL-encoded:
                // utm_source%3Daillis%26utm_medium%3Dshare_screen%26utm_campaign%3Dopenin.
                sb.append(String.format("utm_source%%3Daillis%%26utm_medium%%3D%s%%26utm_campaign%%3D%s"
                        , "share_screen", "openin"));

                LOG.info("moveMarketIfNotInstalled " + sb.toString());


                Uri marketUri = Uri.parse(sb.toString());

                Intent lineIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                lineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(lineIntent);
            } catch (Exception e) {
                LOG.warn(e);
            }
            return true;
        }
        return false;
    }

    private static void showLineShareUnavaliableAlert(final Activity activity) {

        new CustomAlertDialog.Builder(activity)
                .contentText(R.string.linecam_share_line_is_not_installed_message)
                .positiveText(R.string.alert_linecam_share_line_is_not_installed_message_positive)
                .positiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Re-runs the install check, so if the app was installed while the dialog
                        // was open, the button opens no store page.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            moveMarketIfNotInstalled(activity);
                        }
                    }
                })
                .negativeText(R.string.alert_common_cancel)
                .show();
    }

    public enum ShareAvaliableStatus {

        SHAREABLE, APP_NOT_INSTALLED
    }

    /**
     * 공유 기능을 이용하기 위한 정보를 반환한다.
     */
    public static ShareAvaliableStatus isShareAvaliable(Context context, String packageName) {

        // Starts as SHAREABLE; only the NameNotFoundException that getPackageInfo throws for a
        // package that is not installed downgrades it, and any other exception propagates to the
        // caller.
        ShareAvaliableStatus status = ShareAvaliableStatus.SHAREABLE;

        try {
            context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            status = ShareAvaliableStatus.APP_NOT_INSTALLED;
        }
        return status;
    }

    /**
     * Returns prefix, current millis and extension, e.g. millis 12345 gives lcsc_temp_12345.jpg;
     * two calls within the same millisecond return the same name.
     */
    public static String makeTempFileName() {

        StringBuilder sb = new StringBuilder();
        sb.append(CROP_CACHE_FILE_NAME_PREFIX);
        sb.append(System.currentTimeMillis());
        sb.append(CROP_CACHE_FILE_NAME_EXT);

        return sb.toString();
    }

    /**
     * Branches on the intent's explicit package, so an intent built with a null packageName always
     * takes the generic path.
     */
    public static void startShareIntent(final Activity owner, ShareType type, final Intent intent) {

        if ("jp.naver.line.android".equals(intent.getPackage())) {
            startLineShareActivity(owner, type, intent);
        } else if ("com.instagram.android".equals(intent.getPackage())
                && type == ShareType.IMAGE) {

            // Only image shares to this package get the dialog; video shares to it take the
            // generic branch below.
            new CustomAlertDialog.Builder(owner)
                    .contentText(R.string.instagram_message)
                    .positiveText(R.string.instagram_edit)
                    .positiveStyle(StyleGuide.FG02_02)
                    .positiveListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive choice passes the original EXTRA_STREAM URI to the crop
                            // screen as its data, with the hashtag, instead of sending the share
                            // intent.
                            Intent i = new Intent(owner, InstagramCropActivity.class);
                            i.setData((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                            i.putExtra(Intent.EXTRA_TEXT, HASH_TAG);
                            owner.startActivity(i);
                            NStatHelper.sendEvent("shr_sti", "gotocrop");
                        }

                    })
                    .negativeText(R.string.instagram_direct)
                    .negativeListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative choice sends the prepared intent unchanged, without the
                            // hashtag extra that the generic branch adds.
                            owner.startActivity(intent);
                            NStatHelper.sendEvent("shr_sti", "gotodirectshare");
                        }
                    }).onDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }).cancelable(true).show();
        } else {
            Intent newIntent = intent;
            if (FixedShareableSNS.LINEPLAY.packageName.equals(intent.getPackage())) {
                // Rewrites the same intent object in place, so the caller's intent is changed too.
                newIntent = updateLinePlayIntent(intent);
            }

            String chooserTitle = owner.getString(R.string.linecam_share_text);
            if (newIntent.getClass() == null)
                newIntent = Intent.createChooser(newIntent, chooserTitle);

            // Added after any rewrite so the hashtag is on whichever intent is launched.
            newIntent.putExtra(Intent.EXTRA_TEXT, HASH_TAG);
            try {
                // Request code 101 separates generic share results from the 100 used by
                // startLineShareActivity; a missing handler is only printed.
                owner.startActivityForResult(newIntent, 101);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without a package the intent carries only the MIME type and ACTION_SEND, with no stream or
     * permission. With a package, the read-permission flag lets the receiving app open the URI
     * that selectUri chose.
     */
    public static Intent makeShareIntent(Context context, ShareType type, UriHolder params, String packageName) {
        Intent intent = new Intent();

        if (type == ShareType.IMAGE) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        intent.setAction(Intent.ACTION_SEND);

        if (packageName != null) {
            Uri uri = selectUri(context, params, packageName, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage(packageName);
        }

        return intent;
    }

    private static Uri selectUri(Context context, UriHolder params, String packageName, ShareType type) {
        Uri uri = params.uri;
        // Videos for apps that can't take a media URI are shared through the file provider
        if (!useMediaUri(packageName) && type != ShareType.IMAGE) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(params.pathUri.getPath()));
        }
        return uri;
    }

    /**
     * True when the package id matches CONTENT_URI_REG_EXP or equals jp.naver.line.android; a null
     * packageName throws NullPointerException here.
     */
    public static boolean useMediaUri(String packageName) {
        return packageName.matches(CONTENT_URI_REG_EXP) || packageName.equals("jp.naver.line.android");
    }

    /**
     * A one-item list goes to the single-URI overload, so it gets selectUri and the
     * read-permission flag. Larger or empty lists use ACTION_SEND_MULTIPLE with each holder's uri
     * as is.
     */
    public static Intent makeShareIntent(Context context, ShareType type, ArrayList<UriHolder> params, String packageName) {
        if (params.size() == 1) {
            return makeShareIntent(context, type, params.get(0), packageName);
        }

        Intent intent = new Intent();
        if (type == ShareType.IMAGE) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriHolderToUri(params));
        intent.setPackage(packageName);

        return intent;
    }

    /**
     * Keeps list order, so the receiving app gets the items in the order given.
     */
    public static ArrayList<Uri> uriHolderToUri(ArrayList<UriHolder> uriHolderList) {
        ArrayList<Uri> array = new ArrayList<Uri>();
        for (UriHolder uriHolder : uriHolderList) {
            array.add(uriHolder.uri);
        }
        return array;
    }

    /**
     * setFlags replaces earlier flags rather than adding to them, and the type becomes image/jpeg
     * whatever was shared.
     */
    public static Intent updateLinePlayIntent(Intent intent) {
        intent.setType("image/jpeg");
        intent.setAction(FixedShareableSNS.LINEPLAY.intentActionName);
        intent.putExtra("entrymode", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Sends a statistics event named by the type prefix, image as "shr_stl" and video as
     * "vsh_stl", labelled installed or noinstall. Any launch exception, not only a missing
     * activity, shows the same prompt as the not-installed case.
     */
    public static void startLineShareActivity(Activity activity, ShareType type, Intent intent) {

        ShareAvaliableStatus status = isShareAvaliable(activity, "jp.naver.line.android");
        String prefixId = getAreaCodePrefix(type);
        NStatHelper.sendEvent(prefixId + "stl", "linebutton", ShareAvaliableStatus.APP_NOT_INSTALLED.equals(status) ? "noinstall" : "installed");

        if (status == ShareAvaliableStatus.SHAREABLE) {

            try {
                // Pins the package so the intent goes straight to that app even if the caller
                // built it without one.
                intent.setPackage("jp.naver.line.android");
                activity.startActivityForResult(intent, 100);
            } catch (Exception e) {
                LOG.warn(e);
                showLineShareUnavaliableAlert(activity);
            }
        } else {
            showLineShareUnavaliableAlert(activity);
        }
    }

    /**
     * Unlike startShareIntent, other targets start with startActivity and no request code, so no
     * result returns to the activity.
     */
    public static void startVideoShareActivity(Activity activity
            , UriHolder uriHolder
            , String packageNameString) {

        ShareAppLoader.instance().sendEventIfNessary(ShareType.VIDEO, packageNameString);
        Intent intent = ShareUtils.makeShareIntent(activity
                , ShareType.VIDEO
                , uriHolder
                , packageNameString);
        intent.putExtra(Intent.EXTRA_TEXT, HASH_TAG);

        if ("jp.naver.line.android".equals(packageNameString)) {
            startLineShareActivity(activity, ShareType.VIDEO, intent);
        } else {

            try {
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * On API 15 and below the folder sits under the external temp path, and on later versions
     * under the app cache dir. mkdirs' result is ignored, so an existing folder is reused as is.
     * Cleaning removes earlier files that carry the lcsc_temp_ prefix.
     */
    public static File getTempFolder(Context context, boolean cleanPreviousTrash) {
        File tempFolder = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            tempFolder = new File(PlatformUtils.getExternalTempPath(), "tmp_combined_photo");
        } else {
            tempFolder = new File(context.getCacheDir(), CROP_CACHE_FOLDER_NAME);
        }

        tempFolder.mkdirs();


        if (cleanPreviousTrash) {
            ShareCropImageHelper.removePreTempFiles(tempFolder, CROP_CACHE_FILE_NAME_PREFIX);
        }
        return tempFolder;
    }

    /**
     * Resolves through the fixed authority constant; FileProvider throws IllegalArgumentException
     * for a file outside that provider's configured paths.
     */
    public static Uri getFileProvierContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AILLIS_FILE_PROVIDER, file);
    }

    /**
     * Any type other than IMAGE gets the video prefix.
     */
    public static String getAreaCodePrefix(ShareType type) {
        return type == ShareType.IMAGE ? "shr_" : "vsh_";
    }
}
