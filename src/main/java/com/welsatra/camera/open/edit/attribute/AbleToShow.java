/*
 * Lets a UI part be shown, with clicks enabled or not, or hidden. NULL is a shared instance whose
 * methods do nothing.
 */
package com.welsatra.camera.open.edit.attribute;

public interface AbleToShow {
    void show(boolean enableClick);
    void hide();

    // No Operation
    AbleToShow NULL = new AbleToShow() {
        @Override
        public void show(boolean enableClick) {
        }

        @Override
        public void hide() {
        }
    };
}
