/*
 * Decodes image files into downscaled bitmaps, rotates them, and converts density-independent
 * sizes to pixels. decodeFile first reads the image bounds with getImageSize. It then picks a
 * power-of-two sample size from the longer side, raised to a floor from the Pixels size table, and
 * decodes with it. dipsToPixels needs setContext to have run, and screen measurements come from a
 * metrics object cached on first use.
 */
package com.welsatra.camera.open.gallery.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welsatra.common.android.utils.util.BitmapEx;
import com.welsatra.common.android.utils.util.BitmapFactoryEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {

    private static Context context;

    public static void setContext(Context context) {
        ImageUtil.context = context;
    }

    public static final int IMAGE_MAX_SIZE = 640;

    public static final String TAG = "ImageUtil";

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public static int dipsToPixels(float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Keeps one DisplayMetrics for the whole process, filled from the first activity passed in;
     * later calls return that same object whatever activity they pass.
     */
    public static class DisplayMetricsKeeper {
        private static DisplayMetrics displayMetrics;

        public static synchronized DisplayMetrics getDisplayMetrics(Activity activity) {
            if (displayMetrics == null) {
                displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
            return displayMetrics;
        }
    }

    /**
     * Returns null when width and height are both zero or less, which is what getImageSize reports
     * for a missing or unreadable file, and also when opening or decoding throws.
     */
    public static Bitmap decodeFile(File filePath, int width, int height, int maxSize) {
        Bitmap bitmap = null;
        FileInputStream fis = null;

        try {
            // A maxSize of zero or less falls back to IMAGE_MAX_SIZE.
            if (maxSize <= 0) {
                maxSize = IMAGE_MAX_SIZE;
            }

            if (width > 0 || height > 0) {
                int imageScale = 1;
                if (width > maxSize || height > maxSize) {
                    // Rounds log base 0.5 of maxSize over the longer side to get a power of two.
                    // Example: 4000x3000 with maxSize 640 gives a ratio of 0.16 and a log of about
                    // 2.64, rounded to 3, so the sample size is 8.
                    imageScale = (int) Math.pow(
                            2,
                            (int) Math.round(Math.log(maxSize
                                    / (double) Math.max(width, height)) / Math.log(0.5)));
                }

                // The table value is a lower bound that applies even when the image already fits
                // maxSize: 3264x2448 with maxSize 4000 leaves the step above at 1, but about 8.0
                // megapixels maps to MEGAPIXELS_8, raising the sample size to 4.
                final Pixels pixels = Pixels.byApproximation(width, height);
                if (imageScale < pixels.getScaleSampleSize()) {
                    imageScale = pixels.getScaleSampleSize();
                }

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = imageScale;

                try {
                    fis = new FileInputStream(filePath);
                    bitmap = BitmapFactoryEx.decodeStream(fis, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The stream is closed here whether decoding succeeded or failed; close errors are
            // ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        return bitmap;
    }

    public static Bitmap decodeFile(File filePath, int maxSize) {
        int[] size = getImageSize(filePath);
        return decodeFile(filePath, size[0], size[1], maxSize);
    }

    public static Bitmap decodeFile(File filePath) {
        return decodeFile(filePath, -1);
    }

    /**
     * Reads only the header via inJustDecodeBounds, so no pixel memory is allocated. Returns {0,
     * 0} for a null path, a non-file, a decode exception, or when neither dimension is positive.
     */
    public static int[] getImageSize(File filePath) {
        int[] imageSize = {0, 0};
        if (filePath == null || !filePath.isFile()) {
            return imageSize;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactoryEx.decodeStream(fis, null, options);
            final int width = options.outWidth;
            final int height = options.outHeight;

            if (width > 0 || height > 0) {
                imageSize[0] = width;
                imageSize[1] = height;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return imageSize;
    }

    /**
     * A null bitmap returns null; otherwise returns a new bitmap turned by rotate degrees with
     * filtering, so width and height swap for 90 or 270.
     */
    public static Bitmap rotate(Bitmap bitmap, int rotate) {

        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate);

        Bitmap rotateImage = BitmapEx.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return rotateImage;
    }


    /**
     * 指定された端末で表示を行った場合に、 画像の表示領域を計算して返す.
     *
     * @param activity    活動中のActivity
     * @param paddingValue 左右一方の余白
     * @return 画像表示領域
     */
    public static int getImageMaxWidthByScreenSize(final Activity activity, final float paddingValue) {

        // 表示画面に応じて領域を計算
        DisplayMetrics dm = DisplayMetricsKeeper.getDisplayMetrics(activity);
        // Example: widthPixels 1080 at density 3 with paddingValue 16 gives 48 px per side, so
        // 1080 - 96 = 984.
        final int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingValue, dm);
        return dm.widthPixels - (2 * paddingPx);
    }

    /**
     * 撮影される写真のサイズ一覧
     * scale 画像を表示する際に設定しているscaleSampleSizeの値
     */
    public static enum Pixels {
        /**
         * Each constant pairs a nominal camera resolution with the sample size decodeFile uses as
         * its minimum for images near that size.
         */
        PIXELS_TINY(1024L, 768L, 1),
        MEGAPIXELS_2(1600L, 1200L, 2),
        MEGAPIXELS_3(2048L, 1536L, 2),
        MEGAPIXELS_4(2272L, 1712L, 2),
        MEGAPIXELS_5(2592L, 1944L, 4),
        MEGAPIXELS_8(3264L, 2448L, 4),
        MEGAPIXELS_10(3648L, 2736L, 4),
        MEGAPIXELS_12(4096L, 3072L, 4),
        MEGAPIXELS_20(5120L, 3840L, 8),
        MEGAPIXELS_50(8208L, 6156L, 16);

        private static final long APPROX_2M = 1500000L;
        private static final long APPROX_3M = 2500000L;
        private static final long APPROX_4M = 3500000L;
        private static final long APPROX_5M = 4500000L;
        private static final long APPROX_8M = 7500000L;
        private static final long APPROX_10M = 9500000L;
        private static final long APPROX_12M = 11500000L;
        private static final long APPROX_20M = 15000000L;
        private static final long APPROX_50M = 45000000L;

        private final long width;
        private final long height;
        private final int scaleSampleSize;

        private Pixels(final long width, final long height, final int scaleSampleSize) {
            this.width = width;
            this.height = height;
            this.scaleSampleSize = scaleSampleSize;
        }

        public static Pixels byApproximation(final long width, final long height) {
            return byApproximation(width * height);
        }

        /**
         * Ranges are half-open with the lower bound included: 11,500,000 maps to MEGAPIXELS_12 but
         * 11,499,999 to MEGAPIXELS_10. Anything under 1,500,000, zero included, falls through to
         * PIXELS_TINY, whose sample size 1 leaves small images unscaled.
         */
        public static Pixels byApproximation(final long pixels) {
            if (pixels >= APPROX_2M && pixels < APPROX_3M) {
                return MEGAPIXELS_2;
            } else if (pixels >= APPROX_3M && pixels < APPROX_4M) {
                return MEGAPIXELS_3;
            } else if (pixels >= APPROX_4M && pixels < APPROX_5M) {
                return MEGAPIXELS_4;
            } else if (pixels >= APPROX_5M && pixels < APPROX_8M) {
                return MEGAPIXELS_5;
            } else if (pixels >= APPROX_8M && pixels < APPROX_10M) {
                return MEGAPIXELS_8;
            } else if (pixels >= APPROX_10M && pixels < APPROX_12M) {
                return MEGAPIXELS_10;
            } else if (pixels >= APPROX_12M && pixels < APPROX_20M) {
                return MEGAPIXELS_12;
            } else if (pixels >= APPROX_20M && pixels < APPROX_50M) {
                return MEGAPIXELS_20;
            } else if (pixels >= APPROX_50M) {
                return MEGAPIXELS_50;
            }

            return PIXELS_TINY;
        }

        /**
         * Product of the nominal table dimensions, not of any decoded image.
         */
        public long getPixels() {
            return width * height;
        }

        public long getWidth() {
            return width;
        }

        public long getHeight() {
            return height;
        }

        public int getScaleSampleSize() {
            return scaleSampleSize;
        }
    }

}
