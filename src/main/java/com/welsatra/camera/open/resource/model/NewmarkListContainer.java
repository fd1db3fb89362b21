/*
 * Holds new mark items, starting with the shared immutable empty list, so it reports empty until a
 * list is assigned.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.Collections;
import java.util.List;

public class NewmarkListContainer implements EmptyCheckable {

    public List<Newmark> items = Collections.emptyList();

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
