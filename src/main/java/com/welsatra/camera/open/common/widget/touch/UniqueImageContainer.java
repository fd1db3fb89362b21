/*
 * Contract for views that record image keys in a shared string set and report whether each key is
 * new.
 */
package com.welsatra.camera.open.common.widget.touch;

import java.util.Set;

public interface UniqueImageContainer {
    interface Clearable {
        public void clearImageContainer();
    }
    boolean hasUniqueKeySet();
    void setUniqueKeySet(Set<String> uniqueKeySet);
    boolean setUniqueKey(String uniqueKey);
}
