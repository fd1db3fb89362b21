/*
 * Frame-specific section detail: supplies the frame section's background colours, representative
 * image URLs and per-frame setup on top of AbstractSectionDetail. The @Parcel annotation lets
 * Parceler carry it through FrameSectionDetail$$Parcelable.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FrameSectionDetail extends AbstractSectionDetail {

    public String endBackgroundColor;

    /**
     * Starts empty so loops over frames work before any data arrives; a parcel read can set it to
     * null.
     */
    public List<Frame> frames = new ArrayList<>();

    @Override
    public int getBackgroundColorCode() {
        // Passes FrameConst.BEGIN_BACKGROUND_COLOR as the fallback colour for ColorUtils.getColor.
        return ColorUtils.getColor(backgroundColor, FrameConst.BEGIN_BACKGROUND_COLOR);
    }

    @Override
    public int getEndBackgroundColorCode() {
        return ColorUtils.getColor(endBackgroundColor, FrameConst.END_BACKGROUND_COLOR);
    }

    @Override
    public String getRepresentativeUrl() {
        // Builds the URL from the section id and representative rather than from a specific frame.
        return FrameConst.getCombinedUrl(id, representative, FrameCombinedType.VERTICAL_BIG);
    }

    @Override
    public String getRepresentativeThumbnailUrl() {
        return getRepresentativeThumbnailUrl(FrameCombinedType.VERTICAL_BIG);
    }

    public String getRepresentativeThumbnailUrl(FrameCombinedType type) {
        // The first frame whose name is a prefix of representative wins, so with frames "a" and
        // "a_01" in that order, "a_01.png" matches "a"; returns null when no frame matches.
        for (Frame frame : frames) {
            if (representative.startsWith(frame.getName())) {
                return frame.getCombinedUrl(type);
            }
        }
        return null;
    }

    @Override
    public String getRepresentativeAdaptiveThumbnailUrl() {
        return getRepresentativeThumbnailUrl();
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FRAME;
    }

    @Override
    public void populate() {
        for (Frame frame : frames) {
            // Passes this section so each frame can be set up against its owning section; the
            // container calls populate before attaching meta.
            frame.populate(this);
        }
    }

    @Override
    public boolean isAnimatedStamp() {
        return false;
    }

    @Override
    public int getBgColor() {
        // The background colour for this type is the end colour, not the begin colour.
        return getEndBackgroundColorCode();
    }

    @Override
    public boolean getExistSeries() {
        return false;
    }
}
