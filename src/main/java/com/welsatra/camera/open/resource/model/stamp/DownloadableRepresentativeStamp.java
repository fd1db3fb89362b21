/*
 * Adapts a stamp section's representative image to the downloadable item interface. It offers only
 * a thumbnail URL, built from the section timestamp, the URL type and the representative name.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.resource.model.attribute.DownloadableItem;
import com.welsatra.common.android.utils.model.BaseModel;

public class DownloadableRepresentativeStamp extends BaseModel implements
		DownloadableItem {

	private static final long serialVersionUID = -1474156537819041854L;

	private long sectionTimestamp;
	private String stampTimestamp;
	private Stamp.UrlType urlType;
	private final boolean reserveFileCacheOnly;

	public DownloadableRepresentativeStamp(long sectionTimestamp,
			String representativeName,
			Stamp.UrlType urlType,
			boolean reserveFileCacheOnly) {
		this.sectionTimestamp = sectionTimestamp;
		this.stampTimestamp = representativeName;
		this.urlType = urlType;
        this.reserveFileCacheOnly = reserveFileCacheOnly;
	}

	@Override
	public String getImageUrl() {
		// There is no full image URL; only the thumbnail is offered.
		return null;
	}

	@Override
	public String getThumbImageUrl() {
		// Gives the CDN base followed by "stamp/", the section timestamp, "/", the name and the
		// type suffix. For section 12, name "ab" and THUMBNAIL this ends in "stamp/12/ab_a.png".
		return Stamp.getServerFullPath(sectionTimestamp, urlType, stampTimestamp);
	}

}
