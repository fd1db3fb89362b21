/*
 * Specializes ResultContainer to carry a SectionOverviewListContainer, adding no members of its
 * own.
 */
package com.welsatra.camera.open.resource.model;

public class SectionOverviewResultContainer extends ResultContainer<SectionOverviewListContainer>
{
	public SectionOverviewResultContainer()
	{
		;
	}
}
