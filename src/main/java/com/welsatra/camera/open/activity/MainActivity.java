/*
 * A debug menu activity in which each public onClick method takes the clicked View and triggers
 * one feature on its own. The features include starting a screen, showing a custom dialog or
 * toast, queuing background work, posting a test notification, and rewinding the stored version
 * code. Little state is shared: visible toggles across alpha-animation clicks, testImgBuilder is
 * reused by the build button, and the preference singletons are written directly. Background work
 * goes through SimpleProgressAsyncTask, where each task pairs an executeExceptionSafely body with
 * an onResult callback and is started on a chosen ThreadingPolicy executor.
 */
package com.welsatra.camera.open.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.etc.WelcomeActivity;
import com.welsatra.camera.open.common.controller.SchemeDispatcher;
import com.welsatra.camera.open.common.helper.AlphaAnimatorHelper;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.helper.SimpleProgressDialog;
import com.welsatra.camera.open.common.migration.MigrationActivity;
import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.EditPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.SavePreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.TooltipPreferenceAsyncImpl;
import com.welsatra.camera.open.common.push.NotificationUtil;
import com.welsatra.camera.open.common.push.SNOHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.model.TextTabType;
import com.welsatra.camera.open.resource.bo.FrameSectionOverallBo;
import com.welsatra.camera.open.resource.model.frame.FrameOverallContainer;
import com.welsatra.camera.open.settings.activity.SettingsMainActivity;
import com.welsatra.common.android.utils.helper.AlertDialogHelper;
import com.welsatra.common.android.utils.helper.EditListHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.PreferenceHelper;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.io.IOException;

import jp.naver.android.common.container.BeanContainer;
import jp.naver.android.common.container.BeanContainerImpl;
import jp.naver.android.commons.lang.LogObject;

@SuppressWarnings("unused")
public class MainActivity extends BaseActivity {

    private static final LogObject LOG = new LogObject("njapp");

    /**
     * Fetched once per activity; the handlers below reach other singletons through their own
     * instance() methods.
     */
    BeanContainer container = BeanContainerImpl.instance();

