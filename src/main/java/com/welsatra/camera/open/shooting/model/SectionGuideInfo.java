/*
 * Tracks one multi-section shot: the active layout, the next section, the current device
 * orientation and the orientation at the first shot. The layout's sections are copied into
 * orderedSections and sorted by distance from the current orientation's anchor point, so the
 * shooting order follows how the device is held. setOrientation re-sorts only until the first shot
 * sets firstShotOrientation, and after that the order stays fixed. increaseSectionIdx advances
 * through the sections, and reset returns to section 0 and sorts again. Cloning and parceling both
 * preserve the state, and parceling rebuilds the sorted order from the layout index instead of
 * storing it.
 */
package com.welsatra.camera.open.shooting.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.preference.CameraStatePreferenceAsyncImpl;
import com.welsatra.camera.open.common.util.BusHolder;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.camera.open.shooting.model.SectionLayout.Section;
import com.welsatra.common.android.utils.util.HandyToStringBuilder;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Holds the state of a section guide for multi-section shots.
 */
public class SectionGuideInfo implements AbleToClone, Parcelable {
    public float aspectRatio;
    public Orientation orientation;
    public SectionLayout sectionLayout;
    /**
     * Shared starting guide: ratio 1, PORTRAIT_0, no section started (-1) and layout index 5.
     */
    public static SectionGuideInfo defaultGuide = new SectionGuideInfo(1, Orientation.PORTRAIT_0, -1, 5);
    public static final int INVALID_SECTION_INDEX = -1;
    public static final int INVALID_SECTION_LAYOUT_INDEX = -1;
    public static final Parcelable.Creator<SectionGuideInfo> CREATOR = new Creator<SectionGuideInfo>() {
        @Override
        public SectionGuideInfo[] newArray(int size) {
            return new SectionGuideInfo[size];
        }

        @Override
        public SectionGuideInfo createFromParcel(Parcel source) {
            return new SectionGuideInfo(source);
        }
    };
    /**
     * A value of -1 means no sequence has begun. In that case getOrderedSection returns the
     * layout's unsorted array, getCurrentSection returns null and needToAnimate is false.
     */
    public int sectionIdx = INVALID_SECTION_INDEX;
    private int sectionLayoutIndex = INVALID_SECTION_LAYOUT_INDEX;
    private SectionLayout.Section[] orderedSections = new SectionLayout.Section[0];
    public Orientation firstShotOrientation;
    public boolean isFinalShot = false;

    Comparator<SectionLayout.Section> sectionOrderComparator = new SectionOrderComparator();

    private class SectionOrderComparator implements Comparator<SectionLayout.Section> {
        private int getDistance(SectionLayout.Section section) {
            // Weighted Manhattan distance from the section's anchor point to the orientation's
            // anchor point, truncated to int. Landscape weighs x by 100 and y by 10, and portrait
            // does the reverse. In portrait with anchor (0,0), a section whose anchor point is
            // (0.5,0) scores 5 and one at (0,0.5) scores 50, so the first section sorts ahead.
            return (int) (
                            (orientation.isLandscape ? 100 : 10)
                                    * (
                                    Math.abs(section.points[orientation.sectionPointAnchorIndex].x - orientation.anchorPoint.x)
                            )
                            +
                            (orientation.isLandscape ? 10 : 100)
                                    * (
                                    Math.abs(section.points[orientation.sectionPointAnchorIndex].y - orientation.anchorPoint.y)
                            )
            );
        }

        @Override
        public int compare(SectionLayout.Section lhs, SectionLayout.Section rhs) {
            return getDistance(lhs) - getDistance(rhs);
        }
    }

    private Bus bus = new Bus();

    public SectionGuideInfo(float aspectRatio, Orientation orientation, int sectionIdx, int sectionLayoutIndex) {
        this.aspectRatio = aspectRatio;
        this.sectionIdx = sectionIdx;
        this.orientation = orientation;
        this.sectionLayoutIndex = sectionLayoutIndex;
        updateSectionLayout();
    }

    @Override
    public String toString() {
        return HandyToStringBuilder.toString(this);
    }


    public boolean isShotInProgress() {
        // True only after at least one shot has been taken in a layout with two or more sections.
        return !isSingleSection() && sectionIdx > 0;
    }

    public boolean isFirstShot() {
        return sectionIdx == 0;
    }

    public boolean isLastShot() {
        return isSingleSection() || sectionIdx >= sectionLayout.sections.length - 1;
    }

