/*
 * Holds the saved state of a collage photo stamp: the source path, border width, crop path and a
 * flip flag, added to the base stamp state. The first constructor reads these from a live
 * CollageStampObject. compareTransformation reports a match only when the path, crop path and flip
 * flag agree and the base comparison also agrees; border width is not compared.
 */
package com.welsatra.camera.open.edit.stamp;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.welsatra.camera.open.resource.model.stamp.Stamp;

public class CollageStampSaveInstance extends StampSaveInstance {

    private static final long serialVersionUID = 6810321799408412853L;
    public String path;
    public int borderSize;
    public String cropFilePath = "";
    public boolean isFliped;

    public CollageStampSaveInstance(CollageStampObject stamp) {
        super(stamp);
        this.path = stamp.getOriginalImagePath();
        this.borderSize = stamp.getBorderSize();
        this.cropFilePath = stamp.cropFilePath;

        Matrix m = stamp.stampImageView.getImageMatrix();
        float[] values = new float[9];
        m.getValues(values);
        // values[0] is the image matrix's MSCALE_X entry. A negative value is stored as flipped.
        this.isFliped = values[0] < 0;
    }

    /**
     * A snapshot built from stamp data leaves path null, borderSize 0, cropFilePath empty and
     * isFliped false.
     */
    public CollageStampSaveInstance(Stamp stampData) {
        super(stampData);
    }

    @Override
    protected boolean compareTransformation(StampSaveInstance o) {
        // A snapshot of any other kind never matches.
        if (!(o instanceof CollageStampSaveInstance))
            return false;

        CollageStampSaveInstance collageStampInfo = (CollageStampSaveInstance) o;
        // path is only set by the CollageStampObject constructor. On an instance built from Stamp
        // it may be null, so the comparison below treats null safely.
        if (!TextUtils.equals(this.path, collageStampInfo.path))
            return false;

        if (!this.cropFilePath.equals(collageStampInfo.cropFilePath))
            return false;

        if (this.isFliped != collageStampInfo.isFliped)
            return false;

        return super.compareTransformation(o);
    }
}
