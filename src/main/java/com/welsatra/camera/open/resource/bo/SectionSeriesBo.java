/*
 * Contract for loading a stamp section's series by id and for reading the loaded result.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.stamp.StampSectionSeriesContainer;

public interface SectionSeriesBo {
    void load(long sectionId, OnLoadListener onLoadListener);

    StampSectionSeriesContainer getSectionSeries();
}
