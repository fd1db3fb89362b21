/*
 * Lets an object report its item position for a given tab scroll position.
 */
package com.welsatra.camera.open.edit.attribute;

import com.welsatra.camera.open.edit.model.TabScrollPosition;

public interface ItemPositionAware {
    int getItemPosition(TabScrollPosition tab);
}
