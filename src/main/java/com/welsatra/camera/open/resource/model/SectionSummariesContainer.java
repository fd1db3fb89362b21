/*
 * Pairs an id with a list of section summaries of type T, and reports empty when that list is
 * empty. The list starts as an empty list rather than null.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Collections;
import java.util.List;

public class SectionSummariesContainer<T extends AbstractSectionSummary> extends BaseModel implements EmptyCheckable
{
	public String id;
	public List<T> sectionSummaries = Collections.emptyList();

	@Override
	public boolean isEmpty()
	{
		return sectionSummaries.isEmpty();
	}
}
