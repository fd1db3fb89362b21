/*
 * Renders a decorative frame bitmap for a requested aspect ratio from image assets in the frame
 * resource directory, then overlays the frame's stickers. makeFrame picks one of five builders by
 * the frame's rendering type: stretching one image, drawing a nine-patch, joining a main image
 * with edge pieces and cropping, tiling a pattern and clearing an inner rectangle, or a nine-patch
 * with patterned edges. Every builder loads its images through getBitmap and, on success, returns
 * through addSticker with a scale that relates asset pixels to output pixels. A missing image or
 * margin makes the whole result null. makeOriginal runs makeFrame on a background executor,
 * optionally applies detail edits, and puts the bitmap into an ImageView.
 */
package com.welsatra.camera.open.edit.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.edit.controller.DetailEditor;
import com.welsatra.camera.open.edit.model.AspectRatio;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.Size;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.frame.Frame;
import com.welsatra.camera.open.resource.model.frame.FrameImageDirectionType;
import com.welsatra.camera.open.resource.model.frame.FrameRectMaskMargin;
import com.welsatra.camera.open.resource.model.frame.FrameRenderingType;
import com.welsatra.camera.open.resource.model.frame.FrameSticker;
import com.welsatra.camera.open.resource.model.frame.FrameStickerPositionType;
import com.welsatra.camera.open.resource.model.frame.FrameStretchMargin;
import com.welsatra.camera.open.resource.model.frame.FrameType;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;
import com.welsatra.common.android.utils.model.BaseModel;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.concurrent.ExecutionException;

import jp.naver.android.commons.lang.LogObject;

public class FrameMaker {
    public static final LogObject LOG = new LogObject("FrameMaker");

    /**
     * Edge length, in pixels, of the square reference space in which pattern-and-masking frames
     * are laid out; their output size, tile, margins and stickers are all derived from it.
     */
    public static final int IMAGE_SIZE = 640;
    public static final int THUMB_IMAGE_SIZE = 130;

    /**
     * Read only to start Glide loads in getBitmap.
     */
    private Context context;
    /**
     * Applies detail adjustments to the finished frame in makeOriginal when the properties ask for
     * them.
     */
    public final DetailEditor detailEditor;

    /**
     * Receives whether makeOriginal produced a bitmap; it is called on failure as well as on
     * success.
     */
    public interface OnFrameLoadedListener {
        void onFrameLoadeded(boolean loaded);
    }

    public FrameMaker(Context context, DetailEditor detailEditor) {
        this.context = context;
        this.detailEditor = detailEditor;
    }

    /**
     * Dispatches on the rendering type. A type that matches none of the branches leaves the result
     * null, as does any builder failure. The ratios are the requested output aspect, such as 16
     * and 9, not pixel sizes.
     */
    public Bitmap makeFrame(Frame aFrame, float aRatioX, float aRatioY) {
        Bitmap bitmap = null;

        FrameRenderingType type = aFrame.getRenderingType();

        if (type == FrameRenderingType.STRETCH) {
            bitmap = buildStretchImage(aFrame, aRatioX, aRatioY);

        } else if (type == FrameRenderingType.NINE_PATCH) {
            bitmap = buildNinePatchImage(aFrame, aRatioX, aRatioY);

        } else if (type == FrameRenderingType.ATTACH) {
            bitmap = buildAttachedImage(aFrame, aRatioX, aRatioY);

        } else if (type == FrameRenderingType.PATTERN_AND_MASKING) {
            bitmap = buildPatternAndMaskingImage(aFrame, aRatioX, aRatioY);

        } else if (type == FrameRenderingType.NINE_PATCH_AND_PATTERN) {
            bitmap = buildNinePatchAndPatternImage(aFrame, aRatioX, aRatioY);

        }


        LOG.debug("[makeFrame] frame.getName() = " + aFrame.getName() + ", Rendering:" + type + ", type:" + aFrame.getType()
            + ", xRatio = " + aRatioX + ", yRatio = " + aRatioY);

        return bitmap;

    }

