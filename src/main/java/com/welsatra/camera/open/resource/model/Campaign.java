/*
 * Describes one campaign with localized names, an image and a link, and turns that link into an
 * action on the home screen. processLink picks the action from linkType. getPackageIdFromMarketUrl
 * and runScheme are helpers that fall back to launching an installed package. getThumbnailUrl
 * joins the CDN server address with the campaign ID and image name.
 */
package com.welsatra.camera.open.resource.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welsatra.camera.open.activity.HomeActivity;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.UrlHandler;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class Campaign extends BaseModel {

    protected static final LogObject LOG = new LogObject("njapp");

    static final String PARAM_ID = "id";

    /**
     * Shared placeholder campaign whose fields keep their defaults.
     */
    public static Campaign NULL = new Campaign();

    public int id;

    public String image;

    public String link;

    public String appScheme;

    public List<LocaledName> details = new ArrayList<LocaledName>();

    public LinkType linkType;

    public int rate;

    public int secondRate;

    public static enum LinkType {
        URL, STORE, APP_OR_STORE, EX_URL, FACEBOOK
    }

    /**
     * Returns the name of the entry whose language matches. If none matches it returns the first
     * entry's name, and if there are no entries it returns an empty string.
     */
    public String getName(LocaleType localeType) {
        if (details.isEmpty()) return "";

        for (LocaledName ln : details) {
            if (ln.language.equals(localeType)) return ln.name;
        }

        return details.get(0).name;
    }

    /**
     * @return true if url was processed
     */
    public boolean processLink(HomeActivity activity) {
        // A null linkType makes the switch throw, and the catch below turns that into false.
        try {
            switch (linkType) {
            case APP_OR_STORE: {
                // Reads the package ID from the link's id query parameter. If that app is not
                // installed, the case breaks and the method returns false.
                String packageName = getPackageIdFromMarketUrl(link);
                if (DeviceUtils.isAppInstalled(packageName)) {
                    // Tries the app scheme first. If no handler takes it, the app's own launch
                    // intent is started instead, and either way the link counts as processed.
                    boolean processed = new UrlHandler(activity).startActivityForUrl(appScheme);
                    if (!processed) {
                        LOG.warn("failed to run appScheme");
                        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
                    }
                    return true;
                }
                break;
            }
            case FACEBOOK: {

                activity.showFacebookAd();
                return true;

            }
            case EX_URL: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                activity.startActivity(intent);
                return true;
            }
            // URL and STORE land here and are reported as not processed.
            default:
                break;
            }
        } catch (Exception e) {
            LOG.warn("failed to run processLink", e);
        }
        return false;
    }

    /**
     * Returns the id query parameter, for example x.y for a link ending in ?id=x.y. It returns
     * null when the parameter is absent or parsing throws.
     */
    static String getPackageIdFromMarketUrl(String marketUrl) {
        try {
            Uri uri = Uri.parse(marketUrl);
            return uri.getQueryParameter("id");
        } catch (Exception e) {
            LOG.warn(e);
        }
        return null;
    }

    /**
     * Opens the scheme as a view intent. If starting it throws, it starts the package's launch
     * intent instead, and a second failure is only logged.
     */
    public static void runScheme(Activity activity, String appScheme, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appScheme)));
        } catch (Exception e) {
            LOG.warn("runScheme failed", e);

            try {
                activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception e2) {
                LOG.warn("runScheme failed", e);
            }

        }
    }

    /**
     * For ID 7 and image top, this gives the CDN address followed by campaign/7/top.png.
     */
    public String getThumbnailUrl() {
        return new StringBuilder().append(ServerTypeHelper.getCDNServer()).append("campaign/").append(id).append("/").append(image).append(".png").toString();
    }
}
