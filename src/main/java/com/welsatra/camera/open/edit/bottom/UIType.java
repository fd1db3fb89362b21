package com.welsatra.camera.open.edit.bottom;

/**
 * Lets a bottom panel report whether its content uses a pager.
 */
public interface UIType {

    /**
     * @return if it has pager, it will be true
     */
    boolean hasPager();
}
