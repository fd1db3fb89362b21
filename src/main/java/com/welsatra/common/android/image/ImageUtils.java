package com.welsatra.common.android.image;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.elbenix.kale.android.config.KaleConfig;

import java.io.IOException;
import java.io.InputStream;

import jp.naver.android.common.exception.AssertException;
import jp.naver.android.commons.io.IOUtils;

/**
 * 이미지 유틸 <br><br>
 * <ul>
 * <li>트리밍</li>
 * <li>회전</li>
 * <li>줄이기</li>
 * </ul>
 */
public class ImageUtils {
    /**
     * Each step scales by at most half, so linear filtering does not skip source pixels.
     */
    static final float SCALE_THRESHOLD = 0.5f;

    /**
     * config 가 ARGB_8888 인지 확인합니다. null 인 경우 true 를 반환합니다.
     */
    static boolean isARGB8888(Bitmap.Config config) {
        if (config == null) {
            return true;
        }
        return config == Bitmap.Config.ARGB_8888;
    }

    /**
     * assets 에서 해당 경로의 파일을 뽑아서 decode 를 하고 해당 비트맵을 반환한다.
     * 참고로 KaleConfig 의 context 를 이용한다.
     */
    public static Bitmap decodeFromAsset(String path) {
        AssetManager assetManager = KaleConfig.INSTANCE.context.getAssets();

        InputStream ims = null;
        try {
            ims = assetManager.open(path);
            return BitmapFactory.decodeStream(ims);
        } catch (IOException e) {
            return null;
        } finally {
            IOUtils.close(ims);
        }
    }

    /**
     * 32bit 의 bitmap 을 반환합니다.
     * 원본 Bitmap 과 config 값이 같은 경우 그대로 반환하며, config 값이 다른 경우 새롭게 생성하여 해당 config 값을 설정하여 반환합니다.
     */
    public static Bitmap get32bitBitmap(Bitmap bitmap, boolean recycle) {
        // Converts only non-ARGB_8888 bitmaps; the source is recycled only when a new bitmap was
        // made.
        AssertException.assertNotNull(bitmap);

        if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;   // doesn't need to convert it.
        }

        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(convertedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        if (recycle) {
            bitmap.recycle();
        }

        return convertedBitmap;
    }

    /**
     * 32bit 의 bitmap 을 반환합니다.
     * 원본 Bitmap 과 config 값이 같은 경우 그대로 반환하며, config 값이 다른 경우 새롭게 생성하여 해당 config 값을 설정하여 반환합니다.
     * 원본 비트맵도 recycle 합니다.
     */
    public static Bitmap get32bitBitmap(Bitmap bitmap) {
        return get32bitBitmap(bitmap, true);
    }

    /**
     * Make SafeBitmap ARGB8888
     * If bitmap is ARGB8888, just return the original safeBitmap
     */
    public static SafeBitmap get32bitSafeBitmap(SafeBitmap safeBitmap) {
        if (safeBitmap == null) {
            return null;
        }

        Bitmap originalBitmap = safeBitmap.getBitmap();
        if (originalBitmap == null) {
            return null;
        }

        Bitmap resultBitmap = get32bitBitmap(originalBitmap);
        // A new holder replaces the old one, which is force-released along with its references.
        if (resultBitmap != originalBitmap) {
            safeBitmap.forceToRelease();
            safeBitmap = new SafeBitmap(resultBitmap, safeBitmap.uri);
        }
        return safeBitmap;
    }


