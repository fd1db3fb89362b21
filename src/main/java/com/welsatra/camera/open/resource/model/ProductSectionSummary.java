package com.welsatra.camera.open.resource.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A section as a product listing shows it: its id, name, product id, sale date and the names of
 * its representative items.
 */
public class ProductSectionSummary {

    public long id;

    public String name;

    public String productId;

    public long downloadableDateTimestamp;

    public String representative;

    public List<String> representatives = new ArrayList<>();

    public Date getDownloadableDate() {
        return new Date(downloadableDateTimestamp);
    }
}
