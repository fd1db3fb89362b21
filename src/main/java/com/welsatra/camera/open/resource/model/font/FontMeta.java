/*
 * Holds client-side metadata for one font: the owning font ID, when its new mark was last read,
 * and a lock flag.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * 폰트 메타 데이터
 */
public class FontMeta extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5123198261867282046L;

    public long fontId;
    /**
     * Starts at time 0 (the epoch) rather than null.
     */
    public Date lastReadDateOfNewMark = new Date(0);
    public boolean locked = false;

    public FontMeta() {
        
    }
    
    public FontMeta(long fontId, Date lastReadDateOfNewMark, boolean locked) {
        this.fontId = fontId;
        this.lastReadDateOfNewMark = lastReadDateOfNewMark;
        this.locked = locked;
    }

    /**
     * Leaves the lock flag false.
     */
    public FontMeta(long fontId, Date lastReadDateOfNewMark) {
        this(fontId, lastReadDateOfNewMark, false);
    }
}