    /**
     * return the string of bitmap size.
     */
    public static String getBitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return "null bitmap";
        }
        return "" + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * 적절하게 스케일링한다.
     * 스케일값이 1 이상인경우 원본을 그대로 반환.
     */
    public static Bitmap scaleGracefully(Bitmap bitmap, float scale, boolean recycle) {
        if (ImageLogger.canDebug()) {
            ImageLogger.debug(String.format("scaleGracefully (%s, %f, %s)", getBitmapToString(bitmap), scale, recycle));
        }

        // Only downscaling is done; any scale of 1 or more returns the same bitmap.
        if (scale >= 1) {
            return bitmap;
        }

        Bitmap prevScaledBmp = bitmap;
        // Halves repeatedly while scale is under 0.5; 0.2 becomes two halvings to 0.25, then a
        // final 0.8 step.
        while (scale < SCALE_THRESHOLD) {
            Bitmap temp = scaleBitmap(prevScaledBmp, SCALE_THRESHOLD);

            // Intermediate bitmaps are recycled, but never the caller's input here.
            if (prevScaledBmp != bitmap && prevScaledBmp != temp)
                prevScaledBmp.recycle();

            prevScaledBmp = temp;
            scale /= SCALE_THRESHOLD;
        }

        Bitmap scaledBmp = scaleBitmap(prevScaledBmp, scale);

        if (prevScaledBmp != bitmap && prevScaledBmp != scaledBmp)
            prevScaledBmp.recycle();

        // The input is recycled only on request and only if a different bitmap came back.
        if (recycle) {
            if (bitmap != scaledBmp) {
                bitmap.recycle();
            }
        }

        return scaledBmp;
    }

    /**
     * 긴 변을 side 에 맞춰 스케일링한다. 원본 비트맵은 recycle 하지 않는다.
     */
    public static Bitmap scaleGracefully(Bitmap oldBitmap, final int side, boolean recycle) {
        // TODO. NullPointerException may occur if oldBitmap is null.
        // Need to find out the reason
        int w = oldBitmap.getWidth();
        int h = oldBitmap.getHeight();
        int max = Math.max(w, h);
        // Fits the longer side to side, e.g. 800x600 with side 200 gives 0.25.
        float s = (float)side / (float)max;

        return scaleGracefully(oldBitmap, s, false);
    }

    /**
     * 1. Get the optimized bitmap from inSampleSize
     * 2. Scale the bitmap to the target side
     */
    public static Bitmap scaleGracefully(Resources res, int id, int side, boolean fitWithShortSide) {
        return scaleGracefully(res, id, side, fitWithShortSide, null);
    }

    public static Bitmap scaleGracefully(Resources res, int id, int side, boolean fitWithShortSide, Size decodedBound) {

        Size bounds = decodedBound;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (bounds == null) {
            //step1 find out the original file size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, id, options);
            bounds = new Size(options.outWidth, options.outHeight);
        }

        int outWidth = bounds.width;
        int outHeight = bounds.height;

        //step2 calculate the sample size to decode with
        int sideToCompare = fitWithShortSide ? Math.min(outWidth, outHeight) : Math.max(outWidth, outHeight);
        // Integer sample size; e.g. 1000 over side 300 gives 3, and values under 1 decode at full
        // size.
        options.inSampleSize = sideToCompare / side;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(res, id, options);

        if (bmp == null) {
            return null;
        }

        if (ImageLogger.canDebug()) {
            ImageLogger.debug("step2@scaleGracefully bitmap " + getBitmapToString(bmp));
        }

        //step3 scale the bitmap
        float scale = Math.min(1.0f, (float)side / (float)(fitWithShortSide ? Math.min(bmp.getWidth(), bmp.getHeight())
                : Math.max(bmp.getWidth(), bmp.getHeight())));

        // The sampled bitmap is owned here, so it is recycled when scaling returns a new one.
        return scaleGracefully(bmp, scale, true);
    }

    public static Bitmap scaleGracefully(String filePath, int side, boolean fitWithShortSide) {
        return scaleGracefully(filePath, side, fitWithShortSide, null);
    }

    public static Bitmap scaleGracefully(String filePath, int side, boolean fitWithShortSide, Size decodedBound) {
        Size bounds = decodedBound;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (bounds == null) {
            //step1 find out the original file size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            bounds = new Size(options.outWidth, options.outHeight);
        }

        int outWidth = bounds.width;
        int outHeight = bounds.height;

        //step2 calculate the sample size to decode with
        int sideToCompare = fitWithShortSide ? Math.min(outWidth, outHeight) : Math.max(outWidth, outHeight);

        options.inSampleSize = sideToCompare / side;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        if (bmp == null) {
            return null;
        }

        if (ImageLogger.canDebug()) {
            ImageLogger.debug("step2@scaleGracefully bitmap " + getBitmapToString(bmp));
        }

        //step3 scale the bitmap
        float scale = Math.min(1.0f, (float)side / (float)(fitWithShortSide ? Math.min(bmp.getWidth(), bmp.getHeight())
                : Math.max(bmp.getWidth(), bmp.getHeight())));

        return scaleGracefully(bmp, scale, true);
    }

    /**
     * same as scaleGracefully(String filePath, int side, boolean fitWithShortSide)
     */
    public static Bitmap scaleGracefully(String filePath, int side) {
        return scaleGracefully(filePath, side, true);
    }


    /**
     * 선형 필터방식의 스케일링.
     */
    static Bitmap scaleBitmap(Bitmap oldBmp, float scale) {
        // TODO. NullPointerException may occur if oldBmp is null.
        // Need to find out the reason
        int newWidth    = Math.max(Math.round(oldBmp.getWidth() * scale), 1);
        int newHeight   = Math.max(Math.round(oldBmp.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(oldBmp, newWidth, newHeight, true);
    }

    /**
     * Returns the first column with any non-transparent pixel, or xlimit if none.
     */
    static int getXBegin(int[] pixel, int startBreakPoint, int xlimit, int startBreakPoint2,
                         int yLimit, int w) {
        for (int x = startBreakPoint; x < xlimit; x++) {
            for (int y = startBreakPoint2; y <= yLimit; y++) {
                if (Color.alpha(pixel[y * w + x]) != 0) {
                    return x;
                }
            }
        }

        return xlimit;
    }

    static int getXEnd(int[] pixel, int xBegin, int xlimit, int startBreakPoint2, int yLimit, int w) {
        // Scans columns right to left; returns xBegin when no visible pixel lies to the right.
        for (int x = xlimit; x > xBegin; x--) {
            for (int y = startBreakPoint2; y <= yLimit; y++) {
                if (Color.alpha(pixel[y * w + x]) != 0) {
                    return x;
                }
            }
        }

        return xBegin;
    }

    static int getYBegin(int[] pixel, int startBreakPoint, int xEnd, int startBreakPoint2,
                         int ylimit, int w) {
        for (int y = startBreakPoint2; y < ylimit; y++) {
            for (int x = startBreakPoint; x <= xEnd; x++) {
                if (Color.alpha(pixel[y * w + x]) != 0) {
                    return y;
                }
            }
        }

        return ylimit;
    }

    /**
     * Scans rows bottom up within the found columns; returns yBegin if none found.
     */
    static int getYEnd(int[] pixel, int startBreakPoint, int xEnd, int yBegin, int yLimit, int w) {
        for (int y = yLimit; y > yBegin; y--) {
            for (int x = startBreakPoint; x <= xEnd; x++) {
                if (Color.alpha(pixel[y * w + x]) != 0) {
                    return y;
                }
            }
        }

        return yBegin;
    }


    /**
     * 투명한 부분을 잘라낸다.....
     */
    public static Bitmap trimBitmap(Bitmap bitmap) {
        HandyProfiler profiler = new HandyProfiler(ImageLogger.LOG);

        int xlimit = bitmap.getWidth() - 1;
        int ylimit = bitmap.getHeight() - 1;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Copies all pixels, w times h ints, so large bitmaps use a lot of memory here.
        int[] pixel = new int[w * h];
        bitmap.getPixels(pixel, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        //check left
        int xBegin = getXBegin(pixel, 0, xlimit, 0, ylimit, w);

        //check right
        int xEnd = getXEnd(pixel, xBegin, xlimit, 0, ylimit, w);

        //check top
        int yBegin = getYBegin(pixel, xBegin, xEnd, 0, ylimit, w);

        //check bottom
        int yEnd = getYEnd(pixel, xBegin, xEnd, yBegin, ylimit, w);

        // Bounds are inclusive, hence plus one; a fully transparent image keeps its last column
        // and full row range.
        int trimedWidth = xEnd - xBegin + 1;
        int trimedHeight = yEnd - yBegin + 1;

        Bitmap trimedBmp = Bitmap.createBitmap(bitmap, xBegin, yBegin, trimedWidth, trimedHeight);

        if (ImageLogger.canDebug()) {
            ImageLogger.debug("bitmap size : " + bitmap.getWidth() + "x" + bitmap.getHeight());
            ImageLogger.debug(String.format("(xBegin, yBegin), (width, height), (trimedX, trimedY) = (%d, %d), (%d, %d), (%d, %d)",
                    xBegin, yBegin, trimedWidth, trimedHeight, bitmap.getWidth() - trimedWidth, bitmap.getHeight()
                    - trimedHeight));
            profiler.tockWithDebug("ImageUtils.trimBitmap " + getBitmapToString(bitmap));
        }
        // The source is always recycled when a new bitmap is returned.
        if (trimedBmp != bitmap) {
            bitmap.recycle();
        }

        return trimedBmp;
    }

    /**
     * @param degree rotational degree.
     * @return The rotated bitmap
     */
    public static Bitmap rotate(Bitmap oldBmp, int degree, boolean recycle) {
        // Multiples of 360, including 0 and negative ones, return the input unchanged.
        if (degree % 360 == 0) {
            return oldBmp;
        }

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, (float)oldBmp.getWidth() / 2f, (float)oldBmp.getHeight() / 2f);
        Bitmap rotateBitmap = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(),
                oldBmp.getHeight(), matrix, true);

        if (recycle) {
            if (oldBmp != rotateBitmap) {
                oldBmp.recycle();
            }
        }

        return rotateBitmap;
    }
}
