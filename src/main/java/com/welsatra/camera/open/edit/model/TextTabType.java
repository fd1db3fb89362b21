/*
 * Lists the text tabs, each with an index and mutable grid scroll state shared by every user of
 * that constant.
 */
package com.welsatra.camera.open.edit.model;

public enum TextTabType {
    HISTORY(0),
    FONT(1),
    DOWNLOAD(2),
    ;
    public int tabIdx;
    public int gridIndex;
    public int gridYPosition;

    TextTabType(int key) {
        this.tabIdx = key;
    }
}
