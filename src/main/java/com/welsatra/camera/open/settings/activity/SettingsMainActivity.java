/*
 * Main settings screen that routes to the other settings screens and reports the app's notice and
 * version status. onCreate builds the view and fills the language and launch-type labels. It also
 * hides the commercial-law row outside Japanese and shows a debug row in debug builds. Most click
 * handlers send a stat event and then start another screen, open a dialog or open a board. Each
 * onResume refreshes the version text and the editing badge, and requests notices asynchronously.
 * lineNoticeCallback then sets the news and version badges and stores appInfoData, which
 * onClickVersion and needUpdate read later. A language change stores the locale, tells the notice
 * library, restarts this activity, then refreshes push registration and the shop.
 */
package com.welsatra.camera.open.settings.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.common.controller.ShopLoaderHelper;
import com.welsatra.camera.open.common.helper.NewMarkHelper;
import com.welsatra.camera.open.common.model.NewMarkType;
import com.welsatra.camera.open.common.model.SettingTypeForNewmark;
import com.welsatra.camera.open.common.preference.BasicPreference;
import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.common.push.PushRegisterEx;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;
import com.welsatra.camera.open.gallery.widget.AutoFitTextView;
import com.welsatra.camera.open.settings.SettingsHelper;
import com.welsatra.camera.open.share.helper.TitleHelper;
import com.welsatra.camera.open.share.util.IntentStarter;
import com.welsatra.common.android.notice.LineNoticeCallback;
import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.appinfo.dto.AppInfoData;
import com.welsatra.common.android.notice.model.NoticeCallbackResult;
import com.welsatra.common.android.notice.notification.model.UnifiedNotices;
import com.welsatra.common.android.notice.util.LanguageUtil;
import com.welsatra.common.android.utils.nstat.NStatHelper;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.LANHelper;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class SettingsMainActivity extends BaseActivity {

    public static final LogObject LOG = new LogObject("njapp-setting");

    private BasicPreference preference;

    private AutoFitTextView languageLabel;

    private TextView versionInfoView;

    private ImageView newVersionImage;

    private ImageView newNewsImage;

    private TextView launchTypeTv;

    /**
     * Stays null until a successful notice callback reports app info; onClickVersion treats null
     * as a failed check.
     */
    private AppInfoData appInfoData = null;;

    // ====================================================================
    // Event handler
    // ====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_main);

        preference = BasicPreferenceAsyncImpl.instance();

        initUI();
    }

    /**
     * initialize UI
     */
    private void initUI() {

        SkinStyleHelper.updateSettings(findViewById(R.id.setting_root));
        TitleHelper.setTitleBar(this, R.string.linecam_share_setting, -1, -1);

        languageLabel = (AutoFitTextView) findViewById(R.id.language_label);
        // The label is the string resource of the stored locale, so after a language change it is
        // correct only once restart has re-run initUI.
        languageLabel.setText(preference.getLocale().resId);

        versionInfoView = (TextView) findViewById(R.id.setting_version_info);
        newVersionImage = (ImageView) findViewById(R.id.setting_version_new);
        newNewsImage = (ImageView) findViewById(R.id.setting_news_new);

        launchTypeTv = (TextView) findViewById(R.id.launch_type_tv);

        // Called only after launchTypeTv is found, since update writes into that view.
        update();

        // Runs on each onCreate, including the new instance that restart starts after a language
        // change.
        showSpecifiedCommercialLawIfNeeded();

        if (AppConfig.isDebug()) {
            View debugLayout = findViewById(R.id.debug_layout);
            debugLayout.setVisibility(View.VISIBLE);
        }
    }

    // ====================================================================
    // Click Handler
    // ====================================================================
    public void onClickDebug(View v) {
        Intent intent = new Intent(this, SettingsDebugActivity.class);
        startActivity(intent);
    }

    /**
     * open theme setting activity
     */
    public void onHomeThemeClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "homesetting");
        Intent intent = new Intent(this, SettingsSkinAndHomeActivity.class);
        startActivity(intent);
    }

    private void update() {
        // The home flag picks the label: true shows the menu label and false the camera label.
        // This matches index 1 and index 0 of the dialog in onHomeSettingClick.
        launchTypeTv.setText(preference.getUseHomeFlag() ? R.string.setting_home_launch_type_menu : R.string.setting_home_launch_type_camera);
    }

    private void showSpecifiedCommercialLawIfNeeded() {
        Configuration config = getResources().getConfiguration();
        // Hides the row unless the configuration locale is the locale held by LocaleType.JAPANESE.
        if (config.locale != LocaleType.JAPANESE.locale) {
            findViewById(R.id.linecam_share_specified_commercial_law).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only at creation.
        String currentVersionText = DeviceUtils.getAppVersionName();
        versionInfoView.setText(currentVersionText);

        // The result arrives later through lineNoticeCallback, which updates the badges and
        // appInfoData; until then a version click uses the previous appInfoData, or none.
        LANHelper.getNotice(true, lineNoticeCallback);

        // Called on resume so the badge disappears after returning from the editing screen, where
        // that screen disables the mark.
        initNewMark();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onBasicSettingClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "generalsetting");
        IntentStarter.startBasicSettingsActivity(this);
    }

    public void onHomeSettingClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "startpage");
        SettingsHelper.showSelectionDialog(this,
                R.string.setting_home_select_home,
                new int[] { R.string.setting_home_launch_type_camera, R.string.setting_home_launch_type_menu },
                preference.getUseHomeFlag() ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NStatHelper.sendEvent("set_stp", which == 1 ? "home" : "camera");
                        preference.setUseHomeFlag(which == 1);
                        // update refreshes the launch-type label before the dialog closes, so the
                        // row shows the new choice at once.
                        update();
                        dialog.dismiss();
                    }
                }, null);
    }

    public void onClickSelectLanguage(View v) {
        NStatHelper.sendEvent("set_gne", "language");
        // The list starts with the default locale, followed by every other LocaleType in enum
        // order, so each value appears once. With values [A, B, C] and default B, it becomes [B,
        // A, C].
        final ArrayList<LocaleType> typeList = new ArrayList<LocaleType>();

        LocaleType crtLocale = preference.getLocale();
        LocaleType defaultLocale = preference.getDefaultLocale();

        typeList.add(defaultLocale);
        for (LocaleType localeType : LocaleType.values()) {
            if (localeType != defaultLocale) {
                typeList.add(localeType);
            }
        }

        // Sized by the enum count, which equals typeList's size because every value is added
        // exactly once.
        int[] labels = new int[LocaleType.values().length];
        for (int i = 0; i < typeList.size(); i++) {
            labels[i] = typeList.get(i).resId;
        }

        SettingsHelper.showSelectionDialog(this,
                R.string.setting_basic_language_header,
                labels,
                typeList.indexOf(crtLocale), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes typeList because the labels were built from it in the same
                        // order.
                        LocaleType crtLanguage = typeList.get(which);
                        handleLanguageChanged(dialog, crtLanguage);
                    }
                }, null);
    }

    private void handleLanguageChanged(DialogInterface dialog, LocaleType crtLanguage) {
        NStatHelper.sendEvent("set_lan", crtLanguage.nClickCode);
        // Push registration and the shop are refreshed after the new locale is stored so they pick
        // up the new language.
        dialog.dismiss();
        // The dialog is dismissed before this call, because onChangeLanguage finishes this
        // activity and starts a new instance.
        onChangeLanguage(crtLanguage);
        PushRegisterEx.instance().registerAsyncIfNecessary();
        ShopLoaderHelper.refresh();
    }

    public void onChangeLanguage(LocaleType newLocale) {
        preference.setLocale(newLocale);
        // The notice library gets the language code of the new locale, so later notice requests
        // use it.
        LineNoticeConfig.setLanguage(LanguageUtil.getLanguageCode(newLocale.locale));
        restart();
    }

    /**
     * finish followed by a fresh start makes onCreate and initUI run again, so the labels are
     * built from the newly stored locale.
     */
    private void restart() {
        finish();
        Intent it = new Intent(this, SettingsMainActivity.class);
        startActivity(it);
    }

    public void onSkinThemeClick(View v) {
        IntentStarter.startSkinThemeSettingsActivity(this);
    }

    public void onCameraSettingClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "takeaphotosetting");
        IntentStarter.startCameraSettingsActivity(this);
    }

    public void onDecoSettingClick(View v) {
        IntentStarter.startDecoSettingsActivity(this);
    }

    public void onSaveSettingClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "savesetting");
        IntentStarter.startSaveSettingsActivity(this);
    }

    public void onRatingClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "rateitnow");
        IntentStarter.startMarketDetailActivity(this, this.getPackageName());
    }

    public void onB612IntroClick(View v) {
        // A null launch intent means the package has no launchable entry on this device, so its
        // market detail page is opened instead.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.linecorp.b612.android");
        if (launchIntent == null) {
            IntentStarter.startMarketDetailActivity(getApplicationContext(), "com.linecorp.b612.android");
        } else {
            startActivity(launchIntent);
        }
    }

    public void onNoticeClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "notices");
        LANHelper.showBoard("notice");
    }

    public void onHelpClick(View v) {
        LANHelper.showBoard("help");
    }

    public void onBlogClick(View v) {
        getResources();
    }

    public void onClickSerialNumber(View v) {
        IntentStarter.startSerialNumberActivity(this);
    }

    public void onClickSpecialThanks(View v) {
        NStatHelper.sendEvent("mst_mnu", "specialthanks");
        IntentStarter.startSpeicalThanksActivity(this);
    }

    public void onClickOpenSourceLicense(View v) {
        NStatHelper.sendEvent("mst_mnu", "opensourcelicense");
        IntentStarter.startOpenSourceLicenseActivity(this);
    }

    public void onClickVersion(View v) {
        NStatHelper.sendEvent("mst_mnu", "versioninfo");
        // appInfoData is null until a notice callback reports app info, for example when the first
        // request is still pending or failed.
        if (appInfoData == null) {
            showVersionFailDialog();
            return;
        }

        // needUpdate can throw, for instance a NumberFormatException when versionCode is not a
        // number; any exception shows the failure dialog.
        try {
            if (true == needUpdate()) {
                showVersionUpdateDialog();
            } else {
                showVersionNormalDialog();
            }
        } catch (Exception e) {
            LOG.warn(e);
            showVersionFailDialog();
        }

    }

    public void onTermsOfServiceClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "termsofuse");
    }

    public void onPrivacyPolicyClick(View v) {
        NStatHelper.sendEvent("mst_mnu", "privacypolicy");
    }

    public void onSpecifiedCommercialLawClick(View v) {
        String specifiedCommercialLawUrl = "http://terms.example/common_ebizrule/?lang=ja";
        IntentStarter.startBorwserWithUrl(this, specifiedCommercialLawUrl);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with reentryImageDeco set to true to the starting activity,
        // before the default back handling finishes this one.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("reentryImageDeco", true);
        setResult(RESULT_CANCELED, resultIntent);
        NStatHelper.sendEvent("mst_mnu", "backbutton");
        super.onBackPressed();
    }

    private void showVersionUpdateDialog() {

        if (appInfoData == null) {
            return;
        }

        // The update message is the format string with the released version name inserted.
        String message = String.format(getString(R.string.linecam_version_check_popup_update_message), appInfoData.version);

        new CustomAlertDialog.Builder(this).contentText(message)
                .positiveText(R.string.linecam_version_check_popup_update_btn_update).positiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            Uri uri = Uri.parse(appInfoData.marketAppLink);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            PackageManager pacMgr = getPackageManager();
                            // If any activity that handles the market link belongs to
                            // com.android.vending, the intent is pinned to that package; otherwise
                            // it is left for any matching handler.
                            List<ResolveInfo> matchedList = pacMgr.queryIntentActivities(goToMarket, 0);
                            for (int i = 0; i < matchedList.size(); i++) {
                                ResolveInfo info = matchedList.get(i);
                                if (info.activityInfo.packageName != null && info.activityInfo.packageName.equalsIgnoreCase("com.android.vending")) {
                                    goToMarket.setPackage("com.android.vending");
                                    break;
                                }
                            }
                            // NEW_TASK is added before the market intent is started.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(goToMarket);
                        } catch (Exception e) {
                        }
                    }
                }).negativeText(R.string.linecam_version_check_popup_update_btn_later).show();
    }

    private void showVersionNormalDialog() {

        if (appInfoData == null) {
            return;
        }

        String message = String.format(getString(R.string.linecam_version_check_popup_check_message), appInfoData.version);
        new CustomAlertDialog.Builder(this).contentText(message).positiveText(R.string.linecam_ok).show();
    }

    private void showVersionFailDialog() {

        CustomAlertDialog.show(this, R.string.linecam_version_check_popup_failed, R.string.linecam_ok, null, null);
    }

    private void initNewMark() {
        // This badge only reads the SHARE_ENABLE mark and never disables it; it stays visible
        // until the editing screen disables the mark.
        View shareEnableNewmark = findViewById(R.id.setting_editing_newmark);
        NewMarkHelper helper = NewMarkHelper.instance();
        if (helper.isNewMarkVisible(SettingTypeForNewmark.SHARE_ENABLE.id, NewMarkType.SETTING)) {
            shareEnableNewmark.setVisibility(View.VISIBLE);
        } else {
            shareEnableNewmark.setVisibility(View.GONE);
        }
    }

    // ====================================================================
    // call back
    // ====================================================================
    private LineNoticeCallback<UnifiedNotices> lineNoticeCallback = new LineNoticeCallback<UnifiedNotices>() {

        @Override
        public void onResult(boolean isSuccessful, NoticeCallbackResult<UnifiedNotices> noticeResult) {

            // A failed request leaves both badges and appInfoData as they were from any earlier
            // result.
            if (!isSuccessful)
                return;

            UnifiedNotices result = noticeResult.getData();
            if (result.newCountResult) {
                // The news badge shows only when the new-notice count is above zero; a count of
                // zero hides it.
                if (result.newCount.getNewCount() > 0) {
                    newNewsImage.setVisibility(View.VISIBLE);
                } else {
                    newNewsImage.setVisibility(View.GONE);
                }
            } else {
                LOG.warn("LineNoticeCallback-newCountResult is false");
            }

            if (result.appInfoResult) {

                // Stored even when needUpdate fails below, so a later version click hits the same
                // exception and shows the failure dialog.
                appInfoData = result.appInfo;

                // The badge starts visible and is hidden when needUpdate returns false or throws,
                // so it shows only when a newer release is confirmed.
                int appVisible = View.VISIBLE;
                try {
                    if (true != needUpdate()) {
                        appVisible = View.GONE;
                    }
                } catch (Exception e) {
                    LOG.warn(e);
                    appVisible = View.GONE;
                }

                newVersionImage.setVisibility(appVisible);
            } else {
                LOG.warn("LineNoticeCallback-appInfoResult is false");
            }
        }
    };

    // ====================================================================
    // Utils
    // ====================================================================
    private boolean needUpdate() {
        // A non-empty versionCode is compared as an integer: current 57 against release 58 returns
        // true. Otherwise the version names are normalised and compared as strings.
        if (StringUtils.isNotEmpty(appInfoData.versionCode)) {
            int currentVersionCode = DeviceUtils.getAppVersionCode();
            int releaseVersionCode = Integer.valueOf(appInfoData.versionCode).intValue();

            return currentVersionCode < releaseVersionCode;

        } else {
            String currentVersionName = DeviceUtils.getAppVersionName();
            currentVersionName = normalisedVersion(currentVersionName, ".", 5);
            String mainVersionName = normalisedVersion(appInfoData.version, ".", 5);

            // The padding makes string order follow numeric order per part. "1.9" becomes "    1
            // 9" and "1.10" becomes "    1   10". At the first difference a space sorts before
            // '1', so 1.9 is older and the result is true.
            return currentVersionName.compareTo(mainVersionName) < 0;
        }
    }

    /**
     * Turns '-' into the separator, splits on sep as a literal rather than a regex, and left-pads
     * each part with spaces to maxWidth. For example, "2.1-3" becomes "    2    1    3". A part
     * longer than maxWidth is kept whole, not cut.
     */
    private String normalisedVersion(String version, String sep, int maxWidth) {

        String valideVersion = version.replace('-', '.');
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(valideVersion);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }
}
