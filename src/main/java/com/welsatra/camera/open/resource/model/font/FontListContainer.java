/*
 * Wraps the server font list, which starts empty, and reports empty when it holds no fonts.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.resource.model.attribute.EmptyCheckable;

import java.util.ArrayList;
import java.util.List;

public class FontListContainer implements EmptyCheckable {
    public List<Font> fonts = new ArrayList<Font>();

    @Override
    public boolean isEmpty() {
        return fonts.isEmpty();
    }
}
