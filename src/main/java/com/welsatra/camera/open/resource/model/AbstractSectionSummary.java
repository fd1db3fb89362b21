/*
 * Abstract list-level section that adds a deprecated mission type and requires subclasses to
 * supply representative thumbnail URLs.
 */
package com.welsatra.camera.open.resource.model;

public abstract class AbstractSectionSummary extends AbstractMarketAwareSection {

	@Deprecated
	public MissionType missionType;

	public abstract String getRepresentativeThumbnailUrl();

	public abstract String getRepresentativeServerThumbnailUrl();

	public AbstractSectionSummary() {
		super();
	}

	public AbstractSectionSummary(AbstractSectionSummary source) {
		// The copy keeps the base class's copied meta objects and also carries over missionType.
		super(source);
		missionType = source.missionType;
	}

}
