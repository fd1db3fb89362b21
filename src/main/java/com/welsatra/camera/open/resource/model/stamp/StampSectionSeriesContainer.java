/*
 * Lists a section's stamp series; sectionId starts at -1 and series starts empty.
 */
package com.welsatra.camera.open.resource.model.stamp;

import java.util.Collections;
import java.util.List;

public class StampSectionSeriesContainer {

    public long sectionId = -1;
    public List<StampSeries> series = Collections.emptyList();
}