    /**
     * A single builder serves the whole activity, so repeated build clicks reuse the same
     * instance.
     */
    TestImageBuilder testImgBuilder = new TestImageBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_test);
    }

    public void onClickGTMTest(View v)
    {
        startActivity(new Intent(this, GTMTestActivity.class));
    }

    public void onClickMigration(View v) {
        MigrationActivity.startActivity(this);
    }

    public void onClickBuildTestImgBtn(View v) {
        testImgBuilder.build();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSNOMigrationBtn(View v) {

        // The migrated flag is cleared before checkMigration is queued, so each click starts from
        // the not-migrated state.
        SNOHelper.Migration.INSTANCE.setMigrated(false);
        // Runs on LOCAL_IO_EXECUTOR behind a progress task. The result callback does nothing, so
        // only the side effects of checkMigration remain.
        new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() throws Exception {
                SNOHelper.Migration.INSTANCE.checkMigration();
                return true;
            }

            @Override
            public void onResult(boolean result, Exception exception) {
            }
        }).executeOnExecutor(ThreadingPolicy.LOCAL_IO_EXECUTOR);

    }


    public void onClickMustBuy(View v) {
    }

    /**
     * Parses the section id field. Empty or non-numeric input is caught and leaves sectionId null
     * instead of throwing.
     */
    public void onClickMustPresent(View v) {
        EditText sectionIdEditText = (EditText) findViewById(R.id.section_id_et);
        Long sectionId = null;
        try {
            sectionId = Long.parseLong(sectionIdEditText.getText().toString());
        } catch (Exception ignore) {
        }

        BeanContainerImpl.instance();

        FrameSectionOverallBo bo = new FrameSectionOverallBo(FrameOverallContainer.instance());
    }

    public void onClickSeriesStampBtn(View v) {
    }


    public void onClickCustomWebView(View v) {
        CustomWebviewActivity.loadUrl(this, "https://www.youtube.com/watch?v=HkMNOlYcpHg", 7001);
    }

    public void onClickCameraBtn(View v) {
        startActivity(new Intent(this, CameraMainTestActivity.class));
    }



    boolean visible = false;
    /**
     * Each click passes the current flag to show or hide test_btn, labels this button with it,
     * then flips it. The first click passes false, the second true, and so on.
     */
    public void onClickAlphaAnimBtn(View v) {
        Button b = (Button)v;
        AlphaAnimatorHelper.show(findViewById(R.id.test_btn), visible, true);
        b.setText("btn " + visible);
        visible = !visible;
    }

    public void onClickCustomToastBtn(View v)
    {
		// The action "test" may have no handler. The platform then throws when starting the
		// activity, and the catch turns that into the album warning toast.
		try {
			Intent intent = new Intent("test").setType("vnd.android.cursor.dir/image").setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
            CustomToastHelper.showWarn(this, R.string.album_select_error);
		}
    }

    public void onClickCustomToastNoCtxBtn(View v)
    {
        // Shows the same warning through the overload that takes no Context.
        CustomToastHelper.showWarn(R.string.album_select_error);
    }

    public void onClickTextInputSizeBtn(View v) {

        int heightHint = EditListHelper.getComputedListHeight(this);
        // 400 * 1024 = 409600 is passed as the spare height, next to the computed list height and
        // 10 pixels of canvas padding on each side.
        int heightSpare = 400 * 1024; // 400 K
        Rect canvasPadding = new Rect(10, 10, 10, 10);

        // Starts the text input screen for result with request code 4, the FONT tab and EDIT mode.
        TextInputActivity.startActivityForResult(
                this, 4, TextTabType.FONT,
                heightHint, heightSpare, canvasPadding,
                EditMode.EDIT);
        startActivity(new Intent(this, TextInputActivity.class));
    }

    public void onClickClearImageMemoryCacheBtn(View v)
    {
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSharingSettingsBtn(View v)
    {
        startActivity(new Intent(this, SettingsMainActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickDowngradeVersionBtn(View v) throws PackageManager.NameNotFoundException {
        // Stores the installed versionCode minus one as the latest version (for example, 120
        // becomes 119), then resets the new-mark state. getPackageInfo on this app's own package
        // name is what may throw NameNotFoundException.
        PackageManager manager = getPackageManager();

        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        int versioncode = info.versionCode;
        BasicPreferenceAsyncImpl.instance().setLatestVersionCode(versioncode - 1);
        NewMarkHelper.instance().reset();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickDowngradeVersion82Btn(View v) {
        // Same as the button above, but it stores a fixed version code of 82 instead of one below
        // the installed version.
        BasicPreferenceAsyncImpl.instance().setLatestVersionCode(82);
        NewMarkHelper.instance().reset();
    }

    public void onClickMustSee(View v) {
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickCustomFailAlertBtn(View v) {
        // A two-button dialog that cannot be cancelled. Only the positive button has a listener,
        // which dismisses the dialog through the helper.
        new CustomAlertDialog.Builder(this)
                .titleText(R.string.mustbuy_authentification_failure_title)
                .contentText(R.string.billing_failed_invalid_time)
                .negativeText(R.string.cancel)
                .positiveText(R.string.gallery_alert_delete_current_photo_confirm)
                .positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogHelper.dismissDialogSafely(dialog);
                    }
                })
                .titleStyle(StyleGuide.FG04_01)
                .cancelable(false)
                .show();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickCustomAlertSingleBtn(View v) {
        new CustomAlertDialog.Builder(this)
                .contentText("abc")
                .positiveText(R.string.button_confirm)
                .show();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickCustomProgressBtn(View v) {

        SimpleProgressDialog progressDialog = new SimpleProgressDialog(this);
        progressDialog.show();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickCustomAlertMultiBtn(View v) {
        new CustomAlertDialog.Builder(this)
                .contentText("adfdadfafd asdfafdda  asdfafdadfasfddasfasf asdfasdfadf")
                .positiveText(R.string.button_confirm)
                .show();
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSendPushBtn(View v) {
        // Posts a test notification that targets the camera scheme's sub-path prefix. The frame
        // variant below passes a literal shop category path instead.
        NotificationUtil.testGenerateNotificationAsync(this, SchemeDispatcher.SchemeType.CAMERA.subPathPrefix);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSendPushFrameBtn(View v) {
        NotificationUtil.testGenerateNotificationAsync(this, "frame/category/SHOP");
    }


    @SuppressLint("NewApi")
	@SuppressWarnings("UnusedParameters")
    public void onClickSingleTaskBtn(View v) {

        // Queues two tasks on SIMPLE_IO_EXECUTOR, the first sleeping 1000 ms and the second 100
        // ms. The order of the start, end and onResult log lines shows whether that executor runs
        // them one at a time or side by side.
        new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                LOG.warn("start 1 ");
                SystemClock.sleep(1000);
                LOG.warn("end 1");
                return true;
            }

            @Override
            public void onResult(boolean result, Exception exception) {
                LOG.warn("onResult 1");
            }
        }).executeOnExecutor(ThreadingPolicy.SIMPLE_IO_EXECUTOR);

        new SimpleProgressAsyncTask(this, new HandyAsyncCommandEx() {
            @Override
            public boolean executeExceptionSafely() {
                LOG.warn("start 2 ");
                SystemClock.sleep(100);
                LOG.warn("end 2");
                return true;
            }

            @Override
            public void onResult(boolean result, Exception exception) {
                LOG.warn("onResult 2");
            }
        }).executeOnExecutor(ThreadingPolicy.SIMPLE_IO_EXECUTOR);
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickClearAllCacheBtn(View v) throws IOException {

        String cmd = "pm clear com.welsatra.camera.open";
        // Runs the package-manager clear command for this package. Runtime.exec returns as soon as
        // the process starts, without waiting for it to finish.
        Runtime.getRuntime().exec(cmd);
    }

    /**
     * Clears seven named preference files, then calls refresh on five preference singletons.
     * Clearing first means any reload the refresh does sees the emptied files.
     */
    private void clearPreference()
    {
        PreferenceHelper.clearPreference(this, "cameraSettings");
        PreferenceHelper.clearPreference(this, "basicSettings");
        PreferenceHelper.clearPreference(this, "decoSettings");
        PreferenceHelper.clearPreference(this, "filterOpacity2");
        PreferenceHelper.clearPreference(this, "SavePreference");
        PreferenceHelper.clearPreference(this, "tooltip");
        PreferenceHelper.clearPreference(this, "_commons_core_prefs");

        BasicPreferenceAsyncImpl.instance().refresh();
        SavePreferenceAsyncImpl.instance().refresh();
        CameraPreferenceAsyncImpl.instance().refresh();
        EditPreferenceAsyncImpl.instance().refresh();
        TooltipPreferenceAsyncImpl.instance().refresh();

    }

    @SuppressWarnings("UnusedParameters")
    public void onClickWelcomeBtn(View v) {
    	// This button and the skin-intro button below both open WelcomeActivity.
    	startActivity(new Intent(this, WelcomeActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickSkinIntroBtn(View v) {
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    @SuppressWarnings("UnusedParameters")
    public void onClickTextSizeCheckBtn(View v)
    {
        // Opens the screen for checking scaled text sizes.
        startActivity(new Intent(this, ScaledTextSizeActivity.class));
    }
}
