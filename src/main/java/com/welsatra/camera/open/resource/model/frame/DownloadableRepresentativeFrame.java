/*
 * Describes the downloadable representative image of a frame section, identified by section id and
 * frame name. Its combined image address comes from FrameConst, built from those two values and a
 * layout type.
 */
package com.welsatra.camera.open.resource.model.frame;

import com.welsatra.camera.open.resource.model.attribute.DownloadableItem;
import com.welsatra.common.android.utils.model.BaseModel;

public class DownloadableRepresentativeFrame extends BaseModel implements DownloadableItem {

	private static final long serialVersionUID = 3008398363453089005L;

	private final boolean reserveFileCacheOnly;
	
	private final FrameCombinedType type;
	
	private long sectionId;
	private String frameName;

	public DownloadableRepresentativeFrame(long sectionId, String frameName, FrameCombinedType type, boolean reserveFileCacheOnly) {
		this.sectionId = sectionId;
		this.frameName = frameName;
		this.type = type;
		this.reserveFileCacheOnly = reserveFileCacheOnly;
	}
	
	/**
	 * The layout suffix comes from the argument, not from the type field stored at construction.
	 */
	public String getCombinedUrl(FrameCombinedType type) {
		return FrameConst.getCombinedUrl(sectionId, frameName, type);
	}

	@Override
	public String getImageUrl() {
		return null;
	}

	@Override
	public String getThumbImageUrl() {
		return null;
	}

}
