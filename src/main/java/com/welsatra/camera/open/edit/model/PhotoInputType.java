/*
 * Tags where an edited photo came from with a code string, and reports that the edit screen opened
 * for some of these sources.
 */
package com.welsatra.camera.open.edit.model;

import com.welsatra.common.android.utils.nstat.NStatHelper;

public enum PhotoInputType {
    CAMERA("camera"),
    LC_GALLERY("aillisgallery"),
    OTHER_GALLERY("etcgallery"),
    EXTERNAL("outside"),
    SKETCH("drawmode"),
    COLLAGE("collage")

    ;
    public String nclicksDocId;

    private PhotoInputType(String nclicksDocId) {
        this.nclicksDocId = nclicksDocId;
    }

    public boolean isCamera() {
        return PhotoInputType.CAMERA.equals(this);
    }

    public void sendNStat() {
        // Only these four sources send the event, with their code as the value; SKETCH and COLLAGE
        // send nothing.
        if(this == LC_GALLERY || this == OTHER_GALLERY || this == EXTERNAL || this == CAMERA) {
            NStatHelper.sendEvent("cmr_edt", "editopen", this.nclicksDocId);
        }
    }
}