    /**
     * Ratios arrive as ints and widen to float for makeFrame. Detail edits run on the same
     * background step, and only when needToApplyBHST is true.
     */
    public void makeOriginal(final ImageView aImageView, final Frame aFrame, final DetailProperties aBHSTProperties, final int aRatioX, final int aRatioY,
                             final OnFrameLoadedListener aListener) {
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
            Bitmap bitmap = null;

            @Override
            public boolean executeExceptionSafely() throws Exception {
                bitmap = makeFrame(aFrame, aRatioX, aRatioY);
                if (aBHSTProperties.needToApplyBHST()) {

                    bitmap = detailEditor.runBHSTImmediately(bitmap, aBHSTProperties);
                }
                // A null bitmap from either step reports failure, so the view keeps its current
                // image.
                return bitmap != null;
            }

            @Override
            public void onResult(boolean success, Exception exception) {
                if (success) {
                    aImageView.setImageBitmap(bitmap);
                }
                // The listener is told in both outcomes, with the same flag that decided whether
                // the image was set.
                aListener.onFrameLoadeded(success);
            }

        }).executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);

    }

    /**
     * Builds a key from the name, the rendering type's toString and the ratios truncated to int. A
     * frame named F with type T at 3.0 by 4.0 and isThumb gives F_T_3_4_thumb. Ratios such as 1.5
     * and 1.9 both become 1, so they share a key.
     */
    public String getImageUrl(Frame aFrame, float aRatioX, float axRatioY, boolean isThumb) {
        StringBuilder builder = new StringBuilder();
        builder.append(aFrame.getName() + "_");
        builder.append(aFrame.getRenderingType().toString() + "_");

        builder.append((int)aRatioX + "_");
        builder.append((int)axRatioY);
        if (isThumb) {
            builder.append("_thumb");
        }

        return builder.toString();
    }

    /**
     * Keeps the source's width when the request is wider than tall and its height otherwise, then
     * derives the other side from the ratio. A 640x640 source at 16:9 gives 640x360, and at 3:4
     * gives 480x640. Equal ratios take the else branch and give a square with the source's height.
     */
    private Size getTargetSize(int aOriginWidth, int aOriginHeight, float aXRatio, float aYRatio) {

        int w, h;
        if (aXRatio > aYRatio) {
            w = aOriginWidth;
            h = (int) (w * (aYRatio / aXRatio));

        } else {
            h = aOriginHeight;
            w = (int) (h * (aXRatio / aYRatio));

        }

        return new Size(w, h);

    }

    /**
     * Returns the smaller axis factor, so a source fitted into the target never overflows it.
     * 640x640 into 640x360 gives min(1.0, 0.5625) = 0.5625. Builders pass this to addSticker so
     * stickers shrink with the frame.
     */
    private float getTargetScale(int aOriginWidth, int aOriginHeight, int aTargetWidth, int aTargetHeight) {
        return Math.min((float)aTargetWidth/aOriginWidth, (float)aTargetHeight/aOriginHeight);
    }

    /**
     * Resolves the path under the frame resource directory and blocks until Glide decodes it.
     * Integer.MIN_VALUE for both sizes asks for the image's original size, and disk caching is
     * skipped. aFrame is not read, so some callers pass null. Because get() blocks, this must not
     * run on the main thread. Interruption or a load failure is printed and yields null, which
     * each caller treats as a missing asset.
     */
    private Bitmap getBitmap(Frame aFrame, String aSubURL) {

        String url = ZipSectionHelper.getBaseSectionDir(ResourceType.FRAME) + "/" + aSubURL;

        try {
            return Glide
                    .with(context)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get()
                    ;

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The image variant is chosen by determineRatioForStretchRenderingType for the requested
     * ratio. The loaded image is then resized to the target size, with width and height set
     * independently rather than keeping its own proportions.
     */
    private Bitmap buildStretchImage(Frame aFrame, float aRatioX, float aRatioY) {

        AspectRatio renderingRatio = FrameRenderingType.determineRatioForStretchRenderingType(aRatioX, aRatioY);
        String subURL = aFrame.getImageSubUrl(renderingRatio);

        Bitmap srcBitmap = getBitmap(aFrame, subURL);
        if(srcBitmap == null) {
            LOG.warn("buildStretchImage: srcBitmap is null. url = " + subURL);
            return null;
        }

        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();

        Size size = getTargetSize(originWidth, originHeight, aRatioX, aRatioY);
        Bitmap bitmap;

        // For a frame of type BOTH that uses the 3:4 variant, the asset is used turned by 90
        // degrees. Its width and height are swapped first, so the target size and scales are
        // computed for the rotated shape.
        if (aFrame.getType() == FrameType.BOTH && renderingRatio == AspectRatio.THREE_TO_FOUR) {
            originWidth = srcBitmap.getHeight();
            originHeight = srcBitmap.getWidth();
            size = getTargetSize(originWidth, originHeight, aRatioX, aRatioY);

            Matrix matrix = new Matrix();
            float centerX = srcBitmap.getWidth() / 2.0f;
            float centerY = srcBitmap.getHeight() / 2.0f;

            float scaleX = size.width / (float)originWidth;
            float scaleY = size.height / (float)originHeight;

            // Rotation comes first, then scaling, both about the centre. createBitmap with a
            // matrix sizes its result to the transformed bounds, so the rotated image comes out at
            // the target size up to rounding.
            matrix.postRotate(90, centerX, centerY);
            matrix.postScale(scaleX, scaleY, centerX, centerY);

            bitmap = BitmapEx.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

        } else {
            bitmap = BitmapEx.createScaledBitmap(srcBitmap, size.width, size.height, true);

        }
        // Uses the possibly swapped origin sizes, so the sticker scale also matches the rotated
        // image.
        float scale = getTargetScale(originWidth, originHeight, size.width, size.height);

        return addSticker(bitmap, aFrame, scale);

    }

    /**
     * Uses a single image for every ratio, and only nine-patch stretching adapts it. The target
     * size is taken from the source's own pixel size.
     */
    private Bitmap buildNinePatchImage(Frame aFrame, float aRatioX, float aRatioY) {
        String subURL = aFrame.getImageSubUrl();

        Bitmap srcBitmap = getBitmap(aFrame, subURL);
        if(srcBitmap == null) {
            LOG.warn("buildNinePatchImage: srcBitmap is null. url = " + subURL);
            return null;
        }

        int originWidth = srcBitmap.getWidth();
        int originHeight = srcBitmap.getHeight();
        Size size = getTargetSize(originWidth, originHeight, aRatioX, aRatioY);

        Bitmap bitmap = buildNinePatchBitmap(srcBitmap, size, false);
        if(bitmap == null) {
            LOG.warn("buildNinePatchImage: make fail nine patch bitmap. url = "+ subURL);
            return null;
        }

        float scale = getTargetScale(originWidth, originHeight, size.width, size.height);
        return addSticker(bitmap, aFrame, scale);

    }

    /**
     * Pieces are joined along the long axis of the requested ratio. For SEPARATED frames the
     * variant's ratio decides the axis: 3:4 joins top and bottom pieces, 4:3 joins left and right,
     * and other ratios defer to buildOriginalAttachedBitmap, which picks the axis itself. The
     * sticker scale is 1 because the result keeps the asset's pixel scale and is not resized.
     */
    private Bitmap buildAttachedImage(Frame aFrame, float aRatioX, float aRatioY) {
        FrameType frameType = aFrame.getType();

        AspectRatio renderingRatio = FrameRenderingType.determineRatioForAttachRenderingType(aRatioX, aRatioY);
        String subURL = aFrame.getImageSubUrl(renderingRatio);
        AttachOutput output = null;
        // output can be null when an image fails to load; it is checked before it is used.
        if(frameType == FrameType.SEPARATED) {
            if (renderingRatio == AspectRatio.THREE_TO_FOUR) {
                output = buildAttachedBitmap(true, subURL,
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.TOP),
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.BOTTOM)
                    , aRatioX, aRatioY);

                // The joined strip is trimmed to the requested ratio around its centre.
                if (output != null) output.bitmap = buildCroppedBitmap(true, output.bitmap, aRatioX, aRatioY);

            } else if (renderingRatio == AspectRatio.FOUR_TO_THREE) {
                output = buildAttachedBitmap(false, subURL,
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.LEFT),
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.RIGHT)
                    , aRatioX, aRatioY);

                if (output != null) output.bitmap = buildCroppedBitmap(false, output.bitmap, aRatioX, aRatioY);

            } else {
                output = buildOriginalAttachedBitmap(subURL,
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.LEFT),
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.RIGHT),
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.TOP),
                    aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.BOTTOM),
                    aRatioX, aRatioY);

            }
        }

        else {
            output = buildOriginalAttachedBitmap(subURL,
                aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.LEFT),
                aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.RIGHT),
                aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.TOP),
                aFrame.getAttachableImageUrl(renderingRatio, FrameImageDirectionType.BOTTOM),
                aRatioX, aRatioY);

        }

        // Covers both a failed main load and a failed second piece, which leaves output.bitmap
        // null.
        if (output == null || output.bitmap == null) return null;
        return addSticker(output.bitmap, aFrame, 1);

    }

    /**
     * A square request returns the main image alone, with no joining or cropping. Otherwise a
     * taller request joins top and bottom pieces, a wider one joins left and right, and the result
     * is centre-cropped to the ratio. srcWidth and srcHeight keep the main image's size.
     */
    private AttachOutput buildOriginalAttachedBitmap(String aMainUrl, String aLeftUrl, String aRightUrl, String aTopUrl, String aBottomUrl, float aXRatio, float aYRatio) {
        AttachOutput output = new AttachOutput();

        if(aXRatio == aYRatio) {
            output.bitmap = getBitmap(null, aMainUrl);
            if (output.bitmap == null) return null;
            output.srcWidth = output.bitmap.getWidth();
            output.srcHeight = output.bitmap.getHeight();
            return output;

        } else {
            boolean vertical = aYRatio > aXRatio;
            String prefixUrl = vertical ? aTopUrl : aLeftUrl;
            String postfixUrl = vertical ? aBottomUrl : aRightUrl;

            output = buildAttachedBitmap(vertical, aMainUrl, prefixUrl, postfixUrl, aXRatio, aYRatio);
            if(output == null) {
                LOG.warn("buildOriginalAttachedBitmap: attachedBitmap is null.");
                return null;
            }

            output.bitmap = buildCroppedBitmap(vertical, output.bitmap, aXRatio, aYRatio);
            return output;

        }

    }

    /**
     * Returns the source itself when the window starts at the origin and covers the whole bitmap,
     * which avoids a copy. Otherwise it cuts a centred window of the requested ratio.
     */
    private Bitmap buildCroppedBitmap(boolean aVertical, Bitmap aSrcBitmap, float aXRatio, float aYRatio) {
        if(aSrcBitmap == null) {
            LOG.warn("buildCroppedBitmap: srcBitmap is null.");
            return null;
        }

        Size size = getCropSize(aVertical, aSrcBitmap, aXRatio, aYRatio);
        Point point = getCropPoint(aVertical, aSrcBitmap, size);

        if ((point.x == 0 && point.y == 0) && (size.width >= aSrcBitmap.getWidth() && size.height >= aSrcBitmap.getHeight())) {
            return aSrcBitmap;

        } else {
            return BitmapEx.createBitmap(aSrcBitmap, point.x, point.y, size.width, size.height);

        }

    }

    /**
     * Centres the window only along the joined axis: x for horizontal and y for vertical, with the
     * other offset at 0. A 1000x480 strip with an 853-wide window starts at x = 73. A negative
     * offset is clamped to 0.
     */
    private Point getCropPoint(boolean aVertical, Bitmap aSrcBitmap, Size aSize) {
        int x = aVertical ? 0 : (aSrcBitmap.getWidth() - aSize.width) / 2;
        if(x < 0) x = 0;

        int y = aVertical ? (aSrcBitmap.getHeight() - aSize.height) / 2 : 0;
        if(y < 0) y = 0;

        return new Point(x, y);

    }

    /**
     * Keeps the source's side across the joined axis and derives the other side from the ratio.
     * Horizontal, 1000x480 at 16:9: width = (int)(480 * 16 / 9) = 853, height 480. Vertical,
     * 640x1200 at 9:16: height = (int)(16 * 640 / 9) = 1137, width 640.
     */
    private Size getCropSize(boolean aVertical, Bitmap aSrcBitmap, float axRatio, float aYRatio) {
        int w = aVertical ? aSrcBitmap.getWidth() : (int) (aSrcBitmap.getHeight() * axRatio / aYRatio);
        int h = aVertical ? (int) (aYRatio * aSrcBitmap.getWidth() / axRatio) : aSrcBitmap.getHeight();

        return new Size(w, h);

    }

    /**
     * Result of the attach steps: the current bitmap, plus the main image's size before any pieces
     * were joined. Later steps replace the bitmap but leave the sizes unchanged.
     */
    public class AttachOutput extends BaseModel {
        Bitmap bitmap;
        int srcWidth;
        int srcHeight;

    }

    /**
     * Compares shape as short side over long side for both the main image and the request, so
     * orientation does not matter. A 480x640 image and a 3:4 request both give 0.75, so the image
     * is returned unjoined; the test is exact float equality. Otherwise the prefix piece goes
     * before the main image and the postfix piece after it. A failed first piece returns null,
     * while a failed second piece leaves output.bitmap null.
     */
    private AttachOutput buildAttachedBitmap(boolean aVertical, String aMainUrl, String aPrefixUrl, String aPostfixUrl, float aXRatio, float aYRatio) {
        AttachOutput output = new AttachOutput();

        Bitmap mainBitmap = getBitmap(null, aMainUrl);
        if (mainBitmap == null) {
            LOG.warn("makeAttachedBitmap: srcBitmap is null. url = " + aMainUrl);
            return null;
        }

        output.bitmap = mainBitmap;
        output.srcWidth = mainBitmap.getWidth();
        output.srcHeight = mainBitmap.getHeight();

        float srcRatio = Math.min(output.srcWidth, output.srcHeight) / (float)Math.max(output.srcWidth, output.srcHeight);
        float bestRatio = Math.min(aXRatio, aYRatio) / Math.max(aXRatio, aYRatio);

        if (srcRatio == bestRatio) {
            return output;
        }

        mainBitmap = buildFirstAttatchedBitmap(aVertical, mainBitmap, aPrefixUrl);
        if (mainBitmap == null) return null;

        mainBitmap = buildSecondAttatchedBitmap(aVertical, mainBitmap, aPostfixUrl);

        output.bitmap = mainBitmap;
        return output;

    }

    /**
     * Grows the canvas along the joined axis by the piece's length, draws the piece at the origin
     * and the source right after it. The other axis keeps the source's size, so a piece that is
     * larger on that axis is clipped.
     */
    private Bitmap buildFirstAttatchedBitmap(boolean aVertical, Bitmap aSrcBitmap, String aFirstAttachedUrl) {
        Bitmap attach1Bitmap = getBitmap(null, aFirstAttachedUrl);
        if (attach1Bitmap == null) {
            LOG.warn("makeAttachedBitmap: attach1Bitmap is null. url = " + aFirstAttachedUrl);
            return null;
        }

        int width = aSrcBitmap.getWidth();
        int height = aSrcBitmap.getHeight();

        if (!aVertical) {
            width += attach1Bitmap.getWidth();
        } else {
            height += attach1Bitmap.getHeight();
        }

        Paint paint = newDefaultPaint();

        Bitmap bitmap = BitmapEx.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(attach1Bitmap, 0, 0, paint);

        canvas.drawBitmap(aSrcBitmap, aVertical ? 0 : attach1Bitmap.getWidth(), aVertical ? attach1Bitmap.getHeight() : 0, paint);
        return bitmap;
    }

    /**
     * Mirrors the first step: the source stays at the origin and the piece is drawn just past its
     * far edge.
     */
    private Bitmap buildSecondAttatchedBitmap(boolean aVertical, Bitmap aSrcBitmap, String aSecondAttachedUrl) {
        Bitmap attach2Bitmap = getBitmap(null, aSecondAttachedUrl);
        if (attach2Bitmap == null) {
            LOG.warn("makeAttachedBitmap: attach2Bitmap is null. url = " + aSecondAttachedUrl);
            return null;
        }

        int width = aSrcBitmap.getWidth();
        int height = aSrcBitmap.getHeight();

        if (!aVertical) {
            width += attach2Bitmap.getWidth();
        } else {
            height += attach2Bitmap.getHeight();
        }

        Bitmap bitmap = BitmapEx.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = newDefaultPaint();

        canvas.drawBitmap(aSrcBitmap, 0, 0, paint);
        canvas.drawBitmap(attach2Bitmap, aVertical ? 0 : aSrcBitmap.getWidth(), aVertical ? aSrcBitmap.getHeight() : 0, paint);
        return bitmap;

    }

    /**
     * Derives the output size from the IMAGE_SIZE square and scales the tile, margins and stickers
     * by the same factor. At 16:9 the output is 640x360 and the factor is 0.5625, so a 64-pixel
     * tile becomes 36 pixels.
     */
    private Bitmap buildPatternAndMaskingImage(Frame aFrame, float aRatioX, float aRatioY) {
        String subURL = aFrame.getImageSubUrl();

        Bitmap mainBitmap = getBitmap(aFrame, subURL);
        if(mainBitmap == null) {
            LOG.warn("buildPatternAndMaskingImage: srcBitmap is null. url = " + subURL);
            return null;
        }

        Size size = getTargetSize(IMAGE_SIZE, IMAGE_SIZE, aRatioX, aRatioY);
        float scale = 1.0f * getTargetScale(IMAGE_SIZE, IMAGE_SIZE, size.width, size.height);
        float stickerScale = Math.min(size.width / (float)IMAGE_SIZE, size.height / (float)IMAGE_SIZE);

        int patternScaledWidth = (int)(mainBitmap.getWidth() * stickerScale);
        int patternScaledHeight = (int)(mainBitmap.getHeight() * stickerScale);

        Bitmap patternBitmap = BitmapEx.createScaledBitmap(mainBitmap, patternScaledWidth, patternScaledHeight, true);
        Paint paint = newDefaultPaint();
        // A repeating shader lets a single drawPaint tile the whole bitmap.
        paint.setShader(new BitmapShader(patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));

        Bitmap bitmap = BitmapEx.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);

        // The margin is checked only after the pattern is drawn; without a margin the drawn bitmap
        // is dropped and null is returned.
        FrameRectMaskMargin m = aFrame.getRectMaskMargin();
        if (m == null) {
            LOG.warn("buildPatternAndMaskingImage: margin is null. frame name = " + aFrame.getName());
            return null;
        }
        // Margins are given in reference pixels and scaled; right and bottom are measured inward
        // from the far edges. Margins of 40 at scale 0.5625 clear the area from (22.5, 22.5) to
        // (617.5, 337.5).
        RectF rectF = new RectF(m.left * scale, m.top * scale, size.width - (m.right * scale), size.height - (m.bottom * scale));

        // Removing the shader and switching to CLEAR makes drawRect punch a transparent window
        // instead of painting tiles.
        paint.setShader(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(rectF, paint);

        float addStickerScale = getTargetScale(IMAGE_SIZE, IMAGE_SIZE, size.width, size.height);
        return addSticker(bitmap, aFrame, addStickerScale);

    }

    /**
     * Stretches the nine-patch to the target first, then replaces the four edge strips with tiled
     * patterns. The stretch margin is scaled by the same fit factor. The left and top margins are
     * reused for the right and bottom sides, so the strips are laid out symmetrically.
     */
    private Bitmap buildNinePatchAndPatternImage(Frame aFrame, float aRatioX, float aRatioY) {
        String subURL = aFrame.getImageSubUrl();

        Bitmap mainBitmap = getBitmap(aFrame, subURL);
        if (mainBitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: srcBitmap is null. url = " + subURL);
            return null;
        }

        int originWidth = mainBitmap.getWidth();
        int originHeight = mainBitmap.getHeight();

        FrameStretchMargin m = aFrame.getStretchMargin();
        if(m == null) {
            LOG.warn("buildNinePatchAndPatternImage: margin is null. frame name = " + aFrame.getName());
            return null;
        }

        Size targetSize = getTargetSize(originWidth, originHeight, aRatioX, aRatioY);
        float scale = getTargetScale(originWidth, originHeight, targetSize.width, targetSize.height);
        int scaledMarginLeft = (int) (m.left * scale);
        int scaledMarginTop = (int) (m.top * scale);

        LOG.debug("buildNinePatchAndPatternImage-originWidth:" + originWidth + "/originHeight:" + originHeight + "/xRatio:" + aRatioX + "/yRatio:" + aRatioY
            + "/targetSize.width:" + targetSize.width + "/targetSize.height:" + targetSize.height + "/stickerScale:" + scale
            + "/scaledMarginLeft:" + scaledMarginLeft + "/scaledMarginTop:" + scaledMarginTop);

        Bitmap bitmap = buildNinePatchBitmap(mainBitmap, targetSize, false);
        if(bitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: make fail nine patch bitmap. url = "+ subURL);
            return null;
        }

        // Patterns are drawn onto the nine-patch result in place.
        Canvas canvas = new Canvas(bitmap);
        boolean patterned = drawPatternImage(canvas, aFrame, targetSize, scaledMarginLeft, scaledMarginTop, scale);
        if (!patterned) {
            LOG.warn("buildNinePatchAndPatternImage: pattern drawing failed.");
            return null;
        }

        float addStickerScale = getTargetScale(originWidth, originHeight, targetSize.width, targetSize.height);
        return addSticker(bitmap, aFrame, addStickerScale);

    }

    /**
     * Skips the copy when the factor is exactly 1. Any other factor resizes both sides, truncating
     * to whole pixels.
     */
    private Bitmap getScaledPatternImage(Bitmap aSrcBitmap, float aScale) {
        return aScale != 1.0f ?
                BitmapEx.createScaledBitmap(aSrcBitmap, (int) (aSrcBitmap.getWidth() * aScale), (int) (aSrcBitmap.getHeight() * aScale), true)
                : aSrcBitmap;
    }

    /**
     * Draws the left, top, right and bottom strips in that order and stops at the first missing
     * image; strips already drawn stay on the canvas. maskWidth and maskHeight are the spans
     * between the margins: a width of 640 with a left margin of 40 leaves 560. Each strip
     * rectangle runs one pixel past both ends of its span.
     */
    private boolean drawPatternImage(Canvas aCanvas, Frame aFrame, Size aSize, int aScaledMarginLeft, int aScaledMarginTop, float aScale) {
        int maskWidth = aSize.width - (aScaledMarginLeft * 2);
        int maskHeight = aSize.height - (aScaledMarginTop * 2);

        // left
        String url = aFrame.getPatternImageUrl(FrameImageDirectionType.LEFT);
        Bitmap srcBitmap = getBitmap(aFrame, url);
        if(srcBitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: left pattern bitmap is null. url = " + url);
            return false;
        }

        Bitmap scaledBitmap = getScaledPatternImage(srcBitmap, aScale);
        drawPatternWithNinePatch(aCanvas, scaledBitmap,
                new Rect(0, aScaledMarginTop - 1, scaledBitmap.getWidth(), aScaledMarginTop + maskHeight + 1),
                1, getAdjustPatternCount(maskHeight, scaledBitmap.getHeight()));

        // top
        url = aFrame.getPatternImageUrl(FrameImageDirectionType.TOP);
        srcBitmap = getBitmap(aFrame, url);
        if(srcBitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: top pattern bitmap is null. url = " + url);
            return false;
        }

        scaledBitmap = getScaledPatternImage(srcBitmap, aScale);
        drawPatternWithNinePatch(aCanvas, scaledBitmap,
                new Rect(aScaledMarginLeft - 1, 0, aScaledMarginLeft + maskWidth + 1, scaledBitmap.getHeight()),
                getAdjustPatternCount(maskWidth, scaledBitmap.getWidth()), 1);

        // right
        url = aFrame.getPatternImageUrl(FrameImageDirectionType.RIGHT);
        srcBitmap = getBitmap(aFrame, url);
        if(srcBitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: right pattern bitmap is null. url = " + url);
            return false;
        }

        scaledBitmap = getScaledPatternImage(srcBitmap, aScale);
        // The right strip ends at twice the left margin plus maskWidth, which equals the full
        // target width, so it sits flush with the right edge.
        drawPatternWithNinePatch(aCanvas, scaledBitmap,
                new Rect((aScaledMarginLeft * 2) + maskWidth - scaledBitmap.getWidth(), aScaledMarginTop - 1, (aScaledMarginLeft * 2) + maskWidth, aScaledMarginTop + maskHeight + 1),
                1, getAdjustPatternCount(maskHeight, scaledBitmap.getHeight()));
        // bottom
        url = aFrame.getPatternImageUrl(FrameImageDirectionType.BOTTOM);
        srcBitmap = getBitmap(aFrame, url);
        if(srcBitmap == null) {
            LOG.warn("buildNinePatchAndPatternImage: bottom pattern bitmap is null. url = " + url);
            return false;
        }

        scaledBitmap = getScaledPatternImage(srcBitmap, aScale);
        // Likewise the bottom strip ends at twice the top margin plus maskHeight, which is the
        // full target height.
        drawPatternWithNinePatch(aCanvas, scaledBitmap,
                new Rect(aScaledMarginLeft - 1, (aScaledMarginTop * 2) + maskHeight - scaledBitmap.getHeight(), aScaledMarginLeft + maskWidth + 1, (aScaledMarginTop * 2) + maskHeight),
                getAdjustPatternCount(maskWidth, scaledBitmap.getWidth()), 1);

        return true;
    }

    /**
     * Returns the number of whole tiles needed to cover the length, rounded up: 560 / 64 = 8.75
     * gives 9. A zero length or a pattern shorter than 2 pixels gives 0, and
     * drawPatternWithNinePatch then skips the strip.
     */
    private int getAdjustPatternCount(int aTargetLength, int aPatternLength) {
        return aTargetLength != 0 && aPatternLength >= 2 ? (int) Math.ceil(aTargetLength / (float)aPatternLength) : 0;

    }

    /**
     * Renders the tile count into an offscreen strip, clears the destination rectangle, then draws
     * the strip stretched into it. With 9 tiles of 64 pixels, 576 pixels are squeezed into a
     * 562-pixel rectangle, so the tiles end exactly at the rectangle's edges. Because the
     * rectangle is cleared first, transparent parts of the pattern leave transparency rather than
     * the nine-patch underneath.
     */
    private void drawPatternWithNinePatch(Canvas aCanvas, Bitmap aPatternBitmap, Rect aDrawableRect, int aXCount, int aYCount) {
        if(aXCount == 0 || aYCount == 0) return;

        Bitmap bitmap = BitmapEx.createBitmap(aPatternBitmap.getWidth() * aXCount, aPatternBitmap.getHeight() * aYCount, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = newDefaultPaint();
        paint.setShader(new BitmapShader(aPatternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawPaint(paint);

        paint = newDefaultPaint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        aCanvas.drawRect(aDrawableRect, paint);
        // Resets the transfer mode so the final draw composites normally with the same filtered
        // paint.
        paint.setXfermode(null);

        aCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), aDrawableRect, paint);

    }

    /**
     * Needs the nine-patch chunk kept on the decoded bitmap, and returns null without a valid one.
     * When the target is smaller than the source on either side, the patch is drawn at a larger
     * size with the target's shape, big enough for both sides to reach the source, and then scaled
     * down. The fixed regions then shrink evenly with the rest. Every call in this class passes
     * false for aUseOriginSizeBitmap.
     */
    private Bitmap buildNinePatchBitmap(Bitmap aOriginBitmap, Size aTargetSize, boolean aUseOriginSizeBitmap) {
        byte[] chunk = aOriginBitmap.getNinePatchChunk();
        boolean isNinePatch = NinePatch.isNinePatchChunk(chunk);

        if (!isNinePatch) {
            LOG.warn("makeNinePatchBitmap: nine patch chunk is null");
            return null;
        }

        NinePatch ninePatch = new NinePatch(aOriginBitmap, chunk, null);
        if(!aUseOriginSizeBitmap && (aTargetSize.width < aOriginBitmap.getWidth() || aTargetSize.height < aOriginBitmap.getHeight())) {
            // Example: a 200x200 source into 100x50 gives max(2, 4) = 4, so the patch is drawn at
            // 400x200 and then reduced to 100x50.
            float upScaleRatio = Math.max(aOriginBitmap.getWidth() / (float)aTargetSize.width, aOriginBitmap.getHeight() / (float)aTargetSize.height);

            int upScaleWidth = (int) (aTargetSize.width * upScaleRatio);
            int upScaleHeight = (int) (aTargetSize.height * upScaleRatio);

            Bitmap bitmap = BitmapEx.createBitmap(upScaleWidth, upScaleHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            ninePatch.draw(canvas, new Rect(0, 0, upScaleWidth, upScaleHeight), newDefaultPaint());

            return BitmapEx.createScaledBitmap(bitmap, aTargetSize.width, aTargetSize.height, true);

        } else {
            Bitmap bitmap = BitmapEx.createBitmap(aTargetSize.width, aTargetSize.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ninePatch.draw(canvas, new Rect(0, 0, aTargetSize.width, aTargetSize.height), newDefaultPaint());

            return bitmap;
        }

    }

    /**
     * Draws into the source when it is mutable, so the caller's bitmap changes in place; otherwise
     * the source is first copied into a new ARGB_8888 bitmap. Each sticker image is scaled by
     * aScale and drawn once for each of its positions, with the output size passed in for
     * placement. One missing sticker image discards the whole frame.
     */
    private Bitmap addSticker(Bitmap aSrcBitmap, Frame aFrame, float aScale) {
        LOG.debug(String.format("addSticker (%s, %.2f, %s)", BitmapEx.toString(aSrcBitmap), aScale, aFrame));

        Bitmap bitmap = null;

        if (aSrcBitmap.isMutable()) {
            bitmap = aSrcBitmap;

        } else {
            bitmap = BitmapEx.createBitmap(aSrcBitmap.getWidth(), aSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        }

        Paint paint = newDefaultPaint();
        Canvas canvas = new Canvas(bitmap);
        if(bitmap != aSrcBitmap)
            canvas.drawBitmap(aSrcBitmap, 0, 0, paint);

        for (FrameSticker sticker : aFrame.getStickerList()) {
            String url = aFrame.getStickerImageUrl(sticker.name);
            Bitmap stickerSrcBitmap = getBitmap(aFrame, url);
            if (stickerSrcBitmap == null) {
                LOG.warn("addSticker: stickerSrcBitmap is null. url = " + url);
                return null;
            }

            final Bitmap scaledSticker = BitmapEx.createScaledBitmap(stickerSrcBitmap, (int)(stickerSrcBitmap.getWidth() * aScale),
                    (int)(stickerSrcBitmap.getHeight() * aScale), true);

            for (FrameStickerPositionType position : sticker.positions) {
                position.drawSticker(bitmap.getWidth(), bitmap.getHeight(), canvas, scaledSticker, paint);

            }

        }

        return bitmap;

    }

    /**
     * Filtering smooths bitmaps that are scaled while drawn, and anti-aliasing smooths the edges
     * of drawn shapes.
     */
    private Paint newDefaultPaint() {
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        return paint;
    }

}