    @Override
    public Object clone() {

        try {
            SectionGuideInfo cloneObject = (SectionGuideInfo) super.clone();
            // The array is copied so that sorting the clone's sections does not reorder the
            // original's array. The remaining fields are shallow copies from Object.clone.
            cloneObject.orderedSections = Arrays.copyOf(this.orderedSections, this.orderedSections.length);
            // The comparator reads its own guide's orientation, so the clone needs one of its own.
            cloneObject.sectionOrderComparator = cloneObject.new SectionOrderComparator();
            return cloneObject;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void increaseSectionIdx(boolean reset) {
        sectionIdx++;

        if (sectionIdx == 1) {// first shot taken
            // Recording this orientation fixes the section order, because setOrientation stops
            // re-sorting while it is set.
            setFirstShotOrienation(orientation);
        }
        if (reset) {
            // With reset, stepping past the last section starts over. In a 4-section layout, index
            // 3 becomes 4, which is >= 4, so reset sets it back to 0.
            if (sectionIdx >= sectionLayout.sections.length) {
                reset();
            }
        }

    }

    public void setFinalShot(boolean attckOnce) {
        // Posts only when the flag changes, and posts the same ACTION_IN_PROGRESS status to the
        // global bus whether the flag turned on or off.
        if (this.isFinalShot == attckOnce) {
            return;
        }
        this.isFinalShot = attckOnce;

        BusHolder.gBus.post(CameraModelIntf.ActionInProgressStatus.ACTION_IN_PROGRESS);
    }

    private void setFirstShotOrienation(Orientation firstShotOrientation) {
        this.firstShotOrientation = firstShotOrientation;
    }

    public boolean needToUpdateGreenFillAnimationBeginTime(SectionGuideInfo sectionGuideInfo) {
        // Layouts are compared by reference, not by content.
        return sectionIdx != sectionGuideInfo.sectionIdx || sectionLayout != sectionGuideInfo.sectionLayout;
    }

    public boolean needToAnimate() {
        return sectionIdx >= 0;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        if (null == firstShotOrientation) {
            updateOrderOfSections();
        }
    }

    public Orientation getPictureOrientation() {
        return null != firstShotOrientation ? firstShotOrientation : orientation;
    }

    public int getDegree() {
        // Rotation since the first shot, computed as current minus first, and 0 before any shot. A
        // first shot at 90 with the device now at 180 gives 90, and the result can be negative.
        return null == firstShotOrientation ? 0 : this.orientation.degree - firstShotOrientation.degree;
    }

    private void updateOrderOfSections() {
        final Section[] sections = orderedSections;
        final Comparator<Section> comparator = sectionOrderComparator;
        // Sorts in place. Arrays.sort on objects is stable, so sections at equal distance keep
        // their layout order.
        Arrays.sort(sections, comparator);
    }

    public void setSectionLayoutIndex(int sectionLayoutIndex) {
        this.sectionLayoutIndex = sectionLayoutIndex;
        updateSectionLayout();
        // Changing the layout restarts at section 0 with a freshly sorted order.
        reset();
    }

    private void updateSectionLayout() {
        // Any index of -1 or below selects the single-section layout.
        if (sectionLayoutIndex > INVALID_SECTION_LAYOUT_INDEX) {
            sectionLayout = SectionLayoutList.ITEMS[sectionLayoutIndex];
        } else {
            sectionLayout = SectionLayoutList.SINGLE_ITEM;
        }
        buildOrderedSections();
        updateOrderOfSections();
    }

    private void buildOrderedSections() {
        // Works on a copy so that sorting never reorders the layout's own array.
        orderedSections = Arrays.copyOf(sectionLayout.sections, sectionLayout.sections.length);
    }

    public Section[] getOrderedSection() {
        if (sectionIdx > INVALID_SECTION_INDEX) {
            return orderedSections;
        } else {
            return sectionLayout.sections;
        }
    }

    public Section getCurrentSection() {
        Section[] sections = getOrderedSection();
        Section currentSections = null;
        if (sectionIdx > INVALID_SECTION_INDEX) {
            // Past the end, the last section is returned: with 4 sections, index 5 yields
            // sections[3].
            if (sectionIdx >= sections.length) {
                currentSections = sections[sections.length - 1];
            } else {
                currentSections = sections[sectionIdx];
            }
        }
        return currentSections;
    }

    public boolean isSingleSection() {
        return sectionLayout.isSingleSection();
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio == aspectRatio) {
            return;
        }
        this.aspectRatio = aspectRatio;
        // Uses an exact float comparison, and any change restarts the sequence.
        reset();
    }

    public void reset() {
        // Resets to 0, not to INVALID_SECTION_INDEX, so the guide stays active and
        // getOrderedSection keeps returning the sorted copy.
        sectionIdx = 0;
        setFirstShotOrienation(null);
        updateOrderOfSections();
    }

    public boolean needToRunShotAfterInterval() {
        if (false == CameraStatePreferenceAsyncImpl.instance().getTimerType().isOn()) {
            return false;
        }
        // With the timer on, this is true from the second shot until the index passes the last
        // section. For 4 sections, that means indexes 1 to 3.
        return sectionIdx >= 1 && sectionIdx < sectionLayout.sections.length;
    }

    private SectionGuideInfo(Parcel source) {
        // Fields must be read in the same order that writeToParcel writes them.
        aspectRatio = source.readFloat();
        this.orientation = source.readParcelable(Orientation.class.getClassLoader());
        sectionLayoutIndex = source.readInt();
        sectionIdx = source.readInt();
        firstShotOrientation = source.readParcelable(Orientation.class.getClassLoader());
        isFinalShot = source.readInt() == 1;

        Orientation tmp = this.orientation;

            /*
                should set real orientation here
                or the order of sections is not same with the UI when shot is in progress.

            */
        if (null != firstShotOrientation) {
            this.orientation = firstShotOrientation;
        }
        updateSectionLayout();
        // The live orientation is restored after sorting, so getDegree still measures rotation
        // from the first shot.
        this.orientation = tmp;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(aspectRatio);
        // orderedSections, the comparator and the bus are not written. The reading constructor
        // rebuilds the order from sectionLayoutIndex.
        dest.writeParcelable(orientation, flags);
        dest.writeInt(sectionLayoutIndex);
        dest.writeInt(sectionIdx);
        dest.writeParcelable(firstShotOrientation, flags);
        dest.writeInt(isFinalShot ? 1 : 0);
    }


    public void setBus(Bus bus) {
        this.bus = bus;
    }
}
