/*
 * Declares one no-argument refresh hook, which FolderListFragment implements by reloading its
 * folders.
 */
package com.welsatra.camera.open.gallery.attribute;

public interface Refreshable {
    void refresh();
}
