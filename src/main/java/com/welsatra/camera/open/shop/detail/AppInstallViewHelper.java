/*
 * Gates a section's download on an advertised app being installed. update asks PackageManager
 * whether the app's package exists. If it does, the install panel is hidden and a free download is
 * offered. If not, the panel is shown with the app's description, its button opens a store page,
 * and download is disabled. The constructor binds the views, so update may run any number of times
 * afterwards. For promotions, the install state is also written into the detail's promotion model.
 */
package com.welsatra.camera.open.shop.detail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.AbstractShopSectionDetailActivity;
import com.welsatra.camera.open.activity.param.SectionDetailParam;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.model.DownloadButtonType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.SkinHelper;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.AppAdvertiseMeta;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public class AppInstallViewHelper {
    private final String TAG = AppInstallViewHelper.class.getSimpleName();
    private final LogObject LOG = new LogObject(TAG);

    @Bind(R.id.section_detail_app_install_layout)
    View appInstallView;

    @Bind(R.id.app_install_description)
    TextView appInstallDesc;

    @Bind(R.id.app_install_btn)
    Button appInstallBtn;

    private final AbstractShopSectionDetailActivity activity;
    private final ViewGroup viewRoot;
    private final AbstractSectionDetail detail;
    private SectionDetailParam sectionDetailParam;

    public AppInstallViewHelper(AbstractShopSectionDetailActivity activity, AbstractSectionDetail detail, ViewGroup viewRoot, SectionDetailParam sectionDetailParam) {
        this.activity = activity;
        this.detail = detail;
        this.viewRoot = viewRoot;
        this.sectionDetailParam = sectionDetailParam;
        // Fills the @Bind fields from viewRoot. Every later method touches those fields, so this
        // must run before update.
        ButterKnife.bind(this, viewRoot);
    }

    /**
     * Sections that are not app downloads return at once, leaving the panel and download button
     * untouched.
     */
    public void update() {
        if (!detail.isAppDownload()) {
            return;
        }

        boolean isAppInstalled = isInstalledApp(activity, detail);
        if (detail.isAppAdvertisementPromition()) {
            detail.promotionModel.appDownloaded = isAppInstalled;
        }

        if (isAppInstalled) {
            setAppInstallViewVisibility(detail, false);
            activity.updateDownloadButton(DownloadButtonType.FREE_DOWNLOAD);
        } else {
            setAppInstallViewVisibility(detail, true);
            initAppInstallButton(detail, viewRoot);
            activity.updateDownloadButton(DownloadButtonType.DISABLE_DOWNLOAD);
        }
    }

    /**
     * getPackageInfo throws when the package is not installed. That, or a null advertisedApp,
     * lands in the catch and reads as not installed. The package name check compares the result
     * against the requested id.
     */
    private boolean isInstalledApp(AbstractShopSectionDetailActivity activity, AbstractSectionDetail detail) {
        boolean isInstalledApp =false;
        try {
            AppAdvertiseMeta advertisedApp = detail.advertisedApp;
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(advertisedApp.appId, 0);
            String appPackageName = info.packageName;
            isInstalledApp = appPackageName.equals(advertisedApp.appId);

        } catch (Exception e) {
            LOG.warn(e);
        }

        return isInstalledApp;
    }

    private void setAppInstallViewVisibility(AbstractSectionDetail detail, boolean visible) {
        // The tinted background is applied in both branches, using the fg02 colour at alpha 25.
        appInstallView.setBackgroundColor(SkinHelper.getColorFromAttrWithAlpha100(R.attr.color_fg02_10, 25));
        if (visible) {
            appInstallView.setVisibility(View.VISIBLE);
            appInstallView.bringToFront();
            AppAdvertiseMeta advertisedApp = detail.advertisedApp;
            // Without an advertised app or with a blank description, the panel stays visible but
            // its text is left as it was.
            if (advertisedApp == null || StringUtils.isBlank(advertisedApp.appDescription)) {
                return;
            }
            appInstallDesc.setText(advertisedApp.appDescription);
        } else {
            appInstallView.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles the button and replaces any earlier listener, so repeated update calls leave a
     * single click handler.
     */
    private void initAppInstallButton(final AbstractSectionDetail detail, ViewGroup newRootView) {
        ResType.BG.apply(StyleGuide.P1_01, Option.DEEPCOPY, appInstallBtn);
        appInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAdvertiseMeta advertisedApp = detail.advertisedApp;
                // A missing app or blank appId makes the tap a silent no-op, and no stats event is
                // sent.
                if(null == advertisedApp) {
                    return;
                }
                final String appId = advertisedApp.appId;
                if( StringUtils.isBlank(appId)) {
                    return;
                }

                NStatHelper.sendEvent(
                        sectionDetailParam.editMode,
                        getAreaCode(),
                        "installbutton",
                        appId
                );

                // appDownloadId is used as-is when it parses with a scheme. A value without one,
                // such as a bare id, falls back to a market details URI for appId.
                Uri marketUri = Uri.parse(advertisedApp.appDownloadId);
                if (marketUri.getScheme() == null) {
                    marketUri = Uri.parse("market://details?id=" + appId);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                // NEW_TASK lets the store open as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                    playStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
                    try {
                        activity.startActivity(playStoreIntent);
                    } catch (Exception e2) {
                        CustomToastHelper.showWarn(activity, R.string.failed_to_open_browser);
                    }
                }
            }
        });
    }

    /**
     * The stats area comes from the detail's resource type, so stamp and frame detail screens log
     * under their own codes.
     */
    private String getAreaCode() {
        return detail.getResourceType().nstat.sectionDetail;
    }
}
