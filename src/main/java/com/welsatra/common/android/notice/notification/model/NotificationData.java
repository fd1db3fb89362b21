/*
 * Holds one notification as plain mutable fields with getters and setters, covering its schedule,
 * content, target list, display extras and banner layout. Status and type are kept as raw strings
 * and turned into enums only when read, so an unknown or missing value becomes an undefined
 * constant instead of an error. Setters store the given list, array and map references as they
 * are, so later changes by the caller show through the getters. toString writes most fields as
 * comma-separated name : value pairs for logging.
 */
package com.welsatra.common.android.notice.notification.model;

import java.util.HashMap;
import java.util.List;

public class NotificationData {

    private long id;
    private long revision;
    /**
     * Raw status text; getStatus parses it again on every call rather than caching the enum.
     */
    private String status;
    private String title;
    /**
     * Public, unlike the other fields, so code can assign the raw type text without going through
     * setType; getType still parses whatever text is stored.
     */
    public String type;

    private String body;
    private boolean immediately;
    private int format;
    private String contentUrl;
    private String linkUrl;
    /**
     * Open and close are plain longs, stored and printed as given; nothing in this class compares
     * them.
     */
    private long open;
    private long close;
    /**
     * May be null; toString then prints the targets label with nothing after it.
     */
    private List<NotificationTarget> targets;

    // extras
    private int btnType;
    private String marketAppLink;
    /**
     * These extras start as false and 0, so data that never calls their setters reads back those
     * values.
     */
    private boolean startupOnly = false;
    private boolean repeat = false;
    private int interval = 0;

    //banner only
    private int bannerBgColor = 0;
    /**
     * Banner view id and image start as null and background color as 0, so an unset banner prints
     * view : null and bgcolor : 0.
     */
    private String bannerViewId = null;
    /**
     * Raw image bytes; the only field that toString leaves out.
     */
    private byte[] bannerImg = null;
    private String bannerTitle;
    private int bannerTitleColor;
    private String bannerDescription;
    private int bannerDescriptionColor;
    private String bannerBtn1Text;
    private int bannerBtn1Color;
    private String bannerBtn1Url;
    private String bannerBtn2Text;
    private int bannerBtn2Color;
    private String bannerBtn2Url;
    private int bannerBtnType;

    /**
     * Keyed map of image URLs, stored and returned as the same HashMap instance.
     */
    private HashMap<String, String> dpiImgUrls;

