package com.welsatra.camera.open.resource.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A serializable holder of one list, e.g. the section summaries that are compressed and stored.
 */
public class SimpleListContainer<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<T> list;

    public SimpleListContainer() {
        this(new ArrayList<T>());
    }

    public SimpleListContainer(List<T> list) {
        this.list = list;
    }
}
