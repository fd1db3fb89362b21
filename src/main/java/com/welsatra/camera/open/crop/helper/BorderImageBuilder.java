/*
 * Cuts a source photo into a shape, adds an optional patterned border, and saves the result to
 * outputUri's path. run starts a background task in which the BorderPopulator built in the
 * constructor creates the shape mask and the border bitmaps. This class then composes them with
 * the photo on a padded canvas, sized through getNewBitmap and aligned through translatePath.
 * Afterwards it runs postAction, or shows a warning toast if the task failed. The padding grows
 * with the border width, which leaves room for the stroke outside the photo.
 */
package com.welsatra.camera.open.crop.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.BitmapReplacable;
import com.welsatra.camera.open.common.helper.CustomToastHelper;
import com.welsatra.camera.open.common.helper.SimpleProgressAsyncTask;
import com.welsatra.camera.open.common.model.PatternStyle;
import com.welsatra.camera.open.crop.resource.ShapeItem;
import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageDownloaderHelper;
import com.welsatra.common.android.utils.exception.OutOfMemoryException;
import com.welsatra.common.android.utils.helper.BitmapHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.bitmap.loader.BitmapLoader;

import jp.naver.android.commons.lang.LogObject;

public class BorderImageBuilder implements Runnable, BitmapReplacable, BitmapPopulatable {
    static final LogObject LOG = new LogObject("njapp");
    
    /**
     * Shape whose padding is 7.5 times the border width instead of 5 times; see getMaxBorderWidth.
     */
    static final String SHAPE_NAME_WITH_BROAD_OUTLINE = "camera_crop_shape14_01";
    
    private Context context;
    private ShapeItem shapeItem;
    private Uri outputUri;
    private Bitmap srcBitmap;
    private int borderWidth;
    private PatternStyle borderStyle;
    private Bitmap composedBitmap;
    private Runnable postAction;
    private BorderPopulator populator;
    
    public BorderImageBuilder(Context context, Bitmap srcBitmap, ShapeItem shape, PatternStyle borderStyle, int borderWidth, float scale, 
            Uri outputUri, Runnable postAction) {
        this.context = context;
        this.shapeItem = shape;
        this.outputUri = outputUri;
        this.srcBitmap = srcBitmap;
        this.borderStyle = borderStyle;
        // Converts the width into source-bitmap pixels and truncates: 10 at scale 2.0 gives 5, and
        // 7 at scale 2.0 gives 3.
        this.borderWidth = (int) ((float) borderWidth / scale);

        // A style that yields no paint means no border, and a zero width also removes the extra
        // padding from every bitmap size.
        if (borderStyle.getPaint(1.0f, this) == null) {
            this.borderWidth = 0;
        }

        this.postAction = postAction;
        this.populator = new BorderPopulator(this, context);
        populator.setBitmap(srcBitmap);

        LOG.debug(String.format("BorderImageBuilder (%s, %d)",
                                BitmapEx.toString(srcBitmap),
                                borderWidth));
    }
    
    public void run() {
        new SimpleProgressAsyncTask(context, new HandyAsyncCommandEx() {
            public void onResult(boolean ok, Exception exception) {
                if (!ok) {
                    showError(exception);
                    return;
                }
                postAction.run();
            }

            public boolean executeExceptionSafely() throws Exception {
                HandyProfiler profiler = new HandyProfiler(LOG);
                // The mask and outline must exist before the border is stroked and masked, and
                // both must exist before composing. The populator's bitmaps are released as soon
                // as composing is done.
                populator.populate(shapeItem);
                populator.populateBorderBitmap(borderStyle.getPaint(1.0f, BorderImageBuilder.this), borderWidth);
                populateComposedBitmap();
                populator.release();
                composedBitmap = BitmapEx.trimBitmap(composedBitmap);
                try {
                    return BitmapLoader.saveBitmap(composedBitmap, outputUri.getPath());
                } finally {
                    BitmapHelper.releaseBitmapSafely(composedBitmap);
                    profiler.tockWithDebug("BorderImageBuilder.run");
                }
            }
        }).executeOnMultiThreaded();
    }

    protected void showError(Exception exception) {
        // Out-of-memory is checked first, then lack of storage; any other exception gets the
        // generic save-failure message.
        int messageId = 0;
        if (exception instanceof OutOfMemoryException) {
            messageId = R.string.exception_out_of_memory;
        } else if (ImageDownloaderHelper.isNoSapceException(exception)) {
            messageId = R.string.failed_to_save_photo_since_lack_of_storage;
        } else {
            messageId = R.string.failed_to_save_photo_for_editing;
        }
        CustomToastHelper.showWarn(context, messageId);
    }

    /**
     * Centers bitmap2 within bitmap1. The halving is integer division done before conversion to
     * float, so a width difference of 25 gives an x offset of 12.
     */
    PointF getOffset(Bitmap bitmap1, Bitmap bitmap2) {
        float x = (bitmap1.getWidth() - bitmap2.getWidth()) / 2;
        float y = (bitmap1.getHeight() - bitmap2.getHeight()) / 2;
        return new PointF(x, y);
    }

    private void populateComposedBitmap() {
        composedBitmap = getNewBitmap();
        Canvas cv = new Canvas(composedBitmap);
        cv.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        // The photo is kept in proportion to 255 minus the mask's alpha. Since the populator's
        // mask is clear inside the shape and opaque outside, only the shaped part of the photo
        // survives.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, -1, 255   // Alpha inversion
        });
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        PointF point = getOffset(composedBitmap, srcBitmap);
        cv.drawBitmap(srcBitmap, point.x, point.y, null);
        cv.drawBitmap(populator.getAlphaBitmap(), 0, 0, paint);
        // The border is drawn last, over the cut edge of the photo, and is skipped when the
        // populator produced none.
        if (populator.getBorderBitmap() != null) {
            cv.drawBitmap(populator.getBorderBitmap(), 0, 0, null);
        }
    }


    /**
     * Padding added to each dimension of the output canvas: a border width of 4 gives 20 pixels,
     * or 30 for the broad-outline shape.
     */
    int getMaxBorderWidth() {
        final int padding;
        if (SHAPE_NAME_WITH_BROAD_OUTLINE.equals(shapeItem.name)) {
            padding = (int) (borderWidth * 7.5f);
        } else {
            padding = borderWidth * 5;
        }
        return padding;
    }

    public void replace(Bitmap newBitmap) {
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getNewBitmap() {
        return BitmapEx.createBitmap(srcBitmap.getWidth() + getMaxBorderWidth(), srcBitmap
                .getHeight()
                + getMaxBorderWidth(), Bitmap.Config.ARGB_8888);
    }

    public void translatePath(Path newPath) {
        Matrix matrix = new Matrix();
        // Shifts by half the padding, integer-divided (padding 25 gives 12), which matches the
        // offset getOffset gives the photo in populateComposedBitmap.
        matrix.postTranslate(getMaxBorderWidth() / 2, getMaxBorderWidth() / 2);
        newPath.transform(matrix);
    }

}
