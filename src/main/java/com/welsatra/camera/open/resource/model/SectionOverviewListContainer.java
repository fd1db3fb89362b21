/*
 * Holds a list of section overviews and reports empty when that list is empty; the list starts as
 * an empty list rather than null.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.Collections;
import java.util.List;

public class SectionOverviewListContainer implements EmptyCheckable
{
    public List<SectionOverview> sections = Collections.emptyList();

    @Override
    public boolean isEmpty()
    {
        return sections.isEmpty();
    }
}
