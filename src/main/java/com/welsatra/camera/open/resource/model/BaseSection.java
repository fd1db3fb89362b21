/*
 * Holds the fields a section shares, with a copy constructor and abstract background colours that
 * each subclass supplies.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

import java.util.Date;

public abstract class BaseSection extends BaseModel {

    public long downloadableDateTimestamp;

    public DownloadType downloadType;

    public long id;

    public String name;

    public long newMarkDateTimestamp;

    public SaleType saleType;

    public String representative;

    public BaseSection() {

    }

    /**
     * Copies every field one by one, so the new section shares the same strings and enum values.
     */
    public BaseSection(BaseSection baseSection) {
        this.downloadableDateTimestamp = baseSection.downloadableDateTimestamp;
        this.downloadType = baseSection.downloadType;
        this.id = baseSection.id;
        this.name = baseSection.name;
        this.newMarkDateTimestamp = baseSection.newMarkDateTimestamp;
        this.saleType = baseSection.saleType;
        this.representative = baseSection.representative;
    }

    /**
     * Treats the timestamp as milliseconds since the epoch, as java.util.Date does, so a zero
     * timestamp gives the epoch itself.
     */
    public Date getNewmarkDate() {
        return new Date(newMarkDateTimestamp);
    }

    abstract public int getEndBackgroundColorCode();

    abstract public int getBackgroundColorCode();

}
