/*
 * Describes one frame section for listing: its frames, its colour strings and a downloadable
 * representative frame, on top of the shared section summary base. The colour getters turn the hex
 * strings into int colours with frame defaults, and the thumbnail getter finds a frame whose name
 * the representative name starts with. Within this class only populate() assigns
 * downloadableRepresentative, so call it after id and name are set and before that field is read.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.PurchasedSectionSummary;
import com.welsatra.common.android.utils.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>FrameSectionSummary.</p>
 * <br>
 * <p>프레임 섹션 요약</p>
 *
 */
public class FrameSectionSummary extends AbstractSectionSummary {

    /**
     * 다운로드 가능한 대표 프레임
     */
    public DownloadableRepresentativeFrame downloadableRepresentative;

    /**
     * 프레임 리스트
     */
    public List<Frame> frames = new ArrayList<Frame>();

    /**
     * 프레임 섹션 배경색의 16진수값.
     */
    public String backgroundColor;

    /**
     * 프레임 섹션 translucent layer 색의 16진수값.
     */
    public String endBackgroundColor;

    /**
     * 기본 생성자
     */
    public FrameSectionSummary() {
    }

    /**
     * 섹션 id로 객체 생성.
     */
    public FrameSectionSummary(long id) {
        this.id = id;
    }

    public FrameSectionSummary(PurchasedSectionSummary section) {
    }

    public FrameSectionSummary(FrameSectionSummary frameSection) {
    }

    @Override
    public int getBackgroundColorCode() {
        // Converts the backgroundColor hex string through ColorUtils, with
        // FrameConst.BEGIN_BACKGROUND_COLOR given as the default colour.
        return ColorUtils.getColor(this.backgroundColor, FrameConst.BEGIN_BACKGROUND_COLOR);
    }

    @Override
    public int getEndBackgroundColorCode() {
        return ColorUtils.getColor(this.endBackgroundColor, FrameConst.END_BACKGROUND_COLOR);
    }

    public String getHomeIconImageUrl() {
        // 현재 프레임 섹션에는 HomeIconImageUrl을 제공하지 않기 때문에 null
        return null;
    }

    @Override
    public String getRepresentativeThumbnailUrl() {
        for (Frame frame : this.frames) {
            // This is a prefix match on the representative name, and frames are checked in list
            // order. With frames "a" and "ab" and representative "abc", frame "a" wins. A null
            // representative throws here.
            if (this.representative.startsWith(frame.getName())) {
                return frame.getCombinedUrl(FrameCombinedType.VERTICAL_MEDIUM);
            }
        }
        // Reached when the frame list is empty or no frame name is a prefix of the representative
        // name.
        return null;
    }

    @Override
    public String getRepresentativeServerThumbnailUrl() {
        return null;
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.FRAME;
    }

    @Override
    public int getBgColor() {
        // The background colour reported here is the end (translucent layer) colour, not the begin
        // colour.
        return getEndBackgroundColorCode();
    }

    public void setFrames(List<Frame> frames) {
        // A null list is ignored, so frames never becomes null and the thumbnail loop needs no
        // null check.
        if (frames == null) {
            return;
        }
        this.frames = frames;
    }

    public void populate() {
        // Reads id and name at the moment of the call and builds the representative at
        // VERTICAL_SMALL size with the flag false.
        this.downloadableRepresentative = new DownloadableRepresentativeFrame(this.id, this.name, FrameCombinedType.VERTICAL_SMALL, false);
    }

    public List<Frame> getFrames() {
        return this.frames;
    }
}
