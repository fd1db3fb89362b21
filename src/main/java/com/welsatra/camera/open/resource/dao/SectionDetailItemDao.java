/*
 * Base for DAOs over a resource type's section detail item table, named by
 * sectionDetailItemTableName. It provides only clearing the whole table or removing the rows of
 * one section_id.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;

public abstract class SectionDetailItemDao extends BaseDao {

    private final ResourceType resourceType;

    public SectionDetailItemDao(DBLazyLoadable loadable, ResourceType resourceType) {
        super(loadable);
        this.resourceType = resourceType;
    }

    public void delete() {
        doLazyLoad();
        getDB().delete(resourceType.sectionDetailItemTableName, null, null);
    }

    public void delete(long sectionId) {
        doLazyLoad();
        // Removes every item row whose section_id matches, with the id passed as its decimal
        // string.
        getDB().delete(resourceType.sectionDetailItemTableName,
                "section_id" + "= ?",
                new String[] {
                    String.valueOf(sectionId)
                });
    }
}