    public long getId() {
        return this.id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public long getRevision() {
        return this.revision;
    }

    public void setRevision(final long revision) {
        this.revision = revision;
    }

    /**
     * Parses the stored text each time through NotificationStatus.safetyValueOf, which upper-cases
     * it with the default locale; for example "opened" gives OPENED, while null or "gone" gives
     * UNDEFINED because the failing valueOf or the null dereference is caught.
     */
    public NotificationStatus getStatus() {
        return NotificationStatus.safetyValueOf(this.status);
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Same lookup but lower-cased: "BANNER2" gives banner2, and null or any unmatched text gives
     * undefined.
     */
    public NotificationType getType() {
        return NotificationType.safetyValueOf(this.type);
    }

    public void setType(final String type) {
        this.type = type;
    }

    public boolean isImmediately() {
        return this.immediately;
    }

    public void setImmediately(final boolean immediately) {
        this.immediately = immediately;
    }

    public long getOpen() {
        return this.open;
    }

    public void setOpen(final long open) {
        this.open = open;
    }

    public long getClose() {
        return this.close;
    }

    public void setClose(final long close) {
        this.close = close;
    }

    public List<NotificationTarget> getTargets() {
        return this.targets;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setTargets(final List<NotificationTarget> targets) {
        this.targets = targets;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getFormat() {
        return this.format;
    }

    public void setFormat(final int format) {
        this.format = format;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public void setLinkUrl(final String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public void setContentUrl(final String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public int getBtnType() {
        return this.btnType;
    }

    public void setBtnType(final int btnType) {
        this.btnType = btnType;
    }

    public boolean isRepeat() {
        return this.repeat;
    }

    public void setRepeat(final boolean repeat) {
        this.repeat = repeat;
    }

    public String getMarketAppLink() {
        return this.marketAppLink;
    }

    public void setMarketAppLink(final String marketAppLink) {
        this.marketAppLink = marketAppLink;
    }

    public boolean isStartupOnly() {
        return this.startupOnly;
    }

    public void setStartupOnly(final boolean startupOnly) {
        this.startupOnly = startupOnly;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public int getBannerBgColor() {
        return this.bannerBgColor;
    }

    public void setBannerBgColor(final int bannerBgColor) {
        this.bannerBgColor = bannerBgColor;
    }

    public String getBannerViewId() {
        return this.bannerViewId;
    }

    public void setBannerViewId(final String bannerViewId) {
        this.bannerViewId = bannerViewId;
    }

    public byte[] getBannerImg() {
        return this.bannerImg;
    }

    /**
     * Keeps the given array reference; the getter hands back that same array.
     */
    public void setBannerImg(final byte[] bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getBannerTitle() {
        return this.bannerTitle;
    }

    public void setBannerTitle(final String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public int getBannerTitleColor() {
        return this.bannerTitleColor;
    }

    public void setBannerTitleColor(final int bannerTitleColor) {
        this.bannerTitleColor = bannerTitleColor;
    }

    public String getBannerDescription() {
        return this.bannerDescription;
    }

    public void setBannerDescription(final String bannerDescription) {
        this.bannerDescription = bannerDescription;
    }

    public int getBannerDescriptionColor() {
        return this.bannerDescriptionColor;
    }

    public void setBannerDescriptionColor(final int bannerDescriptionColor) {
        this.bannerDescriptionColor = bannerDescriptionColor;
    }

    public String getBannerBtn1Text() {
        return this.bannerBtn1Text;
    }

    public void setBannerBtn1Text(final String bannerBtn1Text) {
        this.bannerBtn1Text = bannerBtn1Text;
    }

    public int getBannerBtn1Color() {
        return this.bannerBtn1Color;
    }

    public void setBannerBtn1Color(final int bannerBtn1Color) {
        this.bannerBtn1Color = bannerBtn1Color;
    }

    public String getBannerBtn1Url() {
        return this.bannerBtn1Url;
    }

    public void setBannerBtn1Url(final String bannerBtn1Url) {
        this.bannerBtn1Url = bannerBtn1Url;
    }

    public String getBannerBtn2Text() {
        return this.bannerBtn2Text;
    }

    public void setBannerBtn2Text(final String bannerBtn2Text) {
        this.bannerBtn2Text = bannerBtn2Text;
    }

    public int getBannerBtn2Color() {
        return this.bannerBtn2Color;
    }

    public void setBannerBtn2Color(final int bannerBtn2Color) {
        this.bannerBtn2Color = bannerBtn2Color;
    }

    public String getBannerBtn2Url() {
        return this.bannerBtn2Url;
    }

    public void setBannerBtn2Url(final String bannerBtn2Url) {
        this.bannerBtn2Url = bannerBtn2Url;
    }

    public int getBannerBtnType() {
        return this.bannerBtnType;
    }

    public void setBannerBtnType(final int bannerBtnType) {
        this.bannerBtnType = bannerBtnType;
    }

    public HashMap<String, String> getDpiImgUrls() {
        return this.dpiImgUrls;
    }

    public void setDpiImgUrls(final HashMap<String, String> dpiImgUrls) {
        this.dpiImgUrls = dpiImgUrls;
    }

    @Override
    public String toString() {
        // Builds one line such as "id : 5, revision : 2, status : opened, ...", where status and
        // type print the raw stored text, not the parsed enum.
        final StringBuilder sb = new StringBuilder();

        // Order here differs from declaration order: the extras come before targets, and the
        // banner fields follow them.
        sb.append("id").append(" : ").append(this.id);
        sb.append(", ").append("revision").append(" : ").append(this.revision);
        sb.append(", ").append("status").append(" : ").append(this.status);
        sb.append(", ").append("title").append(" : ").append(this.title);
        sb.append(", ").append("type").append(" : ").append(this.type);
        sb.append(", ").append("body").append(" : ").append(this.body);
        sb.append(", ").append("immediately").append(" : ").append(this.immediately);
        sb.append(", ").append("format").append(" : ").append(this.format);
        sb.append(", ").append("contentUrl").append(" : ").append(this.contentUrl);
        sb.append(", ").append("linkUrl").append(" : ").append(this.linkUrl);
        sb.append(", ").append("open").append(" : ").append(this.open);
        sb.append(", ").append("close").append(" : ").append(this.close);
        sb.append(", ").append("btnType").append(" : ").append(this.btnType);
        sb.append(", ").append("startupOnly").append(" : ").append(this.startupOnly);
        sb.append(", ").append("repeat").append(" : ").append(this.repeat);
        sb.append(", ").append("marketAppLink").append(" : ").append(this.marketAppLink);
        sb.append(", ").append("interval").append(" : ").append(this.interval);

        sb.append(", ").append("targets").append(" : ");
        // Each target's own toString is appended back to back, with no separator between entries.
        if (null != this.targets) {
            for (final NotificationTarget target : this.targets) {
                // A null element in the list makes this call throw NullPointerException.
                sb.append(target.toString());
            }
        }

        // The short labels view, bgcolor and dpi are used for bannerViewId, bannerBgColor and
        // dpiImgUrls.
        sb.append(", ").append("view").append(" : ").append(this.bannerViewId);
        sb.append(", ").append("bgcolor").append(" : ").append(this.bannerBgColor);
        sb.append(", ").append("bannerTitle").append(" : ").append(this.bannerTitle);
        sb.append(", ").append("bannerTitleColor").append(" : ").append(this.bannerTitleColor);
        sb.append(", ").append("bannerDescription").append(" : ").append(this.bannerDescription);
        sb.append(", ").append("bannerDescriptionColor").append(" : ").append(this.bannerDescriptionColor);
        sb.append(", ").append("bannerBtn1Text").append(" : ").append(this.bannerBtn1Text);
        sb.append(", ").append("bannerBtn1Color").append(" : ").append(this.bannerBtn1Color);
        sb.append(", ").append("bannerBtn1Url").append(" : ").append(this.bannerBtn1Url);
        sb.append(", ").append("bannerBtn2Text").append(" : ").append(this.bannerBtn2Text);
        sb.append(", ").append("bannerBtn2Color").append(" : ").append(this.bannerBtn2Color);
        sb.append(", ").append("bannerBtn2Url").append(" : ").append(this.bannerBtn2Url);
        sb.append(", ").append("bannerBtnType").append(" : ").append(this.bannerBtnType);

        // Appends the map through HashMap's own toString, so entry order follows the map's hashing
        // and an unset map prints as null.
        sb.append(", ").append("dpi").append(" : ").append(this.dpiImgUrls);

        return sb.toString();
    }

}
