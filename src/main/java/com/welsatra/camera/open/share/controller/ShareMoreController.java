/*
 * Fills a LinearLayout with rows of share-app icons during construction. Each row holds
 * subItemCount cells of equal weight, and blank cells pad out the last row. If the owner is a
 * LineGalleryActivity, the icons come from every activity that resolves the share intent.
 * Otherwise they come from LINE, then the selected apps, then the deselected apps. Tapping an icon
 * builds a share intent for that package with the shared uriHolder list and starts it.
 */
package com.welsatra.camera.open.share.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.model.AppInfo;
import com.welsatra.camera.open.share.model.ShareItem;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.camera.open.share.model.UriHolder;
import com.welsatra.camera.open.share.util.ShareUtils;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareMoreController {

    /**
     * Lower bound on the number of icon columns.
     */
    private static final int DEFAULT_SUB_ITEM_COUNT = 3;

    private final Activity owner;
    private final int rowSideMargin;
    private final int subItemCount;
    private final ShareType shareType;
    private ArrayList<UriHolder> uriHolder;
    private LinearLayout iconLayout;

    public ShareMoreController(Activity owner, View view, ArrayList<UriHolder> uriHolder, ShareType shareType) {
        this.owner = owner;
        this.uriHolder = uriHolder;
        this.iconLayout = (LinearLayout) view.findViewById(R.id.photoend_share_icon_layout);
        this.shareType = shareType;

        int listViewPaddingDp = 27;
        int iconMaxWidthPx = GraphicUtils.dipsToPixels(103);

        // Example: a 1080 px display at density 3 gives 81 px of padding and a 309 px icon width.
        // floor(999 / 309) = 3, and max(3, 3) = 3 columns. rowSideMargin is then (1080 - 927) / 2
        // = 76.
        subItemCount = Math.max((int) Math.floor((DeviceUtils.getDisplayWidth() - GraphicUtils.dipsToPixels(listViewPaddingDp))
                / (double) iconMaxWidthPx), DEFAULT_SUB_ITEM_COUNT);
        rowSideMargin = (DeviceUtils.getDisplayWidth() - iconMaxWidthPx * subItemCount) / 2;

        // The gallery owner lists all resolving activities; other owners use the app list from
        // ShareAppLoader.
        if (owner instanceof LineGalleryActivity) {
            initAll();
        } else {
            init();
        }
    }

    private void init() {
        LinearLayout shareRowLayout = inflateShareRow();

        ShareAppLoader.ShareApps shareApps = ShareAppLoader.instance().load(shareType);
        List<AppInfo> appsList = new ArrayList<>();
        // LINE always comes first, ahead of the loaded apps.
        appsList.add(ShareItem.LINE.getAppInfo());
        appsList.addAll(shareApps.selectedList);
        appsList.addAll(shareApps.deselectedList);
        int subItemNumber = 0;
        for (final AppInfo appInfo : appsList) {
            // The app's own package is skipped and does not use up a cell in the row.
            if (appInfo.packageName.equals("com.welsatra.camera.open")) {
                continue;
            }
            subItemNumber++;
            View subItemView = inflateRowSubItem();
            ImageView shareAppIcon = (ImageView) subItemView.findViewById(R.id.photoend_share_item_image);
            int padding = GraphicUtils.dipsToPixels(6);
            shareAppIcon.setPadding(padding, padding, padding, padding);
            // Line 아이콘은 하드코딩 합니다.
            if ("jp.naver.line.android".equals(appInfo.packageName)) {
                shareAppIcon.setImageResource(R.drawable.share_line_green_skin_flat);
            } else {
                shareAppIcon.setImageDrawable(ShareAppLoader.instance().getAppIconDrawable(appInfo.packageName));
            }
            ResType.IMAGE.apply(shareAppIcon, Option.DEEPCOPY, StyleGuide.SIMPLE_ALPHA);

            TextView shareAppLabel = (TextView) subItemView.findViewById(R.id.photoend_share_item_text);
            shareAppLabel.setText(appInfo.label);
            shareAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ShareUtils.makeShareIntent(owner, shareType, uriHolder, appInfo.packageName);
                    ShareUtils.startShareIntent(owner, shareType, intent);
                }
            });

            shareRowLayout.addView(subItemView);

            // When a row is full it is attached and a new row is started.
            if (subItemNumber == subItemCount) {
                iconLayout.addView(shareRowLayout);
                shareRowLayout = inflateShareRow();
                subItemNumber = 0;
            }
        }

        // Blank cells keep the cell widths in the last row the same as in full rows. Example: 7
        // apps in 3 columns gives rows of 3, 3, and 1 plus 2 blanks.
        if (subItemNumber != 0) {
            for (int i = subItemNumber; i < subItemCount; i++) {
                shareRowLayout.addView(inflateRowSubItem());
            }
            iconLayout.addView(shareRowLayout);
        }

        View lastRow = iconLayout.getChildAt(iconLayout.getChildCount() - 1);
        // Only the last row gets the extra 6 dp of bottom padding.
        lastRow.setPadding(rowSideMargin, 0, rowSideMargin, GraphicUtils.dipsToPixels(6));
    }

    private void initAll() {
        LinearLayout shareRowLayout = inflateShareRow();
        PackageManager packageManager = owner.getPackageManager();
        // The intent has no package set, so the query returns every activity that can handle this
        // share.
        Intent shareIntent = ShareUtils.makeShareIntent(owner, shareType, uriHolder, null);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);
        int subItemNumber = 0;
        for (final ResolveInfo resolveInfo : resolveInfoList) {
            final String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals("com.welsatra.camera.open")) {
                continue;
            }

            subItemNumber++;
            View subItemView = inflateRowSubItem();
            ImageView shareAppIcon = (ImageView) subItemView.findViewById(R.id.photoend_share_item_image);
            int padding = GraphicUtils.dipsToPixels(6);
            shareAppIcon.setPadding(padding, padding, padding, padding);
            shareAppIcon.setImageDrawable(resolveInfo.loadIcon(owner.getPackageManager()));
            ResType.IMAGE.apply(shareAppIcon, Option.DEEPCOPY, StyleGuide.SIMPLE_ALPHA);

            TextView shareAppLabel = (TextView) subItemView.findViewById(R.id.photoend_share_item_text);
            shareAppLabel.setText(resolveInfo.loadLabel(owner.getPackageManager()));
            shareAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ShareUtils.makeShareIntent(owner, shareType, uriHolder, packageName);
                    // Targets the exact resolved activity, because one package can expose more
                    // than one share activity.
                    intent.setClassName(packageName, resolveInfo.activityInfo.name);
                    ShareUtils.startShareIntent(owner, shareType, intent);
                }
            });

            shareRowLayout.addView(subItemView);

            if (subItemNumber == subItemCount) {
                iconLayout.addView(shareRowLayout);
                shareRowLayout = inflateShareRow();
                subItemNumber = 0;
            }
        }

        if (subItemNumber != 0) {
            for (int i = subItemNumber; i < subItemCount; i++) {
                shareRowLayout.addView(inflateRowSubItem());
            }
            iconLayout.addView(shareRowLayout);
        }
        View lastRow = iconLayout.getChildAt(iconLayout.getChildCount() - 1);
        lastRow.setPadding(rowSideMargin, 0, rowSideMargin, GraphicUtils.dipsToPixels(6));
    }

    private View inflateRowSubItem() {
        // iconLayout is passed as the parent only to get LinearLayout params, and the view is not
        // attached. Weight 1 splits the row evenly.
        View view = LayoutInflater.from(owner).inflate(R.layout.photoend_share_sub_item, iconLayout, false);
        LinearLayout.LayoutParams rowSubItemParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        rowSubItemParams.weight = 1.0F;
        return view;
    }

    private LinearLayout inflateShareRow() {
        // Share 창의 Row 
        LinearLayout layout = new LinearLayout(owner);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The side padding centres the block of fixed-width icons on the display.
        layout.setPadding(rowSideMargin, 0, rowSideMargin, 0);
        return layout;
    }
}
