/*
 * Holds one stamp section: the summary fields from AbstractSectionSummary plus its stamps, marked
 * @Parcel so StampSectionSummary$$Parcelable can copy its fields. It is built from a purchased
 * section, where each representative name becomes a Stamp, or copied from another summary.
 * Thumbnail URLs come from the first stamp whose id starts the representative string, and populate
 * pushes the section id into every stamp.
 */
package com.welsatra.camera.open.resource.model.stamp;

import android.graphics.Color;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.PurchasedSectionSummary;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class StampSectionSummary extends AbstractSectionSummary {

	List<Stamp> stamps = new ArrayList<Stamp>();
	
	/**
	 * Transient and absent from the Parcelable writer, so it is lost whenever the summary is
	 * parcelled.
	 */
	private transient String seriesPriceText;
	

	public StampSectionSummary() {
	}

    public StampSectionSummary(PurchasedSectionSummary src) {
    	this.downloadType = DownloadType.MANUAL;
    	
        this.id = src.id;
        this.name = src.name;
        this.stamps = new ArrayList<Stamp>();
        
        this.productId = src.productId;
        this.representative = src.representative;
        
        for (String name : src.getRepresentativeNames()) {
            Stamp stamp = new Stamp(name);
            this.stamps.add(stamp);
        }
    }
    
    public StampSectionSummary(StampSectionSummary src) {
		super(src);
		// Copies the list but not the Stamp objects, so a change to a stamp shows in both
		// summaries.
		this.stamps = new ArrayList<Stamp>(src.stamps);
	}

	@Override
	public int getBgColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public String getRepresentativeThumbnailUrl() {
		for (Stamp stamp : stamps) {
			// Prefix match: a representative "s12_main" picks a stamp with id "s12". The first
			// match in list order wins, and no match returns null.
			if (representative.startsWith(stamp.id)) {
				return stamp.getThumbImageUrl();
			}
		}
		return null;
	}

	@Override
	public String getRepresentativeServerThumbnailUrl() {
		for (Stamp stamp : stamps) {
			if (representative.startsWith(stamp.id)) {
				return stamp.getServerThumbImageUrl();
			}
		}
		return null;
	}
	
	
	@Override
	public ResourceType getResourceType() {
		return ResourceType.STAMP;
	}
	
	public void populate() {
		for (Stamp stamp : stamps) {
        	stamp.populate(id, false, DownloadType.MANUAL);
        }
	}

  public List<Stamp> getStamps() {
    return stamps;
  }

  public void setStamps(List<Stamp> src) {
    // Null is ignored and the current list kept. A non-null list is stored itself, not copied.
    if (src == null) return;
    this.stamps = src;
  }
	
	

  public String getSeriesPriceText() {
    return seriesPriceText;
  }

  public void setSeriesPriceText(String seriesPriceText) {
    this.seriesPriceText = seriesPriceText;
  }

	
}
