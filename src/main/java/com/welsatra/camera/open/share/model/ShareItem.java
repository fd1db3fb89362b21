/*
 * Describes one button in the share row. It is either an app, carrying its AppInfo and an optional
 * fixed icon, or one of the built-in SAVE, GIF, MORE and SETTING actions, which have no AppInfo.
 * Both constructors set a drawable and a StyleGuide, and a drawable ID of zero marks an item with
 * no fixed icon. Shared instances are provided for LINE and the four actions.
 */
package com.welsatra.camera.open.share.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.StyleGuide;

/**
 * 共有ボタンの各アイテムを表すクラス.<br>
 */
public class ShareItem {

    /**
     * {@link #type}が何を表すかを示す列挙型です.<br>
     */
    public static enum Type {

        APP,
        SAVE,
        GIF,
        MORE,
        SETTING,
        ;

    }

    public static final ShareItem LINE = new ShareItem(
            new AppInfo(IgnoredPackageTable.LINE.packageName, "LINE"),
            R.drawable.share_line_skin_flat);

    public static final ShareItem SAVE = new ShareItem(Type.SAVE);

    public static final ShareItem GIF = new ShareItem(Type.GIF);

    public static final ShareItem MORE = new ShareItem(Type.MORE);

    public static final ShareItem SETTING = new ShareItem(Type.SETTING);

    private final Type type;

    private final AppInfo appInfo;

    private final int drawableId;

    /**
     * This default is kept by app items with drawable 0, by LINEPLAY and by the APP case of the
     * type constructor.
     */
    private StyleGuide styleGuide = StyleGuide.SIMPLE_ALPHA;

    public ShareItem(AppInfo appInfo, int drawableId) {
        this.type = Type.APP;
        this.appInfo = appInfo;
        this.drawableId = drawableId;
        // For example, a Facebook item with its fixed drawable gets FG02_01, while LINEPLAY, or
        // any item built with drawable 0, keeps SIMPLE_ALPHA. appInfo must be non-null whenever
        // drawableId is nonzero.
        if(drawableId != 0 && !FixedShareableSNS.LINEPLAY.packageName.equals(appInfo.packageName)) {
            this.styleGuide = StyleGuide.FG02_01;
        }
    }

    public ShareItem(Type type) {
        this.type = type;
        switch (type) {
            case SAVE:
                this.styleGuide = StyleGuide.P1_01;
                this.drawableId = R.drawable.share_download_skin_flat;
                break;
            case GIF:
                this.styleGuide = StyleGuide.P1_01;
                this.drawableId = R.drawable.share_more_gif_flat;
                break;
            case MORE:
                this.styleGuide = StyleGuide.FG02_01;
                this.drawableId = R.drawable.share_more_skin_flat;
                break;
            case SETTING:
                this.styleGuide = StyleGuide.FG02_01;
                this.drawableId = R.drawable.share_setting_icon_skin_flat;
                break;
            // Reached for Type.APP, which leaves drawableId at 0 and the default style.
            default:
                this.drawableId = 0;
                break;
        }
        this.appInfo = null;
    }

    public boolean isApp() {
        return type == Type.APP;
    }

    /**
     * False for app items built with drawable 0 and for an item made from Type.APP.
     */
    public boolean isFixedIcon() {
        return drawableId != 0;
    }

    public StyleGuide getStyleGuide() {
        return styleGuide;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Type getType() {
        return type;
    }

    public int getDrawableId() {
        return drawableId;
    }

}
