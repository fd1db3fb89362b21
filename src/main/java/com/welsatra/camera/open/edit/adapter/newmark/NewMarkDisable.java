/*
 * Contract for clearing the new mark of every element in a set of one NewMarkType.
 */
package com.welsatra.camera.open.edit.adapter.newmark;

import com.welsatra.camera.open.common.model.NewMarkType;

import java.util.Set;

public interface NewMarkDisable<T> {
    void disable(Set<T> set, NewMarkType type);
}
