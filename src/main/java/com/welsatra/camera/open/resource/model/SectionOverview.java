/*
 * Plain data holder for a section's id, updated value and download type.
 */
package com.welsatra.camera.open.resource.model;

public class SectionOverview
{
	public SectionOverview()
	{
		;
	}

	public long id;
	public long updated;
	public DownloadType downloadType;
}
