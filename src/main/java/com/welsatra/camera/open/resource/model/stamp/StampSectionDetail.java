/*
 * Describes one stamp section: its stamps plus color fields, and the stamp-side answers to the
 * section detail contract. Representative thumbnails are found by matching the representative
 * string against stamp ids. The adaptive variant picks the packaged or the server thumbnail from
 * the section meta's download state. The @Parcel annotation lets the Parceler wrapper copy its
 * fields.
 */
package com.welsatra.camera.open.resource.model.stamp;

import android.graphics.Color;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.font.DateTimeFont;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class StampSectionDetail extends AbstractSectionDetail {

    public String backgroundColorInHome;
    public boolean existSeries;

    public List<Stamp> stamps = new ArrayList<>();

    @Override
    public boolean getExistSeries() {
        return existSeries;
    }

    @Override
    public String getRepresentativeUrl() {
        return Stamp.getServerFullPath(id, Stamp.UrlType.NONE, representative);
    }

    @Override
    public String getRepresentativeThumbnailUrl() {
        for (Stamp stamp : stamps) {
            // The first stamp whose id is a prefix of representative wins, e.g. s01_main.png
            // matches stamp s01; with no match the result is null.
            if (representative.startsWith(stamp.id)) {
                return stamp.getServerThumbImageUrl();
            }
        }

        return null;
    }

    @Override
    public String getRepresentativeZipThumbnailUrl() {
        for (Stamp stamp : stamps) {
            if (representative.startsWith(stamp.id)) {
                return stamp.getThumbImageUrl();
            }
        }

        return null;
    }

    @Override
    public String getRepresentativeAdaptiveThumbnailUrl() {
        // Downloaded sections use the thumbnail inside the package, others the server copy.
        if (getSectionMeta().isDownloaded()) {
            return getRepresentativeZipThumbnailUrl();

        } else {
            return getRepresentativeThumbnailUrl();

        }
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.STAMP;
    }

    @Override
    public void populate() {
        for (Stamp stamp : stamps) {
            stamp.populate(id, false, downloadType);
        }
    }

    @Override
    public boolean isAnimatedStamp() {
        if (stamps.isEmpty()) {
            return false;
        }

        // Only the first stamp's type decides; an empty section counts as not animated.
        final Stamp stamp = stamps.get(0);

        if (stamp.stampType == StampType.ANIMATED) {
            return true;
        }

        return false;
    }

    public List<DateTimeFont> getDateTimeFonts() {
        final List<DateTimeFont> dateTimeFonts = new ArrayList<>();

        for (Stamp stamp : stamps) {
            dateTimeFonts.addAll(stamp.details);
        }

        return dateTimeFonts;
    }

    @Override
    public int getBgColor() {
        // Null gives 0; otherwise the string goes to Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse.
        if (backgroundColor == null) {
            return 0;
        } else {
            return Color.parseColor(backgroundColor);
        }
    }

    @Override
    public int getBackgroundColorCode() {
        return 0;
    }

    @Override
    public int getEndBackgroundColorCode() {
        return 0;
    }
}
