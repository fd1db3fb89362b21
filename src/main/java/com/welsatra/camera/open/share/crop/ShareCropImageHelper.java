/*
 * Renders the crop the user framed into a square bitmap and saves it as a JPEG in the share temp
 * folder. The caller sets the image with setImage, builds a CropOption from the crop view's
 * rectangles, then calls save and reads the written file from getFile. makeSquareBitmap maps the
 * crop square from view coordinates back to image pixels and fills any uncovered area with the
 * background colour. removePreTempFiles deletes earlier outputs by name prefix.
 */
package com.welsatra.camera.open.share.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.share.activity.InstagramCropActivity;
import com.welsatra.camera.open.share.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.naver.android.commons.lang.LogObject;

/**
 * Makes the square image shared to Instagram: the part of the loaded image under the crop square,
 * at the image's own resolution, on the chosen background colour, saved as a JPEG in the share
 * temp folder.
 */
public class ShareCropImageHelper {
    private static final LogObject LOG = new LogObject(ShareCropImageHelper.class.getSimpleName());
    private static final int JPEG_QUALITY = 95;

    private final Context context;
    /**
     * Must be set before getImageSize, save or makeSquareBitmap are called, since all of them read
     * it directly.
     */
    private Bitmap image;
    /**
     * Only assigned after compress succeeds, so a failed save leaves the previous file in place.
     */
    private File file;

    public ShareCropImageHelper(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public Size getImageSize() {
        return new Size(image.getWidth(), image.getHeight());
    }

    /**
     * The file written by the last successful save, or null.
     */
    public File getFile() {
        return file;
    }

    /**
     * Crops, writes the JPEG and remembers its file. Earlier temp files are removed first.
     */
    public boolean save(Context context, CropOption option) throws IOException {
        // The square is built before any file is opened.
        Bitmap square = makeSquareBitmap(image, option);
        File folder = ShareUtils.getTempFolder(context, true);
        File target = new File(folder, ShareUtils.makeTempFileName());
        OutputStream out = new FileOutputStream(target);
        try {
            // On a false return the method exits, but the finally block still runs and file is
            // left unchanged.
            if (!square.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return false;
            }
        } finally {
            // Closing the stream and recycling the square happen whether compress succeeds, fails
            // or throws.
            out.close();
            square.recycle();
        }
        file = target;
        return true;
    }

    /**
     * The crop square and the image rectangle are both in view coordinates; the output keeps the
     * image's pixel density, so its side is the crop side times (image width / drawn width).
     */
    public static Bitmap makeSquareBitmap(Bitmap image, CropOption option) {
        // Only widths are used, so the crop rectangle is treated as square and the image as drawn
        // at the same scale on both axes. Example: a 2000 px image drawn 500 units wide gives 4 px
        // per unit.
        float pixelsPerViewUnit = image.getWidth() / option.drawRect.width();
        // With a crop 400 units wide this gives 1600. The floor of 1 keeps createBitmap from
        // getting a zero side when the crop is tiny.
        int side = Math.max(1, Math.round(option.cropRect.width() * pixelsPerViewUnit));
        // The image rectangle is shifted so the crop's top-left becomes the origin. Example:
        // drawRect.left 50 and cropRect.left 100 give (50 - 100) * 4 = -200, so the image starts
        // 200 px left of the output and that part is clipped.
        RectF dst = new RectF(
                (option.drawRect.left - option.cropRect.left) * pixelsPerViewUnit,
                (option.drawRect.top - option.cropRect.top) * pixelsPerViewUnit,
                (option.drawRect.right - option.cropRect.left) * pixelsPerViewUnit,
                (option.drawRect.bottom - option.cropRect.top) * pixelsPerViewUnit);

        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Fills first, so any part of the square the image does not reach shows this colour.
        canvas.drawColor(option.backgroundColor);
        // A null source rectangle draws the whole image, scaled into dst with bitmap filtering.
        canvas.drawBitmap(image, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Deletes the files in folder whose names start with prefix.
     */
    public static void removePreTempFiles(File folder, String prefix) {
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is not a directory or cannot be read, so nothing
        // is deleted in that case.
        if (files == null) {
            return;
        }
        for (File each : files) {
            // Directories are skipped. A failed delete is only logged, so the loop always goes on
            // to the rest.
            if (each.isFile() && each.getName().startsWith(prefix) && !each.delete()) {
                LOG.warn("cannot delete " + each);
            }
        }
    }

    /**
     * What the crop view showed when the user pressed send.
     */
    public static class CropOption {
        public final RectF cropRect;
        public final RectF drawRect;
        public final int backgroundColor;
        public final InstagramCropActivity.ScaleMode scaleMode;

        public CropOption(RectF cropRect, RectF drawRect, int backgroundColor, InstagramCropActivity.ScaleMode scaleMode) {
            // Copies the rectangles, so later changes to the crop view's rectangles do not alter a
            // saved option.
            this.cropRect = new RectF(cropRect);
            this.drawRect = new RectF(drawRect);
            this.backgroundColor = backgroundColor;
            this.scaleMode = scaleMode;
        }
    }
}
