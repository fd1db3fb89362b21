/*
 * Marks a collage list entry as the header for one frame count. isLayoutSet is always true, and
 * only the folded flag can change after construction.
 */
package com.welsatra.camera.open.edit.collage.model;

/**
 * Header of the layouts with one frame count in the layout list; folding it hides those layouts.
 */
public class CollageLayoutSet implements CollageListItem {
    private final int frameSize;
    /**
     * Every header starts unfolded.
     */
    private boolean folded = false;

    public CollageLayoutSet(int frameSize) {
        this.frameSize = frameSize;
    }

    @Override
    public int getFrameSize() {
        return frameSize;
    }

    @Override
    public boolean isLayoutSet() {
        return true;
    }

    public boolean isFolded() {
        return folded;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }
}
