/*
 * Generic holder of a category list that starts empty and counts as empty while the list holds no
 * items.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.ArrayList;
import java.util.List;

public class CategoryListContainer<T> implements EmptyCheckable {

    public List<T> categories = new ArrayList<T>();

    @Override
    public boolean isEmpty() {
        return categories.isEmpty();
    }
}
